/*
 * Finds piston and sticky piston blocks in the client's loaded chunks, records them in the shared
 * PistonCache singleton, and keeps that cache in step with the world. performScan gathers loaded
 * chunks on the calling thread and walks them with scanChunk on a small thread pool. It then hands
 * back to the client thread to refresh front blocks, run fault detection and record timing; the
 * volatile isScanning flag turns away new scans until that hand-back finishes. handleWorldJoin
 * chooses between a disk-loaded cache and a fresh scan. The class also holds the piston the UI
 * highlights and filters cached pistons by type and search text.
 */
package com.dortabex.pistonscanner;

import com.dortabex.pistonscanner.render.PistonHighlightRenderer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;

public class PistonScannerClient {

    /**
     * Normalized key set by the latest performScan and passed to every addOrUpdate call made from
     * scanChunk; empty until the first scan runs.
     */
    private static String dimensionKey = "";
    private static PistonData highlightedPiston = null;
    /**
     * Position of highlightedPiston, kept in step with it by setHighlightedPiston and
     * clearHighlight.
     */
    private static BlockPos targetPos = null;

    /**
     * At most four worker threads, fewer on machines with fewer processors; performScan submits a
     * single task per scan.
     */
    private static final ExecutorService scanExecutor =
        Executors.newFixedThreadPool(Math.min(4, Runtime.getRuntime().availableProcessors()));
    /**
     * Set true before the scan task is submitted and reset only inside the client-thread callback,
     * so a pending scan makes later performScan calls return at once; volatile makes the value
     * visible to any thread that calls isScanning.
     */
    private static volatile boolean isScanning = false;

    public static boolean isScanning() {
        return isScanning;
    }

    /**
     * Needs a level and a player; skips the call entirely while an earlier scan is still pending
     * rather than queuing a second one.
     */
    public static void performScan(Minecraft client) {
        if (client.level == null || client.player == null) return;
        if (isScanning) return;

        isScanning = true;
        long scanStartTime = System.currentTimeMillis();

        String dl = client.level.dimension().identifier().toString();
        // Vanilla dimension ids map to their translation keys, and any other id is kept as-is, so
        // "minecraft:the_nether" becomes "dimension.minecraft.the_nether"; the tests use contains,
        // so an id holding "overworld" anywhere matches first.
        dimensionKey =
            dl.contains("overworld") ? "dimension.minecraft.overworld" :
            dl.contains("the_nether") ? "dimension.minecraft.the_nether" :
            dl.contains("the_end") ? "dimension.minecraft.the_end" : dl;

        // The cache is emptied before scanning, so pistons gone since the last scan do not linger,
        // and it is tagged with the current dimension.
        PistonCache.getInstance().clear();
        PistonCache.getInstance().setDimensionKey(dimensionKey);

        // Radius in chunks, two beyond render distance; a render distance of 12 gives r = 14, a 29
        // by 29 square of 841 chunk lookups.
        int r = client.options.renderDistance().get() + 2;
        // Shifting right by 4 floor-divides block coordinates by 16, which also holds for
        // negatives: block x = -1 lands in chunk -1, not 0.
        int playerChunkX = client.player.blockPosition().getX() >> 4;
        int playerChunkZ = client.player.blockPosition().getZ() >> 4;

        List<LevelChunk> chunks = new ArrayList<>();
        for (int x = -r; x <= r; x++) {
            for (int z = -r; z <= r; z++) {
                // getChunkNow returns only chunks already loaded and null for the rest; the list
                // is built here so the worker thread never queries the chunk source.
                LevelChunk c = client.level.getChunkSource().getChunkNow(playerChunkX + x, playerChunkZ + z);
                if (c != null) chunks.add(c);
            }
        }

        // Atomic because it is added to on the worker thread and read in the finally block.
        AtomicInteger count = new AtomicInteger(0);

        // One exception aborts the remaining chunks, but the finally block still runs, so the
        // cache keeps whatever was added before the failure.
        CompletableFuture.runAsync(() -> {
            try {
                for (LevelChunk chunk : chunks) {
                    count.addAndGet(scanChunk(chunk));
                }
            } catch (Exception e) {
                PistonScannerMod.LOGGER.error("Scan failed", e);
            } finally {
                // Copied into a local for the lambda; after a failure it holds the partial count.
                int fc = count.get();
                // Queued onto the client thread, so post-processing runs there; the inner finally
                // clears isScanning even if refresh or fault detection throws, otherwise no later
                // scan could start.
                client.execute(() -> {
                    try {
                        refreshAllFrontBlocks();
                        PistonCache.getInstance().runFaultDetection();
                        PerformanceMonitor.recordScan(System.currentTimeMillis() - scanStartTime, fc);
                    } finally {
                        isScanning = false;
                    }
                });
            }
        }, scanExecutor);
    }

