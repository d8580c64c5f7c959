/*
 * End-to-end tests of the redstone repository. They cover adding blocks through selection mode and
 * the confirm screen, plus searching, selecting, deleting and organising folders on the repository
 * screen. Further cases check the move dialogs and scrolling, recovery from empty or broken save
 * files, where storage lives per world, per server or in the fallback folder, and the detail
 * screen's live state and highlights. Like the other tests, each case runs in a fresh game driven
 * by Game's text commands.
 */
package com.dortabex.pistonscanner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.gui.screens.Screen;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

@ExtendWith(FreshGame.class)
class RepositoryTest {

    @Test
    void selectionModeAddsSingleAndBoxedComponentsThroughTheConfirmScreen() throws Exception {
        Game g = Game.inWorld();
        // Of these blocks, the stone at 2 61 2 is the only one the later box leaves out; the
        // shulker box is counted as a component.
        g.run("set 1 61 1 lever", "set 2 61 1 repeater", "set 3 61 2 redstone_lamp", "set 4 61 3 comparator",
                "set 3 61 1 shulker_box", "set 2 61 2 stone", "key X");
        g.awaitScan().click("仓库");
        assertTrue(g.click("添加").contains("[chat] 已进入选择模式"));
        // Entering selection mode closes the screen so the player can aim at blocks.
        assertNull(Game.mc().gui.screen());
        assertTrue(g.run("aim 1 61 1", "key Z").contains("[chat] 已选择 1 个方块"));
        // The stone floor is not a component, so it is refused and the count does not change.
        assertTrue(g.run("aim 0 60 0", "key Z").contains("[chat] 这不是红石元件"));
        assertTrue(g.run("key G").contains("[chat] 选择模式：框选"));
        assertTrue(g.run("aim 2 61 1", "key Z").contains("[chat] 已设置框选角点：2, 61, 1"));
        // The box from 2 61 1 to 4 61 3 adds the repeater, the shulker box, the lamp and the
        // comparator. With the lever chosen earlier, that makes 5.
        assertTrue(g.run("aim 4 61 3", "key Z").contains("[chat] 已选择 5 个方块"));
        // Splitting on the highlight colour and subtracting one counts how many highlight cubes
        // are drawn.
        assertEquals(5, g.gizmos().split("#6600FF00").length - 1);
        g.run("key H");
        assertTrue(g.screen().contains("已选择 5 个方块"));
        assertTrue(g.click("确认添加").contains("[chat] 已添加 5 个元件到仓库"));
        String screen = g.screen();
        assertTrue(screen.contains("[screen] 红石元件仓库") && screen.contains("拉杆 x1") && screen.contains("红石比较器 x1"), screen);
        // Confirming writes the entries into the world's own save folder.
        assertTrue(Files.readString(g.dir.resolve("saves/Test/pistonscanner/redstone_repository.json")).contains("minecraft:lever"));

        // Again: a duplicate and a block that is no longer a component are both skipped.
        g.run("key ESC", "key X");
        g.click("添加");
        // The lever and repeater are chosen, then the repeater becomes stone before H. On confirm,
        // one entry is already stored and one is no longer a component, so nothing is added.
        g.run("key G", "aim 1 61 1", "key Z", "aim 2 61 1", "key Z", "set 2 61 1 stone", "key H");
        assertTrue(g.click("确认添加").contains("[chat] 没有添加任何元件，1 个不是红石元件，1 个已在仓库中"));

        g.run("key ESC", "key X");
        g.click("添加");
        g.run("aim 1 61 1", "key Z", "key H");
        assertTrue(g.click("继续选择").contains("[chat] 继续选择，按 H 提交"));
        assertTrue(g.run("key H").contains("[chat] 还没有选择任何方块"));
        g.run("aim 3 61 2", "key Z", "key H");
        // Cancel returns to the repository and leaves selection mode, and the repository keeps its
        // 5 entries.
        g.click("取消");
        assertTrue(g.screen().contains("[screen] 红石元件仓库"));
        assertFalse(RedstoneSelectionHandler.isActive());
        assertEquals(5, RedstoneRepositoryStorage.getInstance().size());
    }

