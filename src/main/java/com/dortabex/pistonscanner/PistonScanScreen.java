/*
 * A client screen for browsing scanned pistons, with five tabs along the top, a search box, a type
 * filter and a list area below them. Each time the search text, the type filter or the piston
 * cache's event count changes, updateLists rebuilds two lists. One is the search results, grouped
 * by front-block name. The other is the fault list. The extractRenderState drawing code and the
 * mouseClicked hit tests repeat the same pixel rectangles, so a layout change must be made in both
 * places. Clicks either change local state or hand control to other screens, guidance or highlight
 * renderers, and most of those actions also close this screen.
 */
package com.dortabex.pistonscanner;

import com.dortabex.pistonscanner.render.FaultHighlightRenderer;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.phys.Vec3;

import org.lwjgl.glfw.GLFW;

/**
 * 活塞扫描主界面，五标签页布局
 */
public class PistonScanScreen extends Screen {

    private static final Component TITLE = Component.translatable("screen.pistonscanner.title");
    private static final Component PLACEHOLDER = Component.translatable("gui.pistonscanner.search");

    /**
     * This is static, so every instance shares it and a newly opened screen starts on the tab
     * chosen last. Both switchTab and switchTabStatic write it.
     */
    private static int lastTab = 0;
    public static int getLastTab() { return lastTab; }

    /**
     * This is copied from lastTab when the screen is constructed. The render and click code both
     * branch on it.
     */
    private int currentTab = lastTab; // 0=搜索, 1=故障, 2=可视化, 3=仓库, 4=频率检测
    private EditBox searchField;
    private List<GroupedResult> groupedResults = new ArrayList<>();
    private List<PistonData> faultList = new ArrayList<>();
    private int scrollOffset = 0;
    private int faultScrollOffset = 0;
    /**
     * The value -1 means no group is open. Only one group can be expanded at a time, because
     * clicking a header sets this to that group's index or back to -1.
     */
    private int expandedGroup = -1;
    /**
     * A null value means all types. selectFilter always sets this together with filterIndex, so
     * the ticked menu entry matches the active filter.
     */
    private PistonData.PistonType currentFilter = null;
    private int filterIndex = 0;
    private boolean showFilterMenu = false;
    /**
     * This starts at -1, so the first tick without a scan runs a refresh unless the cache also
     * reports -1.
     */
    private long lastEventCount = -1;

    // 布局
    private static final int ROW_H = 22;
    /**
     * This is computed once in init. For a height of 300 it is (300-90)/22 = 9. The per-frame row
     * count takes the smaller of this and (height-110)/22, which is 8 for that height.
     */
    private int maxVisible;
    private static final int TAB_COUNT = 5;

    // 颜色
    private static final int PANEL_BG = 0xDD0A0A14;
    private static final int ITEM_BG = 0xCC000000;
    private static final int HOVER_BG = 0xCC333333;
    private static final int FAULT_BG = 0xCC221111;
    private static final int FAULT_HOVER = 0xCC442222;
    private static final int BORDER_COLOR = 0xFF333333;
    private static final int TAB_SELECTED_LINE = 0xFFAAAAFF;
    private static final int FILTER_BG = 0xFF0A0A14;
    private static final int FILTER_HOVER_BG = 0xFF333333;
    private static final int FILTER_ITEM_H = 18;
    private static final int FILTER_ITEM_COUNT = 5;

    protected PistonScanScreen(Component t) { super(t); }

    @Override
    protected void init() {
        // This runs again whenever the screen is resized, so maxVisible and the search box width
        // follow the window.
        maxVisible = (height - 90) / ROW_H;
        searchField = new EditBox(font, 10, 34, width - 20, 18, PLACEHOLDER);
        searchField.setMaxLength(100);
        // Any edit to the search text resets both scroll offsets and collapses the open group.
        // Without this, old offsets could point past the end of a shorter result list.
        searchField.setResponder(s -> {
            scrollOffset = 0; faultScrollOffset = 0; expandedGroup = -1;
            updateLists();
        });
        addRenderableWidget(searchField);
        setInitialFocus(searchField);
        // The lists are filled at once, so the first frame shows current data instead of the empty
        // initial lists.
        updateLists();
    }

