/*
 * Keeps a client-side registry of known pistons as one shared instance. Each PistonData is held
 * both in an ordered list for iteration and in a map keyed by the packed block position for
 * lookup, so the two collections are changed together. Event handlers feed the registry through
 * addOrUpdate, remove and updateActiveState, and each of these stamps entries with a number from a
 * shared counter. runFaultDetection walks each piston's push line in the client level and records
 * which blocks would stop it. Positions and dimension keys can be written to a JSON file in the
 * game directory and reloaded later; an entry is rebuilt only where a piston still stands.
 */
package com.dortabex.pistonscanner;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

/**
 * Piston cache backed by a CopyOnWrite list and a position index
 */
public class PistonCache {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final PistonCache INSTANCE = new PistonCache();

    /**
     * A copy-on-write list lets getAll, getFaulty and runFaultDetection iterate over a snapshot
     * while another thread, such as the listeners' executor calling remove, changes the contents.
     */
    private final List<PistonData> pistonList = new CopyOnWriteArrayList<>();
    /**
     * Keys come from BlockPos.asLong, so there is at most one entry per position; every add and
     * remove touches both this map and pistonList.
     */
    private final Map<Long, PistonData> positionIndex = new ConcurrentHashMap<>();
    /**
     * Values only grow: each add, update or active-state change takes the next number, so among
     * counter-issued versions a higher one means a later change.
     */
    private final AtomicLong versionGenerator = new AtomicLong(0);

    /**
     * Counts every addOrUpdate and remove call, including removes of positions that were never
     * cached.
     */
    private long eventCount = 0;
    /**
     * Holds translation keys rather than display text.
     */
    private String lastUpdateSource = "text.pistonscanner.source.init";
    private String dimensionKey = "";

    /**
     * Reaching any of these ends the walk in detectFault with an IMMOVABLE entry.
     */
    public static final Set<Block> IMMOVABLE_BLOCKS = Set.of(
            Blocks.BEDROCK, Blocks.OBSIDIAN, Blocks.END_PORTAL_FRAME, Blocks.END_PORTAL,
            Blocks.NETHER_PORTAL, Blocks.ENCHANTING_TABLE, Blocks.ENDER_CHEST,
            Blocks.ANVIL, Blocks.CHIPPED_ANVIL, Blocks.DAMAGED_ANVIL, Blocks.BARRIER,
            Blocks.COMMAND_BLOCK, Blocks.CHAIN_COMMAND_BLOCK, Blocks.REPEATING_COMMAND_BLOCK,
            Blocks.STRUCTURE_BLOCK, Blocks.STRUCTURE_VOID, Blocks.SPAWNER, Blocks.BEACON, Blocks.CHEST, Blocks.TRAPPED_CHEST,
            Blocks.FURNACE, Blocks.BLAST_FURNACE, Blocks.SMOKER, Blocks.DISPENSER,
            Blocks.DROPPER, Blocks.HOPPER, Blocks.BREWING_STAND, Blocks.JUKEBOX,
            Blocks.NOTE_BLOCK, Blocks.DAYLIGHT_DETECTOR, Blocks.DETECTOR_RAIL,
            Blocks.PISTON_HEAD, Blocks.MOVING_PISTON
    );

    /**
     * Reaching any of these ends the walk in detectFault with a BREAKABLE entry.
     */
    public static final Set<Block> BREAKABLE_BLOCKS = Set.of(
            Blocks.REDSTONE_WIRE, Blocks.REPEATER, Blocks.COMPARATOR,
            Blocks.REDSTONE_TORCH, Blocks.REDSTONE_WALL_TORCH,
            Blocks.LEVER, Blocks.TRIPWIRE_HOOK, Blocks.TRIPWIRE,
            Blocks.OAK_DOOR, Blocks.IRON_DOOR,
            Blocks.OAK_TRAPDOOR, Blocks.IRON_TRAPDOOR,
            Blocks.OAK_FENCE_GATE, Blocks.LADDER, Blocks.VINE, Blocks.DANDELION, Blocks.POPPY,
            Blocks.TORCH, Blocks.SOUL_TORCH, Blocks.WALL_TORCH, Blocks.SOUL_WALL_TORCH,
            Blocks.LANTERN, Blocks.SOUL_LANTERN, Blocks.CANDLE, Blocks.CANDLE_CAKE,
            Blocks.BED.white(), Blocks.CAKE, Blocks.SNOW,
            Blocks.OAK_SAPLING, Blocks.WHEAT, Blocks.CARROTS, Blocks.POTATOES,
            Blocks.CACTUS, Blocks.SUGAR_CANE, Blocks.BAMBOO, Blocks.TURTLE_EGG,
            Blocks.SEA_PICKLE, Blocks.CHORUS_FLOWER, Blocks.GLOW_LICHEN,
            Blocks.CARPET.white(), Blocks.MOSS_CARPET,
            Blocks.SKELETON_SKULL, Blocks.WITHER_SKELETON_SKULL, Blocks.ZOMBIE_HEAD,
            Blocks.CREEPER_HEAD, Blocks.DRAGON_HEAD
    );

