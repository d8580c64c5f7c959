/*
 * Shows the recorded intervals of one FrequencyDetectData entry as a scrollable numbered list.
 * Above the list is a header with the block name, coordinates, average frequency and interval
 * count. It also shows whether the block's signal is active now and whether FrequencyDetector is
 * detecting. The row count comes from the screen height in init, and the wheel, arrow keys and
 * page keys keep scrollOffset between 0 and interval count minus that row count. Both the back
 * button and Escape open a new FrequencyDetectScreen.
 */
package com.dortabex.pistonscanner;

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

/**
 * Frequency detail screen - shows all detected intervals for one component.
 */
public class FrequencyDetailScreen extends Screen {

    private static final int PANEL_BG = 0xDD0A0A14;
    private static final int ITEM_BG = 0xCC000000;
    private static final int HOVER_BG = 0xCC333333;

    private final FrequencyDetectData data;
    private int scrollOffset = 0;
    private static final int ROW_H = 12;
    /**
     * The number of list rows that fit. It is set in init, so it is recomputed whenever the screen
     * is sized again.
     */
    private int maxVisible;
    /**
     * The y of the first list row. init subtracts it plus a 40 px bottom margin when counting
     * rows.
     */
    private static final int LIST_Y = 68;

    protected FrequencyDetailScreen(FrequencyDetectData data) {
        super(Component.translatable("screen.pistonscanner.frequency_detail"));
        this.data = data;
    }

    @Override
    protected void init() {
        // For example, height 240 gives (240-68-40)/12 = 11 rows.
        this.maxVisible = (this.height - LIST_Y - 40) / ROW_H;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float pt) {
        g.fill(0, 0, this.width, this.height, PANEL_BG);

        // §f and §7 are legacy formatting codes: white for the name and gray for the coordinates.
        String title = String.format("§f%s §7X:%d Y:%d Z:%d",
                data.getBlockDisplayName(),
                data.getX(), data.getY(), data.getZ());
        drawCenteredText(g, this.font, title, this.width / 2, 6, 0xFFFFFFFF);

        FrequencyDetector fd = FrequencyDetector.getInstance();
        // A negative average means nothing has been measured yet, so the no-data text is shown
        // instead.
        String avgStr = data.getAverageFrequency() < 0
                ? Component.translatable("gui.pistonscanner.freq_nodata").getString()
                : FrequencyDetector.formatFrequency(data.getAverageFrequency());
        String line1 = Component.translatable("gui.pistonscanner.freq_avg_label", avgStr).getString()
                + "    " + Component.translatable("gui.pistonscanner.freq_count",
                data.getIntervalCount()).getString();
        drawCenteredText(g, this.font, line1, this.width / 2, 20, 0xFFFFFFFF);

        Minecraft mc = Minecraft.getInstance();
        // Reads the live block state from the client level. The status is OFF when no level is
        // loaded or the block is air.
        boolean active = mc.level != null &&
                !mc.level.getBlockState(data.getPosition()).isAir() &&
                RedstoneComponentData.getSignalActive(mc.level.getBlockState(data.getPosition()));
        // The detecting status comes from the shared FrequencyDetector instance, not from this
        // entry.
        String status = fd.isDetecting()
                ? Component.translatable("gui.pistonscanner.freq_detecting").getString()
                : Component.translatable("gui.pistonscanner.freq_stopped").getString();
        String line2 = Component.translatable("gui.pistonscanner.freq_status",
                active ? "§aON" : "§cOFF").getString()
                + "    " + status;
        drawCenteredText(g, this.font, line2, this.width / 2, 31, 0xFFCCCCCC);

        drawCenteredText(g, this.font, Component.translatable("gui.pistonscanner.freq_unit"),
                this.width / 2, 44, 0xFF888888);

        drawCenteredText(g, this.font, Component.translatable("gui.pistonscanner.freq_list_header"),
                this.width / 2, 56, 0xFF888888);

        renderFrequencyList(g, mouseX, mouseY);

        int btnY = this.height - 30;
        // A 100×20 button centered 30 px above the bottom. mouseClicked tests the same rectangle.
        boolean hoverBtn = mouseX >= this.width / 2 - 50 && mouseX <= this.width / 2 + 50
                && mouseY >= btnY && mouseY <= btnY + 20;
        g.fill(this.width / 2 - 50, btnY, this.width / 2 + 50, btnY + 20,
                hoverBtn ? HOVER_BG : ITEM_BG);
        drawCenteredText(g, this.font, Component.translatable("gui.pistonscanner.back"),
                this.width / 2, btnY + 6, hoverBtn ? 0xFFFFFF55 : 0xFFCCCCCC);

        super.extractRenderState(g, mouseX, mouseY, pt);
    }