    @Override
    public void tick() {
        super.tick();
        // The cache's event count is polled on every tick. A refresh happens only when the count
        // changes and no scan is running, so a scan in progress is never reprocessed halfway
        // through.
        long ec = PistonCache.getInstance().getEventCount();
        if (!PistonScannerClient.isScanning() && ec != lastEventCount) {
            lastEventCount = ec;
            PistonScannerClient.refreshAllFrontBlocks();
            PistonCache.getInstance().runFaultDetection();
            updateLists();
        }
    }

    private void refresh() {
        // A full rescan comes first, then the same front-block refresh, fault detection and list
        // rebuild that tick performs.
        PistonScannerClient.performScan(Minecraft.getInstance());
        PistonScannerClient.refreshAllFrontBlocks();
        PistonCache.getInstance().runFaultDetection();
        updateLists();
    }

    private Component getFilterText() {
        return currentFilter != null
                ? Component.translatable("gui.pistonscanner.filter.type", currentFilter.getDisplayName())
                : Component.translatable("gui.pistonscanner.filter.all");
    }

    private void updateLists() {
        // Before init creates the search box, the search text counts as empty.
        String text = searchField != null ? searchField.getValue() : "";
        groupedResults = groupResults(PistonScannerClient.filterPistons(currentFilter, text));
        // 故障列表只按类型过滤，不受搜索文本影响
        var allFaulty = PistonCache.getInstance().getFaulty();
        if (currentFilter != null) {
            faultList = allFaulty.stream()
                    .filter(p -> p.getType() == currentFilter)
                    .collect(Collectors.toList());
        } else {
            faultList = allFaulty;
        }
    }

    /**
     * The LinkedHashMap puts pistons with the same front-block display name into one group, in
     * first-seen order. The stable sort then orders the groups by nearest distance, so groups with
     * equal distances keep that first-seen order.
     */
    private List<GroupedResult> groupResults(List<PistonData> list) {
        Map<String, GroupedResult> map = new LinkedHashMap<>();
        for (PistonData d : list) {
            String key = d.getFrontBlockName().getString();
            map.computeIfAbsent(key, GroupedResult::new).addResult(d);
        }
        List<GroupedResult> sorted = new ArrayList<>(map.values());
        // Distances are measured at sort time. The order stays fixed as the player moves, until
        // the next updateLists call.
        sorted.sort(Comparator.comparingDouble(GroupedResult::getClosestDistance));
        return sorted;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor guiGraphics, int mx, int my, float delta) {
        guiGraphics.fill(0, 0, width, height, PANEL_BG);
        drawCenteredText(guiGraphics, font, TITLE, width / 2, 6, 0xFFFFFFFF);
        guiGraphics.text(font, Component.translatable("gui.pistonscanner.cache_count", PistonCache.getInstance().getCacheSize()), width - 55, 6, 0xFF888888);

        renderTabs(guiGraphics, mx, my);
        searchField.extractWidgetRenderState(guiGraphics, mx, my, delta);

        // The two top buttons split the width minus 15 pixels of margins. For width 415, halfW is
        // 200, so the buttons sit at x 5 to 205 and 210 to 410.
        int btnY = 56, btnH = 20, halfW = (width - 15) / 2;
        drawButton(guiGraphics, mx, my, 5, btnY, halfW, btnH, getFilterText(), () -> showFilterMenu = !showFilterMenu);
        // 故障标签页在按钮位置显示"故障可视化"
        // 其余标签页显示"刷新"
        if (currentTab == 1) {
            drawButton(guiGraphics, mx, my, halfW + 10, btnY, halfW, btnH, Component.translatable("gui.pistonscanner.visualize_faults"), () -> {
                FaultHighlightRenderer.activate(PistonCache.getInstance().getFaulty());
                onClose();
            });
        } else {
            drawButton(guiGraphics, mx, my, halfW + 10, btnY, halfW, btnH, Component.translatable("gui.pistonscanner.refresh"), this::refresh);
        }
        drawButton(guiGraphics, mx, my, width - 80, height - 26, 75, 20, Component.translatable("gui.pistonscanner.close_esc"), this::onClose);

        int listY = 80;
        // For the same height, (height-110)/22 is never larger than maxVisible, so this first term
        // sets the row count.
        int visible = Math.min(((height - listY - 30) / ROW_H), maxVisible);

        if (currentTab == 0) renderSearchTab(guiGraphics, mx, my, listY, visible);
        else if (currentTab == 1) renderFaultTab(guiGraphics, mx, my, listY, visible);
        else if (currentTab == 2) renderVisualTab(guiGraphics, mx, my, listY, visible);
        else renderRepositoryTab(guiGraphics, mx, my, listY, visible);

        // The filter menu is drawn after the list so it covers the rows beneath it. Its y of 80 is
        // the menuY that mouseClicked tests.
        if (showFilterMenu) drawFilterMenu(guiGraphics, mx, my, 5, btnY + btnH + 4, halfW);

        super.extractRenderState(guiGraphics, mx, my, delta);
    }

