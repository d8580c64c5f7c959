/*
 * Shows the chain of block states in front of one scanned piston: a row of up to twelve item icons
 * across the top and a scrollable text list of up to ten entries below it, with entries whose
 * index is in the piston's fault index list drawn in red. Every frame is built fresh from the
 * PistonData passed in, and the list scroll offset is the only state kept between frames. The two
 * bottom buttons are drawn by drawBottomButtons and hit-tested in mouseClicked with the same
 * coordinates. One opens a new PistonScanScreen; the other starts guidance toward the piston and
 * closes this screen.
 */
package com.dortabex.pistonscanner;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class BlockChainScreen extends Screen {

    /**
     * Colors are ARGB. An alpha byte below 0xFF makes these backgrounds translucent over the
     * world.
     */
    private static final int PANEL_BG = 0xDD0A0A14;
    private static final int ITEM_BG = 0xCC000000;
    private static final int HOVER_BG = 0xCC333333;
    private static final int BORDER_COLOR = 0xFF333333;

    private final PistonData pistonData;
    /**
     * Index of the first chain entry in the detailed list. mouseScrolled keeps it between 0 and
     * chain size minus 10, and the icon row ignores it.
     */
    private int scrollOffset = 0;

    protected BlockChainScreen(PistonData pistonData) {
        super(Component.translatable("screen.pistonscanner.block_chain"));
        this.pistonData = pistonData;
    }

    @Override
    protected void init() {
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor guiGraphics, int mx, int my, float delta) {
        // The full-screen backdrop is filled first so that all later text and icons draw on top of
        // it.
        guiGraphics.fill(0, 0, this.width, this.height, PANEL_BG);

        int cx = this.width / 2;
        int y = 18;

        // Header: piston position
        drawCenteredText(guiGraphics, this.font,
                Component.translatable("gui.pistonscanner.piston_at", this.pistonData.getPosition().toShortString()),
                cx, y, 0xFFFFFFFF);

        // Fault description
        String faultDescKey = this.pistonData.getFaultType().getDescription();
        // Goes into the fault_desc translation together with the translated fault description, so
        // both appear in one red line.
        String faultBlocks = this.pistonData.getFaultBlockNames();
        drawCenteredText(guiGraphics, this.font,
                Component.translatable("gui.pistonscanner.fault_desc", Component.translatable(faultDescKey), faultBlocks),
                cx, y + 12, 0xFFFF6666);

        List<BlockState> chain = this.pistonData.getFrontChain();
        List<Integer> faultIndices = this.pistonData.getFaultBlockIndices();

        // An empty or null chain still draws the buttons and calls super, so the screen stays
        // usable. Returning here skips the icon and list layout, which index into the chain.
        if (chain == null || chain.isEmpty()) {
            drawCenteredText(guiGraphics, this.font, Component.translatable("gui.pistonscanner.no_blocks_ahead"),
                    cx, y + 50, 0xFF888888);
            drawBottomButtons(guiGraphics, mx, my);
            super.extractRenderState(guiGraphics, mx, my, delta);
            return;
        }

        int maxIcons = Math.min(chain.size(), 12);
        if (maxIcons == 0) {
            drawCenteredText(guiGraphics, this.font, Component.translatable("gui.pistonscanner.no_blocks_ahead"),
                    cx, y + 50, 0xFF888888);
            drawBottomButtons(guiGraphics, mx, my);
            super.extractRenderState(guiGraphics, mx, my, delta);
            return;
        }

        // The size always assumes twelve slots. For example, width 400 gives (400-12)/12 = 32 px,
        // and the cap of 64 only applies on screens wider than 780 px.
        int iconSize = Math.min((this.width - 12) / 12, 64);

        int totalWidth = maxIcons * iconSize;
        // Centers only the icons actually drawn. For example, 5 icons of 32 px make totalWidth
        // 160, so startX = (400-160)/2 = 120.
        int startX = (this.width - totalWidth) / 2;
        int iconY = y + 30;

        for (int i = 0; i < maxIcons; i++) {
            BlockState state = chain.get(i);
            Block block = state.getBlock();
            ItemStack stack = new ItemStack(block.asItem());
            // Blocks with no item form give an empty stack, so a stone icon is drawn instead.
            if (stack.isEmpty()) stack = new ItemStack(Items.STONE);

            String name = Component.translatable(block.getDescriptionId()).getString();
            // Keeps labels short under small icons. A 5-letter name such as "Stone" becomes
            // "Sto.", and names of 4 letters or fewer stay as they are.
            if (name.length() > 4) {
                name = name.substring(0, 3) + ".";
            }

            // A block is marked when its chain index appears in faultIndices. A null list marks no
            // block.
            boolean isFault = faultIndices != null && faultIndices.contains(i);
            int x = startX + i * iconSize;

            drawBlockIcon(guiGraphics, x, iconY, iconSize, stack, name, isFault);
        }

        // Detailed list below icons
        int detailY = iconY + iconSize + 14;
        // Shows a window of up to 10 rows starting at scrollOffset. For example, with 15 blocks
        // and offset 5, rows 6 to 15 are shown.
        int endIndex = Math.min(chain.size(), scrollOffset + 10);
        for (int i = scrollOffset; i < endIndex; i++) {
            BlockState state = chain.get(i);
            String name = Component.translatable(state.getBlock().getDescriptionId()).getString();
            boolean isFault = faultIndices != null && faultIndices.contains(i);

            // §c is Minecraft's legacy red formatting code. Non-fault rows get two spaces in its
            // place.
            String marker = isFault ? "§c● " : "  ";
            // Rows are 12 px apart and are positioned relative to the window, so the first visible
            // row always sits at detailY.
            int lineY = detailY + (i - scrollOffset) * 12;
            guiGraphics.text(this.font, marker + (i + 1) + ". " + name, 10, lineY,
                    isFault ? 0xFFff4444 : 0xFFaaaaaa);

            if (isFault && faultIndices != null) {
                // Treats faultIndices and getFaultTypes as parallel lists: the position of i in
                // the first selects its fault type. The bounds check skips the tag when the second
                // list is shorter.
                int fi = faultIndices.indexOf(i);
                if (fi >= 0 && fi < this.pistonData.getFaultTypes().size()) {
                    // The tag's x is computed from the measured width of the row text, so the tag
                    // starts right after the name.
                    guiGraphics.text(this.font, Component.translatable("gui.pistonscanner.fault_tag",
                                    Component.translatable(this.pistonData.getFaultTypes().get(fi).getDescription())),
                            10 + this.font.width(marker + (i + 1) + ". " + name), lineY, 0xFF888888);
                }
            }
        }

        drawBottomButtons(guiGraphics, mx, my);
        super.extractRenderState(guiGraphics, mx, my, delta);
    }

    private void drawBottomButtons(GuiGraphicsExtractor guiGraphics, int mx, int my) {
        // Both buttons are 80×20 and 28 px above the bottom edge, placed 5 px either side of the
        // center. mouseClicked repeats these numbers, so the two must change together.
        int btnY = this.height - 28;
        int btnH = 20;

        // Back button
        drawGlassButton(guiGraphics, mx, my, this.width / 2 - 85, btnY, 80, btnH, Component.translatable("gui.pistonscanner.back"));

        // Locate piston button
        drawGlassButton(guiGraphics, mx, my, this.width / 2 + 5, btnY, 80, btnH, Component.translatable("gui.pistonscanner.locate_piston"));
    }

    private void drawGlassButton(GuiGraphicsExtractor guiGraphics, int mx, int my, int x, int y, int w, int h, Component text) {
        // The edges are inclusive, matching the <= comparisons in mouseClicked.
        boolean hover = mx >= x && mx <= x + w && my >= y && my <= y + h;
        guiGraphics.fill(x, y, x + w, y + h, hover ? HOVER_BG : ITEM_BG);
        drawCenteredText(guiGraphics, this.font, text, x + w / 2, y + (h - 8) / 2,
                hover ? 0xFFFFFF55 : 0xFFCCCCCC);
    }

    private void drawBlockIcon(GuiGraphicsExtractor guiGraphics, int x, int y, int size, ItemStack stack, String name, boolean isFault) {
        // Centers the 16 px item inside the slot. A 32 px slot gives an offset of 8.
        int itemOffset = (size - 16) / 2;
        int itemX = x + itemOffset;
        int itemY = y + itemOffset;

        guiGraphics.fill(x, y, x + size, y + size, 0x44000000);

        // Fault borders switch between two reds every 500 ms, based on wall-clock time, so they
        // blink while the screen is redrawn.
        int borderColor = isFault ? (System.currentTimeMillis() / 500 % 2 == 0 ? 0xFFff3333 : 0xFFff8888) : 0xFF444444;
        guiGraphics.fill(x, y, x + size, y + 1, borderColor);
        guiGraphics.fill(x, y + size - 1, x + size, y + size, borderColor);
        guiGraphics.fill(x, y, x + 1, y + size, borderColor);
        guiGraphics.fill(x + size - 1, y, x + size, y + size, borderColor);

        if (isFault) {
            // A faint red tint covers fault slots after the border and before the item, so the
            // item stays unshaded.
            guiGraphics.fill(x, y, x + size, y + size, 0x22ff0000);
        }

        guiGraphics.item(stack, itemX, itemY);
        guiGraphics.itemDecorations(this.font, stack, itemX, itemY);

        // The label sits 1 px below the slot, centered on it.
        drawCenteredText(guiGraphics, this.font, name, x + size / 2, y + size + 1, isFault ? 0xFFff6666 : 0xFFaaaaaa);
    }

    private void drawCenteredText(GuiGraphicsExtractor guiGraphics, Font font, String text, int x, int y, int color) {
        guiGraphics.text(font, text, x - font.width(text) / 2, y, color);
    }

    private void drawCenteredText(GuiGraphicsExtractor guiGraphics, Font font, Component text, int x, int y, int color) {
        guiGraphics.text(font, text, x - font.width(text) / 2, y, color);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Widgets from super get the click first. Only unhandled clicks reach the hand-drawn
        // buttons.
        if (super.mouseClicked(event, doubleClick)) return true;
        double mx = event.x();
        double my = event.y();
        int btn = event.button();
        // Only the primary button (0) activates the buttons.
        if (btn != 0) return false;

        int btnY = this.height - 28;
        int btnH = 20;

        // Back
        if (mx >= this.width / 2 - 85 && mx <= this.width / 2 - 5 && my >= btnY && my <= btnY + btnH) {
            playClick();
            // Opens a new scan screen rather than restoring a previous one, so that screen's
            // earlier state is not kept.
            Minecraft.getInstance().gui.setScreen(new PistonScanScreen(Component.translatable("screen.pistonscanner.title")));
            return true;
        }

        // Locate piston
        if (mx >= this.width / 2 + 5 && mx <= this.width / 2 + 85 && my >= btnY && my <= btnY + btnH) {
            playClick();
            // Guidance starts before this screen closes, so the player returns to the world with
            // guidance already running.
            GuidanceManager.startGuidance(this.pistonData);
            this.onClose();
            return true;
        }

        return false;
    }

    /**
     * Returns false for an empty chain so the event is reported as unhandled.
     */
    public boolean mouseScrolled(double mx, double my, double horizontalAmount, double verticalAmount) {
        List<BlockState> chain = this.pistonData.getFrontChain();
        if (chain == null || chain.isEmpty()) return false;
        int max = Math.max(0, chain.size() - 10);
        // Wheel up (positive) lowers the offset by one. For example, 15 blocks give max 5, so the
        // offset stays within 0..5.
        this.scrollOffset = Math.max(0, Math.min(max, this.scrollOffset - (int)Math.signum(verticalAmount)));
        return true;
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running behind this screen.
        return false;
    }

    @Override
    public void onClose() {
        super.onClose();
    }

    private void playClick() {
        Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 0.3f));
    }
}
