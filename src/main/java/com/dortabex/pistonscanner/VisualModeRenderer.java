/*
 * Draws a translucent cube, on top of everything else, over each cached piston inside the current
 * region, or over every cached piston when no region is set. The colour shows either whether the
 * piston is active or whether it is extended, depending on the mode. setup registers the draw on a
 * render event, and the draw does nothing while the mode is NONE. tick sends a reminder every 200
 * player ticks while a mode is on.
 */
package com.dortabex.pistonscanner;

import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.gizmos.GizmoStyle;
import net.minecraft.gizmos.Gizmos;
import net.minecraft.network.chat.Component;

/**
 * 区域可视化渲染器：按激活状态或机械状态为区域内的缓存活塞着色，始终置顶。
 */
public class VisualModeRenderer {
    public enum VisualMode { NONE, ACTIVE_STATE, MECHANICAL_STATE }

    /**
     * Starts as NONE; setMode is the only way to change it, so turning the view off is
     * setMode(NONE).
     */
    private static VisualMode mode = VisualMode.NONE;

    public static VisualMode getMode() { return mode; }
    public static void setMode(VisualMode newMode) { mode = newMode; }

    public static void setup() {
        // Each call registers one more listener, so setup belongs in one-time client
        // initialisation.
        LevelRenderEvents.BEFORE_GIZMOS.register(ctx -> render());
    }

    private static void render() {
        if (mode == VisualMode.NONE) return;
        for (PistonData pd : PistonCache.getInstance().getAll()) {
            // isInRegion returns true when no region is set, so all cached pistons are then drawn.
            if (!RegionSelector.isInRegion(pd.getPosition())) continue;
            int colour = mode == VisualMode.ACTIVE_STATE
                    ? (pd.isActive() ? 0x6600FF00 : 0x66FF0000)      // 激活绿 / 未激活红
                    : (pd.getType().isExtended() ? 0x66FFAA00 : 0x660088FF); // 伸出橙 / 收回蓝
            Gizmos.cuboid(pd.getPosition(), 0.0F, GizmoStyle.fill(colour)).setAlwaysOnTop();
        }
    }

    /**
     * Client tick — 可视化开启时每 200 tick 提醒一次
     */
    public static void tick() {
        if (mode == VisualMode.NONE) return;
        Minecraft mc = Minecraft.getInstance();
        // The reminder fires on ticks 200, 400 and so on. The tests step the tick count to exactly
        // such a multiple.
        if (mc.player != null && mc.player.tickCount % 200 == 0) {
            mc.player.sendSystemMessage(Component.translatable("message.pistonscanner.visual_running"));
        }
    }
}