    // ======== 标签页绘制 ========
    private void renderTabs(GuiGraphicsExtractor guiGraphics, int mx, int my) {
        // The tab width is one fifth of the width minus 10. For width 410, tabW is 80, so tab 1
        // covers x 81 to 159. mouseClicked uses the same formula.
        int tabY = 14, tabH = 18, tabW = (width - 10) / TAB_COUNT;
        drawTab(guiGraphics, mx, my, 3, tabY, tabW - 2, tabH, Component.translatable("gui.pistonscanner.tab.search").getString(), 0);
        drawTab(guiGraphics, mx, my, tabW + 1, tabY, tabW - 2, tabH, Component.translatable("gui.pistonscanner.tab.faults").getString(), 1);
        // 可视化标签页需区域选择才可用，未选择时显示灰色未启用文本
        drawTab(guiGraphics, mx, my, 2 * tabW + 1, tabY, tabW - 2, tabH,
                RegionSelector.hasRegion() ? Component.translatable("gui.pistonscanner.tab.visualize").getString() : Component.translatable("gui.pistonscanner.tab.visualize_disabled").getString(), 2, RegionSelector.hasRegion());
        drawTab(guiGraphics, mx, my, 3 * tabW + 1, tabY, tabW - 2, tabH, Component.translatable("gui.pistonscanner.tab.repository").getString(), 3);
        drawTab(guiGraphics, mx, my, 4 * tabW + 1, tabY, tabW - 2, tabH, Component.translatable("gui.pistonscanner.tab.frequency").getString(), 4);
    }

    private void drawTab(GuiGraphicsExtractor guiGraphics, int mx, int my, int x, int y, int w, int h, String text, int tab) {
        drawTab(guiGraphics, mx, my, x, y, w, h, text, tab, true);
    }
    /**
     * A tab that is not active shows no hover and uses grey text. A selected tab gets the hover
     * background plus a one-pixel highlight line along its bottom edge.
     */
    private void drawTab(GuiGraphicsExtractor guiGraphics, int mx, int my, int x, int y, int w, int h, String text, int tab, boolean active) {
        boolean hover = active && mx >= x && mx <= x + w && my >= y && my <= y + h;
        boolean selected = tab == currentTab;
        int bg = selected || hover ? HOVER_BG : ITEM_BG;
        guiGraphics.fill(x, y, x + w, y + h, bg);
        if (selected) guiGraphics.fill(x, y + h - 1, x + w, y + h, TAB_SELECTED_LINE);
        drawCenteredText(guiGraphics, font, text, x + w / 2, y + (h - 8) / 2, active ? (selected ? 0xFFFFFFFF : 0xFFCCCCCC) : 0xFF666666);
    }

    // ======== 按钮绘制 ========
    private void drawButton(GuiGraphicsExtractor guiGraphics, int mx, int my, int x, int y, int w, int h, Component text, Runnable action) {
        // The hover test includes the right and bottom edges, which matches the inclusive bounds
        // in mouseClicked.
        boolean hover = mx >= x && mx <= x + w && my >= y && my <= y + h;
        int bg = hover ? HOVER_BG : ITEM_BG;
        guiGraphics.fill(x, y, x + w, y + h, bg);
        guiGraphics.fill(x, y, x + w, y + 1, BORDER_COLOR);
        guiGraphics.fill(x, y + h - 1, x + w, y + h, BORDER_COLOR);
        guiGraphics.fill(x, y, x + 1, y + h, BORDER_COLOR);
        guiGraphics.fill(x + w - 1, y, x + w, y + h, BORDER_COLOR);
        drawCenteredText(guiGraphics, font, text, x + w / 2, y + (h - 8) / 2, hover ? 0xFFFFFF55 : 0xFFCCCCCC);
    }

