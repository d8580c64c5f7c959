/*
 * Shows the detector's list of tracked redstone components and lets the user start or stop
 * detection, pick the edge mode from a popup, select and delete entries, open an entry's detail
 * screen, and jump to sibling tabs. Everything is drawn by hand each frame from the
 * FrequencyDetector singleton, and mouseClicked hit-tests the same hard-coded rectangles, so any
 * geometry change must be made in both the render method and its matching handler. The selection
 * set, popup flag, scroll offset and visible-row count are the only state the screen keeps itself.
 * Rows are re-sorted on every frame and click so that a row index in drawing and in hit-testing
 * refers to the same entry.
 */
package com.dortabex.pistonscanner;

import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;

import org.lwjgl.glfw.GLFW;

public class FrequencyDetectScreen extends Screen {
    private static final Component TITLE = Component.translatable("screen.pistonscanner.frequency_detect");

    // Panel and row colours
    private static final int PANEL_BG      = 0xDDA00A14;
    private static final int ITEM_BG       = 0xCC000000;
    private static final int HOVER_BG      = 0xCC333333;
    private static final int SELECTED_BG   = 0xCC224422;
    private static final int BORDER_COLOR  = 0xFF333333;
    private static final int TAB_SELECTED_LINE = 0xFFAAAAFF;
    private static final int ROW_H         = 20;
    /**
     * Tab width is the usable width divided by this count, so it must match the five drawTab
     * calls.
     */
    private static final int TAB_COUNT     = 5;

    // Popup menu geometry (drawn manually, not widgets)
    private static final int MENU_BG       = 0xFF0A0A14;
    private static final int MENU_HOVER_BG = 0xFF333333;
    private static final int MENU_ITEM_H   = 18;

    // Top-bar geometry
    private static final int CTRL_Y  = 34;
    private static final int CTRL_H  = 20;
    private static final int MODE_X  = 170;
    private static final int MODE_W  = 120;
    /**
     * Both the first list row and the mode popup start at this y, so the popup opens directly over
     * the top of the list.
     */
    private static final int LIST_Y  = CTRL_Y + CTRL_H + 4; // 58

    /**
     * Holds entry ids rather than row indices, so a selection stays attached to the same entries
     * when the sorted order changes.
     */
    private final Set<UUID> selected = new HashSet<>();
    private boolean showModeMenu = false;
    /**
     * Index into the sorted entry list of the first drawn row; the scroll handlers and delete keep
     * it between 0 and list size minus maxVisible.
     */
    private int scrollOffset = 0; // top visible index
    // Visible rows = (height - LIST_Y - CTRL_Y) / ROW_H — recomputed in init()
    private int maxVisible;

    /**
     * Protected, so only code in this package can open the screen.
     */
    protected FrequencyDetectScreen() {
        super(TITLE);
    }

    @Override
    protected void init() {
        // Reserves LIST_Y at the top and CTRL_Y at the bottom for the hint and bottom buttons; for
        // example a height of 240 gives (240 - 58 - 34) / 20 = 7 rows.
        maxVisible = (this.height - LIST_Y - CTRL_Y) / ROW_H;
        // Reloading only when idle means reopening the screen mid-detection keeps the intervals
        // already gathered.
        FrequencyDetector fd = FrequencyDetector.getInstance();
        // Skip loading while detection is running so interval data is not wiped.
        if (!fd.isDetecting()) fd.load();
    }

    @Override
    public void tick() { super.tick(); }

    @Override
    public void extractRenderState(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTicks) {
        guiGraphics.fill(0, 0, this.width, this.height, PANEL_BG);

        // Title
        drawCenteredText(guiGraphics, this.font, TITLE, width / 2, 6, 0xFFFFFFFF);

        FrequencyDetector fd = FrequencyDetector.getInstance();

        // Readable item count
        String stats = Component.translatable("gui.pistonscanner.freq_stats", fd.size(), selected.size()).getString();
        // Right-aligned with a 10 px margin by subtracting the rendered string width from the
        // screen width.
        guiGraphics.text(this.font, stats, width - this.font.width(stats) - 10, 8, 0xFF888888);

        // ── Tabs ──────────────────────────────────────────────────────────────
        renderTabs(guiGraphics, mouseX, mouseY);

        // ── Top controls ─────────────────────────────────────────────────────
        renderControls(guiGraphics, mouseX, mouseY);

        // ── Bottom buttons and hint ──────────────────────────────────────────
        renderBottomButtons(guiGraphics, mouseX, mouseY);
        guiGraphics.text(this.font, Component.translatable("gui.pistonscanner.freq_hint", selected.size()), 10, this.height - 34, 0xFF888888);

        // ── Item list, then mode popup on top ────────────────────────────────
        renderList(guiGraphics, mouseX, mouseY);
        // Drawn after the list so the popup covers the rows beneath it.
        if (showModeMenu) renderModeMenu(guiGraphics, mouseX, mouseY);
        super.extractRenderState(guiGraphics, mouseX, mouseY, partialTicks);
    }

