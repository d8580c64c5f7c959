/*
 * Drives a scripted game session through Game commands, then reads the shared PistonCache,
 * PerformanceMonitor and FrequencyDetector singletons that those commands fill. The cases cover
 * when a saved cache file is reused on joining and when it is dropped for a rescan, how far and
 * within which region a scan looks, how heads and moving pistons are traced to their base, how
 * faults along the push chain are classified, and how a broken piston leaves the cache.
 */
package com.dortabex.pistonscanner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.BlockPos;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

@ExtendWith(FreshGame.class)
class ScanTest {

    @Test
    void joinReusesTheSavedCacheOfItsDimensionAndLeaveSavesIt() throws Exception {
        Game g = Game.inWorld();
        // Both pistons exist in the world, but the cache file written below lists only the one at
        // x 0, so a rescan on join would show as a count of 2 instead of 1.
        g.run("set 0 61 0 piston", "set 2 61 0 sticky_piston", "leave");
        Path cache = g.dir.resolve("pistonscanner/piston_cache.json");
        Files.writeString(cache, "[{\"x\":0,\"y\":61,\"z\":0,\"dimKey\":\"dimension.minecraft.overworld\"}]");
        Path frequency = g.dir.resolve("saves/Test/pistonscanner/frequency_detector.json");
        Files.createDirectories(frequency.getParent());
        Files.writeString(frequency, "{\"mode\":1,\"entries\":[{\"id\":\"00000000-0000-0000-0000-000000000001\",\"x\":4,\"y\":61,"
                + "\"z\":0,\"dimensionKey\":\"minecraft:overworld\",\"blockRegistryName\":\"minecraft:lever\",\"blockDisplayName\":\"拉杆\"}]}");

        g.run("join world Test");
        g.awaitScan();
        // The saved cache was taken as it is: the sticky piston it lacks was not scanned.
        assertEquals(1, PistonCache.getInstance().getCacheSize());
        // A last scan result count of 0 shows that joining ran no scan at all.
        assertEquals(0, PerformanceMonitor.getLastScanResultCount());
        assertEquals(1, FrequencyDetector.getInstance().size());

        // The placed piston at x 4 must reach the cache without a scan, and leaving must write it
        // into the cache file.
        g.run("place 4 61 4 piston[facing=up]", "tick 1", "leave");
        String saved = Files.readString(cache);
        assertTrue(saved.contains("\"x\": 4"), saved);
        // The new entry must use the cache's own dimension key form, not the minecraft:overworld
        // id that the frequency file uses.
        assertFalse(saved.contains("\"minecraft:overworld\""), "a placed piston keeps the cache's dimension key: " + saved);
    }

    @Test
    void aCacheWithAnEntryOfAnotherDimensionIsDroppedAndRescanned() throws Exception {
        Game g = Game.inWorld();
        g.run("set 0 61 0 piston", "set 2 61 0 sticky_piston", "leave");
        // The second entry names the nether while the session is in the overworld; that one
        // foreign entry discards the whole cache, so the rescan reports 2 results and caches both
        // pistons.
        Files.writeString(g.dir.resolve("pistonscanner/piston_cache.json"),
                "[{\"x\":0,\"y\":61,\"z\":0,\"dimKey\":\"dimension.minecraft.overworld\"},"
                        + "{\"x\":2,\"y\":61,\"z\":0,\"dimKey\":\"dimension.minecraft.the_nether\"}]");
        g.run("join world Test");
        g.awaitScan();
        assertEquals(2, PistonCache.getInstance().getCacheSize());
        assertEquals(2, PerformanceMonitor.getLastScanResultCount());
    }

    @Test
    void scanFindsPistonsWithinRangeAndRecordsTheScan() throws Exception {
        Game g = Game.inWorld();
        // The count of 2 shows that the piston at x 400 is outside the scan range. The extended
        // sticky piston pushes through its head at z -2 into obsidian at z -1, which makes it
        // IMMOVABLE.
        g.run("set 0 61 0 piston[facing=east]", "set 1 61 0 redstone_block",
                "set 3 61 -3 sticky_piston[facing=south,extended=true]", "set 3 61 -2 piston_head[facing=south]",
                "set 3 61 -1 obsidian", "set 400 61 0 piston");
        g.run("key X");
        String screen = g.awaitScan().screen();
        assertTrue(screen.contains("缓存 2"), screen);
        assertTrue(screen.contains("红石块 (1)") && screen.contains("黑曜石 (1)"), screen);
        assertEquals(2, PerformanceMonitor.getLastScanResultCount());
        assertTrue(PerformanceMonitor.getLastScanTime() >= 0);
        assertEquals(PistonData.FaultType.IMMOVABLE, PistonCache.getInstance().get(new BlockPos(3, 61, -3)).getFaultType());

        // Refresh and the rebuild key scan anew.
        g.run("set -3 61 3 piston", "click 400 66");
        assertTrue(g.awaitScan().screen().contains("缓存 3"));
        g.run("key ESC", "set -5 61 5 piston");
        assertTrue(g.run("key =").contains("正在重建活塞缓存"));
        g.awaitScan();
        assertEquals(4, PistonCache.getInstance().getCacheSize());
    }