    // ======== 搜索标签 ========
    private void renderSearchTab(GuiGraphicsExtractor guiGraphics, int mx, int my, int ly, int visible) {
        if (groupedResults.isEmpty()) {
            // The hint to press the scan key appears only when the cache holds nothing at all.
            // Otherwise the filter or search text has excluded everything.
            String msg = PistonCache.getInstance().getAll().isEmpty()
                    ? Component.translatable("gui.pistonscanner.press_x").getString() : Component.translatable("gui.pistonscanner.no_results").getString();
            drawCenteredText(guiGraphics, font, Component.literal(msg), width / 2, ly + 40, 0xFF888888);
            return;
        }
        // ri counts logical rows from the top of the whole list, and a group's child rows count
        // only while that group is expanded. dr counts rows actually drawn, and it sets the y
        // position.
        int ri = 0, dr = 0;
        for (int i = 0; i < groupedResults.size(); i++) {
            // Rows above the scroll offset are skipped one at a time: a group header counts as one
            // row, and an expanded group also counts each of its child rows. So with scrollOffset 2
            // and group 0 expanded with 3 children, drawing starts at group 0's second child.
            if (ri < scrollOffset && (expandedGroup != i || ri + groupedResults.get(i).getResults().size() < scrollOffset)) {
                // When a group is skipped, its children are counted too if it is expanded, so ri
                // stays in step with getTotalRows.
                ri++; if (expandedGroup == i) ri += groupedResults.get(i).getResults().size(); continue; }
            if (dr >= visible) break;
            GroupedResult g = groupedResults.get(i);
            int iy = ly + dr * ROW_H;
            // The header is drawn only if its own row is at or past the scroll offset. If the
            // offset lands inside an expanded group, ri still moves past the header and drawing
            // starts with that group's children.
            if (ri++ >= scrollOffset) {
                boolean hov = mx >= 5 && mx <= width - 5 && my >= iy && my < iy + ROW_H;
                guiGraphics.fill(5, iy, width - 5, iy + ROW_H, hov ? HOVER_BG : ITEM_BG);
                String icon = (expandedGroup == i) ? "§e▾ " : "§7▸ ";
                // Names longer than 42 characters are cut by trunc. The count in brackets is the
                // number of pistons in the group.
                guiGraphics.text(font, icon + "§f" + trunc(g.getBlockName(), 42) + " §7(" + g.getResults().size() + ")", 10, iy + 3, 0xFFFFFFFF);
                guiGraphics.text(font, Component.translatable("gui.pistonscanner.nearest", String.format("%.1fm", g.getClosestDistance())), width - 105, iy + 3, 0xFFAAAAAA);
                dr++;
            }
            if (expandedGroup == i) {
                for (PistonData pd : g.getResults()) {
                    // Children before the offset are skipped one at a time, which finishes the
                    // partial skip that the group-level test allowed.
                    if (ri < scrollOffset) { ri++; continue; }
                    if (dr >= visible) break;
                    iy = ly + dr * ROW_H; ri++;
                    boolean sh = mx >= 15 && mx <= width - 5 && my >= iy && my < iy + ROW_H;
                    // Child rows start at x 15 instead of 5, an indent that clickSearch's hit test
                    // repeats.
                    guiGraphics.fill(15, iy, width - 5, iy + ROW_H, sh ? HOVER_BG : 0x88000000);
                    BlockPos p = pd.getPosition();
                    guiGraphics.text(font, String.format("  %s §7X:%d Y:%d Z:%d §a%.1fm",
                            pd.getType().getDisplayName().getString(), p.getX(), p.getY(), p.getZ(), distToPlayer(p)), 18, iy + 4, 0xFFCCCCCC);
                    dr++;
                }
            }
        }
    }

    // ======== 故障标签 ========
    private void renderFaultTab(GuiGraphicsExtractor guiGraphics, int mx, int my, int ly, int visible) {
        if (faultList.isEmpty()) {
            drawCenteredText(guiGraphics, font, Component.translatable("gui.pistonscanner.no_faults"), width / 2, ly + 40, 0xFF55FF55);
            return;
        }
        // The window runs from faultScrollOffset to faultScrollOffset+visible, clamped to the list
        // size. clickFault uses the same bounds.
        int end = Math.min(faultScrollOffset + visible, faultList.size());
        for (int i = faultScrollOffset; i < end; i++) {
            PistonData d = faultList.get(i);
            int iy = ly + (i - faultScrollOffset) * ROW_H;
            boolean hov = mx >= 5 && mx <= width - 5 && my >= iy && my < iy + ROW_H;
            guiGraphics.fill(5, iy, width - 5, iy + ROW_H, hov ? FAULT_HOVER : FAULT_BG);
            String faultBlocks = d.getFaultBlockNames();
            String text = String.format("§c● §f%s §7| §c%s",
                    Component.translatable(d.getFaultType().getDescription()).getString(),
                    faultBlocks.isEmpty() ? d.getFrontBlockName().getString() : faultBlocks);
            guiGraphics.text(font, text, 10, iy + 4, 0xFFFFFFFF);
        }
    }

