/*
 * Tests the search tab and guidance on a scanned world: pistons are grouped by the block in front
 * of them, narrowed by a type dropdown or by text matched against names, ids, pinyin and initials,
 * and clicking a piston row starts guidance. Guidance draws a box and label at the target and ends
 * when the player arrives, the target disappears, its chunk is not loaded or the player leaves.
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

@ExtendWith(FreshGame.class)
class SearchAndGuidanceTest {

    /**
     * Builds an idle normal and an idle sticky piston, each facing a redstone block, and an
     * extended normal piston whose head faces obsidian, then scans.
     */
    private static Game scanned() throws Exception {
        Game g = Game.inWorld();
        g.run("set 0 61 0 piston[facing=east]", "set 1 61 0 redstone_block",
                "set 0 61 2 sticky_piston[facing=east]", "set 1 61 2 redstone_block",
                "set -3 61 -3 piston[facing=west,extended=true]", "set -4 61 -3 piston_head[facing=west]", "set -5 61 -3 obsidian",
                "key X");
        g.awaitScan();
        return g;
    }

    @Test
    void searchTabFiltersGroupsAndStartsGuidance() throws Exception {
        Game g = scanned();
        String screen = g.screen();
        assertTrue(screen.contains("▸ 红石块 (2)") && screen.contains("▸ 黑曜石 (1)") && screen.contains("最近 0.5m"), screen);

        g.click("类型：全部");
        // Only the extended piston counts as an active normal piston, so only the obsidian group
        // remains.
        g.click("普通活塞（已激活）");
        screen = g.screen();
        assertTrue(screen.contains("类型：普通活塞（已激活）") && screen.contains("黑曜石 (1)") && !screen.contains("红石块"), screen);
        g.click("类型：普通活塞（已激活）");
        g.click("全部类型");

        // hys are the pinyin initials of the obsidian name; the three backspaces below clear them.
        g.run("type hys");
        screen = g.screen();
        assertTrue(screen.contains("黑曜石 (1)") && !screen.contains("红石块"), screen);
        g.run("key BACKSPACE", "key BACKSPACE", "key BACKSPACE", "type hongshi");
        g.click("红石块 (2)");
        assertTrue(g.screen().contains("普通活塞（未激活） X:0 Y:61 Z:0"));
        // Clicking a piston row starts guidance, reports it on the overlay and closes the screen.
        String out = g.click("粘性活塞（未激活） X:0 Y:61 Z:2");
        assertTrue(out.contains("[overlay] 正在引导至粘性活塞（未激活）：0, 61, 2"), out);
        assertNull(Game.mc().gui.screen());
    }

    @Test
    void groupsShowAndSortByTheirNearestPiston() throws Exception {
        Game g = Game.inWorld();
        g.run("set -20 61 0 piston[facing=west]", "set -21 61 0 obsidian", "set 2 61 0 piston[facing=east]", "set 3 61 0 obsidian",
                "set 0 61 -4 piston[facing=north]", "set 0 61 -5 redstone_block", "key X");
        String screen = g.awaitScan().screen();
        assertTrue(screen.contains("▸ 黑曜石 (2)") && screen.contains("最近 2.1m"), screen);
        assertTrue(screen.indexOf("黑曜石") < screen.indexOf("红石块"), screen);
    }

    @Test
    void aLongExpandedGroupScrollsToItsLastPiston() throws Exception {
        Game g = Game.inWorld();
        for (int z = -7; z <= 6; z++) g.run("set 0 61 " + z + " piston[facing=east]", "set 1 61 " + z + " redstone_block");
        g.run("key X");
        g.awaitScan().click("红石块 (14)");
        for (int i = 0; i < 5; i++) g.run("scroll 300 200 -1");
        String screen = g.screen();
        List<String> rows = screen.lines().filter(l -> l.contains(" X:0 Y:61 ")).toList();
        assertEquals(11, rows.size(), "the last 11 of 1 header and 14 pistons: " + screen);
        // Drops the first word of the last row, parses its Z value and clicks the row, which must
        // guide to that piston.
        String last = rows.get(10).trim().split(" ", 2)[1];
        String z = last.substring(last.indexOf("Z:") + 2, last.indexOf(' ', last.indexOf("Z:")));
        assertTrue(g.click(last).contains("：0, 61, " + z), last);
    }

    @Test
    void filterMatchesNamesIdsPinyinAndTypes() throws Exception {
        scanned();
        assertEquals(3, PistonScannerClient.filterPistons(null, "").size());
        assertEquals(2, PistonScannerClient.filterPistons(null, "红石").size());
        assertEquals(1, PistonScannerClient.filterPistons(null, "minecraft:obsidian").size());
        // Matching ignores case and also uses the type name's pinyin (zhanxing for sticky) and
        // initials (pths for both normal pistons).
        assertEquals(1, PistonScannerClient.filterPistons(null, "HEIYAO").size());
        assertEquals(1, PistonScannerClient.filterPistons(null, "zhanxing").size());
        assertEquals(2, PistonScannerClient.filterPistons(null, "pths").size());
        assertEquals(0, PistonScannerClient.filterPistons(null, "xyz").size());
        assertEquals(1, PistonScannerClient.filterPistons(PistonData.PistonType.STICKY_INACTIVE, "红石").size());
        assertEquals(0, PistonScannerClient.filterPistons(PistonData.PistonType.NORMAL_ACTIVE, "红石").size());
    }

    @Test
    void guidanceDrawsItsTargetAndEndsOnArrivalLossOrLeaving() throws Exception {
        Game g = scanned();
        g.run("key ESC", "move 8.5 61 8.5");
        GuidanceManager.startGuidance(PistonCache.getInstance().get(new BlockPos(0, 61, 0)));
        String gizmos = g.gizmos();
        assertTrue(gizmos.contains("[gizmo] cuboid 0 61 0 #D81EC81E on-top"), gizmos);
        // The label sits at the block's centre in x and z and 1.5 above its base.
        assertTrue(gizmos.contains("[gizmo] text 0.5 62.5 0.5 #FFFFFFFF \"普通活塞（未激活） (0, 61, 0)\""), gizmos);
        g.run("tick 5", "move 1.5 61 1.5");
        assertTrue(g.run("tick 1").contains("[chat] 已到达目标活塞"));
        assertFalse(g.gizmos().contains("cuboid"));

        GuidanceManager.startGuidance(PistonCache.getInstance().get(new BlockPos(-3, 61, -3)));
        assertTrue(g.gizmos().contains("cuboid -3 61 -3 #D8C81E1E on-top"), "a faulty target is red");
        // Breaking the target and its head gives no message within 20 ticks, only on the 21st.
        g.run("break -3 61 -3", "break -4 61 -3");
        assertFalse(g.run("tick 20").contains("消失"));
        assertTrue(g.run("tick 1").contains("[chat] 目标活塞已消失，引导结束"));

        PistonData sticky = PistonCache.getInstance().get(new BlockPos(0, 61, 2));
        GuidanceManager.startGuidance(sticky);
        // Moving 900 blocks away leaves the target's chunk unloaded, which ends guidance.
        assertTrue(g.run("move 900 61 0", "tick 1").contains("[chat] 目标区块未加载，引导结束"));

        GuidanceManager.startGuidance(sticky);
        g.run("leave", "tick 1");
        assertFalse(GuidanceManager.isActive());
    }
}
