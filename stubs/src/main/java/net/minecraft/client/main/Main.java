// Stand-in for the game's launcher (not the game): starts Fabric's part, the mods' entrypoints
// from their fabric.mod.json, then lets a person act on a world through typed commands, one a line.
package net.minecraft.client.main;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.fabricmc.fabric.api.event.client.player.ClientPlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gizmos.Gizmos;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.lwjgl.glfw.GLFW;

public class Main {
    private static final Map<String, Integer> KEYS = new LinkedHashMap<>();

    static {
        for (char c = 'A'; c <= 'Z'; c++) KEYS.put(String.valueOf(c), GLFW.GLFW_KEY_A + (c - 'A'));
        KEYS.put("=", GLFW.GLFW_KEY_EQUAL);
        KEYS.put("ESC", GLFW.GLFW_KEY_ESCAPE);
        KEYS.put("ENTER", GLFW.GLFW_KEY_ENTER);
        KEYS.put("BACKSPACE", GLFW.GLFW_KEY_BACKSPACE);
        KEYS.put("DELETE", GLFW.GLFW_KEY_DELETE);
        KEYS.put("RIGHT", GLFW.GLFW_KEY_RIGHT);
        KEYS.put("LEFT", GLFW.GLFW_KEY_LEFT);
        KEYS.put("DOWN", GLFW.GLFW_KEY_DOWN);
        KEYS.put("UP", GLFW.GLFW_KEY_UP);
        KEYS.put("PAGEUP", GLFW.GLFW_KEY_PAGE_UP);
        KEYS.put("PAGEDOWN", GLFW.GLFW_KEY_PAGE_DOWN);
        KEYS.put("HOME", GLFW.GLFW_KEY_HOME);
        KEYS.put("END", GLFW.GLFW_KEY_END);
    }

    public static final String HELP = String.join("\n",
            "join world <name> [overworld|the_nether|the_end]   join server <address> [dimension]   leave",
            "set <x> <y> <z> <block>[prop=value,...]   fill <x1> <y1> <z1> <x2> <y2> <z2> <block>[...]   get <x> <y> <z>",
            "place <x> <y> <z> <block>[...]  (uses the top of the block below)   break <x> <y> <z>",
            "move <x> <y> <z>   aim <x> <y> <z> [face] | aim none   key <X|Z|C|=|G|H|ESC|ENTER|UP|DOWN|...>   tick [n]",
            "click <x> <y>   rclick <x> <y>   scroll <x> <y> <amount>   type <text>   screen [<mouseX> <mouseY>]",
            "gizmos   keys   help   quit");

    private final Minecraft minecraft;
    private final long tickMillis;
    private final Map<String, ClientLevel> worlds = new HashMap<>();

    /** Starts the game in gameDir: options.txt as a game that ran before left it, then the mods. */
    public Main(Path gameDir, long tickMillis) throws Exception {
        this.tickMillis = tickMillis;
        Files.createDirectories(gameDir);
        Path options = gameDir.resolve("options.txt");
        if (!Files.exists(options)) Files.writeString(options, "version:4671\nlang:en_us\n");
        // The game's bootstrap: the blocks are registered before anything reads the registry.
        Blocks.AIR.defaultBlockState();
        new FabricLoader(gameDir);
        minecraft = new Minecraft(gameDir.toFile());

        Map<String, Object> instances = new HashMap<>();
        List<URL> mods = Collections.list(Main.class.getClassLoader().getResources("fabric.mod.json"));
        for (String kind : List.of("main", "client")) {
            for (URL url : mods) {
                JsonObject entrypoints = new Gson().fromJson(
                        new String(url.openStream().readAllBytes(), StandardCharsets.UTF_8), JsonObject.class)
                        .getAsJsonObject("entrypoints");
                if (entrypoints == null || !entrypoints.has(kind)) continue;
                for (JsonElement e : entrypoints.getAsJsonArray(kind)) {
                    Object mod = instances.computeIfAbsent(e.getAsString(), Main::create);
                    if (kind.equals("main")) ((ModInitializer) mod).onInitialize();
                    else ((ClientModInitializer) mod).onInitializeClient();
                }
            }
        }
        // The game reads its options, and so its language, after the mods have started.
        minecraft.options.load();
        Language.load(minecraft.options.languageCode);
    }

