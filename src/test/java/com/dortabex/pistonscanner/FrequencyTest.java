/*
 * Tests the frequency detector. An end-to-end run copies blocks from the repository into the
 * detector, toggles a lever tick by tick, reads the measured intervals, switches mode, checks the
 * save file and deletes entries. A unit test traces how FrequencyDetectData turns signal edges
 * into intervals in each of its three modes.
 */
package com.dortabex.pistonscanner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.util.Arrays;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

@ExtendWith(FreshGame.class)
class FrequencyTest {

    @Test
    void frequencyDetectionMeasuresSignalIntervals() throws Exception {
        Game g = Game.inWorld();
        g.run("set 1 61 1 lever", "set 2 61 1 redstone_lamp");
        // The lever and lamp go into the repository first; opening the detector before copying
        // them leaves its list empty, so Start is refused.
        g.collect("1 61 1", "2 61 1").click("频率检测");
        assertTrue(g.click("开始").contains("[chat] 检测列表为空，无法开始"));
        g.click("仓库");
        g.click("全选");
        g.click("复制到频率检测");
        g.click("频率检测");
        String screen = g.screen();
        assertTrue(screen.contains("2 个方块 | 已选 0") && screen.contains("拉杆 X:1 Y:61 Z:1") && screen.contains("无数据"), screen);

        assertTrue(g.click("开始").contains("[chat] 频率检测已开始"));
        // The lever turns on every second tick, so 25 cycles give 25 rising edges two ticks apart,
        // which is 24 intervals of 2 gt.
        for (int i = 0; i < 25; i++) g.run("set 1 61 1 lever[powered=true]", "tick 1", "set 1 61 1 lever", "tick 1");
        screen = g.screen();
        assertTrue(screen.contains("检测中") && screen.contains("平均 2 gt") && screen.contains("等待信号…"), screen);

        g.click("拉杆 X:1");
        screen = g.screen();
        // The detail list shows entries #1 to #21 before scrolling.
        assertTrue(screen.contains("平均间隔：2 gt") && screen.contains("次数：24") && screen.contains("当前信号：OFF")
                && screen.contains("#1: 2") && screen.contains("#21: 2") && !screen.contains("#22: 2"), screen);
        g.run("scroll 320 200 -1", "scroll 320 200 -1", "scroll 320 200 -1");
        screen = g.screen();
        // Three scroll steps reach #24 and push #1 out of view.
        assertTrue(screen.contains("#24: 2") && !screen.contains("#1: 2"), screen);
        g.click("返回");
        g.click("拉杆 X:1");
        // ESC from the detail view returns to the detector screen instead of closing it.
        g.run("key ESC");
        assertTrue(g.screen().contains("[screen] 频率检测"));

        g.click("模式：接受");
        // Switching the mode throws away the data measured so far.
        assertTrue(g.click("混合").contains("[chat] 检测模式已切换，数据已重置"));
        assertFalse(g.screen().contains("平均 2 gt"));
        // In mixed mode both edges count, and with three ticks on and three off every interval is
        // 3 gt.
        for (int i = 0; i < 3; i++) g.run("set 1 61 1 lever[powered=true]", "tick 3", "set 1 61 1 lever", "tick 3");
        assertTrue(g.screen().contains("平均 3 gt"));
        // After 200 more ticks the state is on disk: mode 2 for mixed, with the interval list
        // starting at 3.
        g.run("tick 200");
        String saved = Files.readString(g.dir.resolve("saves/Test/pistonscanner/frequency_detector.json"));
        assertEquals(2, JsonParser.parseString(saved).getAsJsonObject().get("mode").getAsInt());
        assertTrue(saved.contains("\"intervals\": [\n        3,"), saved);

        // Breaking the lamp removes it from the detector list on the next tick.
        g.run("break 2 61 1", "tick 1");
        assertFalse(g.screen().contains("红石灯"));
        assertTrue(g.click("停止").contains("[chat] 频率检测已停止"));
        g.click("全选");
        assertTrue(g.screen().contains("1 个方块 | 已选 1"));
        g.click("取消全选");
        // A right-click checks the single lever row, which Delete Selected then removes.
        g.rightClick("拉杆 X:1");
        assertTrue(g.click("删除所选").contains("[chat] 已删除 1 个检测方块"));
        assertTrue(g.screen().contains("检测列表为空"));
        g.run("key ESC");
        assertNull(Game.mc().gui.screen());
    }

    @Test
    void eachModeCountsItsOwnEdges() {
        // on at 10, off at 15, on at 30, off at 32, sampled every tick
        int[][] expected = {{20}, {17}, {5, 15, 2}};
        for (int mode = 0; mode < 3; mode++) {
            FrequencyDetectData d = new FrequencyDetectData(UUID.randomUUID(), 0, 0, 0, "minecraft:overworld", "minecraft:lever", "lever");
            for (int t = 0; t < 40; t++) d.onSignalTick((t >= 10 && t < 15) || (t >= 30 && t < 32), t, mode);
            assertEquals(Arrays.stream(expected[mode]).boxed().toList(), d.getIntervals());
        }
        FrequencyDetectData d = new FrequencyDetectData(UUID.randomUUID(), 0, 0, 0, "minecraft:overworld", "minecraft:lever", "lever");
        // Both edges carry tick 5, so their gap of 0 is not recorded. With no intervals the
        // average reports -1.
        d.onSignalTick(true, 5, 2);
        d.onSignalTick(false, 5, 2);
        assertEquals(0, d.getIntervalCount(), "two edges in one tick make no interval");
        assertEquals(-1.0, d.getAverageFrequency());
    }
}
