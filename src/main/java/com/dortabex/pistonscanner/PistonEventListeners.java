/*
 * Connects Fabric client events to PistonCache. A block use queues the position next to the
 * clicked face for up to five ticks. tick, called once per client tick, adds a piston to the cache
 * once one appears at a queued position. Breaking a piston or piston head removes the entry at
 * that position on a single background thread.
 */
package com.dortabex.pistonscanner;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.fabricmc.fabric.api.event.client.player.ClientPlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public class PistonEventListeners {
    /**
     * A single thread runs the removals in submission order, away from the event callback.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Maps a position to the ticks left to look for a piston there; clicking the same position
     * again resets the count.
     */
    private static final Map<BlockPos, Integer> pendingPlaceChecks = new ConcurrentHashMap<>();
    private static final int PLACE_CHECK_TICKS = 5;

    public static void register() {
        UseBlockCallback.EVENT.register((player, world, hand, hitResult) -> {
            if (world.isClientSide()) {
                // A placed block lands on the clicked face: clicking the top of (0,64,0) queues
                // (0,65,0). Returning PASS lets normal handling go on.
                BlockPos pos = hitResult.getBlockPos().relative(hitResult.getDirection());
                pendingPlaceChecks.put(pos, PLACE_CHECK_TICKS);
            }
            return InteractionResult.PASS;
        });
        ClientPlayerBlockBreakEvents.AFTER.register((world, player, pos, state) -> {
            // Breaking a piston head removes the entry at the head's own position, not at its
            // base.
            if (world.isClientSide() && isPiston(state)) {
                executor.submit(() -> PistonCache.getInstance().remove(pos));
            }
        });
    }

    public static void tick() {
        if (pendingPlaceChecks.isEmpty()) return;
        Minecraft mc = Minecraft.getInstance();
        // Without a level, the queued positions are dropped rather than kept.
        if (mc.level == null) { pendingPlaceChecks.clear(); return; }
        Iterator<Map.Entry<BlockPos, Integer>> it = pendingPlaceChecks.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<BlockPos, Integer> e = it.next();
            BlockPos pos = e.getKey();
            BlockState state = mc.level.getBlockState(pos);
            if (state.getBlock() == Blocks.PISTON || state.getBlock() == Blocks.STICKY_PISTON) {
                onPistonPlaced(pos, state, PistonCache.getInstance().getDimensionKey());
                it.remove();
            } else {
                // Example: an entry starting at 5 is checked on five ticks and dropped after the
                // fifth miss.
                int remaining = e.getValue() - 1;
                if (remaining <= 0) { it.remove(); }
                else { e.setValue(remaining); }
            }
        }
    }

    private static boolean isPiston(BlockState state) {
        return state.is(Blocks.PISTON) || state.is(Blocks.STICKY_PISTON) || state.is(Blocks.PISTON_HEAD);
    }

    private static void onPistonPlaced(BlockPos pos, BlockState state, String dimKey) {
        // frontState is the block directly in front of the piston whatever its extension;
        // updateFromState recomputes the front position but not this state.
        Direction facing = state.hasProperty(BlockStateProperties.FACING) ? state.getValue(BlockStateProperties.FACING) : Direction.NORTH;
        BlockPos frontPos = pos.relative(facing);
        BlockState frontState = Minecraft.getInstance().level.getBlockState(frontPos);
        PistonCache.getInstance().addOrUpdate(pos, state, dimKey, frontState);
    }
}
