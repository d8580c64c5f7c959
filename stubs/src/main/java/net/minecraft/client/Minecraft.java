// Stand-in for the game's client (not the game): the world and player joined, the screen,
// options, game directory, tasks for the client thread, and the console where chat shows.
package net.minecraft.client;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.client.sounds.SoundManager;

public class Minecraft {
    private static Minecraft instance;

    public final File gameDirectory;
    public final Options options;
    public final Gui gui = new Gui(this);
    public ClientLevel level;
    public LocalPlayer player;
    private IntegratedServer singleplayerServer;
    private ServerData currentServer;
    private final SoundManager soundManager = new SoundManager();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final List<String> printed = new ArrayList<>();
    /** Whether printed lines also go to standard output, as in a session a person types. */
    public boolean echo;

    public Minecraft(File gameDirectory) {
        this.gameDirectory = gameDirectory;
        this.options = new Options(gameDirectory);
        instance = this;
    }

    public static Minecraft getInstance() { return instance; }

    public IntegratedServer getSingleplayerServer() { return singleplayerServer; }
    public ServerData getCurrentServer() { return currentServer; }
    public SoundManager getSoundManager() { return soundManager; }

    /** Runs the task on the client thread at the start of the next tick. */
    public void execute(Runnable task) { tasks.add(task); }

    /** Enters a world: a single-player one when server is null, else the server's. */
    public void join(ClientLevel level, IntegratedServer singleplayer, ServerData server) {
        this.level = level;
        this.player = new LocalPlayer();
        this.singleplayerServer = singleplayer;
        this.currentServer = server;
    }

    public void leave() {
        gui.setScreen(null);
        level = null;
        player = null;
        singleplayerServer = null;
        currentServer = null;
    }

    public void tick() {
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
        if (gui.screen() != null) gui.screen().tick();
        // Only the tick count advances; no world or entity ticks run, unlike the game.
        if (player != null) player.tickCount++;
        ClientTickEvents.END_CLIENT_TICK.listeners().forEach(l -> l.onEndTick(this));
    }

    /** Prints a line to the console and keeps it, so the launcher can tell what each command showed. */
    public void print(String line) {
        printed.add(line);
        if (echo) System.out.println(line);
    }

    public List<String> printed() { return printed; }
}