    private void renderTabs(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY) {
        int tabY = 14, tabH = 18;
        // For a width of 410, tabW is 80, so each tab is 78 px wide with a 2 px gap; tab 0 spans 3
        // to 81 and tab 4 spans 321 to 399.
        int tabW = (width - 10) / TAB_COUNT;

        drawTab(guiGraphics, mouseX, mouseY, 3,           tabY, tabW - 2, tabH, Component.translatable("gui.pistonscanner.tab.search").getString(), 0, false);
        drawTab(guiGraphics, mouseX, mouseY, tabW + 1,    tabY, tabW - 2, tabH, Component.translatable("gui.pistonscanner.tab.faults").getString(), 1, false);
        // Visualize tab only available when a region has been selected
        String visualizeLabel = RegionSelector.hasRegion()
                ? Component.translatable("gui.pistonscanner.tab.visualize").getString()
                : Component.translatable("gui.pistonscanner.tab.visualize_disabled").getString();
        drawTab(guiGraphics, mouseX, mouseY, 2 * tabW + 1,  tabY, tabW - 2, tabH, visualizeLabel, 2, false);
        drawTab(guiGraphics, mouseX, mouseY, 3 * tabW + 1,  tabY, tabW - 2, tabH, Component.translatable("gui.pistonscanner.tab.repository").getString(), 3, false);
        // The frequency tab is the only one passed true, marking this screen as the current tab;
        // handleTabClick has no branch for index 4.
        drawTab(guiGraphics, mouseX, mouseY, 4 * tabW + 1,  tabY, tabW - 2, tabH, Component.translatable("gui.pistonscanner.tab.frequency").getString(), 4, true);
    }

    private void drawTab(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, int x, int y, int w, int h,
                         String text, int tab, boolean selected) {
        boolean hover = mouseX >= x && mouseX <= x + w && mouseY >= y && mouseY <= y + h;
        // A selected tab always uses the hover colour, so hovering it changes nothing.
        int bg = selected ? HOVER_BG : (hover ? HOVER_BG : ITEM_BG);
        guiGraphics.fill(x, y, x + w, y + h, bg);
        if (selected) {
            guiGraphics.fill(x, y + h - 1, x + w, y + h, TAB_SELECTED_LINE);
        }
        // Subtracting the 8 px text height and halving centres the label vertically; with h = 18
        // the text sits 5 px below the top.
        drawCenteredText(guiGraphics, this.font, text, x + w / 2, y + (h - 8) / 2, selected ? 0xFFFFFFFF : 0xFFCCCCCC);
    }

    private void renderControls(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY) {
        FrequencyDetector fd = FrequencyDetector.getInstance();
        boolean detecting = fd.isDetecting();

        // Start button
        drawGlassButton(guiGraphics, mouseX, mouseY, 10, CTRL_Y, 75, CTRL_H, Component.translatable("gui.pistonscanner.freq_start").getString(), detecting, !detecting);
        // Stop button
        drawGlassButton(guiGraphics, mouseX, mouseY, 90, CTRL_Y, 75, CTRL_H, Component.translatable("gui.pistonscanner.freq_stop").getString(), false, detecting);

        // Mode button (click to open popup)
        boolean modeHover = mouseX >= MODE_X && mouseX <= MODE_X + MODE_W && mouseY >= CTRL_Y && mouseY <= CTRL_Y + CTRL_H;
        guiGraphics.fill(MODE_X, CTRL_Y, MODE_X + MODE_W, CTRL_Y + CTRL_H,
                modeHover ? HOVER_BG : ITEM_BG);
        String modeText = Component.translatable("gui.pistonscanner.freq_mode", fd.getModeDisplayName()).getString();
        guiGraphics.text(this.font, modeText, MODE_X + 5, CTRL_Y + 6, modeHover ? 0xFFFFFF55 : 0xFFCCCCCC);

        // Status label
        String status = detecting ? Component.translatable("gui.pistonscanner.freq_detecting").getString() : Component.translatable("gui.pistonscanner.freq_stopped").getString();
        guiGraphics.text(this.font, status, width - this.font.width(status) - 10, CTRL_Y + 6,
                detecting ? 0xFF55FF55 : 0xFF888888);
    }