    @Test
    void scanTracesHeadsAndMovingPistonsToTheirBaseAndKeepsToTheRegion() throws Exception {
        Game g = Game.inWorld();
        // The two Z presses mark corners 1,61,0 and 6,60,6, a region of x 1 to 6, y 60 to 61, z 0
        // to 6. The piston at 0,61,0 is outside but its head is inside, and the sticky piston at x
        // 8 is outside but its moving block at x 6 is inside; both are cached at their base. The
        // piston at z 8 is left out, giving 3.
        g.run("set 0 61 0 piston[facing=east,extended=true]", "set 1 61 0 piston_head[facing=east]",
                "set 8 61 3 sticky_piston[facing=west]", "set 6 61 3 moving_piston[facing=west]",
                "set 3 61 3 piston", "set 3 61 8 piston",
                "aim 1 61 0", "key Z", "aim 6 60 6", "key Z", "key =");
        g.awaitScan();
        List<BlockPos> cached = PistonCache.getInstance().getAll().stream().map(PistonData::getPosition).toList();
        assertEquals(3, cached.size(), cached.toString());
        assertNotNull(PistonCache.getInstance().get(new BlockPos(0, 61, 0)));
        assertNotNull(PistonCache.getInstance().get(new BlockPos(8, 61, 3)));
        assertNotNull(PistonCache.getInstance().get(new BlockPos(3, 61, 3)));
        assertNull(PistonCache.getInstance().get(new BlockPos(3, 61, 8)));
    }

    @Test
    void faultDetectionFindsTheFirstFaultOfTheChain() throws Exception {
        Game g = Game.inWorld();
        // At z 2 the chain is stone (index 0), repeater (1), obsidian (2), and only the first
        // fault, BREAKABLE at 1, is reported. Stone from x -6 to 5 is 12 blocks and passes; from
        // -6 to 6 it is 13 and gives CHAIN_LIMIT at index 11. The upward piston at y -3 meets
        // obsidian at y 0, index 2.
        g.run("set 0 61 0 piston[facing=east]", "set 1 61 0 obsidian",
                "set 0 61 2 piston[facing=east]", "set 1 61 2 stone", "set 2 61 2 repeater", "set 3 61 2 obsidian",
                "set -7 61 4 piston[facing=east]", "fill -6 61 4 5 61 4 stone",
                "set -7 61 6 piston[facing=east]", "fill -6 61 6 6 61 6 stone",
                "set 3 -3 0 piston[facing=up]", "set 3 -2 0 stone", "set 3 -1 0 stone", "set 3 0 0 obsidian",
                "key X");
        g.awaitScan();
        PistonData immovable = at(0, 61, 0), breakable = at(0, 61, 2), twelve = at(-7, 61, 4), thirteen = at(-7, 61, 6), high = at(3, -3, 0);
        assertEquals(PistonData.FaultType.IMMOVABLE, immovable.getFaultType());
        assertEquals(PistonData.FaultType.BREAKABLE, breakable.getFaultType());
        assertEquals(List.of(1), breakable.getFaultBlockIndices());
        assertEquals(PistonData.FaultType.NONE, twelve.getFaultType());
        assertEquals(12, twelve.getFrontChain().size());
        assertEquals(PistonData.FaultType.CHAIN_LIMIT, thirteen.getFaultType());
        assertEquals(List.of(11), thirteen.getFaultBlockIndices());
        assertEquals(List.of(PistonData.FaultType.IMMOVABLE), high.getFaultTypes(), "Y below 0 is inside the world");
        assertEquals(List.of(2), high.getFaultBlockIndices());
        // Every piston but the one with twelve stones is faulty.
        assertEquals(4, PistonCache.getInstance().getFaulty().size());
    }

    @Test
    void aBrokenPistonLeavesTheCacheAtOnce() throws Exception {
        Game g = Game.inWorld();
        g.run("set 2 61 0 piston", "key X");
        g.awaitScan().run("key ESC", "break 2 61 0");
        // Polls up to 500 times with 2 ms sleeps, about one second, before asserting the entry is
        // gone.
        for (int i = 0; i < 500 && at(2, 61, 0) != null; i++) Thread.sleep(2);
        assertNull(at(2, 61, 0));
    }

    private static PistonData at(int x, int y, int z) {
        return PistonCache.getInstance().get(new BlockPos(x, y, z));
    }
}