    private void renderFrequencyList(GuiGraphicsExtractor g, int mouseX, int mouseY) {
        // With no intervals, a message replaces the list and no scrollbar is drawn.
        if (data.getIntervalCount() == 0) {
            drawCenteredText(g, this.font, Component.translatable("gui.pistonscanner.freq_detail_empty"),
                    this.width / 2, LIST_Y + 30, 0xFF888888);
            return;
        }

        // Stops at the last interval when fewer than maxVisible remain after the offset.
        int end = Math.min(scrollOffset + maxVisible, data.getIntervalCount());

        for (int i = scrollOffset; i < end; i++) {
            int iy = LIST_Y + (i - scrollOffset) * ROW_H;

            // The row under the cursor is highlighted across the full width, minus 5 px margins.
            boolean hover = mouseX >= 5 && mouseX <= this.width - 5
                    && mouseY >= iy && mouseY < iy + ROW_H;
            if (hover) {
                g.fill(5, iy, this.width - 5, iy + ROW_H, HOVER_BG);
            }

            // Numbers are 1-based list positions, so they continue across scrolling.
            String line = String.format("#%d: %s", i + 1, data.getIntervals().get(i));
            g.text(this.font, line, 20, iy + 2, 0xFFAAAAAA);
        }

        // Only drawn when the list overflows. For example, 30 intervals and 11 rows give a 132 px
        // track and a bar of max(20, 11/30*132 = 48) = 48 px. At offset 10, barY = 68 + 10/19*84 =
        // 68 + 44.
        if (data.getIntervalCount() > maxVisible) {
            int barAreaHeight = maxVisible * ROW_H;
            int barHeight = Math.max(20, (int) ((float) maxVisible / data.getIntervalCount() * barAreaHeight));
            int barMaxY = barAreaHeight - barHeight;
            // When the minimum 20 px bar fills the whole track, no bar is drawn at all.
            if (barMaxY > 0) {
                int barY = LIST_Y + (int) ((float) scrollOffset / (data.getIntervalCount() - maxVisible) * barMaxY);
                g.fill(this.width - 4, LIST_Y, this.width - 2, LIST_Y + barAreaHeight, 0x44000000);
                g.fill(this.width - 4, barY, this.width - 2, barY + barHeight, 0xCCCCCCCC);
            }
        }
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Widgets from super get the click first, and only left clicks reach the back button.
        if (super.mouseClicked(event, doubleClick)) return true;
        double mx = event.x();
        double my = event.y();
        if (event.button() != 0) return false;

        int btnY = this.height - 30;
        if (mx >= this.width / 2 - 50 && mx <= this.width / 2 + 50 && my >= btnY && my <= btnY + 20) {
            playClick();
            // Opens a fresh detection screen rather than returning to a previous instance.
            Minecraft.getInstance().gui.setScreen(new FrequencyDetectScreen());
            return true;
        }
        return false;
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double horizontalAmount, double verticalAmount) {
        // Wheel up (positive) moves toward the top. Scrolling is handled anywhere on the screen,
        // and the event is always reported as handled.
        if (verticalAmount > 0) {
            scrollOffset = Math.max(0, scrollOffset - 1);
        } else if (verticalAmount < 0) {
            int maxScroll = Math.max(0, data.getIntervalCount() - maxVisible);
            scrollOffset = Math.min(maxScroll, scrollOffset + 1);
        }
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        int keyCode = event.key();
        // Escape is caught before super, so it returns to the detection screen instead of only
        // closing.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            Minecraft.getInstance().gui.setScreen(new FrequencyDetectScreen());
            return true;
        }
        // Computed once for the down and page-down cases. It is 0 when every interval fits.
        int maxScroll = Math.max(0, data.getIntervalCount() - maxVisible);
        if (keyCode == GLFW.GLFW_KEY_UP) {
            scrollOffset = Math.max(0, scrollOffset - 1);
            return true;
        }
        if (keyCode == GLFW.GLFW_KEY_DOWN) {
            scrollOffset = Math.min(maxScroll, scrollOffset + 1);
            return true;
        }
        if (keyCode == GLFW.GLFW_KEY_PAGE_UP) {
            // Page keys move a full screen of rows and are clamped at both ends.
            scrollOffset = Math.max(0, scrollOffset - maxVisible);
            return true;
        }
        if (keyCode == GLFW.GLFW_KEY_PAGE_DOWN) {
            scrollOffset = Math.min(maxScroll, scrollOffset + maxVisible);
            return true;
        }
        // Other keys go to the default Screen handling.
        return super.keyPressed(event);
    }

    private void drawCenteredText(GuiGraphicsExtractor g, Font f, String text, int x, int y, int color) {
        g.text(f, text, x - f.width(text) / 2, y, color);
    }

    private void drawCenteredText(GuiGraphicsExtractor g, Font f, Component text, int x, int y, int color) {
        g.text(f, text, x - f.width(text) / 2, y, color);
    }

    private void playClick() {
        Minecraft.getInstance().getSoundManager().play(
                SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 0.3f));
    }

    @Override
    public boolean isPauseScreen() { return false; }
    @Override
    public boolean shouldCloseOnEsc() { return true; }
    @Override
    public void onClose() { super.onClose(); }
}