    private PistonCache() {}
    public static PistonCache getInstance() { return INSTANCE; }

    /**
     * Empties both collections but leaves eventCount, dimensionKey and the version counter
     * unchanged.
     */
    public void clear() { pistonList.clear(); positionIndex.clear(); lastUpdateSource = "text.pistonscanner.source_scan"; }

    /**
     * For a known position, only the entry's state is refreshed: dimKey and frontState are
     * ignored, and the same instance stays in both the list and the map.
     */
    public void addOrUpdate(BlockPos pos, BlockState state, String dimKey, BlockState frontState) {
        long posHash = posToHash(pos);
        PistonData existing = positionIndex.get(posHash);
        if (existing != null) {
            existing.updateFromState(state);
            existing.setVersion(versionGenerator.incrementAndGet());
        } else {
            PistonData data = new PistonData(pos, state, dimKey, frontState);
            data.setVersion(versionGenerator.incrementAndGet());
            pistonList.add(data);
            positionIndex.put(posHash, data);
        }
        eventCount++;
        lastUpdateSource = "text.pistonscanner.source.event";
    }

    /**
     * The map removal yields the exact instance to drop from the list; the event is counted even
     * when nothing was cached there.
     */
    public void remove(BlockPos pos) {
        PistonData data = positionIndex.remove(posToHash(pos));
        if (data != null) pistonList.remove(data);
        eventCount++;
    }

    public PistonData get(BlockPos pos) { return positionIndex.get(posToHash(pos)); }
    /**
     * The view is read-only but live, so it reflects later adds and removes.
     */
    public List<PistonData> getAll() { return Collections.unmodifiableList(pistonList); }
    public String getDimensionKey() { return dimensionKey; }
    public void setDimensionKey(String key) { this.dimensionKey = key; }

    /**
     * Returns a fresh list built from fault types set by the last detection run, not by a new
     * scan.
     */
    public List<PistonData> getFaulty() {
        List<PistonData> faulty = new ArrayList<>();
        for (PistonData d : pistonList) {
            if (d.getFaultType() != PistonData.FaultType.NONE) faulty.add(d);
        }
        return faulty;
    }

    public void runFaultDetection() {
        for (PistonData data : pistonList) {
            detectFault(data);
        }
    }

    /**
     * Minimal fault detection - scans only the front chain
     */
    public void detectFault(PistonData data) {
        // Refreshing first makes getFrontBlockPos follow the piston's current extension and facing
        // before the walk starts.
        data.refreshFrontBlock();
        List<BlockState> chain = new ArrayList<>();
        List<Integer> faultIndices = new ArrayList<>();
        List<PistonData.FaultType> faultTypes = new ArrayList<>();

        BlockPos currentPos = data.getFrontBlockPos();
        Direction facing = data.getFacing();
        Minecraft mc = Minecraft.getInstance();
        // Without a level, the method returns before any setter runs, so the previous chain and
        // fault results stay in place.
        if (mc.level == null) return;

        // Reads up to 12 blocks outward, and i doubles as the index into chain. Example: a
        // retracted piston at x=0 facing east reads x=1 onward; obsidian at x=3 gives a chain of
        // three entries and fault index 2.
        for (int i = 0; i < 12; i++) {
            if (currentPos == null) break;
            BlockState state = mc.level.getBlockState(currentPos);
            // Air ends the push line and is not added to chain.
            if (state.isAir()) break;
            chain.add(state);
            Block block = state.getBlock();
            // A position outside the world's build height is recorded as BOUNDARY, but the walk
            // goes on, so a later block can add more entries.
            if (mc.level.isOutsideBuildHeight(currentPos)) {
                faultIndices.add(i);
                faultTypes.add(PistonData.FaultType.BOUNDARY);
            } else if (IMMOVABLE_BLOCKS.contains(block)) {
                faultIndices.add(i);
                faultTypes.add(PistonData.FaultType.IMMOVABLE);
                // The walk stops at the first immovable or breakable block, so that block is
                // always the last chain entry.
                break;
            } else if (BREAKABLE_BLOCKS.contains(block)) {
                faultIndices.add(i);
                faultTypes.add(PistonData.FaultType.BREAKABLE);
                break;
            }
            currentPos = currentPos.relative(facing);
        }
        data.setFrontChain(chain);
        data.setFaultBlockIndices(faultIndices);
        data.setFaultTypes(faultTypes);

        if (faultIndices.isEmpty()) {
            // Twelve non-air blocks with no fault: the 13th position is checked. Example: a front
            // block at x=1 means x=13 is read; if it is not air, CHAIN_LIMIT is recorded against
            // index 11.
            if (chain.size() >= 12) {
                BlockPos beyond = data.getFrontBlockPos().relative(facing, 12);
                BlockState beyondState = mc.level.getBlockState(beyond);
                if (!beyondState.isAir()) {
                    data.setFaultType(PistonData.FaultType.CHAIN_LIMIT);
                    data.setFaultBlockIndices(List.of(11));
                    data.setFaultTypes(List.of(PistonData.FaultType.CHAIN_LIMIT));
                    return;
                }
            }
            data.setFaultType(PistonData.FaultType.NONE);
        } else {
            // The first recorded entry sets the summary type. Example: BOUNDARY at index 0
            // followed by IMMOVABLE at index 3 gives BOUNDARY.
            data.setFaultType(faultTypes.get(0));
        }
    }