    @Test
    void repositoryScreenSearchesSelectsDeletesAndKeepsFolders() throws Exception {
        Game g = Game.inWorld();
        g.run("set 1 61 1 lever", "set 2 61 1 lever", "set 3 61 1 repeater");
        g.collect("1 61 1", "2 61 1", "3 61 1");
        String screen = g.screen();
        // Both levers fall into one group row.
        assertTrue(screen.contains("⭐ 收藏夹 (0)") && screen.contains("拉杆 x2") && screen.contains("共 3 个 | 2 组 | 已选 0"), screen);
        // Passing coordinates to the screen command reports the tooltip at that point.
        String hover = g.run("screen " + g.at("拉杆 x2"));
        assertTrue(hover.contains("共 2 个") && hover.contains("拉杆 1,61,1"), hover);

        g.run("type 拉杆");
        assertFalse(g.screen().contains("红石中继器"));
        g.run("key ESC", "key X");
        screen = g.screen();
        // The search text survives closing and reopening the screen.
        assertTrue(screen.contains("[拉杆]") && !screen.contains("红石中继器"), "the reopened search still filters: " + screen);
        // Two backspaces clear the two-character search, and typing a position then filters by
        // coordinates.
        g.run("key BACKSPACE", "key BACKSPACE", "type 3, 61, 1");
        assertFalse(g.screen().contains("拉杆 x2"));
        // Eight backspaces clear the eight characters of "3, 61, 1".
        for (int i = 0; i < 8; i++) g.run("key BACKSPACE");
        g.run("type overworld");
        // A dimension name in the search matches all three entries.
        assertTrue(g.screen().contains("共 3 个 | 2 组"));

        g.click("新建页签");
        g.run("type Alpha", "key ENTER");
        assertTrue(g.screen().contains("📁 Alpha (0)"));
        g.rightClick("📁 Alpha");
        g.click("重命名");
        assertTrue(g.screen().contains("[Alpha]"), "the rename box holds the name");
        // Five backspaces clear "Alpha" before the new name is typed.
        g.run("key BACKSPACE", "key BACKSPACE", "key BACKSPACE", "key BACKSPACE", "key BACKSPACE", "type Beta", "key ENTER");
        assertTrue(g.screen().contains("📁 Beta (0)"));
        g.rightClick("拉杆 x2");
        g.click("移动到页签");
        g.click("📁 Beta");
        assertTrue(g.screen().contains("📁 Beta (2)"));
        g.run("click 20 40");
        // Nine backspaces clear the nine letters of "overworld".
        for (int i = 0; i < 9; i++) g.run("key BACKSPACE");
        // The lowercase text finds the folder named Beta, so the match ignores case.
        g.run("type beta");
        screen = g.screen();
        assertTrue(screen.contains("拉杆 x2") && !screen.contains("红石中继器"), "a folder name finds its blocks: " + screen);
        g.run("key BACKSPACE", "key BACKSPACE", "key BACKSPACE", "key BACKSPACE");

        assertTrue(g.click("复制到频率检测").contains("[chat] 已复制 2 个方块到频率检测"));
        g.click("全选");
        assertTrue(g.screen().contains("已选 3"));
        g.click("取消全选");
        assertTrue(g.click("复制到频率检测").contains("[chat] 请先选择要检测的方块"));

        g.click("删除页签");
        assertFalse(g.screen().contains("📁 Beta"));
        g.rightClick("⭐ 收藏夹");
        // The favourites folder's menu offers no delete, and the folder remains.
        g.click("不可删除");
        assertTrue(g.screen().contains("⭐ 收藏夹"));
        g.rightClick("⭐ 收藏夹");

        g.rightClick("红石中继器 x1");
        g.click("删除所选");
        assertTrue(g.screen().contains("将删除 1 个已选元件"));
        // Presses the delete dialog's confirm button at a fixed position; afterwards the repeater
        // is gone and one group is left.
        g.run("click 275 214");
        screen = g.screen();
        assertTrue(screen.contains("共 2 个 | 1 组 | 已选 0") && !screen.contains("红石中继器"), screen);
        g.run("key ESC");
        assertNull(Game.mc().gui.screen());
    }

    @Test
    void theMoveDialogsAndTheScrolledListReachTheirLastRows() throws Exception {
        Game g = Game.inWorld();
        // Thirteen different component blocks are placed along x 1 to 13.
        String[] blocks = {"lever", "repeater", "comparator", "redstone_lamp", "observer", "dispenser", "dropper",
                "hopper", "note_block", "target", "oak_button", "tripwire_hook", "stone_button"};
        for (int i = 0; i < blocks.length; i++) g.run("set " + (i + 1) + " 61 1 " + blocks[i]);
        PistonScanScreen.switchTabStatic(3);
        g.run("key X");
        g.click("添加");
        // A single box from 1 61 1 to 13 61 1 takes all thirteen.
        g.run("key G", "aim 1 61 1", "key Z", "aim 13 61 1", "key Z", "key H");
        g.click("确认添加");
        for (String name : new String[] {"A", "B"}) {
            g.click("新建页签");
            g.run("type " + name, "key ENTER");
        }
        // Group rows end in " x1"; the name is the text after the row's leading coordinate pair.
        List<String> groups = g.screen().lines().filter(l -> l.endsWith(" x1")).map(l -> l.trim().split(" ", 2)[1].trim()).toList();
        g.rightClick(groups.get(0));
        g.click("移动到页签");
        clickLowerPart(g, "📁 B");
        assertTrue(g.screen().contains("📁 B (1)"), g.screen());

        g.rightClick(groups.get(0));
        g.click(groups.get(1));
        String entry = g.screen().lines().filter(l -> l.contains(", 61, 1")).findFirst().orElseThrow().trim().split(" ", 2)[1];
        g.rightClick(entry);
        g.click("移动到页签");
        clickLowerPart(g, "📁 B");
        // Index 2 is folder B, after the favourites and A, and it now holds the whole group plus
        // the single entry moved from the second group.
        assertEquals(2, RedstoneFolderManager.getInstance().getFolders().get(2).getBlockCount());

        g.click("返回");
        for (int i = 0; i < 5; i++) g.run("scroll 300 200 -1");
        String screen = g.screen();
        assertEquals(13, screen.lines().filter(l -> l.endsWith(" x1")).count(), "scrolled to the end, every row is a group: " + screen);
    }

