/*
 * Checks the mod's screens and status text through a scripted game: the menu blur option is held
 * at 0 while a mod screen is open and restored on close, the cycle statistics screen turns
 * extension ticks into intervals, and the status line reports cache size, scan time, event count
 * and source.
 */
package com.dortabex.pistonscanner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

@ExtendWith(FreshGame.class)
class ScreensTest {

    @Test
    void menuBlurIsOffWhileAModScreenIsOpen() throws Exception {
        Game g = Game.inWorld();
        // Blur drops from 5 to 0 when X opens the scan screen, stays 0 on another tab, and returns
        // to 5 after ESC.
        assertEquals(5, Game.mc().options.getMenuBackgroundBlurriness());
        g.run("key X", "tick 1");
        assertEquals(0, Game.mc().options.getMenuBackgroundBlurriness());
        g.click("仓库");
        g.run("tick 1");
        assertEquals(0, Game.mc().options.getMenuBackgroundBlurriness());
        g.run("key ESC", "tick 1");
        assertEquals(5, Game.mc().options.getMenuBackgroundBlurriness());
    }

    @Test
    void cycleStatsScreenShowsEachPistonsExtensionCycles() throws Exception {
        Game g = Game.inWorld();
        g.run("set 0 61 0 piston[facing=up]", "set 2 61 0 piston[facing=up]", "set 4 61 0 piston[facing=up]", "key X");
        g.awaitScan().run("key ESC");
        String a = "set 0 61 0 piston[facing=up,extended=", b = "set 2 61 0 piston[facing=up,extended=";
        // Both pistons extend at tick t and t+10; then the one at x 2 extends at t+20 and the one
        // at x 0 at t+24. So x 0 has intervals 10 and 14 (range 10–14, mean 12.0), x 2 has 10 and
        // 10 (fixed 10), and x 4 never moves and stays monitoring.
        g.run(a + "true]", b + "true]", "tick 1", a + "false]", b + "false]", "tick 9",
                a + "true]", b + "true]", "tick 1", a + "false]", b + "false]", "tick 9",
                b + "true]", "tick 4", a + "true]", "tick 1");
        Game.mc().gui.setScreen(new CycleStatsScreen(PistonCache.getInstance().getAll()));
        String screen = g.screen();
        assertTrue(screen.contains("[screen] 活塞周期统计") && screen.contains("共 3 个活塞")
                && screen.contains("X:0 Y:61 Z:0  周期 10–14 gt，平均 12.0 gt")
                && screen.contains("X:2 Y:61 Z:0  固定周期 10 gt") && screen.contains("X:4 Y:61 Z:0  监测中…"), screen);
        g.click("X:0 Y:61 Z:0");
        screen = g.screen();
        assertTrue(screen.contains("每次伸出间隔") && screen.contains("#1: 10gt") && screen.contains("#2: 14gt"), screen);
        g.click("关闭");
        assertNull(Game.mc().gui.screen());

        g.run("leave", "join world Test");
        // After the rejoin the piston at x 2 extends once, then again ten ticks later, a single
        // 10-tick interval.
        g.awaitScan().run(b + "false]", "tick 1", b + "true]", "tick 1", b + "false]", "tick 9", b + "true]", "tick 1");
        Game.mc().gui.setScreen(new CycleStatsScreen(PistonCache.getInstance().getAll()));
        assertTrue(g.screen().contains("X:2 Y:61 Z:0  固定周期 10 gt"), "a rejoin restarts the tick count: " + g.screen());
    }

    @Test
    void statusTextTellsCacheScanEventsAndSource() throws Exception {
        Game g = Game.start();
        assertEquals("缓存:0 | 扫描:0ms | 事件:0 | 来源：初始化", PerformanceMonitor.getStatusText());
        g.run("join world Test");
        g.awaitScan();
        assertTrue(PerformanceMonitor.getStatusText().endsWith("| 事件:0 | 来源：扫描"), PerformanceMonitor.getStatusText());
        // The two pistons set after joining count as two events and switch the source to events;
        // the scan time may be any number of milliseconds.
        g.run("fill -8 60 -8 8 60 8 stone", "move 0.5 61 0.5", "set 0 61 0 piston", "set 2 61 0 piston", "key =");
        g.awaitScan();
        String status = PerformanceMonitor.getStatusText();
        assertTrue(status.matches("缓存:2 \\| 扫描:\\d+ms \\| 事件:2 \\| 来源：事件"), status);
    }
}
