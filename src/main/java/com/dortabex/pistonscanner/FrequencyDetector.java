/*
 * Tracks, on the client, the redstone signal of blocks copied from the repository and keeps
 * per-block interval data under one of three modes. A single lazily created instance holds an
 * insertion-ordered map of entries keyed by id. tick() reads each entry's block state in the
 * player's current dimension and passes it to that entry, while start, stop and setMode switch
 * detection on or off and reset entries. Calls that change the list, mode or detection state write
 * the list and mode to frequency_detector.json in the world data folder, and load() rebuilds the
 * map from that file with detection left off.
 */
package com.dortabex.pistonscanner;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.state.BlockState;

/**
 * 频率检测器 — 单例，管理频率检测功能的所有状态。
 *
 * 数据流：
 *   仓库选择 → copyFromRepository() → 检测列表
 *   save() / load() ← 检测列表持久化到世界数据目录
 *
 * 核心方法：
 *   tick() ← 每客户端 tick 调用
 *   formatFrequency(double) ← 频率格式化工具
 *
 * 持久化策略：
 *   - 定期保存：检测中每 200 tick（~10秒）save() 一次
 *   - 手动保存：start/stop/setMode/copyFromRepository/removeSelected/clearAll 时单次保存
 */
public class FrequencyDetector {

    /**
     * Created on the first getInstance() call and then shared by every caller.
     */
    private static FrequencyDetector instance;

    // ── 模式常量 ──
    public static final int MODE_ACCEPT = 0;     // 接受模式
    public static final int MODE_DISCONNECT = 1; // 断开模式
    public static final int MODE_MIXED = 2;      // 混合模式

    // ── Gson 序列化 ──
    private static final Gson GSON = new GsonBuilder()
            .setPrettyPrinting()
            .registerTypeAdapter(UUID.class, new UUIDAdapter())
            .create();

    /**
     * Counted in client ticks while detecting; at 20 ticks per second this gives about ten seconds
     * between periodic saves.
     */
    private static final int SAVE_INTERVAL_TICKS = 200; // 每10秒自动保存

    // ── 检测数据 ──
    private final Map<UUID, FrequencyDetectData> entries = new LinkedHashMap<>();
    private int mode = MODE_ACCEPT;
    /**
     * Not persisted: save() writes only mode and entries, so after load() detection stays off
     * until start() is called.
     */
    private boolean detecting = false;
    /**
     * Only advances in tick() after the detecting check, so ticks spent stopped never count toward
     * a save.
     */
    private int saveCounter = 0;

    private FrequencyDetector() {}

    public static FrequencyDetector getInstance() {
        if (instance == null) {
            instance = new FrequencyDetector();
        }
        return instance;
    }

    // ═══════════════════════════════════════════════════════
    // Tick 更新 — 每客户端 tick 调用
    // ═══════════════════════════════════════════════════════

    /**
     * 检测中时，读取当前维度内各条目方块的信号状态并更新；方块变为空气时移除该条目。
     */
    public void tick() {
        Minecraft mc = Minecraft.getInstance();
        // Returning early here also freezes saveCounter while stopped or before a world and player
        // exist.
        if (!detecting || mc.level == null || mc.player == null) return;
        // The player's tick count is the time value passed to each entry, so intervals are
        // measured in that player's client ticks.
        int nowTick = mc.player.tickCount;
        String currentDim = mc.level.dimension().identifier().toString();

        // 实时从世界读取方块信号状态
        Iterator<Map.Entry<UUID, FrequencyDetectData>> it = entries.entrySet().iterator();
        while (it.hasNext()) {
            FrequencyDetectData d = it.next().getValue();
            // Entries in other dimensions are skipped, not removed, and keep their data until the
            // player is back in that dimension.
            if (!d.getDimensionKey().equals(currentDim)) continue;
            BlockState state = mc.level.getBlockState(d.getPosition());
            // A block that became air is dropped through the iterator so the loop can continue
            // safely; the removal reaches disk only at the next save.
            if (state.isAir()) { it.remove(); continue; }
            boolean active = RedstoneComponentData.getSignalActive(state);
            d.onSignalTick(active, nowTick, mode);
        }

        // With an interval of 200, the 200th detecting tick triggers a save and the counter
        // restarts from zero.
        if (++saveCounter >= SAVE_INTERVAL_TICKS) {
            saveCounter = 0;
            save();
        }
    }