    /** Clicks a dialog row in the screen's middle, 17 pixels below the row's top. */
    private static void clickLowerPart(Game g, String row) {
        // x is fixed at 320. y is the text's top plus 2, as returned by at, plus 9: text drawn at
        // y 100 is clicked at 111.
        g.run("click 320 " + (Integer.parseInt(g.at(row).split(" ")[1]) + 9));
    }

    @Test
    void emptyUnknownOrMalformedFilesStillOpenTheRepository() throws Exception {
        Game g = Game.inWorld();
        g.run("set 1 61 1 lever", "set 2 61 1 lever");
        // The second lever becomes air, and the stored block id is then rewritten to one the game
        // does not know.
        g.collect("1 61 1", "2 61 1").run("key ESC", "set 2 61 1 air");
        Path dir = g.dir.resolve("saves/Test/pistonscanner");
        Files.writeString(dir.resolve("redstone_repository.json"),
                Files.readString(dir.resolve("redstone_repository.json")).replace("minecraft:lever", "minecraft:gone"));
        Files.writeString(dir.resolve("redstone_folders.json"), "");
        String out = g.run("key X");
        String screen = g.screen();
        // Neither an unknown id nor an empty folders file may print an error, and the favourites
        // folder must still appear.
        assertTrue(!out.contains("error") && screen.contains("共 1 个") && screen.contains("⭐ 收藏夹"), out + screen);

        // Cut-off JSON in both files must be handled the same way.
        Files.writeString(dir.resolve("redstone_repository.json"), "[{");
        Files.writeString(dir.resolve("redstone_folders.json"), "{");
        out = g.run("key ESC", "key X");
        screen = g.screen();
        assertTrue(!out.contains("error") && screen.contains("共 1 个") && screen.contains("⭐ 收藏夹"), out + screen);
    }

    @Test
    void aPistonBelowYZeroPushesNormally() throws Exception {
        Game g = Game.inWorld();
        // The piston and its stone sit below y 0, with the player moved near them.
        g.run("move 0.5 -18 0.5", "set 2 -20 1 piston[facing=up]", "set 2 -19 1 stone");
        g.collect("2 -20 1").click("活塞 x1");
        assertTrue(g.screen().contains("正常"), g.screen());
    }

    @Test
    void foldersKeepTheirFavouritesAndStorageIsKeptPerWorldServerOrFallback() throws Exception {
        Game g = Game.inWorld();
        RedstoneFolderManager folders = RedstoneFolderManager.getInstance();
        RedstoneFolder favourites = folders.getDefaultFavorites();
        RedstoneFolder custom = folders.createFolder("Alpha");
        // Renaming or deleting the favourites folder has no effect, while the custom folder takes
        // its new name.
        folders.renameFolder(favourites.getId(), "Renamed");
        folders.deleteFolder(favourites.getId());
        folders.renameFolder(custom.getId(), "Beta");
        assertEquals("收藏夹", folders.getDefaultFavorites().getName());
        assertEquals("Beta", custom.getName());
        folders.deleteFolder(custom.getId());
        assertEquals(1, folders.getFolders().size());
        // Even after clear, a favourites folder is present.
        folders.clear();
        assertTrue(folders.getDefaultFavorites().isFavorite());

        Path dir = g.dir.toAbsolutePath();
        // In a single-player world, data lives under the world's save folder. On a server it lives
        // in pistonscanner_servers, under the host and port with dots and the colon turned into
        // underscores. With no world at all it falls back to pistonscanner in the game directory.
        assertEquals(dir.resolve("saves/Test/pistonscanner/x.json"), RedstoneRepositoryStorage.getWorldDataPath("x.json"));
        g.run("join server play.example.net:25565");
        g.awaitScan();
        assertEquals(dir.resolve("pistonscanner_servers/play_example_net_25565/x.json"), RedstoneRepositoryStorage.getWorldDataPath("x.json"));
        g.run("leave");
        assertEquals(dir.resolve("pistonscanner/x.json"), RedstoneRepositoryStorage.getWorldDataPath("x.json"));
    }

