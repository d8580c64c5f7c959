/*
 * Draws the located piston's highlight. A BEFORE_GIZMOS listener, registered by setup, reads the
 * target position from PistonScannerClient each frame. It renders a filled cube, coloured by the
 * highlighted piston's fault state, and a billboard label above it. A tick counter, advanced by
 * incrementTicks while a target exists and reset by resetSearchTime, is checked against
 * FADEOUT_TIME to decide whether anything is drawn.
 */
package com.dortabex.pistonscanner.render;

import com.dortabex.pistonscanner.PistonData;
import com.dortabex.pistonscanner.PistonScannerClient;

import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.gizmos.GizmoStyle;
import net.minecraft.gizmos.Gizmos;
import net.minecraft.gizmos.TextGizmo;
import net.minecraft.network.chat.Component;
import net.minecraft.util.ARGB;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * Renderer responsible for drawing the locate highlight box and label.
 * 使用 Gizmos API 渲染。
 */
public class PistonHighlightRenderer {

	private static long ticksSinceSearch = 0;
	/**
	 * At Integer.MAX_VALUE the counter must pass about 2.1 billion ticks before shouldBeRendering
	 * turns false, so the highlight stays while a target is set.
	 */
	private static final int FADEOUT_TIME = Integer.MAX_VALUE;

	public static void setup() {
		LevelRenderEvents.BEFORE_GIZMOS.register(ctx -> {
			if (!shouldBeRendering()) return;
			BlockPos targetPos = PistonScannerClient.getTargetPos();
			if (targetPos == null) return;
			renderHighlightBox(targetPos);
			renderLabel(targetPos);
		});
	}

	private static boolean shouldBeRendering() {
		return ticksSinceSearch <= FADEOUT_TIME
			&& PistonScannerClient.getTargetPos() != null;
	}

	private static float getProgress(float tickDelta) {
		// Elapsed ticks plus the partial tick are divided by FADEOUT_TIME and clamped to 0..1. For
		// example, 100 ticks with a delta of 0.5 gives 100.5 / 2147483647, which is effectively 0.
		return Mth.clamp((ticksSinceSearch + tickDelta) / FADEOUT_TIME, 0.0F, 1.0F);
	}

	private static void renderHighlightBox(BlockPos pos) {
		try {
			PistonData highlighted = PistonScannerClient.getHighlightedPiston();
			// When no piston is highlighted the box is still drawn, in the green non-fault colour.
			boolean faulty = highlighted != null && highlighted.getFaultType() != PistonData.FaultType.NONE;
			int colour = getHighlightColor(faulty);
			// Only the RGB channels of the chosen colour are kept, and its 0xFF alpha is replaced
			// by the fixed 216.
			int a = 216;
			int r = ARGB.red(colour);
			int g = ARGB.green(colour);
			int b = ARGB.blue(colour);
			// 约 85% 不透明填充，置顶穿墙可见
			Gizmos.cuboid(pos, 0.0F, GizmoStyle.fill(ARGB.color(a, r, g, b))).setAlwaysOnTop();
		} catch (Exception ignored) {
			// 静默吞异常
		}
	}

	private static void renderLabel(BlockPos pos) {
		// No label is drawn without a highlighted piston, even though the box still appears at the
		// target position.
		if (PistonScannerClient.getHighlightedPiston() == null) return;
		String labelText = Component.translatable("render.pistonscanner.located",
			PistonScannerClient.getHighlightedPiston().getType().getDisplayName(),
			pos.getX(), pos.getY(), pos.getZ())
			.getString();
		// The label sits one block above the block centre, so target (10, 64, -3) gives (10.5,
		// 65.5, -2.5).
		Vec3 labelPos = Vec3.atCenterOf(pos).add(0, 1.0, 0);
		Gizmos.billboardText(labelText, labelPos,
			TextGizmo.Style.forColorAndCentered(0xFFFFFFFF).withScale(0.025F));
	}

	private static int getHighlightColor(boolean faulty) {
		if (faulty) {
			// 故障：红色
			return ARGB.color(0xFF, 200, 30, 30);
		} else {
			// 正常：绿色
			return ARGB.color(0xFF, 30, 200, 30);
		}
	}

	public static void incrementTicks() {
		// Counting stops while no target is set, so the value is held until resetSearchTime.
		if (PistonScannerClient.getTargetPos() != null) {
			ticksSinceSearch++;
		}
	}

	public static void resetSearchTime() {
		ticksSinceSearch = 0;
	}
}
