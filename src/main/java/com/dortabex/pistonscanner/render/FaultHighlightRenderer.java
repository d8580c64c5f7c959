/*
 * Keeps a client-side list of fault pistons and draws a translucent red cube at each one's
 * position on every level render, through a BEFORE_GIZMOS listener that setup registers. activate
 * replaces the list and turns drawing on, and deactivate turns it off and empties the list. tick,
 * called once per client tick, posts a periodic reminder while drawing is on.
 */
package com.dortabex.pistonscanner.render;

import com.dortabex.pistonscanner.PistonData;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.gizmos.GizmoStyle;
import net.minecraft.gizmos.Gizmos;
import net.minecraft.network.chat.Component;

/**
 * 故障活塞红色立方体高亮渲染器
 *
 * 对所有扫描到的故障活塞渲染半透明红色填充立方体，
 * 使用 Gizmos API 绘制并始终置顶（穿墙可见）。
 */
public class FaultHighlightRenderer {

    private static boolean active = false;
    private static List<PistonData> faultPistons = new ArrayList<>();

    public static void setup() {
        LevelRenderEvents.BEFORE_GIZMOS.register(ctx -> render());
    }

    public static void activate(List<PistonData> pistons) {
        // The caller's list is copied, so later changes to it do not change what is drawn. The
        // message is skipped when there is no player yet, for example before joining a world.
        faultPistons = new ArrayList<>(pistons);
        active = true;
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null) {
            mc.player.sendSystemMessage(
                Component.translatable("message.pistonscanner.fault_visual_active")
            );
        }
    }

    public static void deactivate() {
        active = false;
        faultPistons.clear();
    }

    public static boolean isActive() {
        return active;
    }

    private static void render() {
        if (!active || faultPistons.isEmpty()) return;
        // An exception while looking up a position or drawing abandons the rest of this frame's
        // cubes, and the next frame tries again.
        try {
            for (PistonData pd : faultPistons) {
                BlockPos pos = pd.getPosition();
                // 透视穿墙半透明红色填充（40% alpha）
                Gizmos.cuboid(pos, 0.0F, GizmoStyle.fill(0x66FF0000)).setAlwaysOnTop();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Client tick — 发送周期性提醒
     */
    public static void tick() {
        if (!active) return;
        Minecraft mc = Minecraft.getInstance();
        // With tickCount 400 the remainder is 0 and the message is sent, so at 20 ticks per second
        // the reminder comes about every 10 seconds.
        if (mc.player != null && mc.player.tickCount % 200 == 0) {
            mc.player.sendSystemMessage(
                Component.translatable("message.pistonscanner.fault_visual_running")
            );
        }
    }
}