    // ======== 可视化标签 ========
    private void renderVisualTab(GuiGraphicsExtractor guiGraphics, int mx, int my, int ly, int visible) {
        String[] modes = {Component.translatable("gui.pistonscanner.mode.active_state").getString(), Component.translatable("gui.pistonscanner.mode.mechanical_state").getString()};
        for (int i = 0; i < modes.length; i++) {
            // The two mode buttons are 30 pixels tall on a 34-pixel pitch. clickVisual tests the
            // same rectangles.
            int iy = ly + i * 34;
            boolean hov = mx >= 5 && mx <= width - 5 && my >= iy && my < iy + 30;
            guiGraphics.fill(5, iy, width - 5, iy + 30, hov ? HOVER_BG : ITEM_BG);
            guiGraphics.fill(5, iy, width - 5, iy + 1, BORDER_COLOR);
            guiGraphics.text(font, "§f" + modes[i], 12, iy + 8, 0xFFFFFFFF);
        }
    }

    // ======== 仓库标签（跳转面板） ========
    private void renderRepositoryTab(GuiGraphicsExtractor guiGraphics, int mx, int my, int ly, int visible) {
        int count = RedstoneRepositoryStorage.getInstance().size();
        drawCenteredText(guiGraphics, font, Component.translatable("gui.pistonscanner.repo_banner"), width / 2, ly + 10, 0xFFFFFFFF);
        drawCenteredText(guiGraphics, font, Component.translatable("gui.pistonscanner.stored_count", count), width / 2, ly + 30, 0xFF888888);
        // ly is 80, so the jump button covers y 135 to 160 and x from the middle minus 60 to the
        // middle plus 60. mouseClicked hard-codes these same bounds.
        int btnY = ly + 55;
        drawButton(guiGraphics, mx, my, width / 2 - 60, btnY, 120, 25, Component.translatable("gui.pistonscanner.open_repository"),
                () -> Minecraft.getInstance().gui.setScreen(new RedstoneRepositoryScreen()));
    }

    // ======== 过滤菜单 ========
    private void drawFilterMenu(GuiGraphicsExtractor guiGraphics, int mx, int my, int x, int y, int w) {
        // The order of these labels must match the index mapping in selectFilter: index 0 is all
        // types and indexes 1 to 4 are the four piston types.
        String[] names = {
            Component.translatable("gui.pistonscanner.filter.all_types").getString(), Component.translatable("type.pistonscanner.normal_inactive").getString(),
            Component.translatable("type.pistonscanner.normal_active").getString(), Component.translatable("type.pistonscanner.sticky_inactive").getString(),
            Component.translatable("type.pistonscanner.sticky_active").getString()
        };
        int h = names.length * FILTER_ITEM_H;
        // A one-pixel black frame is drawn behind the menu, then the hover fills, then the border,
        // then the text, so the labels sit on top of everything.
        guiGraphics.fill(x - 1, y - 1, x + w + 1, y + h + 1, 0xFF000000);
        guiGraphics.fill(x, y, x + w, y + h, FILTER_BG);
        for (int i = 0; i < names.length; i++) {
            int iy = y + i * FILTER_ITEM_H;
            boolean hover = mx >= x && mx <= x + w && my >= iy && my < iy + FILTER_ITEM_H;
            if (hover) guiGraphics.fill(x + 1, iy, x + w - 1, iy + FILTER_ITEM_H, FILTER_HOVER_BG);
        }
        guiGraphics.fill(x, y, x + w, y + 1, BORDER_COLOR);
        guiGraphics.fill(x, y + h - 1, x + w, y + h, BORDER_COLOR);
        guiGraphics.fill(x, y, x + 1, y + h, BORDER_COLOR);
        guiGraphics.fill(x + w - 1, y, x + w, y + h, BORDER_COLOR);
        for (int i = 0; i < names.length; i++) {
            int iy = y + i * FILTER_ITEM_H;
            boolean hover = mx >= x && mx <= x + w && my >= iy && my < iy + FILTER_ITEM_H;
            // The ticked marker follows filterIndex, not hover, so it always shows the active
            // filter.
            guiGraphics.text(font, (filterIndex == i ? "§e● " : "  ") + names[i], x + 5, iy + 4, hover ? 0xFFFFFF55 : 0xFFCCCCCC);
        }
    }

