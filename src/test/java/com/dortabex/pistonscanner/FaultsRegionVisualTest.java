/*
 * End-to-end tests, each run in a fresh game, of the faults tab and its block-chain view, region
 * selection with Z and its corner gizmos, the two visualization modes, and live tracking of
 * pistons that are placed and broken. Each test drives the client with Game's text commands and
 * checks the printed screen, chat, overlay and gizmo text.
 */
package com.dortabex.pistonscanner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.core.BlockPos;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/**
 * FreshGame gives each test its own class loader, so static selections, caches and modes left by
 * another test cannot leak in.
 */
@ExtendWith(FreshGame.class)
class FaultsRegionVisualTest {

    @Test
    void faultsTabOpensTheBlockChainAndVisualizesFaults() throws Exception {
        Game g = Game.inWorld();
        g.run("key X");
        g.awaitScan().click("故障");
        assertTrue(g.screen().contains("没有发现故障活塞"));
        // The piston at 0 61 0 faces obsidian, which cannot be pushed. The piston at -7 61 4 faces
        // a row of stone from x -6 to 6, which is 13 blocks and one more than the game's push
        // limit of 12.
        g.run("key ESC", "set 0 61 0 piston[facing=east]", "set 1 61 0 obsidian",
                "set -7 61 4 piston[facing=east]", "fill -6 61 4 6 61 4 stone", "key X");
        g.awaitScan().click("故障");
        String screen = g.screen();
        assertTrue(screen.contains("● 不可推动 | 黑曜石") && screen.contains("● 超过推动上限 | 石头"), screen);

        g.click("超过推动上限");
        screen = g.screen();
        // Before scrolling, the chain view shows rows 1 to 10 and no row 11.
        assertTrue(screen.contains("[screen] 推动方块链") && screen.contains("活塞位置：-7, 61, 4")
                && screen.contains("故障：超过推动上限（石头）") && screen.contains("item minecraft:stone")
                && screen.contains("10. 石头") && !screen.contains("11. 石头"), screen);
        // Three scroll steps bring row 12, which carries the over-limit marker, into view and push
        // row 2 out of it.
        g.run("scroll 320 200 -1", "scroll 320 200 -1", "scroll 320 200 -1");
        screen = g.screen();
        assertTrue(screen.contains("● 12. 石头") && screen.contains(" [超过推动上限]") && !screen.contains(" 2. 石头"), screen);
        g.click("返回");
        assertTrue(g.screen().contains("● 不可推动"), "back to the faults tab");
        g.click("不可推动");
        // Locating starts guidance toward the piston; stopGuidance ends it so it does not affect
        // the rest of the test.
        assertTrue(g.click("定位活塞").contains("[overlay] 正在引导至普通活塞（未激活）：0, 61, 0"));
        GuidanceManager.stopGuidance();

        g.run("key X");
        assertTrue(g.click("故障可视化").contains("[chat] 故障可视化已开启，按 X、Z 或 C 关闭"));
        String gizmos = g.gizmos();
        // Faults visualization fills both faulty pistons with the same colour that state mode uses
        // for an inactive piston.
        assertTrue(gizmos.contains("cuboid 0 61 0 #66FF0000 on-top") && gizmos.contains("cuboid -7 61 4 #66FF0000 on-top"), gizmos);
        int now = Game.mc().player.tickCount;
        // This steps to one tick before the next multiple of 200. With tickCount 350, 350 % 200 is
        // 150, and 199 - 150 gives 49 ticks, reaching 399; the reminder must not appear yet, and
        // the following tick 1 reaches 400, where it must.
        assertFalse(g.run("tick " + (199 - now % 200)).contains("运行中"));
        assertTrue(g.run("tick 1").contains("[chat] 故障可视化运行中"));
        // Each of X, Z and C must close the view. Before Z and C it is reopened, because the
        // previous key has already turned it off.
        for (String key : List.of("X", "Z", "C")) {
            if (!key.equals("X")) {
                g.run("key X");
                g.click("故障可视化");
            }
            assertTrue(g.run("key " + key).contains("[chat] "), key);
            assertFalse(g.gizmos().contains("#66FF0000"), key + " turns it off");
            assertNull(Game.mc().gui.screen());
        }
    }

