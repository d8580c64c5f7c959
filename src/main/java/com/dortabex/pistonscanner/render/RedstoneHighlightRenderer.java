/*
 * Holds a set of block positions and, while it is non-empty, draws a translucent green cube at
 * each one on every level render, through a BEFORE_GIZMOS listener that setup registers.
 * updateHighlights replaces the set with a copy and clear empties it. Both keep the active flag
 * matched to whether there is anything to draw.
 */
package com.dortabex.pistonscanner.render;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.gizmos.GizmoStyle;
import net.minecraft.gizmos.Gizmos;

/**
 * 红石连线高亮渲染器
 *
 * 对给定的方块位置渲染半透明绿色高亮框，
 * 使用 Gizmos API 绘制并始终置顶（穿墙可见）。
 */
public class RedstoneHighlightRenderer {

	private static Set<BlockPos> highlightedPositions = new HashSet<>();
	private static boolean active = false;

	public static void setup() {
		LevelRenderEvents.BEFORE_GIZMOS.register(ctx -> render());
	}

	public static void updateHighlights(Set<BlockPos> positions) {
		highlightedPositions = new HashSet<>(positions);
		active = !highlightedPositions.isEmpty();
	}

	public static void clear() {
		highlightedPositions.clear();
		active = false;
	}

	public static boolean isActive() {
		return active;
	}

	public static Set<BlockPos> getHighlightedPositions() {
		// The read-only view reflects clear() on the current set, but a later updateHighlights
		// swaps in a new set that this view does not see.
		return Collections.unmodifiableSet(highlightedPositions);
	}

	private static void render() {
		if (!active || highlightedPositions.isEmpty()) return;

		try {
			for (BlockPos pos : highlightedPositions) {
				// 绿色半透明填充，穿墙透视可见
				Gizmos.cuboid(pos, 0.0F, GizmoStyle.fill(0x6600FF00)).setAlwaysOnTop();
			}
		} catch (Exception ignored) {
			// 静默吞异常
		}
	}
}