    // ======== 工具方法 ========
    private void drawCenteredText(GuiGraphicsExtractor guiGraphics, Font font, String text, int x, int y, int color) {
        // x is the centre point: half the text's pixel width is subtracted. The y value is used as
        // it is.
        guiGraphics.text(font, text, x - font.width(text) / 2, y, color);
    }

    /** drawCenteredText variant for Component (e.g. translatable keys) */
    private void drawCenteredText(GuiGraphicsExtractor guiGraphics, Font font, Component text, int x, int y, int color) {
        guiGraphics.text(font, text, x - font.width(text) / 2, y, color);
    }

    /**
     * This walks the groups the same way the render code counts them: one row per header, plus the
     * child count of the expanded group. mouseScrolled uses it to cap scrollOffset.
     */
    private int getTotalRows() {
        int r = 0;
        for (int i = 0; i < groupedResults.size(); i++) { r++; if (expandedGroup == i) r += groupedResults.get(i).getResults().size(); }
        return Math.max(0, r);
    }

    private double distToPlayer(BlockPos p) {
        Minecraft mc = Minecraft.getInstance();
        // The distance is measured from the player to the centre of the block, which is why 0.5 is
        // added to each coordinate. With no player it returns 0.
        return mc.player == null ? 0 : mc.player.position().distanceTo(new Vec3(p.getX() + 0.5, p.getY() + 0.5, p.getZ() + 0.5));
    }

    /**
     * A string over max characters keeps max-2 characters and gets "..", so the result is exactly
     * max long. For example, a 45-character name becomes 40 characters plus "..".
     */
    private String trunc(String s, int max) { return s.length() > max ? s.substring(0, max - 2) + ".." : s; }

    // ======== 输入处理 ========
    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Widgets such as the search box handle the click first. Only clicks they do not use reach
        // the layout checks below.
        if (super.mouseClicked(event, doubleClick)) return true;
        double mx = event.x(), my = event.y(); int btn = event.button();
        if (btn != 0) return false;

        // While the menu is open, every left click is consumed. A click inside picks an entry and
        // a click outside only closes the menu.
        if (showFilterMenu) {
            int menuX = 5, menuY = 80, menuW = (width - 15) / 2, menuH = FILTER_ITEM_COUNT * FILTER_ITEM_H;
            if (mx >= menuX && mx <= menuX + menuW && my >= menuY && my < menuY + menuH) {
                // The row is (my-80)/18. For my=100 that is 1, which selects NORMAL_INACTIVE. The
                // clamp keeps the index within 0 to 4.
                selectFilter(Math.max(0, Math.min(FILTER_ITEM_COUNT - 1, (int) ((my - menuY) / FILTER_ITEM_H))));
                return true;
            }
            showFilterMenu = false; return true;
        }

        int tabY = 14, tabH = 18, tw = (width - 10) / TAB_COUNT;
        if (my >= tabY && my <= tabY + tabH) {
            if (mx >= 3 && mx <= 3 + tw - 2) { switchTab(0); return true; }
            if (mx >= tw + 1 && mx <= tw + 1 + tw - 2) { switchTab(1); return true; }
            // The visualize tab reacts only when RegionSelector reports a region, which matches
            // its disabled look in renderTabs.
            if (mx >= 2 * tw + 1 && mx <= 2 * tw + 1 + tw - 2 && RegionSelector.hasRegion()) { switchTab(2); return true; }
            if (mx >= 3 * tw + 1 && mx <= 3 * tw + 1 + tw - 2) { switchTab(3);
                // lastTab is recorded before the repository screen opens, so reopening this screen
                // returns to that tab.
                Minecraft.getInstance().gui.setScreen(new RedstoneRepositoryScreen()); return true; }
            if (mx >= 4 * tw + 1 && mx <= 4 * tw + 1 + tw - 2) { switchTab(4);
                // The frequency tab does the same with its own screen.
                Minecraft.getInstance().gui.setScreen(new FrequencyDetectScreen()); return true; }
        }

