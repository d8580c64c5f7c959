/*
 * Keeps the client-side selection used when adding blocks to the repository. Each selectBlock
 * call, once a level is loaded, either toggles one redstone component (single mode) or, in box
 * mode, records a first corner and on the next call adds every component in the inclusive box
 * between the two corners. All state is static and shared between calls: the active flag, the
 * mode, the pending corner and the set of chosen positions. After each change the highlight
 * renderer gets the whole set and the player gets a chat message with the new count.
 */
package com.dortabex.pistonscanner;

import com.dortabex.pistonscanner.render.RedstoneHighlightRenderer;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.state.BlockState;

/**
 * 仓库添加时的方块选择模式：单选逐个切换，框选在两个角点之间批量加入红石元件。
 */
public class RedstoneSelectionHandler {
    /**
     * Only this class sets or clears the flag, and selectBlock never reads it, so a caller has to
     * check isActive before it passes on a click.
     */
    private static boolean active = false;
    private static boolean boxMode = false;
    /**
     * First box corner, waiting for its partner; null means the next box-mode click sets a corner.
     * deactivate, toggleMode and clearSelection all reset it, so an old corner never becomes part
     * of a later box.
     */
    private static BlockPos boxCorner = null;
    /**
     * A set ignores positions it already holds, so boxing the same area twice does not raise the
     * count; LinkedHashSet also keeps the order in which blocks were chosen.
     */
    private static final Set<BlockPos> selected = new LinkedHashSet<>();

    public static void activate() { active = true; }

    /**
     * The selected set is kept here; only clearSelection empties it.
     */
    public static void deactivate() {
        active = false;
        boxCorner = null;
    }

    public static boolean isActive() { return active; }

    /**
     * The pending corner is dropped because it was set for the other mode.
     */
    public static void toggleMode() {
        boxMode = !boxMode;
        boxCorner = null;
        tell(Component.translatable(boxMode ? "message.pistonscanner.selection_mode_box" : "message.pistonscanner.selection_mode_single"));
    }

    public static void selectBlock(BlockPos pos) {
        Minecraft mc = Minecraft.getInstance();
        // Without a level there is nothing to inspect, so the call changes nothing and sends no
        // message.
        if (mc.level == null) return;
        if (!boxMode) {
            if (!isRedstoneComponent(mc.level.getBlockState(pos))) {
                tell(Component.translatable("message.pistonscanner.not_redstone_component"));
                return;
            }
            // remove returns false when the position is absent, so one line does the toggle: the
            // first click on a block adds it and a second click removes it.
            if (!selected.remove(pos)) selected.add(pos);
        } else if (boxCorner == null) {
            // The first corner is not checked for being a component, and the early return leaves
            // the selection and the highlights untouched.
            boxCorner = pos;
            tell(Component.translatable("message.pistonscanner.box_corner_set", pos.getX(), pos.getY(), pos.getZ()));
            return;
        } else {
            // min and max let the corners come in either order, and the bounds are inclusive. For
            // corners 2 61 1 and 4 61 3 the loops visit x 2..4, y 61 and z 1..3, which is nine
            // positions, and add each one that is a component. Blocks chosen earlier are never
            // removed here.
            for (int x = Math.min(boxCorner.getX(), pos.getX()); x <= Math.max(boxCorner.getX(), pos.getX()); x++)
                for (int y = Math.min(boxCorner.getY(), pos.getY()); y <= Math.max(boxCorner.getY(), pos.getY()); y++)
                    for (int z = Math.min(boxCorner.getZ(), pos.getZ()); z <= Math.max(boxCorner.getZ(), pos.getZ()); z++) {
                        BlockPos p = new BlockPos(x, y, z);
                        if (isRedstoneComponent(mc.level.getBlockState(p))) selected.add(p);
                    }
            // Clearing the corner means the next click starts a new box.
            boxCorner = null;
        }
        RedstoneHighlightRenderer.updateHighlights(selected);
        tell(Component.translatable("message.pistonscanner.selected_count", selected.size()));
    }

    /**
     * The live set, so a screen holding it sees clearSelection.
     */
    public static Set<BlockPos> getSelectedPositions() { return selected; }

    public static void clearSelection() {
        selected.clear();
        boxCorner = null;
        RedstoneHighlightRenderer.clear();
    }

    /**
     * Air is rejected before RedstoneCategory is asked about the block.
     */
    public static boolean isRedstoneComponent(BlockState state) {
        return !state.isAir() && RedstoneCategory.isClassified(state.getBlock());
    }

    /**
     * With no player the message is dropped silently.
     */
    private static void tell(Component message) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null) mc.player.sendSystemMessage(message);
    }
}
