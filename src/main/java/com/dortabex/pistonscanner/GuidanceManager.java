/*
 * Guides the player to one piston and ends guidance by itself when the trip is over. All state is
 * static: startGuidance stores the target, resets the miss counter and highlights the piston.
 * tick, called once per client tick, checks in order that a world exists, that the target chunk is
 * loaded, that a piston is still there and whether the player has arrived. Failing any of the
 * first three checks, or arriving, ends guidance through stopGuidance, which also clears the
 * highlight.
 */
package com.dortabex.pistonscanner;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.Vec3;

@Environment(EnvType.CLIENT)
public class GuidanceManager {
    private static PistonData targetPiston = null;
    private static boolean active = false;
    private static int notFoundTicks = 0;
    /**
     * A missing piston is tolerated for 20 consecutive ticks; guidance ends on the 21st because
     * the test below is strictly greater.
     */
    private static final int GRACE_PERIOD_TICKS = 20; // 1 second grace period

    public static boolean isActive() {
        return active;
    }

    public static PistonData getTarget() {
        return targetPiston;
    }

    public static void startGuidance(PistonData piston) {
        targetPiston = piston;
        active = true;
        notFoundTicks = 0;

        Minecraft client = Minecraft.getInstance();
        // The overlay message needs a player, but the target and highlight are set either way.
        if (client.player != null) {
            BlockPos pos = piston.getPosition();
            client.gui.hud.setOverlayMessage(
                    Component.translatable("message.pistonscanner.guidance_started", piston.getType().getDisplayName(), pos.getX(), pos.getY(), pos.getZ()), false
            );
        }

        PistonScannerClient.setHighlightedPiston(piston);
    }

    public static void stopGuidance() {
        active = false;
        targetPiston = null;
        notFoundTicks = 0;
        PistonScannerClient.clearHighlight();
    }

    public static void tick() {
        if (!active || targetPiston == null) {
            return;
        }

        Minecraft client = Minecraft.getInstance();
        if (client.level == null || client.player == null) {
            stopGuidance();
            return;
        }

        BlockPos pos = targetPiston.getPosition();

        // Chunk unloaded — check before piston existence
        if (!client.level.isLoaded(pos)) {
            client.player.sendSystemMessage(Component.translatable("message.pistonscanner.chunk_not_loaded"));
            stopGuidance();
            return;
        }

        // Piston at target position no longer exists — grace period
        if (!PistonScannerClient.isPistonAt(pos)) {
            notFoundTicks++;

            if (notFoundTicks > GRACE_PERIOD_TICKS) {
                client.player.sendSystemMessage(Component.translatable("message.pistonscanner.piston_gone"));
                stopGuidance();
            }
            return;
        }

        // Piston exists — reset grace counter
        notFoundTicks = 0;

        // Check if arrived
        double distance = client.player.position().distanceTo(Vec3.atCenterOf(pos));
        if (distance < 3.0) {
            client.player.sendSystemMessage(Component.translatable("message.pistonscanner.arrived"));
            stopGuidance();
        }
    }
}