    /**
     * Positions not in the cache are ignored, and eventCount is not changed.
     */
    public void updateActiveState(BlockPos pos, boolean active) {
        PistonData d = get(pos);
        if (d != null) {
            d.setActive(active);
            d.setVersion(versionGenerator.incrementAndGet());
        }
    }

    private long posToHash(BlockPos pos) { return pos.asLong(); }

    public long getEventCount() { return eventCount; }
    public String getLastUpdateSource() { return lastUpdateSource; }
    public int getCacheSize() { return pistonList.size(); }

    /**
     * Only coordinates and the dimension key are written; type, facing and fault data are rebuilt
     * from the world on load. An I/O failure is logged, not thrown.
     */
    public void saveToDisk() {
        try {
            Path path = FabricLoader.getInstance().getGameDir().resolve("pistonscanner").resolve("piston_cache.json");
            Files.createDirectories(path.getParent());
            List<SerializablePiston> list = new ArrayList<>();
            for (PistonData d : pistonList) {
                SerializablePiston s = new SerializablePiston();
                s.x = d.getPosition().getX(); s.y = d.getPosition().getY(); s.z = d.getPosition().getZ();
                s.dimKey = d.getDimensionKey();
                list.add(s);
            }
            Files.writeString(path, GSON.toJson(list));
        } catch (IOException e) { PistonScannerMod.LOGGER.warn("Failed to save piston cache", e); }
    }

    /**
     * Loaded entries are added to the current contents without clearing first, unless a dimension
     * mismatch triggers clear.
     */
    public void loadFromDisk(String currentDimKey) {
        try {
            Path path = FabricLoader.getInstance().getGameDir().resolve("pistonscanner").resolve("piston_cache.json");
            if (!Files.exists(path)) return;
            String json = Files.readString(path);
            SerializablePiston[] list = GSON.fromJson(json, SerializablePiston[].class);
            if (list == null || list.length == 0) return;

            Minecraft mc = Minecraft.getInstance();
            if (mc.level == null) return;

            boolean dimensionMismatch = false;
            for (SerializablePiston s : list) {
                // A single entry from another dimension discards the whole file and also clears
                // the cache.
                if (!currentDimKey.equals(s.dimKey)) { dimensionMismatch = true; break; }
            }
            if (dimensionMismatch) { clear(); return; }

            for (SerializablePiston s : list) {
                BlockPos pos = new BlockPos(s.x, s.y, s.z);
                BlockState state = mc.level.getBlockState(pos);
                // Saved positions that no longer hold a piston or sticky piston are skipped.
                if (state.getBlock() == Blocks.PISTON || state.getBlock() == Blocks.STICKY_PISTON) {
                    Direction facing = state.hasProperty(BlockStateProperties.FACING) ?
                            state.getValue(BlockStateProperties.FACING) : Direction.NORTH;
                    BlockState frontState = mc.level.getBlockState(pos.relative(facing));
                    PistonData data = new PistonData(pos, state, currentDimKey, frontState);
                    data.setVersion(versionGenerator.incrementAndGet());
                    pistonList.add(data);
                    positionIndex.put(posToHash(pos), data);
                }
            }
            // The dimension key is updated only when this loading path is reached.
            dimensionKey = currentDimKey;
            PistonScannerMod.LOGGER.info("Loaded {} pistons from cached file", pistonList.size());
        } catch (Exception e) { PistonScannerMod.LOGGER.warn("Failed to load piston cache", e); }
    }

    /**
     * The field names become the JSON keys, so renaming them breaks reading files saved earlier.
     */
    private static class SerializablePiston { int x, y, z; String dimKey; }
}