    /**
     * Runs on joining a world, using the same dimension-key mapping as performScan.
     */
    public static void handleWorldJoin(Minecraft client) {
        if (client.level == null || client.player == null) return;

        String dl = client.level.dimension().identifier().toString();
        String dimKey =
            dl.contains("overworld") ? "dimension.minecraft.overworld" :
            dl.contains("the_nether") ? "dimension.minecraft.the_nether" :
            dl.contains("the_end") ? "dimension.minecraft.the_end" : dl;

        // Try loading cache from disk ONLY if memory is empty (safety net)
        if (PistonCache.getInstance().getCacheSize() == 0) {
            PistonCache.getInstance().loadFromDisk(dimKey);
        }

        // If cache is empty or dimension changed -> full scan
        if (PistonCache.getInstance().getCacheSize() == 0 ||
            !dimKey.equals(PistonCache.getInstance().getDimensionKey())) {
            // performScan clears the cache first, so a disk load tagged with another dimension is
            // discarded before rescanning.
            performScan(client);
        } else {
            // Cache exists: refresh front blocks and run fault detection
            refreshAllFrontBlocks();
            PistonCache.getInstance().runFaultDetection();
        }
    }
    
    /**
     * Returns the number of addOrUpdate calls it made. Bases are added directly, while piston
     * heads and moving-piston blocks are traced back to a base, which is added only when not yet
     * cached.
     */
    private static int scanChunk(LevelChunk chunk) {
        // When a region is set, whole chunks whose X/Z span misses it are skipped without reading
        // any blocks.
        if (RegionSelector.hasRegion() && !chunkIntersectsRegion(chunk)) return 0;
        
        int count = 0;
        LevelChunkSection[] secs = chunk.getSections();
        int mx = chunk.getPos().getMinBlockX();
        int mz = chunk.getPos().getMinBlockZ();
        // Section sy covers blocks from my + 16 * sy upward; with minY -64, section 5 starts at y
        // = 16.
        int my = Minecraft.getInstance().level.dimensionType().minY();
        
        for (int sy = 0; sy < secs.length; sy++) {
            // Null sections hold no blocks and are skipped.
            if (secs[sy] != null) {
                int by = my + sy * 16;
                for (int lx = 0; lx < 16; lx++) {
                    for (int ly = 0; ly < 16; ly++) {
                        for (int lz = 0; lz < 16; lz++) {
                            BlockState st = secs[sy].getBlockState(lx, ly, lz);
                            if (isPistonBase(st)) {
                                BlockPos pos = new BlockPos(mx + lx, by + ly, mz + lz);
                                if (RegionSelector.isInRegion(pos)) {
                                    // States without a FACING property fall back to NORTH, here
                                    // and in every branch below.
                                    Direction facing = st.hasProperty(BlockStateProperties.FACING) ? st.getValue(BlockStateProperties.FACING) : Direction.NORTH;
                                    boolean ext = st.hasProperty(BlockStateProperties.EXTENDED) && st.getValue(BlockStateProperties.EXTENDED);
                                    // The front block is one step ahead when retracted and two
                                    // when extended, past the head; an extended piston at (0,64,0)
                                    // facing up reads (0,66,0).
                                    BlockPos fp = pos.relative(facing, ext ? 2 : 1);
                                    BlockState fs = chunk.getBlockState(fp);
                                    PistonCache.getInstance().addOrUpdate(pos, st, dimensionKey, fs);
                                    count++;
                                }
                            } else if (st.getBlock() == Blocks.PISTON_HEAD) {
                                // Found a piston head, trace back to find the piston base
                                BlockPos pos = new BlockPos(mx + lx, by + ly, mz + lz);
                                if (RegionSelector.isInRegion(pos)) {
                                    Direction headFacing = st.hasProperty(BlockStateProperties.FACING) ? 
                                        st.getValue(BlockStateProperties.FACING) : Direction.NORTH;
                                    // A head faces the same way as its piston, so the base sits
                                    // one step opposite.
                                    BlockPos pistonBasePos = pos.relative(headFacing.getOpposite());
                                    BlockState pistonBaseState = chunk.getBlockState(pistonBasePos);
                                    if (isPistonBase(pistonBaseState)) {
                                        // Check if piston is already in cache
                                        if (PistonCache.getInstance().get(pistonBasePos) == null) {
                                            Direction facing = pistonBaseState.hasProperty(BlockStateProperties.FACING) ? 
                                                pistonBaseState.getValue(BlockStateProperties.FACING) : Direction.NORTH;
                                            boolean ext = pistonBaseState.hasProperty(BlockStateProperties.EXTENDED) && 
                                                pistonBaseState.getValue(BlockStateProperties.EXTENDED);
                                            BlockPos fp = pistonBasePos.relative(facing, ext ? 2 : 1);
                                            BlockState fs = chunk.getBlockState(fp);
                                            PistonCache.getInstance().addOrUpdate(pistonBasePos, pistonBaseState, dimensionKey, fs);
                                            count++;
                                        }
                                    }
                                }
                            } else if (st.getBlock() == Blocks.MOVING_PISTON) {
                                // Found a moving piston, trace back to find the piston base
                                BlockPos pos = new BlockPos(mx + lx, by + ly, mz + lz);
                                if (RegionSelector.isInRegion(pos)) {
                                    Direction facing = st.hasProperty(BlockStateProperties.FACING) ?
                                        st.getValue(BlockStateProperties.FACING) : Direction.NORTH;
                                    // Try 1 block behind
                                    BlockPos pistonBasePos = pos.relative(facing.getOpposite());
                                    BlockState pistonBaseState = chunk.getBlockState(pistonBasePos);
                                    if (isPistonBase(pistonBaseState)) {
                                        // Check if piston is already in cache
                                        if (PistonCache.getInstance().get(pistonBasePos) == null) {
                                            Direction pf = pistonBaseState.hasProperty(BlockStateProperties.FACING) ?
                                                pistonBaseState.getValue(BlockStateProperties.FACING) : Direction.NORTH;
                                            boolean ext = pistonBaseState.hasProperty(BlockStateProperties.EXTENDED) &&
                                                pistonBaseState.getValue(BlockStateProperties.EXTENDED);
                                            BlockPos fp = pistonBasePos.relative(pf, ext ? 2 : 1);
                                            BlockState fs = chunk.getBlockState(fp);
                                            PistonCache.getInstance().addOrUpdate(pistonBasePos, pistonBaseState, dimensionKey, fs);
                                            count++;
                                        }
                                    } else {
                                        // Try 2 blocks behind
                                        BlockPos pistonBasePos2 = pos.relative(facing.getOpposite(), 2);
                                        BlockState pistonBaseState2 = chunk.getBlockState(pistonBasePos2);
                                        if (isPistonBase(pistonBaseState2)) {
                                            // Check if piston is already in cache
                                            if (PistonCache.getInstance().get(pistonBasePos2) == null) {
                                                Direction pf = pistonBaseState2.hasProperty(BlockStateProperties.FACING) ?
                                                    pistonBaseState2.getValue(BlockStateProperties.FACING) : Direction.NORTH;
                                                boolean ext = pistonBaseState2.hasProperty(BlockStateProperties.EXTENDED) &&
                                                    pistonBaseState2.getValue(BlockStateProperties.EXTENDED);
                                                BlockPos fp = pistonBasePos2.relative(pf, ext ? 2 : 1);
                                                BlockState fs = chunk.getBlockState(fp);
                                                PistonCache.getInstance().addOrUpdate(pistonBasePos2, pistonBaseState2, dimensionKey, fs);
                                                count++;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return count;
    }

    /**
     * Only X and Z are compared; Y is ignored, so a region overlaps every section of a chunk whose
     * column it touches.
     */
    private static boolean chunkIntersectsRegion(LevelChunk chunk) {
        BlockPos p1 = RegionSelector.getPos1(), p2 = RegionSelector.getPos2();
        // A region missing either corner counts as overlapping, leaving the decision to the
        // per-block isInRegion checks.
        if (p1 == null || p2 == null) return true;
        // Min and max put the corners in order, so they can be picked in any order; chunk 0..15
        // overlaps region x 10..30.
        int rx1 = Math.min(p1.getX(), p2.getX()), rx2 = Math.max(p1.getX(), p2.getX());
        int rz1 = Math.min(p1.getZ(), p2.getZ()), rz2 = Math.max(p1.getZ(), p2.getZ());
        int cx1 = chunk.getPos().getMinBlockX(), cx2 = chunk.getPos().getMaxBlockX();
        int cz1 = chunk.getPos().getMinBlockZ(), cz2 = chunk.getPos().getMaxBlockZ();
        return cx2 >= rx1 && cx1 <= rx2 && cz2 >= rz1 && cz1 <= rz2;
    }

    private static boolean isPistonBase(BlockState s) {
        // Null-safe; only plain and sticky piston blocks count, not heads or moving pistons.
        return s != null && (s.getBlock() == Blocks.PISTON || s.getBlock() == Blocks.STICKY_PISTON);
    }

    /**
     * Check if there's a piston at the given position (including piston heads and moving pistons).
     * This is more accurate than just checking piston base blocks.
     */
    public static boolean isPistonAt(BlockPos pos) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return false;
        
        BlockState s = mc.level.getBlockState(pos);
        
        // Direct piston base
        if (isPistonBase(s)) return true;
        
        // Piston head counts as a piston
        if (s.getBlock() == Blocks.PISTON_HEAD) {
            return true;
        }
        
        // Moving piston - trace back to the base
        if (s.getBlock() == Blocks.MOVING_PISTON) {
            // Every moving-piston block yields true, whether or not a base is found one or two
            // steps behind it.
            Direction facing = s.hasProperty(BlockStateProperties.FACING) ?
                s.getValue(BlockStateProperties.FACING) : Direction.NORTH;
            // Try 1 block behind
            BlockPos behind = pos.relative(facing.getOpposite());
            if (isPistonBase(mc.level.getBlockState(behind))) return true;
            // Try 2 blocks behind
            BlockPos behind2 = pos.relative(facing.getOpposite(), 2);
            if (isPistonBase(mc.level.getBlockState(behind2))) return true;
            return true; // Still a moving piston block, consider it a piston
        }
        
        return false;
    }

    /**
     * Refresh all cached piston front blocks without re-scanning positions.
     */
    public static void refreshAllFrontBlocks() {
        // Re-reads each cached piston's front block without looking for new pistons; runs after
        // each scan and on world join when the cache is kept.
        for (PistonData d : PistonCache.getInstance().getAll()) {
            d.refreshFrontBlock();
        }
    }

    /**
     * Refresh the cached piston states from the world without
     * re-scanning front blocks. Also detects and removes destroyed pistons.
     */
    public static void refreshAllPistonStates() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;
        
        // Removals wait until after the loop rather than being made while getAll() is iterated.
        List<PistonData> toRemove = new ArrayList<>();
        
        for (PistonData d : PistonCache.getInstance().getAll()) {
            BlockState state = mc.level.getBlockState(d.getPosition());
            // A base still present refreshes its data and stamps the current time as its version;
            // otherwise the entry survives only if isPistonAt still sees a head or moving piston
            // there.
            if (state.getBlock() == Blocks.PISTON || state.getBlock() == Blocks.STICKY_PISTON) {
                d.updateFromState(state);
                d.setVersion(System.currentTimeMillis());
            } else {
                // Check if there's still a piston here (could be a piston head or moving piston)
                if (!isPistonAt(d.getPosition())) {
                    toRemove.add(d);
                }
            }
        }
        
        // Remove destroyed pistons
        for (PistonData d : toRemove) {
            PistonCache.getInstance().remove(d.getPosition());
        }
    }

    /**
     * A null type accepts every type; null or empty text applies no text filter. Otherwise a
     * piston matches if PinyinUtils matches the text against the front block's display name, its
     * registry name, or the type's display name.
     */
    public static List<PistonData> filterPistons(PistonData.PistonType type, String text) {
        return PistonCache.getInstance().getAll().stream().filter(p -> {
            if (type != null && p.getType() != type) return false;
            if (text != null && !text.isEmpty()) {
                String n = p.getFrontBlockName().getString();
                String r = p.getFrontBlockRegistryName();
                String t = p.getType().getDisplayName().getString();
                // Use PinyinUtils to support pinyin search
                return PinyinUtils.matches(text, n) || 
                       PinyinUtils.matches(text, r) || 
                       PinyinUtils.matches(text, t);
            }
            return true;
        }).collect(Collectors.toList());
    }

    /**
     * Passing null clears both fields; a non-null piston also resets the renderer's search timer.
     */
    public static void setHighlightedPiston(PistonData p) {
        highlightedPiston = p;
        targetPos = p != null ? p.getPosition() : null;
        if (p != null) PistonHighlightRenderer.resetSearchTime();
    }

    public static PistonData getHighlightedPiston() { return highlightedPiston; }
    public static BlockPos getTargetPos() { return targetPos; }

    /**
     * Clears both fields like setHighlightedPiston(null) but does not touch the renderer.
     */
    public static void clearHighlight() {
        highlightedPiston = null;
        targetPos = null;
    }
}
