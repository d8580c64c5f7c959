/*
 * Draws the region corners held by RegionSelector as cubes on every frame. Both corners are read
 * afresh each time, so a corner shows as soon as it is set and disappears after clear.
 */
package com.dortabex.pistonscanner.render;

import com.dortabex.pistonscanner.RegionSelector;

import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.gizmos.GizmoStyle;
import net.minecraft.gizmos.Gizmos;

/**
 * 区域角点渲染器
 *
 * 角点 1 蓝色、角点 2 黄色，使用 Gizmos API 绘制并始终置顶（穿墙可见）。
 */
public class RegionHighlightRenderer {

    public static void setup() {
        LevelRenderEvents.BEFORE_GIZMOS.register(ctx -> render());
    }

    private static void render() {
        BlockPos pos1 = RegionSelector.getPos1();
        BlockPos pos2 = RegionSelector.getPos2();
        // Each corner is drawn on its own, so after the first Z press only corner 1 is visible.
        if (pos1 != null) Gizmos.cuboid(pos1, 0.0F, GizmoStyle.fill(0x660000FF)).setAlwaysOnTop();
        if (pos2 != null) Gizmos.cuboid(pos2, 0.0F, GizmoStyle.fill(0x66FFFF00)).setAlwaysOnTop();
    }
}
