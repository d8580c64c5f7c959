/*
 * Tests what the mod and client do at start: the options file is made to hold lang:zh_cn right
 * after the version line, a missing file is not created, and the client registers six keys, five
 * before-gizmos render listeners and world handlers.
 */
package com.dortabex.pistonscanner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.fabricmc.loader.api.FabricLoader;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

@ExtendWith(FreshGame.class)
class StartTest {

    @Test
    void modStartForcesChineseInOptions() throws Exception {
        Game g = Game.start();
        assertEquals(List.of("version:4671", "lang:zh_cn"), Files.readAllLines(g.dir.resolve("options.txt")));
        assertTrue(g.run("join world Test", "key Z").contains("[chat] 请对准一个方块"));
    }

    @Test
    void optionsLanguageIsAddedAfterVersionAndAMissingFileIsLeftAlone() throws Exception {
        Path dir = Files.createTempDirectory("game");
        // Only the first lang line is replaced; the later lang:fr_fr stays.
        Files.writeString(dir.resolve("options.txt"), "version:4671\nfov:70\nlang:de_de\nlang:fr_fr\n");
        Game.start(dir);
        assertEquals(List.of("version:4671", "fov:70", "lang:zh_cn", "lang:fr_fr"), Files.readAllLines(dir.resolve("options.txt")));

        // Without a lang line, one is inserted right after the version line, ahead of fov.
        Files.writeString(dir.resolve("options.txt"), "version:4671\nfov:70\n");
        new PistonScannerMod().onInitialize();
        assertEquals(List.of("version:4671", "lang:zh_cn", "fov:70"), Files.readAllLines(dir.resolve("options.txt")));

        Path empty = Files.createTempDirectory("game");
        // The stub's constructor makes the empty directory the current game directory, so the next
        // start finds no options file.
        new FabricLoader(empty);
        new PistonScannerMod().onInitialize();
        assertFalse(Files.exists(empty.resolve("options.txt")));
    }

    @Test
    void clientStartRegistersKeysListenersAndRenderers() throws Exception {
        Game g = Game.start();
        assertEquals(String.join("\n",
                "[key] X 打开扫描界面 (活塞扫描)", "[key] Z 选择方块 / 区域角点 (活塞扫描)", "[key] C 清除区域与可视化 (活塞扫描)",
                "[key] = 重建缓存 (活塞扫描)", "[key] G 切换选择模式 (活塞扫描)", "[key] H 提交选择 (活塞扫描)"), g.main.run("keys"));
        assertEquals(5, LevelRenderEvents.BEFORE_GIZMOS.listeners().size());
        // The tick handler, the join and leave handlers and the place listener all act on a world.
        g.run("join world Test");
        // Placing a piston on the stone floor and ticking once adds it to the cache; leaving then
        // writes the cache file.
        g.awaitScan().run("fill -3 60 -3 3 60 3 stone", "place 1 61 1 piston[facing=east]", "tick 1");
        assertEquals(1, PistonCache.getInstance().getCacheSize());
        g.run("leave");
        assertTrue(Files.exists(g.dir.resolve("pistonscanner/piston_cache.json")));
    }
}