    @Test
    void eachWorldHasItsOwnRepositoryKeptAcrossDimensionsAndUnloadedChunks() throws Exception {
        Game g = Game.inWorld();
        g.run("set 1 61 1 lever", "set 2 61 1 lever");
        g.collect("1 61 1", "2 61 1").click("新建页签");
        // The player moves far away, so the first levers' chunk unloads while the third lever is
        // collected.
        g.run("type Alpha", "key ENTER", "key ESC", "move 1000 61 0", "set 1000 61 1 lever");
        g.collect("1000 61 1").run("key ESC", "move 0.5 61 0.5", "tick 1");
        assertEquals(3, RedstoneRepositoryStorage.getInstance().size(), "entries in an unloaded chunk are kept");
        // Nether entries are kept apart, and the overworld's four entries return afterwards.
        g.run("join world Test the_nether");
        g.awaitScan().run("set 5 61 5 lever");
        g.collect("5 61 5").run("key ESC", "join world Test");
        g.awaitScan().run("key X");
        assertTrue(g.screen().contains("共 4 个"), "the overworld's entries outlive a visit to the nether");
        // A block broken in a loaded chunk is removed from the repository on the next tick.
        g.run("key ESC", "break 2 61 1", "tick 1");
        assertEquals(3, RedstoneRepositoryStorage.getInstance().size(), "a block broken in a loaded chunk is dropped");

        // A different world starts with an empty repository and only the favourites folder.
        g.run("join world Beta");
        g.awaitScan().run("key X");
        String screen = g.screen();
        assertTrue(!screen.contains("拉杆") && !screen.contains("📁 Alpha") && screen.contains("⭐ 收藏夹"), screen);
        assertEquals(0, RedstoneRepositoryStorage.getInstance().size());
    }

    @Test
    void detailScreenShowsLiveStateLocatesSelectsMovesAndDeletes() throws Exception {
        Game g = Game.inWorld();
        // The piston faces obsidian, so it is listed as faulty while retracted.
        g.run("set 1 61 1 lever", "set 2 61 1 lever", "set 3 61 1 piston[facing=east]", "set 4 61 1 obsidian");
        g.collect("1 61 1", "2 61 1", "3 61 1").click("活塞 x1");
        String screen = g.screen();
        assertTrue(screen.contains("活塞（1 个）") && screen.contains("收回") && screen.contains("故障"), screen);
        // Removing the obsidian and extending the piston updates the open detail screen after one
        // tick.
        g.run("set 4 61 1 air", "set 3 61 1 piston[facing=east,extended=true]", "tick 1");
        screen = g.screen();
        assertTrue(screen.contains("伸出") && screen.contains("正常"), screen);
        g.click("返回");
        g.click("拉杆 x2");
        assertTrue(g.screen().contains("拉杆（2 个）"));
        g.run("set 1 61 1 lever[powered=true]", "tick 1");
        screen = g.screen();
        assertTrue(screen.contains("ON") && screen.contains("OFF"), screen);

        // The y of the entry's row; the column at x 470 toggles that entry's highlight.
        String row = g.at("1, 61, 1").split(" ")[1];
        g.run("click 470 " + row);
        assertTrue(g.screen().contains("已定位") && g.gizmos().contains("cuboid 1 61 1 #6600FF00"));
        g.run("click 470 " + row);
        assertFalse(g.gizmos().contains("cuboid 1 61 1"));
        // A third click turns the highlight on again, so that the clear-highlights button has
        // something to remove.
        g.run("click 470 " + row);
        g.click("清除高亮");
        assertFalse(g.gizmos().contains("cuboid"));

        // A right-click checks the row, which the later move and delete act on.
        g.rightClick("1, 61, 1");
        assertTrue(g.screen().contains("☑"));
        g.click("移动到页签");
        g.click("⭐ 收藏夹");
        assertEquals(1, RedstoneFolderManager.getInstance().getDefaultFavorites().getBlockCount());
        g.click("删除所选");
        g.run("click 275 214");
        assertTrue(g.screen().contains("拉杆 x1"));

        g.click("拉杆 x1");
        g.run("key ESC");
        assertTrue(g.screen().contains("[screen] 红石元件仓库"));
        g.click("拉杆 x1");
        // Clicking a position row highlights that block and closes the screen.
        assertTrue(g.click("2, 61, 1").contains("[chat] 已高亮 拉杆：2, 61, 1"));
        Screen open = Game.mc().gui.screen();
        assertNull(open);
        assertTrue(g.gizmos().contains("cuboid 2 61 1 #6600FF00"));
    }
}
