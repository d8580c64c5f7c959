package com.dortabex.pistonscanner;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

/**
 * 区域选择：Z 键依次设置两个角点，扫描只保留区域内的活塞。
 * State is static and lives only on the client, like GuidanceManager.
 */
public class RegionSelector {
    /**
     * pos1 set with pos2 null is a half-set region: hasRegion is false then, so isInRegion still
     * accepts every position.
     */
    private static BlockPos pos1 = null;
    private static BlockPos pos2 = null;

    /**
     * Sets corner 1, then corner 2; a third call starts a new region at corner 1.
     */
    public static void selectBlock() {
        Minecraft client = Minecraft.getInstance();
        if (client.player == null) return;

        // Looks up to 20 blocks along the view, ignoring fluids; anything but a block hit leaves
        // both corners unchanged.
        HitResult hit = client.player.pick(20.0, 0.0f, false);
        if (hit.getType() != HitResult.Type.BLOCK) {
            client.player.sendSystemMessage(Component.translatable("message.pistonscanner.aim_at_block"));
            return;
        }
        BlockPos pos = ((BlockHitResult) hit).getBlockPos();

        // No corner yet, or a complete region: start over at corner 1 and forget corner 2.
        if (pos1 == null || pos2 != null) {
            pos1 = pos;
            pos2 = null;
            client.player.sendSystemMessage(Component.translatable("message.pistonscanner.region_pos1", pos.getX(), pos.getY(), pos.getZ()));
        } else {
            pos2 = pos;
            client.player.sendSystemMessage(Component.translatable("message.pistonscanner.region_pos2", pos.getX(), pos.getY(), pos.getZ()));
        }
    }

    public static void clear() {
        pos1 = null;
        pos2 = null;
    }

    public static boolean hasRegion() {
        return pos1 != null && pos2 != null;
    }

    public static BlockPos getPos1() { return pos1; }
    public static BlockPos getPos2() { return pos2; }

    /**
     * Without a region every position counts as inside; otherwise the box of the two corners,
     * edges included.
     */
    public static boolean isInRegion(BlockPos pos) {
        if (!hasRegion()) return true;
        // For example, corners 3,60,3 and -2,61,-2 contain 1,61,1 and -2,61,-2 but not 1,62,1 or
        // 5,61,5.
        return pos.getX() >= Math.min(pos1.getX(), pos2.getX()) && pos.getX() <= Math.max(pos1.getX(), pos2.getX())
                && pos.getY() >= Math.min(pos1.getY(), pos2.getY()) && pos.getY() <= Math.max(pos1.getY(), pos2.getY())
                && pos.getZ() >= Math.min(pos1.getZ(), pos2.getZ()) && pos.getZ() <= Math.max(pos1.getZ(), pos2.getZ());
    }
}