        int btnY = 56, btnH = 20;
        if (my >= btnY && my <= btnY + btnH) {
            int halfW = (width - 15) / 2;
            // The filter toggle spans x 5 to 5+halfW, the same rectangle drawButton draws for it.
            if (mx >= 5 && mx <= 5 + halfW) { showFilterMenu = !showFilterMenu; return true; }
            // 故障标签页激活故障高亮并关闭界面，其余标签页刷新扫描数据
            if (currentTab == 1) {
                if (mx >= halfW + 10 && mx <= halfW + 10 + halfW) {
                    FaultHighlightRenderer.activate(PistonCache.getInstance().getFaulty());
                    this.onClose(); return true; }
            } else {
                if (mx >= halfW + 10 && mx <= halfW + 10 + halfW) { refresh(); return true; }
            }
        }
        // The close button covers x from width-80 to width-5 and y from height-26 to height-6, the
        // same rectangle that is drawn.
        if (mx >= width - 80 && mx <= width - 5 && my >= height - 26 && my <= height - 6) { this.onClose(); return true; }

        // The repository tab has only its jump button, at the place renderRepositoryTab draws it.
        if (currentTab == 3) {
            if (mx >= width / 2 - 60 && mx <= width / 2 + 60 && my >= 135 && my <= 160) {
                playClick(); Minecraft.getInstance().gui.setScreen(new RedstoneRepositoryScreen()); return true; }
            return false;
        }

