package com.dortabex.pistonscanner;

import java.util.List;

import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

public class CycleStatsScreen extends class_437 {

    private final List<PistonData> pistons;
    private int scrollOffset = 0;
    /**
     * Index into pistons, -1 when none; it is kept even when that row scrolls out of view.
     */
    private int expandedPiston = -1; // which piston is expanded

    private static final int ITEMS_PER_PAGE = 8;
    private static final int ROW_H = 16;

    protected CycleStatsScreen(List<PistonData> pistons) {
        super(class_2561.method_43471("screen.pistonscanner.cycle_stats"));
        this.pistons = pistons;
    }

    @Override
    protected void method_25426() {
        method_37063(class_4185.method_46430(
            class_2561.method_43471("gui.pistonscanner.close"),
            b -> this.method_25419()
        ).method_46433(this.field_22789 / 2 - 50, this.field_22790 - 30).method_46437(100, 20).method_46431());
    }

    @Override
    public void method_25394(class_332 g, int mx, int my, float delta) {
        this.method_25420(g, mx, my, delta);
        g.method_25294(0, 0, this.field_22789, this.field_22790, 0xDD0A0A14);

        // Title + count
        g.method_27534(this.field_22793, this.field_22785, this.field_22789 / 2, 6, 0xFFFFFF);
        g.method_27534(this.field_22793,
            class_2561.method_43469("gui.pistonscanner.cycle_summary", pistons.size()),
            this.field_22789 / 2, 20, 0x888888);

        int startY = 36;
        // Rows fit between the header at y 36 and 40 pixels reserved for the close button, capped
        // at 8. Example: height 240 gives (240-36-40)/16 = 10, capped to 8.
        int visible = Math.min(ITEMS_PER_PAGE, (this.field_22790 - startY - 40) / ROW_H);
        int end = Math.min(scrollOffset + visible, pistons.size());

        for (int i = scrollOffset; i < end; i++) {
            PistonData pd = pistons.get(i);
            int y = startY + (i - scrollOffset) * ROW_H;
            boolean hovered = mx >= 5 && mx <= this.field_22789 - 5 && my >= y && my < y + ROW_H;

            g.method_25294(5, y, this.field_22789 - 5, y + ROW_H, hovered ? 0xCC333355 : 0xCC000000);

            class_2338 pos = pd.getPosition();
            List<Integer> cycles = pd.getCycleTimes();
            String cycleStr;
            if (cycles.isEmpty()) {
                cycleStr = class_2561.method_43471("gui.pistonscanner.monitoring").getString();
            } else if (allSame(cycles)) {
                cycleStr = class_2561.method_43469("gui.pistonscanner.fixed_cycle", cycles.get(0)).getString();
            } else {
                int min = cycles.stream().min(Integer::compare).orElse(0);
                int max = cycles.stream().max(Integer::compare).orElse(0);
                double avg = cycles.stream().mapToInt(Integer::intValue).average().orElse(0);
                cycleStr = class_2561.method_43469("gui.pistonscanner.cycle_range", min, max, avg).getString();
            }

            String expand = expandedPiston == i ? "§e▼ " : "§7▶ ";
            g.method_25303(this.field_22793,
                String.format("%s§f%s §7X:%d Y:%d Z:%d  %s",
                    expand,
                    pd.getType().getDisplayName().getString(),
                    pos.method_10263(), pos.method_10264(), pos.method_10260(), cycleStr),
                10, y + 2, 0xCCCCCC);
        }

        // Expanded detail
        if (expandedPiston >= 0 && expandedPiston < pistons.size()) {
            PistonData pd = pistons.get(expandedPiston);
            List<Integer> cycles = pd.getCycleTimes();
            // A list that is empty or all one value is already fully shown in the row, so no
            // detail is drawn.
            if (!cycles.isEmpty() && !allSame(cycles)) {
                // The detail list starts below the full visible block even when fewer rows are
                // drawn, so it stays put while scrolling.
                int detY = startY + visible * ROW_H + 5;
                g.method_27534(this.field_22793,
                    class_2561.method_43471("gui.pistonscanner.cycle_detail_header"),
                    this.field_22789 / 2, detY, 0x888888);
                // At most 20 cycle times are listed, at 11 pixels each, and may run past the
                // bottom on small windows.
                for (int i = 0; i < Math.min(cycles.size(), 20); i++) {
                    g.method_25303(this.field_22793,
                        String.format("  #%d: %dgt", i + 1, cycles.get(i)),
                        15, detY + 14 + i * 11, 0xAAAAAA);
                }
            }
        }

        super.method_25394(g, mx, my, delta);
    }

    private boolean allSame(List<Integer> list) {
        // Empty and single-entry lists count as all the same.
        if (list.size() <= 1) return true;
        int first = list.get(0);
        for (int v : list) if (v != first) return false;
        return true;
    }

    @Override
    public boolean method_25402(double mx, double my, int btn) {
        // Widgets such as the close button get the click first.
        if (super.method_25402(mx, my, btn)) return true;
        if (btn != 0) return false;
        int startY = 36;
        // Must match the layout in the render method exactly, or clicks land on a different row
        // than the one drawn under the cursor.
        int visible = Math.min(ITEMS_PER_PAGE, (this.field_22790 - startY - 40) / ROW_H);
        int end = Math.min(scrollOffset + visible, pistons.size());
        for (int i = scrollOffset; i < end; i++) {
            int y = startY + (i - scrollOffset) * ROW_H;
            if (mx >= 5 && mx <= this.field_22789 - 5 && my >= y && my < y + ROW_H) {
                // Clicking the expanded row again collapses it; clicking another row switches the
                // expansion to it.
                expandedPiston = expandedPiston == i ? -1 : i;
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean method_25401(double mx, double my, double hAmount, double vAmount) {
        // Scrolling is clamped against ITEMS_PER_PAGE, not the computed visible count, so on a
        // short window the last rows past the visible count cannot be scrolled into view.
        int maxScroll = Math.max(0, pistons.size() - ITEMS_PER_PAGE);
        // One notch moves one row whatever the wheel magnitude; wheel up (positive vAmount) lowers
        // the offset. Example: 12 pistons gives maxScroll 4.
        scrollOffset = Math.max(0, Math.min(maxScroll, scrollOffset - (int) Math.signum(vAmount)));
        return true;
    }

    @Override
    public boolean method_25404(int key, int scan, int mods) {
        // 256 is the GLFW Escape key code.
        if (key == 256) { this.method_25419(); return true; }
        return super.method_25404(key, scan, mods);
    }

    @Override public boolean method_25421() { return false; }
}