    /**
     * The option order must match the detector's mode numbers, because row i is marked when
     * getMode() equals i and a click on row i calls setMode(i).
     */
    private void renderModeMenu(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY) {
        String[] options = {Component.translatable("gui.pistonscanner.freq_mode_accept").getString(), Component.translatable("gui.pistonscanner.freq_mode_disconnect").getString(),
                Component.translatable("gui.pistonscanner.freq_mode_mixed").getString()};
        int mx = MODE_X;
        int my = LIST_Y;
        int mw = MODE_W;
        // Three options give 54 px; mouseClicked hard-codes 3 * MENU_ITEM_H, so adding an option
        // needs both places changed.
        int mh = options.length * MENU_ITEM_H;

        // Border + background
        guiGraphics.fill(mx - 1, my - 1, mx + mw + 1, my + mh + 1, 0xFF000000);
        guiGraphics.fill(mx, my, mx + mw, my + mh, MENU_BG);

        int currentMode = FrequencyDetector.getInstance().getMode();
        for (int i = 0; i < options.length; i++) {
            int iy = my + i * MENU_ITEM_H;
            // The bottom edge is exclusive so the pixel shared by two items highlights only the
            // lower one.
            boolean hover = mouseX >= mx && mouseX <= mx + mw && mouseY >= iy && mouseY < iy + MENU_ITEM_H;
            if (hover) guiGraphics.fill(mx + 1, iy, mx + mw - 1, iy + MENU_ITEM_H, MENU_HOVER_BG);
            boolean sel = (currentMode == i);
            // The §e code colours the current option's bullet yellow; other rows get two spaces so
            // labels stay roughly aligned.
            String label = (sel ? "§e● " : "  ") + options[i];
            guiGraphics.text(this.font, label, mx + 5, iy + 4, hover ? 0xFFFFFF55 : 0xFFCCCCCC);
        }
    }

    private void renderBottomButtons(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY) {
        // Buttons sit 26 px above the bottom edge, just under the hint line drawn at height - 34.
        int btnY = this.height - 26;
        boolean hasSelected = !selected.isEmpty();
        drawGlassButton(guiGraphics, mouseX, mouseY, 10, btnY, 90, 20, Component.translatable("gui.pistonscanner.delete_selected").getString(), false, hasSelected);
        List<FrequencyDetectData> list = FrequencyDetector.getInstance().getEntries();
        // Compares only counts, so the toggle label reads "deselect all" when the selection size
        // equals the entry count.
        boolean allSelected = !list.isEmpty() && selected.size() == list.size();
        drawGlassButton(guiGraphics, mouseX, mouseY, 105, btnY, 70, 20, Component.translatable(allSelected ? "gui.pistonscanner.deselect_all" : "gui.pistonscanner.select_all").getString());
        drawGlassButton(guiGraphics, mouseX, mouseY, width - 80, btnY, 70, 20, Component.translatable("gui.pistonscanner.close").getString());
    }

    private void drawGlassButton(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, int x, int y, int w, int h, String text) {
        drawGlassButton(guiGraphics, mouseX, mouseY, x, y, w, h, text, false, true);
    }

    private void drawGlassButton(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, int x, int y, int w, int h, String text, boolean active, boolean enabled) {
        boolean hover = enabled && mouseX >= x && mouseX <= x + w && mouseY >= y && mouseY <= y + h;
        // Background priority is active, then disabled, then hover, then normal, so an active
        // button never shows hover.
        int bg = active ? SELECTED_BG : (!enabled ? 0x66111111 : hover ? HOVER_BG : ITEM_BG);
        guiGraphics.fill(x, y, x + w, y + h, bg);
        drawCenteredText(guiGraphics, this.font, text, x + w / 2, y + (h - 8) / 2, !enabled ? 0xFF666666 : hover ? 0xFFFFFF55 : 0xFFCCCCCC);
    }