    @Test
    void regionCornersAreDrawnScansKeepToThemAndClearEndsThem() throws Exception {
        Game g = Game.inWorld();
        // With nothing aimed at, the pick hits no block and Z only asks the player to aim.
        assertTrue(g.run("aim none", "key Z").contains("[chat] 请对准一个方块"));
        g.run("set -2 61 -2 piston", "set 1 61 1 piston", "set 5 61 5 piston", "set 1 62 1 sticky_piston");
        // The corners 3 60 3 and -2 61 -2 span x and z from -2 to 3 and y from 60 to 61. The
        // pistons at -2 61 -2 and 1 61 1 fall inside; 5 61 5 lies outside in x and z, and the
        // sticky piston at 1 62 1 lies above. That leaves the cache size of 2 asserted after the
        // scan.
        assertTrue(g.run("aim 3 60 3", "key Z").contains("[chat] 已设置角点 1：3, 60, 3"));
        assertTrue(g.run("aim -2 61 -2", "key Z").contains("[chat] 已设置角点 2：-2, 61, -2"));
        String gizmos = g.gizmos();
        assertTrue(gizmos.contains("cuboid 3 60 3 #660000FF on-top") && gizmos.contains("cuboid -2 61 -2 #66FFFF00 on-top"), gizmos);

        g.run("key =");
        g.awaitScan();
        assertEquals(2, PistonCache.getInstance().getCacheSize());
        assertTrue(RegionSelector.isInRegion(new BlockPos(3, 60, 3)) && !RegionSelector.isInRegion(new BlockPos(1, 62, 1)));

        // A third Z press starts a new region at corner 1, so hasRegion stays false until a second
        // corner is set.
        assertTrue(g.run("aim 5 60 5", "key Z").contains("已设置角点 1：5, 60, 5"));
        assertFalse(RegionSelector.hasRegion());
        g.run("aim 0 60 0", "key Z");
        // The mode is set directly so the test can show that C also ends visualization, not only
        // the region.
        VisualModeRenderer.setMode(VisualModeRenderer.VisualMode.ACTIVE_STATE);
        assertTrue(g.run("key C").contains("[chat] 已清除选区与可视化"));
        assertFalse(RegionSelector.hasRegion());
        assertEquals(VisualModeRenderer.VisualMode.NONE, VisualModeRenderer.getMode());
        assertFalse(g.gizmos().contains("cuboid"));
    }

    @Test
    void visualizeTabColoursTheRegionsPistons() throws Exception {
        Game g = Game.inWorld();
        g.run("set 0 61 0 piston", "set 1 61 1 piston[extended=true]", "set 6 61 6 piston", "key X");
        g.awaitScan().click("可视化（需选区）");
        // Without a region the visualize button leaves the search list in place.
        assertTrue(g.screen().contains("▸ 空气 (3)"), "without a region the tab stays on search");
        // The corners 0 60 0 and 1 61 1 cover the pistons at 0 61 0 and 1 61 1 but not the one at
        // 6 61 6.
        g.run("key ESC", "aim 0 60 0", "key Z", "aim 1 61 1", "key Z", "key X");
        g.click("可视化");
        assertTrue(g.click("激活状态模式").contains("[chat] 可视化已开启，按 X、Z 或 C 关闭"));
        String gizmos = g.gizmos();
        // The extended piston at 1 61 1 gets the active colour and the retracted one the inactive
        // colour; 6 61 6 is not drawn at all.
        assertTrue(gizmos.contains("cuboid 0 61 0 #66FF0000 on-top") && gizmos.contains("cuboid 1 61 1 #6600FF00 on-top")
                && !gizmos.contains("cuboid 6 61 6"), gizmos);
        assertTrue(g.run("key Z").contains("[chat] 已关闭可视化"));
        assertFalse(g.gizmos().contains("#6600FF00"));

        g.run("key X");
        g.click("机械状态模式");
        gizmos = g.gizmos();
        assertTrue(gizmos.contains("cuboid 0 61 0 #660088FF on-top") && gizmos.contains("cuboid 1 61 1 #66FFAA00 on-top"), gizmos);
        int now = Game.mc().player.tickCount;
        // 200 - now % 200 lands exactly on the next multiple of 200. With tickCount 350, that is
        // 50 ticks, reaching 400.
        assertTrue(g.run("tick " + (200 - now % 200)).contains("[chat] 可视化运行中"));
        g.run("key C");
        assertFalse(g.gizmos().contains("cuboid"));
    }

    @Test
    void liveTrackingAddsPlacedAndDropsBrokenPistons() throws Exception {
        Game g = Game.inWorld();
        // Placing a piston adds it to the cache on the next tick without a scan; the stone is not
        // tracked.
        g.run("place 2 61 2 piston[facing=up]", "place 3 61 3 stone", "tick 1");
        PistonData placed = PistonCache.getInstance().get(new BlockPos(2, 61, 2));
        assertEquals(1, PistonCache.getInstance().getCacheSize());
        assertEquals(PistonData.PistonType.NORMAL_INACTIVE, placed.getType());

        // The same PistonData object is read again after the update, so the assertion shows the
        // cache updates the existing entry in place.
        g.run("set 2 61 2 piston[facing=up,extended=true]", "set 2 62 2 piston_head[facing=up]", "tick 1");
        assertEquals(PistonData.PistonType.NORMAL_ACTIVE, placed.getType());
        g.run("break 2 61 2", "break 2 62 2");
        // Removal does not happen on the same tick, so the cache is polled every 10 ms, up to 200
        // times.
        for (int i = 0; i < 200 && PistonCache.getInstance().getCacheSize() > 0; i++) Thread.sleep(10);
        assertEquals(0, PistonCache.getInstance().getCacheSize());

        // Unlike break, setting the block to air is only noticed on the next tick, so the count is
        // still 1 until the tick runs.
        g.run("place 4 61 4 sticky_piston", "tick 1", "set 4 61 4 air");
        assertEquals(1, PistonCache.getInstance().getCacheSize());
        g.run("tick 1");
        assertEquals(0, PistonCache.getInstance().getCacheSize());
    }
}