    // ═══════════════════════════════════════════════════════
    // 检测控制
    // ═══════════════════════════════════════════════════════

    public void start() {
        // Every entry's data is cleared so a new run does not continue from the previous run's
        // measurements.
        for (var d : entries.values()) d.reset();
        detecting = true;
        saveCounter = 0;
        save();
    }

    public void stop() {
        detecting = false;
        save();
    }

    public boolean isDetecting() { return detecting; }

    public int getMode() { return mode; }

    public void setMode(int newMode) {
        // Setting the current mode again does nothing, so no reset or save happens.
        if (newMode == mode) return;
        mode = newMode;
        // Entries receive the mode on each signal tick, so data gathered under the old mode is
        // cleared rather than carried over.
        for (var d : entries.values()) d.reset();
        save();
    }

    public String getModeDisplayName() {
        // Any value other than the accept and disconnect constants, including one read back from
        // the file, is shown as mixed.
        return switch (mode) {
            case MODE_ACCEPT -> tr("gui.pistonscanner.freq_mode_accept");
            case MODE_DISCONNECT -> tr("gui.pistonscanner.freq_mode_disconnect");
            default -> tr("gui.pistonscanner.freq_mode_mixed");
        };
    }

    private static String tr(String key) {
        return Component.translatable(key).getString();
    }

    // ═══════════════════════════════════════════════════════
    // 数据操作
    // ═══════════════════════════════════════════════════════

    /**
     * 从仓库复制方块到检测列表。
     *
     * @param selectedIds 用户在仓库中选择的方块 ID 集合
     * @return int[] [成功复制数量, 已存在跳过数量]
     */
    public int[] copyFromRepository(Set<UUID> selectedIds) {
        int copied = 0, dup = 0;
        for (UUID id : selectedIds) {
            // Ids missing from the repository are skipped and counted in neither slot; for ids {a,
            // b, c} with a unknown and b already listed the result is [1, 1].
            var src = RedstoneRepositoryStorage.getInstance().getData(id);
            if (src == null) continue;
            if (entries.containsKey(id)) {
                dup++;
            } else {
                // New entries go to the end of the map in the order selectedIds is iterated.
                entries.put(id, new FrequencyDetectData(src));
                copied++;
            }
        }
        // A call in which every id was unknown writes nothing.
        if (copied > 0 || dup > 0) save();
        return new int[]{copied, dup};
    }

    /**
     * 从检测列表移除指定方块。
     */
    public int removeSelected(Set<UUID> ids) {
        int removed = 0;
        for (UUID id : ids) {
            // Unknown ids are ignored, so the return value counts only entries that were actually
            // present.
            if (entries.remove(id) != null) removed++;
        }
        if (removed > 0) save();
        return removed;
    }

    /**
     * 清空检测列表并停止检测。
     */
    public void clearAll() {
        entries.clear();
        // Detection is switched off together with the clear, so tick() has nothing to do until
        // start().
        detecting = false;
        save();
    }

    // ═══════════════════════════════════════════════════════
    // 查询
    // ═══════════════════════════════════════════════════════

    public List<FrequencyDetectData> getEntries() {
        // Returns a fresh list so callers can iterate while tick() removes entries, but the data
        // objects in it are the same ones tick() updates.
        return new ArrayList<>(entries.values());
    }

    public FrequencyDetectData getEntry(UUID id) {
        return entries.get(id);
    }

    public int size() {
        return entries.size();
    }

    // ═══════════════════════════════════════════════════════
    // 持久化
    // ═══════════════════════════════════════════════════════