    private void renderList(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY) {
        FrequencyDetector fd = FrequencyDetector.getInstance();
        List<FrequencyDetectData> list = sortedEntries();

        if (list.isEmpty()) {
            drawCenteredText(guiGraphics, this.font, Component.translatable("gui.pistonscanner.freq_empty"), width / 2, LIST_Y + 40, 0xFF888888);
            return;
        }

        int panelLeft  = 5;
        int panelRight = width - 5;
        boolean detecting = fd.isDetecting();

        // Clamps the last drawn row so short lists or a final partial page do not index past the
        // end.
        int end = Math.min(scrollOffset + maxVisible, list.size());
        for (int i = scrollOffset; i < end; i++) {
            FrequencyDetectData d = list.get(i);
            int iy = LIST_Y + (i - scrollOffset) * ROW_H;

            // Row background
            boolean hover    = mouseX >= panelLeft && mouseX <= panelRight && mouseY >= iy && mouseY < iy + ROW_H;
            boolean isSelected = selected.contains(d.getId());
            int bg = isSelected ? SELECTED_BG : (hover ? HOVER_BG : ITEM_BG);
            guiGraphics.fill(panelLeft, iy, panelRight, iy + ROW_H, bg);

            // Left: name + coords
            String left = String.format("§f%s §7X:%d Y:%d Z:%d",
                    trunc(d.getBlockDisplayName(), 24),
                    d.getX(), d.getY(), d.getZ());
            guiGraphics.text(this.font, left, panelLeft + 5, iy + 6, 0xFFCCCCCC);

            // Right: frequency
            String right;
            // With no intervals yet the row reads "waiting" while detecting and "no data"
            // otherwise; an average needs at least two matching transitions.
            if (d.getIntervalCount() == 0) {
                right = detecting ? Component.translatable("gui.pistonscanner.freq_waiting").getString() : Component.translatable("gui.pistonscanner.freq_nodata").getString();
            } else {
                right = Component.translatable("gui.pistonscanner.freq_avg",
                        FrequencyDetector.formatFrequency(d.getAverageFrequency())).getString();
            }
            guiGraphics.text(this.font, right, panelRight - this.font.width(right) - 5, iy + 6, 0xFFCCCCCC);
        }

        // Scrollbar
        if (list.size() > maxVisible) {
            int barAreaHeight = maxVisible * ROW_H;
            // The thumb is proportional but at least one row tall; with 7 visible of 20 entries
            // the area is 140 px and the thumb 49 px, so barMaxY is 91 and at the maximum offset
            // of 13 it sits at 58 + 91 = 149, ending exactly at the area's bottom.
            int barHeight     = Math.max(ROW_H, (int)((float)maxVisible / list.size() * barAreaHeight));
            int barMaxY       = barAreaHeight - barHeight;
            // The outer size check keeps the divisor list.size() - maxVisible positive; this check
            // skips drawing when the thumb would fill the whole track.
            if (barMaxY > 0) {
                int barY = LIST_Y + (int)((float) scrollOffset / (list.size() - maxVisible) * barMaxY);
                guiGraphics.fill(width - 4, LIST_Y, width - 2, LIST_Y + barAreaHeight, 0x44000000);
                guiGraphics.fill(width - 4, barY,   width - 2, barY + barHeight, 0xCCCCCCCC);
            }
        }
    }

    /**
     * Orders by display name, then x, y and z, giving a stable order that both rendering and click
     * handling rely on.
     */
    private List<FrequencyDetectData> sortedEntries() {
        return FrequencyDetector.getInstance().getEntries().stream()
                .sorted(Comparator.comparing(FrequencyDetectData::getBlockDisplayName)
                        .thenComparing(FrequencyDetectData::getX)
                        .thenComparing(FrequencyDetectData::getY)
                        .thenComparing(FrequencyDetectData::getZ))
                .collect(Collectors.toList());
    }

