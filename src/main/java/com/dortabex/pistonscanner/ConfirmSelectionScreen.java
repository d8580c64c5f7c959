/*
 * Asks the player what to do with a set of selected block positions: add them to the redstone
 * repository, keep selecting, or cancel. Each button only records a mode and calls onClose, and
 * onClose branches on that mode to update RedstoneSelectionHandler, possibly write storage, and
 * pick the next screen. addToStorage reads each position's current block state from the client
 * level, skips non-redstone blocks and positions already stored, saves once and reports the
 * outcome in chat.
 */
package com.dortabex.pistonscanner;

import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.level.block.state.BlockState;

public class ConfirmSelectionScreen extends Screen {

    private final Set<BlockPos> selectedPositions;
    /**
     * Starts at 0, so a close that reaches onClose without a button press, such as Escape, takes
     * the add branch.
     */
    private int mode = 0; // 0=确认添加, 1=继续选择, 2=取消

    protected ConfirmSelectionScreen(Set<BlockPos> selected) {
        super(Component.translatable("screen.pistonscanner.confirm_add"));
        this.selectedPositions = selected;
    }

    @Override
    protected void init() {
        int cx = this.width / 2;
        int cy = this.height / 2;

        // The three 80 px buttons sit at cx-120, cx-35 and cx+50, which leaves 5 px gaps, on a row
        // 30 px below center.
        addRenderableWidget(Button.builder(
                Component.translatable("gui.pistonscanner.confirm_add"),
                btn -> { mode = 0; this.onClose(); })
                .pos(cx - 120, cy + 30).size(80, 20).build());

        addRenderableWidget(Button.builder(
                Component.translatable("gui.pistonscanner.continue_add"),
                btn -> { mode = 1; this.onClose(); })
                .pos(cx - 35, cy + 30).size(80, 20).build());

        addRenderableWidget(Button.builder(
                Component.translatable("gui.pistonscanner.cancel"),
                btn -> { mode = 2; this.onClose(); })
                .pos(cx + 50, cy + 30).size(80, 20).build());
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTick) {
        int cx = this.width / 2;
        int cy = this.height / 2;
        int halfW = 150;
        int halfH = 60;

        // The panel runs from cy-60 to cy+70 and is 300 px wide, so the button row at cy+30..cy+50
        // lies inside it.
        guiGraphics.fill(cx - halfW, cy - halfH, cx + halfW, cy + halfH + 10, 0xDD0A0A14);
        // The four 1 px fills draw the top, bottom, left and right border lines.
        guiGraphics.fill(cx - halfW, cy - halfH, cx + halfW, cy - halfH + 1, 0xFF444477);
        guiGraphics.fill(cx - halfW, cy + halfH + 9, cx + halfW, cy + halfH + 10, 0xFF444477);
        guiGraphics.fill(cx - halfW, cy - halfH, cx - halfW + 1, cy + halfH + 10, 0xFF444477);
        guiGraphics.fill(cx + halfW - 1, cy - halfH, cx + halfW, cy + halfH + 10, 0xFF444477);

        drawCenteredText(guiGraphics, this.font, Component.translatable("gui.pistonscanner.selection_confirm"), cx, cy - halfH + 18, 0xFFFFFFFF);
        drawCenteredText(guiGraphics, this.font, Component.translatable("gui.pistonscanner.selected_count", selectedPositions.size()), cx, cy - halfH + 42, 0xFFCCCCCC);
        drawCenteredText(guiGraphics, this.font, Component.translatable("gui.pistonscanner.confirm_add_desc"), cx, cy - halfH + 66, 0xFF888888);

        super.extractRenderState(guiGraphics, mouseX, mouseY, partialTick);
    }

    private void drawCenteredText(GuiGraphicsExtractor guiGraphics, Font font, Component text, int x, int y, int color) {
        guiGraphics.text(font, text, x - font.width(text) / 2, y, color);
    }

    @Override
    public void onClose() {
        // Adding happens before the selection is cleared and the handler deactivated. The
        // repository screen then replaces this one.
        if (mode == 0) {
            addToStorage(selectedPositions);
            RedstoneSelectionHandler.clearSelection();
            RedstoneSelectionHandler.deactivate();
            super.onClose();
            Minecraft.getInstance().gui.setScreen(new RedstoneRepositoryScreen());
        } else if (mode == 1) {
            super.onClose();
            RedstoneSelectionHandler.clearSelection();
            Minecraft.getInstance().gui.setScreen(null);
            if (Minecraft.getInstance().player != null) {
                Minecraft.getInstance().player.sendSystemMessage(
                        Component.translatable("message.pistonscanner.continue_selecting"));
            }
        } else {
            // Any mode other than 0 or 1 cancels: the selection is dropped, selecting stops, and
            // the repository screen opens.
            super.onClose();
            RedstoneSelectionHandler.clearSelection();
            RedstoneSelectionHandler.deactivate();
            Minecraft.getInstance().gui.setScreen(new RedstoneRepositoryScreen());
        }
    }

    private void addToStorage(Set<BlockPos> positions) {
        Minecraft mc = Minecraft.getInstance();
        // Without a loaded level nothing is stored or saved, but onClose still clears and
        // deactivates the selection.
        if (mc.level == null) {
            if (mc.player != null) mc.player.sendSystemMessage(Component.translatable("message.pistonscanner.world_not_loaded"));
            return;
        }

        int added = 0;
        int skippedNotRedstone = 0;
        int skippedDuplicate = 0;
        String dimKey = mc.level.dimension().identifier().toString();

        for (BlockPos pos : positions) {
            BlockState state = mc.level.getBlockState(pos);
            if (!RedstoneSelectionHandler.isRedstoneComponent(state)) {
                skippedNotRedstone++;
                continue;
            }

            // A name-based UUID built from the dimension key and coordinates, so the same position
            // in the same dimension always gives the same id.
            UUID id = UUID.nameUUIDFromBytes(
                    (dimKey + "|" + pos.getX() + "|" + pos.getY() + "|" + pos.getZ()).getBytes());
            // Already-stored ids are counted as duplicates rather than overwritten.
            if (RedstoneRepositoryStorage.getInstance().getData(id) == null) {
                RedstoneComponentData data = new RedstoneComponentData(pos, state, dimKey);
                RedstoneRepositoryStorage.getInstance().addData(data);
                added++;
            } else {
                skippedDuplicate++;
            }
        }
        // Saved once after the loop, even when nothing was added.
        RedstoneRepositoryStorage.getInstance().save();

        if (mc.player != null) {
            // When nothing was added, the failure message gets a clause for each skip reason that
            // occurred.
            if (added > 0) {
                mc.player.sendSystemMessage(Component.translatable("message.pistonscanner.added_to_repo", added));
            } else {
                MutableComponent msg = Component.translatable("message.pistonscanner.add_failed");
                if (skippedNotRedstone > 0) msg.append(Component.translatable("message.pistonscanner.add_failed_nr", skippedNotRedstone));
                if (skippedDuplicate > 0) msg.append(Component.translatable("message.pistonscanner.add_failed_dup", skippedDuplicate));
                mc.player.sendSystemMessage(msg);
            }
        }
    }

    /**
     * The game keeps running, and Escape closes the screen through onClose.
     */
    @Override public boolean isPauseScreen() { return false; }
    @Override public boolean shouldCloseOnEsc() { return true; }
}