        // This is the same row-count formula as the render code, so the hit test and the drawing
        // agree on how many rows exist.
        int listY = 80, visible = Math.min(((height - listY - 30) / ROW_H), maxVisible);
        if (currentTab == 0) return clickSearch(mx, my, listY, visible);
        if (currentTab == 1) return clickFault(mx, my, listY, visible);
        if (currentTab == 2) return clickVisual(mx, my, listY);
        return false;
    }

    /**
     * Both scroll offsets reset so a new tab never opens partway down. expandedGroup and the
     * filter stay as they were.
     */
    private void switchTab(int tab) { currentTab = tab; lastTab = tab; scrollOffset = 0; faultScrollOffset = 0; playClick(); }
    /**
     * This only sets the static memory, so it has effect the next time a screen instance is
     * constructed.
     */
    public static void switchTabStatic(int tab) { lastTab = tab; }

    /**
     * This repeats renderSearchTab's walk step by step, using the same ri, dr and skip rules. Any
     * change to one method must be made in the other, or clicks will hit the wrong row.
     */
    private boolean clickSearch(double mx, double my, int ly, int visible) {
        int ri = 0, dr = 0;
        for (int i = 0; i < groupedResults.size(); i++) {
            if (ri < scrollOffset && (expandedGroup != i || ri + groupedResults.get(i).getResults().size() < scrollOffset)) {
                ri++; if (expandedGroup == i) ri += groupedResults.get(i).getResults().size(); continue; }
            if (dr >= visible) break;
            int iy = ly + dr * ROW_H;
            if (ri++ >= scrollOffset) {
                if (mx >= 5 && mx <= width - 5 && my >= iy && my < iy + ROW_H) {
                    // Clicking an open header collapses it, and clicking any other header opens
                    // that group and closes the one that was open.
                    expandedGroup = (expandedGroup == i) ? -1 : i; playClick(); return true;
                }
                dr++;
            }
            if (expandedGroup == i) {
                // dr advances only for the child rows drawn, so a child row's index always
                // matches the position it was drawn at in renderSearchTab.
                for (int j = 0; j < groupedResults.get(i).getResults().size() && dr < visible; j++) {
                    if (ri < scrollOffset) { ri++; continue; }
                    iy = ly + dr * ROW_H; ri++;
                    if (mx >= 15 && mx <= width - 5 && my >= iy && my < iy + ROW_H) {
                        // A child click starts guidance to that piston and closes the screen.
                        GuidanceManager.startGuidance(groupedResults.get(i).getResults().get(j));
                        playClick(); this.onClose(); return true;
                    }
                    dr++;
                }
            }
        }
        return false;
    }

    private boolean clickFault(double mx, double my, int ly, int visible) {
        int end = Math.min(faultScrollOffset + visible, faultList.size());
        for (int i = faultScrollOffset; i < end; i++) {
            int iy = ly + (i - faultScrollOffset) * ROW_H;
            if (mx >= 5 && mx <= width - 5 && my >= iy && my < iy + ROW_H) {
                // The fault row's index maps straight to faultList, because row y is
                // ly+(i-faultScrollOffset)*22.
                Minecraft.getInstance().gui.setScreen(new BlockChainScreen(faultList.get(i)));
                playClick(); return true;
            }
        }
        return false;
    }

    private boolean clickVisual(double mx, double my, int ly) {
        // Button 0 selects ACTIVE_STATE and button 1 selects MECHANICAL_STATE. After that the
        // player gets a chat message and the screen closes.
        for (int i = 0; i < 2; i++) {
            int iy = ly + i * 34;
            if (mx >= 5 && mx <= width - 5 && my >= iy && my < iy + 30) {
                // 根据点击的子按钮索引设置可视化模式
                if (i == 0) VisualModeRenderer.setMode(VisualModeRenderer.VisualMode.ACTIVE_STATE);
                else VisualModeRenderer.setMode(VisualModeRenderer.VisualMode.MECHANICAL_STATE);
                if (Minecraft.getInstance().player != null)
                    Minecraft.getInstance().player.sendSystemMessage(Component.translatable("message.pistonscanner.visual_active"));
                playClick(); this.onClose(); return true;
            }
        }
        return false;
    }

    private void selectFilter(int idx) {
        filterIndex = idx;
        // Index 0 and any index outside 1 to 4 clear the filter.
        currentFilter = switch (filterIndex) {
            case 1 -> PistonData.PistonType.NORMAL_INACTIVE;
            case 2 -> PistonData.PistonType.NORMAL_ACTIVE;
            case 3 -> PistonData.PistonType.STICKY_INACTIVE;
            case 4 -> PistonData.PistonType.STICKY_ACTIVE;
            default -> null;
        };
        // The menu closes and both lists are rebuilt at once, so the fault tab also follows the
        // new type.
        showFilterMenu = false; updateLists();
    }

    private void playClick() {
        Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 0.3f));
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double horizontalAmount, double verticalAmount) {
        // Upward scrolling (a positive amount) gives s=1. Because the offset subtracts s, the list
        // moves back toward the top.
        int s = verticalAmount > 0 ? 1 : -1;
        int visible = Math.min(((height - 80 - 30) / ROW_H), maxVisible);
        if (currentTab == 0) {
            // The largest offset is total rows minus visible rows, never below 0. For 12 rows with
            // 8 visible, scrollOffset stays within 0 to 4.
            int m = Math.max(0, getTotalRows() - visible);
            scrollOffset = Math.max(0, Math.min(m, scrollOffset - s));
        } else if (currentTab == 1) {
            int m = Math.max(0, faultList.size() - visible);
            faultScrollOffset = Math.max(0, Math.min(m, faultScrollOffset - s));
        }
        // The scroll event is always reported as handled, even on tabs that have no list.
        return true;
    }

    @Override public boolean keyPressed(KeyEvent event) { int keyCode = event.key();
        // Escape closes the screen directly. All other keys go to the superclass, and through it
        // to the focused search box.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) { this.onClose(); return true; } return super.keyPressed(event); }
    /**
     * Returning false means the screen does not pause single-player, so the world keeps running
     * and tick keeps polling the cache.
     */
    @Override public boolean isPauseScreen() { return false; }
    @Override public boolean shouldCloseOnEsc() { return true; }
    @Override public void onClose() { super.onClose(); }

    /**
     * One entry in the search list: pistons that share a front-block display name, kept in the
     * order they were added.
     */
    private static class GroupedResult {
        private final String name;
        private final List<PistonData> results = new ArrayList<>();
        GroupedResult(String n) { name = n; }
        void addResult(PistonData p) { results.add(p); }
        String getBlockName() { return name; }
        List<PistonData> getResults() { return results; }
        /**
         * This is recomputed on every call from the player's current position to each block
         * centre. With no player, or an empty group, it returns Double.MAX_VALUE, which sorts such
         * groups last.
         */
        double getClosestDistance() {
            Minecraft mc = Minecraft.getInstance();
            if (results.isEmpty() || mc.player == null) return Double.MAX_VALUE;
            return results.stream().map(PistonData::getPosition).mapToDouble(pos -> mc.player.position().distanceTo(new Vec3(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5))).min().getAsDouble();
        }
    }
}
