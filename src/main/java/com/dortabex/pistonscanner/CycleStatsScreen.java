/*
 * Shows a scrollable list of pistons, each row giving the piston's type, block position and a
 * summary of its recorded cycle times, and clicking a row expands it to list its separate cycle
 * times below the list. Drawing and click handling each work out the same layout from startY 36,
 * ROW_H 16 and the visible row count, so a change to one must be made in the other too. The scroll
 * offset and the expanded index are the state shared between drawing, clicking and scrolling. The
 * game is not paused while this screen is open.
 */
package com.dortabex.pistonscanner;

import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

public class CycleStatsScreen extends Screen {

    private final List<PistonData> pistons;
    private int scrollOffset = 0;
    /**
     * Index into pistons, or -1 when no row is expanded.
     */
    private int expandedPiston = -1; // which piston is expanded

    private static final int ITEMS_PER_PAGE = 8;
    private static final int ROW_H = 16;

    protected CycleStatsScreen(List<PistonData> pistons) {
        super(Component.translatable("screen.pistonscanner.cycle_stats"));
        this.pistons = pistons;
    }

    @Override
    protected void init() {
        addRenderableWidget(Button.builder(
            Component.translatable("gui.pistonscanner.close"),
            b -> this.onClose()
        ).pos(this.width / 2 - 50, this.height - 30).size(100, 20).build());
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mx, int my, float delta) {
        g.fill(0, 0, this.width, this.height, 0xDD0A0A14);

        // Title + count
        drawCenteredText(g, this.font, this.title, this.width / 2, 6, 0xFFFFFFFF);
        drawCenteredText(g, this.font,
            Component.translatable("gui.pistonscanner.cycle_summary", pistons.size()),
            this.width / 2, 20, 0xFF888888);

        int startY = 36;
        // Caps rows at 8 and drops rows on short windows, keeping 40 pixels free for the close
        // button; for example, height 200 gives (200-36-40)/16 = 7 rows.
        int visible = Math.min(ITEMS_PER_PAGE, (this.height - startY - 40) / ROW_H);
        int end = Math.min(scrollOffset + visible, pistons.size());

        for (int i = scrollOffset; i < end; i++) {
            PistonData pd = pistons.get(i);
            int y = startY + (i - scrollOffset) * ROW_H;
            boolean hovered = mx >= 5 && mx <= this.width - 5 && my >= y && my < y + ROW_H;

            g.fill(5, y, this.width - 5, y + ROW_H, hovered ? 0xCC333355 : 0xCC000000);

            BlockPos pos = pd.getPosition();
            List<Integer> cycles = pd.getCycleTimes();
            String cycleStr;
            // An empty list shows the monitoring text, equal values show one fixed cycle, and
            // anything else shows min, max and average; the orElse fallbacks are not reached here
            // because the list is non-empty.
            if (cycles.isEmpty()) {
                cycleStr = Component.translatable("gui.pistonscanner.monitoring").getString();
            } else if (allSame(cycles)) {
                cycleStr = Component.translatable("gui.pistonscanner.fixed_cycle", cycles.get(0)).getString();
            } else {
                int min = cycles.stream().min(Integer::compare).orElse(0);
                int max = cycles.stream().max(Integer::compare).orElse(0);
                double avg = cycles.stream().mapToInt(Integer::intValue).average().orElse(0);
                cycleStr = Component.translatable("gui.pistonscanner.cycle_range", min, max, avg).getString();
            }

            // The § codes are Minecraft colour codes: a yellow down arrow marks the expanded row
            // and a grey right arrow marks the others.
            String expand = expandedPiston == i ? "§e▼ " : "§7▶ ";
            g.text(this.font,
                String.format("%s§f%s §7X:%d Y:%d Z:%d  %s",
                    expand,
                    pd.getType().getDisplayName().getString(),
                    pos.getX(), pos.getY(), pos.getZ(), cycleStr),
                10, y + 2, 0xFFCCCCCC);
        }

        // Expanded detail
        if (expandedPiston >= 0 && expandedPiston < pistons.size()) {
            PistonData pd = pistons.get(expandedPiston);
            List<Integer> cycles = pd.getCycleTimes();
            // Details are drawn only when the times differ, since the row summary already shows
            // empty or fixed cycles in full.
            if (!cycles.isEmpty() && !allSame(cycles)) {
                // Places the details below the full page height, even when fewer rows are drawn.
                int detY = startY + visible * ROW_H + 5;
                drawCenteredText(g, this.font,
                    Component.translatable("gui.pistonscanner.cycle_detail_header"),
                    this.width / 2, detY, 0xFF888888);
                // Shows at most the first 20 cycle times.
                for (int i = 0; i < Math.min(cycles.size(), 20); i++) {
                    g.text(this.font,
                        String.format("  #%d: %dgt", i + 1, cycles.get(i)),
                        15, detY + 14 + i * 11, 0xFFAAAAAA);
                }
            }
        }

        // Called last, so the inherited rendering, including the close button, is drawn over the
        // backdrop and rows.
        super.extractRenderState(g, mx, my, delta);
    }

    private boolean allSame(List<Integer> list) {
        // Empty and one-element lists count as all the same.
        if (list.size() <= 1) return true;
        int first = list.get(0);
        for (int v : list) if (v != first) return false;
        return true;
    }

    private void drawCenteredText(GuiGraphicsExtractor g, Font font, Component text, int x, int y, int color) {
        g.text(font, text, x - font.width(text) / 2, y, color);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Widgets get the click first, so a click on the close button is never taken as a row
        // click.
        if (super.mouseClicked(event, doubleClick)) return true;
        double mx = event.x();
        double my = event.y();
        int btn = event.button();
        if (btn != 0) return false;
        int startY = 36;
        int visible = Math.min(ITEMS_PER_PAGE, (this.height - startY - 40) / ROW_H);
        int end = Math.min(scrollOffset + visible, pistons.size());
        for (int i = scrollOffset; i < end; i++) {
            int y = startY + (i - scrollOffset) * ROW_H;
            if (mx >= 5 && mx <= this.width - 5 && my >= y && my < y + ROW_H) {
                // Clicking the expanded row collapses it, and clicking any other row moves the
                // expansion to that row.
                expandedPiston = expandedPiston == i ? -1 : i;
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double hAmount, double vAmount) {
        // Bounded by ITEMS_PER_PAGE, not by the visible count; for example, 12 pistons give a
        // maximum offset of 4.
        int maxScroll = Math.max(0, pistons.size() - ITEMS_PER_PAGE);
        // Each wheel event moves the list by one row whatever its size, and a positive vAmount
        // (scrolling up) lowers the offset.
        scrollOffset = Math.max(0, Math.min(maxScroll, scrollOffset - (int) Math.signum(vAmount)));
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        int key = event.key();
        if (key == GLFW.GLFW_KEY_ESCAPE) { this.onClose(); return true; }
        return super.keyPressed(event);
    }

    @Override public boolean isPauseScreen() { return false; }
}