    // ─── Input Handling ──────────────────────────────────────────────────────

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClicked) {
        // Let the base class handle its widgets first
        if (super.mouseClicked(event, doubleClicked)) {
            // Base-class handling wins; the custom hit tests below run only if it declined the
            // click.
            return true;
        }
        double mouseX = event.x();
        double mouseY = event.y();
        int button = event.button();
        // Tabs
        if (handleTabClick(mouseX, mouseY)) return true;

        // Mode popup intercepts all clicks when open
        if (showModeMenu) {
            int mx = MODE_X, my = LIST_Y, mw = MODE_W, mh = 3 * MENU_ITEM_H;
            if (mouseX >= mx && mouseX <= mx + mw && mouseY >= my && mouseY < my + mh) {
                // Integer division by item height picks the option; a click at y = 80 gives (80 -
                // 58) / 18 = 1, the second option.
                int idx = (int)((mouseY - my) / MENU_ITEM_H);
                FrequencyDetector.getInstance().setMode(idx);
                showModeMenu = false;
                playClick();
                if (Minecraft.getInstance().player != null) Minecraft.getInstance().player.sendSystemMessage(Component.translatable("message.pistonscanner.detect_mode_changed"));
                return true;
            }
            // Click outside — close popup without selecting
            showModeMenu = false;
            // A click outside the open popup only closes it and is consumed, so it never reaches
            // the buttons or rows beneath.
            return true;
        }

        // Top-bar controls
        if (handleControlClick(mouseX, mouseY)) return true;

        // Bottom buttons
        if (handleBottomClick(mouseX, mouseY)) return true;

        // List item clicks (left = detail, right = select toggle)
        if (button == 0 || button == 1) {
            if (handleListClick(mouseX, mouseY, button)) return true;
        }

        return false;
    }

    private boolean handleTabClick(double mouseX, double mouseY) {
        int tabY = 14, tabH = 18, tabW = (width - 10) / TAB_COUNT;
        // The band is 14 to 32 inclusive, matching the drawn tab height of 18.
        if (mouseY < tabY || mouseY > tabY + tabH) return false;
        if (mouseX >= 3              && mouseX <= 3              + tabW - 2) { switchTo(0); return true; }
        if (mouseX >= tabW + 1       && mouseX <= tabW + 1       + tabW - 2) { switchTo(1); return true; }
        // The visualize tab only switches when a region exists, matching its disabled label.
        if (mouseX >= 2 * tabW + 1  && mouseX <= 2 * tabW + 1   + tabW - 2 && RegionSelector.hasRegion()) { switchTo(2); return true; } // Visualize
        if (mouseX >= 3 * tabW + 1  && mouseX <= 3 * tabW + 1   + tabW - 2) { switchTo(3); return true; }
        return false;
    }

    private void switchTo(int tab) {
        // The target tab index is passed to PistonScanScreen.switchTabStatic before the new screen
        // is created.
        PistonScanScreen.switchTabStatic(tab);
        playClick();
        Minecraft mc = Minecraft.getInstance();
        // Index 3 opens the repository screen; indices 0 to 2 open a fresh PistonScanScreen.
        if (tab == 3) {
            mc.gui.setScreen(new RedstoneRepositoryScreen());
        } else {
            mc.gui.setScreen(new PistonScanScreen(Component.translatable("screen.pistonscanner.title")));
        }
    }

    private boolean handleControlClick(double mouseX, double mouseY) {
        if (mouseY < CTRL_Y || mouseY > CTRL_Y + CTRL_H) return false;
        FrequencyDetector fd = FrequencyDetector.getInstance();

        // Start
        if (mouseX >= 10 && mouseX <= 85) {
            playClick();
            if (!fd.isDetecting()) {
                // Starting with no entries is refused with a chat message instead of calling
                // start().
                if (fd.size() == 0) {
                    if (Minecraft.getInstance().player != null) Minecraft.getInstance().player.sendSystemMessage(Component.translatable("message.pistonscanner.detect_list_empty"));
                } else {
                    fd.start();
                    if (Minecraft.getInstance().player != null) Minecraft.getInstance().player.sendSystemMessage(Component.translatable("message.pistonscanner.detect_started"));
                }
            }
            return true;
        }
        // Stop
        if (mouseX >= 90 && mouseX <= 165) {
            playClick();
            if (fd.isDetecting()) {
                fd.stop();
                if (Minecraft.getInstance().player != null) Minecraft.getInstance().player.sendSystemMessage(Component.translatable("message.pistonscanner.detect_stopped"));
            }
            return true;
        }
        // Mode button — open popup
        if (mouseX >= MODE_X && mouseX <= MODE_X + MODE_W) {
            playClick();
            showModeMenu = !showModeMenu;
            return true;
        }
        return false;
    }

    private boolean handleBottomClick(double mouseX, double mouseY) {
        int btnY = this.height - 26;
        if (mouseY < btnY || mouseY > btnY + 20) return false;

        if (mouseX >= 10 && mouseX <= 100) {
            playClick();
            if (!selected.isEmpty()) {
                // After deletion the offset is clamped to the new maximum; with 20 entries, 7
                // visible and offset 13, deleting 10 leaves a maximum of 3, so the offset becomes
                // 3.
                int removed = FrequencyDetector.getInstance().removeSelected(selected);
                selected.clear();
                scrollOffset = Math.min(scrollOffset, Math.max(0, FrequencyDetector.getInstance().getEntries().size() - maxVisible));
                if (Minecraft.getInstance().player != null) Minecraft.getInstance().player.sendSystemMessage(Component.translatable("message.pistonscanner.detect_deleted", removed));
            }
            return true;
        }
        if (mouseX >= 105 && mouseX <= 175) {
            playClick();
            List<FrequencyDetectData> list = FrequencyDetector.getInstance().getEntries();
            boolean allSelected = !list.isEmpty() && selected.size() == list.size();
            if (allSelected) selected.clear();
            else for (FrequencyDetectData d : list) selected.add(d.getId());
            return true;
        }
        // Hit area width - 80 to width - 10 matches the Close button's drawn x and width of 70.
        if (mouseX >= width - 80 && mouseX <= width - 10) {
            playClick();
            this.onClose();
            return true;
        }
        return false;
    }

    private boolean handleListClick(double mouseX, double mouseY, int button) {
        // Uses the same sorted order as renderList so the clicked row maps to the entry shown
        // there.
        List<FrequencyDetectData> list = sortedEntries();
        int end = Math.min(scrollOffset + maxVisible, list.size());
        for (int i = scrollOffset; i < end; i++) {
            FrequencyDetectData d = list.get(i);
            int iy = LIST_Y + (i - scrollOffset) * ROW_H;
            if (mouseX >= 5 && mouseX <= width - 5 && mouseY >= iy && mouseY < iy + ROW_H) {
                playClick();
                if (button == 0) {
                    // Left-click → open detail screen
                    Minecraft.getInstance().gui.setScreen(new FrequencyDetailScreen(d));
                } else {
                    // Right-click → toggle selection
                    if (!selected.add(d.getId())) selected.remove(d.getId());
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY,
                                  double horizontalAmount, double verticalAmount) {
        // Each wheel event moves one row whatever its magnitude; positive amounts scroll up.
        if (verticalAmount > 0) scrollOffset = Math.max(0, scrollOffset - 1);
        else if (verticalAmount < 0) {
            int maxScroll = Math.max(0, sortedEntries().size() - maxVisible);
            scrollOffset = Math.min(maxScroll, scrollOffset + 1);
        }
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        int keyCode = event.key();
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) { this.onClose(); return true; }
        // The clamp keeps the last page full; it is 0 when every entry fits.
        int maxScroll = Math.max(0, sortedEntries().size() - maxVisible);
        if (keyCode == GLFW.GLFW_KEY_UP) { scrollOffset = Math.max(0, scrollOffset - 1); return true; }
        if (keyCode == GLFW.GLFW_KEY_DOWN) { scrollOffset = Math.min(maxScroll, scrollOffset + 1); return true; }
        // Page keys jump by a full screen of rows and are clamped the same way as single steps.
        if (keyCode == GLFW.GLFW_KEY_PAGE_UP) { scrollOffset = Math.max(0, scrollOffset - maxVisible); return true; }
        if (keyCode == GLFW.GLFW_KEY_PAGE_DOWN) { scrollOffset = Math.min(maxScroll, scrollOffset + maxVisible); return true; }
        // Any other key goes to the base class.
        return super.keyPressed(event);
    }

    // ─── Utilities ───────────────────────────────────────────────────────────

    private void drawCenteredText(GuiGraphicsExtractor guiGraphics, Font font, String text, int centerX, int y, int color) {
        // Integer division of the width can shift odd-width text left by half a pixel.
        guiGraphics.text(font, text, centerX - font.width(text) / 2, y, color);
    }

    private void drawCenteredText(GuiGraphicsExtractor guiGraphics, Font font, Component text, int centerX, int y, int color) {
        guiGraphics.text(font, text, centerX - font.width(text) / 2, y, color);
    }

    private String trunc(String s, int max) {
        // Output is at most max characters: a 30-character name with max 24 becomes its first 22
        // characters plus "..".
        return s.length() > max ? s.substring(0, max - 2) + ".." : s;
    }

    private void playClick() {
        Minecraft.getInstance().getSoundManager().play(
                SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 0.3F));
    }

    @Override
    public boolean isPauseScreen() { return false; }

    @Override
    public boolean shouldCloseOnEsc() { return true; }

    @Override
    public void onClose() { super.onClose(); }
}
