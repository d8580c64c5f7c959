package com.dortabex.pistonscanner;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;

/**
 * The game started the launcher's way, in a temporary game directory, ticking without waiting.
 */
final class Game {
    final Path dir;
    final Main main;

    private Game(Path dir) throws Exception {
        this.dir = dir;
        this.main = new Main(dir, 0);
    }

    static Game start() throws Exception {
        return new Game(Files.createTempDirectory("game"));
    }

    static Game start(Path dir) throws Exception {
        return new Game(dir);
    }

    /** Runs the commands and returns all they printed. */
    String run(String... commands) {
        StringBuilder out = new StringBuilder();
        for (String c : commands) out.append(main.run(c)).append('\n');
        return out.toString();
    }

    /** Ticks until a running scan has finished and the client thread has taken its results. */
    Game awaitScan() throws Exception {
        // Waits at most ten seconds. It always ticks at least once, so results of a scan that has
        // just finished are still taken.
        long end = System.currentTimeMillis() + 10_000;
        do {
            Thread.sleep(2);
            main.tick(1);
        } while (PistonScannerClient.isScanning() && System.currentTimeMillis() < end);
        return this;
    }

    String screen() {
        return run("screen");
    }

    String gizmos() {
        return run("gizmos");
    }

    /** Clicks where the open screen draws the first text holding the needle. */
    String click(String needle) {
        return run(clickAt("click", needle));
    }

    String rightClick(String needle) {
        return run(clickAt("rclick", needle));
    }

    private String clickAt(String command, String needle) {
        return command + " " + at(needle);
    }

    /** "x y" just inside the first text holding the needle that the open screen draws. */
    String at(String needle) {
        for (String line : screen().split("\n")) {
            String[] parts = line.trim().split(" ", 2);
            // Drawn text comes as indented "x,y text" lines; the first line whose text holds the
            // needle wins.
            if (line.startsWith("  ") && parts.length == 2 && parts[1].contains(needle)) {
                String[] xy = parts[0].split(",");
                // Adding 2 to each coordinate lands inside the text rather than on its top-left
                // edge.
                return (Integer.parseInt(xy[0]) + 2) + " " + (Integer.parseInt(xy[1]) + 2);
            }
        }
        throw new AssertionError("no text " + needle + " on the screen:\n" + screen());
    }

    /** Adds the aimed blocks to the repository the player's way: Add, Z on each, H, confirm. */
    Game collect(String... aims) {
        // Selects tab 3 first so that X opens the screen showing the Add button.
        PistonScanScreen.switchTabStatic(3);
        run("key X");
        click("添加");
        for (String a : aims) run("aim " + a, "key Z");
        run("key H");
        click("确认添加");
        return this;
    }

    static Minecraft mc() {
        return Minecraft.getInstance();
    }

    /** A single-player world with a stone floor at y 60 and the player standing on it at 0 61 0. */
    static Game inWorld() throws Exception {
        Game g = start();
        g.run("join world Test");
        // Lets the scan started by joining finish before the floor is placed and the player moved.
        g.awaitScan().run("fill -8 60 -8 8 60 8 stone", "move 0.5 61 0.5");
        return g;
    }
}