    public void save() {
        try {
            Path path = RedstoneRepositoryStorage.getWorldDataPath("frequency_detector.json");
            // Parent directories are created first so the write below does not fail for a world
            // that has no data folder yet.
            Files.createDirectories(path.getParent());

            // 转换为可序列化的平面对象
            SerializableData sd = new SerializableData();
            sd.mode = mode;
            sd.entries = new ArrayList<>();
            // Each entry is flattened to id, coordinates, dimension, names and a copy of its
            // interval list; no other per-entry state is written, so a reload restores only the
            // intervals.
            for (var d : entries.values()) {
                SerializableEntry e = new SerializableEntry();
                e.id = d.getId();
                e.x = d.getX(); e.y = d.getY(); e.z = d.getZ();
                e.dimensionKey = d.getDimensionKey();
                e.blockRegistryName = d.getBlockRegistryName();
                e.blockDisplayName = d.getBlockDisplayName();
                e.intervals = new ArrayList<>(d.getIntervals());
                sd.entries.add(e);
            }

            // The whole file is rewritten on each call; an IOException is logged and the in-memory
            // state stays as it was.
            Files.writeString(path, GSON.toJson(sd));
        } catch (IOException e) {
            PistonScannerMod.LOGGER.error("Failed to save frequency detector: ", e);
        }
    }

    public void load() {
        // The map is cleared and detection stopped before reading, so a missing, empty or
        // unreadable file leaves an empty list while the previous mode value is kept.
        entries.clear();
        detecting = false;
        try {
            Path path = RedstoneRepositoryStorage.getWorldDataPath("frequency_detector.json");
            if (!Files.exists(path)) return;
            String json = Files.readString(path);
            SerializableData sd = GSON.fromJson(json, SerializableData.class);
            if (sd == null || sd.entries == null) return;
            // A file with no mode field yields 0 here, which is accept mode.
            mode = sd.mode;
            for (var e : sd.entries) {
                FrequencyDetectData d = new FrequencyDetectData(
                        e.id, e.x, e.y, e.z, e.dimensionKey, e.blockRegistryName, e.blockDisplayName);
                d.setIntervals(e.intervals);
                // Entries are keyed by the id stored in the file; two records with the same id
                // leave only the later one.
                entries.put(d.getId(), d);
            }
            PistonScannerMod.LOGGER.info("Loaded {} blocks into frequency detector", entries.size());
        } catch (Exception e) {
            PistonScannerMod.LOGGER.error("Failed to load frequency detector: ", e);
        }
    }

    // ═══════════════════════════════════════════════════════
    // 工具
    // ═══════════════════════════════════════════════════════

    /**
     * 频率格式化：整数不带小数，否则保留1位小数；负数返回"-"。
     */
    public static String formatFrequency(double hz) {
        // Examples: -1 gives "-", 3.0 gives "3" and 1.5 gives "1.5"; the one-decimal form uses the
        // default locale, so the separator may be a comma.
        if (hz < 0) return "-";
        if (hz == Math.floor(hz)) return String.valueOf((long) hz);
        return String.format("%.1f", hz);
    }

    // ═══════════════════════════════════════════════════════
    // 序列化辅助类
    // ═══════════════════════════════════════════════════════

    private static class SerializableData {
        int mode;
        List<SerializableEntry> entries;
    }

    private static class SerializableEntry {
        UUID id;
        int x, y, z;
        String dimensionKey;
        String blockRegistryName;
        String blockDisplayName;
        List<Integer> intervals;
    }

    /**
     * Writes each UUID as its standard hyphenated string and parses it back with UUID.fromString,
     * which throws on malformed text.
     */
    private static class UUIDAdapter implements JsonSerializer<UUID>, JsonDeserializer<UUID> {
        @Override public JsonElement serialize(UUID src, Type t, JsonSerializationContext ctx) {
            return new JsonPrimitive(src.toString());
        }
        @Override public UUID deserialize(JsonElement json, Type t, JsonDeserializationContext ctx)
                throws JsonParseException {
            return UUID.fromString(json.getAsString());
        }
    }
}