    private static Object create(String className) {
        try {
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create entrypoint " + className, e);
        }
    }

    /**
     * The game directory comes from the gameDir system property here, defaulting to run; the
     * game's launcher takes it from its --gameDir argument.
     */
    public static void main(String[] args) throws Exception {
        Main game = new Main(Path.of(System.getProperty("gameDir", "run")), 50);
        game.minecraft.echo = true;
        System.out.println("Game started. Type help for the commands.");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
            game.run(line);
        }
        if (game.minecraft.level != null) game.run("leave");
        System.exit(0);
    }

    /** Runs one command and returns the lines it printed. */
    public String run(String line) {
        List<String> printed = minecraft.printed();
        int from = printed.size();
        try {
            execute(line.trim().split("\\s+"), line.trim());
        } catch (Exception e) {
            minecraft.print("error: " + e);
        }
        return String.join("\n", printed.subList(from, printed.size()));
    }

    private void execute(String[] a, String line) throws InterruptedException {
        Screen screen = minecraft.gui.screen();
        switch (a[0]) {
            case "", "#" -> { }
            case "help" -> minecraft.print(HELP);
            case "join" -> join(a[1], a[2], a.length > 3 ? a[3] : "overworld");
            case "leave" -> {
                // Listeners get a null handler here, whereas the game passes the connection's
                // packet listener.
                ClientPlayConnectionEvents.DISCONNECT.listeners().forEach(l -> l.onPlayDisconnect(null, minecraft));
                minecraft.leave();
            }
            case "set" -> level().setBlock(pos(a, 1), state(a[4]));
            case "fill" -> {
                BlockPos p1 = pos(a, 1), p2 = pos(a, 4);
                BlockState state = state(a[7]);
                for (int x = Math.min(p1.getX(), p2.getX()); x <= Math.max(p1.getX(), p2.getX()); x++)
                    for (int y = Math.min(p1.getY(), p2.getY()); y <= Math.max(p1.getY(), p2.getY()); y++)
                        for (int z = Math.min(p1.getZ(), p2.getZ()); z <= Math.max(p1.getZ(), p2.getZ()); z++)
                            level().setBlock(new BlockPos(x, y, z), state);
            }
            case "get" -> minecraft.print(level().getBlockState(pos(a, 1)).toString());
            case "place" -> {
                BlockPos pos = pos(a, 1);
                BlockHitResult hit = new BlockHitResult(pos.relative(Direction.DOWN), Direction.UP);
                for (UseBlockCallback l : UseBlockCallback.EVENT.listeners()) {
                    if (l.interact(minecraft.player, level(), InteractionHand.MAIN_HAND, hit) != InteractionResult.PASS) return;
                }
                // When every listener passes, the block is set straight from the command. The game
                // would instead use the held item on the hit face.
                level().setBlock(pos, state(a[4]));
            }
            case "break" -> {
                BlockPos pos = pos(a, 1);
                BlockState old = level().getBlockState(pos);
                level().setBlock(pos, Blocks.AIR.defaultBlockState());
                ClientPlayerBlockBreakEvents.AFTER.listeners().forEach(l -> l.afterBlockBreak(level(), minecraft.player, pos, old));
            }
            case "move" -> player().setPos(new Vec3(Double.parseDouble(a[1]), Double.parseDouble(a[2]), Double.parseDouble(a[3])));
            case "aim" -> player().aim(a[1].equals("none") ? null : pos(a, 1), a.length > 4 ? Direction.byName(a[4]) : Direction.UP);
            case "key" -> {
                Integer code = KEYS.get(a[1].toUpperCase());
                if (code == null) throw new IllegalArgumentException("unknown key " + a[1]);
                if (screen != null) {
                    screen.keyPressed(new KeyEvent(code, 0, 0));
                } else {
                    KeyMappingHelper.mappings().stream().filter(k -> k.getKey() == code).forEach(KeyMapping::click);
                    tick(1);
                }
            }
            case "tick" -> tick(a.length > 1 ? Integer.parseInt(a[1]) : 1);
            case "click", "rclick" -> screen(screen).mouseClicked(
                    new MouseButtonEvent(Double.parseDouble(a[1]), Double.parseDouble(a[2]), a[0].equals("click") ? 0 : 1), false);
            case "scroll" -> screen(screen).mouseScrolled(Double.parseDouble(a[1]), Double.parseDouble(a[2]), 0, Double.parseDouble(a[3]));
            case "type" -> line.substring(4).trim().chars().forEach(c -> screen(screen).charTyped((char) c));
            case "screen" -> {
                GuiGraphicsExtractor g = new GuiGraphicsExtractor();
                screen(screen).extractRenderState(g, a.length > 2 ? Integer.parseInt(a[1]) : -1, a.length > 2 ? Integer.parseInt(a[2]) : -1, 0);
                minecraft.print("[screen] " + screen.getTitle().getString());
                g.drawn().stream().filter(d -> !d.kind().equals("fill"))
                        .forEach(d -> minecraft.print("  " + d.x() + "," + d.y() + " " + (d.kind().equals("item") ? "item " : "") + d.text()));
            }
            case "gizmos" -> {
                Gizmos.takeFrame();
                LevelRenderEvents.BEFORE_GIZMOS.listeners().forEach(l -> l.beforeGizmos(null));
                Gizmos.takeFrame().forEach(g -> minecraft.print("[gizmo] " + g));
            }
            case "keys" -> {
                for (KeyMapping k : KeyMappingHelper.mappings()) {
                    String key = KEYS.entrySet().stream().filter(e -> e.getValue() == k.getKey()).map(Map.Entry::getKey).findFirst().orElse("?");
                    minecraft.print("[key] " + key + " " + Component.translatable(k.getName()).getString()
                            + " (" + Component.translatable(k.getCategory().label()).getString() + ")");
                }
            }
            default -> throw new IllegalArgumentException("unknown command " + a[0] + "; type help");
        }
    }

    private void join(String kind, String name, String dimension) {
        if (minecraft.level != null) run("leave");
        ClientLevel level = worlds.computeIfAbsent(kind + " " + name + " " + dimension, k -> new ClientLevel(dimension));
        if (kind.equals("world")) minecraft.join(level, new IntegratedServer(name), null);
        else if (kind.equals("server")) minecraft.join(level, null, new ServerData(name));
        else throw new IllegalArgumentException("join world <name> or join server <address>");
        // The handler and the packet sender are both null here, whereas in the game a JOIN
        // listener receives those of the live connection.
        ClientPlayConnectionEvents.JOIN.listeners().forEach(l -> l.onPlayReady(null, null, minecraft));
    }

    /** Runs game ticks at the game's pace of one each tickMillis. */
    public void tick(int n) throws InterruptedException {
        for (int i = 0; i < n; i++) {
            minecraft.tick();
            Thread.sleep(tickMillis);
        }
    }

    private ClientLevel level() {
        if (minecraft.level == null) throw new IllegalStateException("not in a world; join one first");
        return minecraft.level;
    }

    private net.minecraft.client.player.LocalPlayer player() {
        level();
        return minecraft.player;
    }

    private static Screen screen(Screen screen) {
        if (screen == null) throw new IllegalStateException("no screen is open");
        return screen;
    }

    private static BlockPos pos(String[] a, int i) {
        return new BlockPos(Integer.parseInt(a[i]), Integer.parseInt(a[i + 1]), Integer.parseInt(a[i + 2]));
    }

    /** "piston[facing=up,extended=true]" with or without the minecraft: namespace. */
    private static BlockState state(String spec) {
        int b = spec.indexOf('[');
        String id = b < 0 ? spec : spec.substring(0, b);
        Block block = BuiltInRegistries.BLOCK.get(Identifier.tryParse(id))
                .orElseThrow(() -> new IllegalArgumentException("unknown block " + id)).value();
        BlockState state = block.defaultBlockState();
        if (b >= 0) {
            for (String kv : spec.substring(b + 1, spec.length() - 1).split(",")) {
                String[] p = kv.split("=");
                state = state.setValue(p[0].trim(), p[1].trim());
            }
        }
        return state;
    }
}
