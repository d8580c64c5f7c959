/*
 * Holds the client's recorded redstone components, keyed by id, with a second index from dimension
 * key to ids, and stores them as JSON per world or server. A single lazily created instance owns
 * both maps, and addData, removeData and refreshAllStates update them together. save flattens each
 * component into a plain record. load rebuilds components from those records, taking block states
 * from the current level or the block registry. getWorldDataPath also gives the folder manager its
 * file location, so both files follow the same connection.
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
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.LevelResource;

public class RedstoneRepositoryStorage {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting()
            .registerTypeAdapter(UUID.class, new UUIDAdapter())
            .create();
    
    /**
     * The primary store; as a ConcurrentHashMap it allows removal through its iterator and copying
     * of its values without ConcurrentModificationException.
     */
    private final Map<UUID, RedstoneComponentData> dataMap = new ConcurrentHashMap<>();
    /**
     * Maps each dimension key to the ids stored there. A key is dropped once its set empties, so
     * every key present holds at least one id.
     */
    private final Map<String, Set<UUID>> dimensionIndex = new ConcurrentHashMap<>();
    private static RedstoneRepositoryStorage instance;

    private RedstoneRepositoryStorage() {}

    public static RedstoneRepositoryStorage getInstance() {
        if (instance == null) {
            instance = new RedstoneRepositoryStorage();
        }
        return instance;
    }

    /**
     * The checks run in order, so an integrated single-player server takes precedence over a
     * server entry.
     */
    public static Path getWorldDataPath(String fileName) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.getSingleplayerServer() != null) {
            // normalize drops a trailing '.' segment so getFileName yields the world folder's own
            // name; for example saves/World1/. becomes World1.
            String worldName = mc.getSingleplayerServer().getWorldPath(LevelResource.ROOT)
                    .toAbsolutePath().normalize().getFileName().toString();
            return Paths.get(mc.gameDirectory.getAbsolutePath(),
                    "saves", worldName, "pistonscanner", fileName);
        }

        if (mc.getCurrentServer() != null) {
            String serverAddress = mc.getCurrentServer().ip;
            // Each character outside ASCII letters and digits becomes '_', so a.b:25565 maps to
            // a_b_25565 and can serve as a single folder name.
            String safeName = serverAddress.replaceAll("[^a-zA-Z0-9]", "_");
            return Paths.get(mc.gameDirectory.getAbsolutePath(),
                    "pistonscanner_servers", safeName, fileName);
        }

        // Used when there is neither a single-player server nor a current server entry.
        return Paths.get(mc.gameDirectory.getAbsolutePath(),
                "pistonscanner", fileName);
    }

    private Path getStoragePath() {
        return getWorldDataPath("redstone_repository.json");
    }

    /**
     * Writes every entry, whatever its dimension, into one array. An IOException is logged and not
     * rethrown.
     */
    public void save() {
        try {
            Path path = getStoragePath();
            Files.createDirectories(path.getParent());
            
            List<SerializableData> list = new ArrayList<>();
            for (RedstoneComponentData data : dataMap.values()) {
                SerializableData sd = new SerializableData();
                sd.id = data.getId();
                sd.x = data.getPosition().getX();
                sd.y = data.getPosition().getY();
                sd.z = data.getPosition().getZ();
                sd.dimensionKey = data.getDimensionKey();
                sd.blockRegistryName = data.getBlockRegistryName();
                sd.active = data.isActive();
                sd.extended = data.isExtended();
                sd.faulty = data.isFaulty();
                sd.lastUpdateTime = data.getLastUpdateTime();
                // A null facing is saved as NORTH, matching the default in SerializableData.
                sd.facing = data.getFacing() != null ? data.getFacing().name() : "NORTH";
                sd.isPiston = data.isPiston();
                
                // Without a category path the three category fields stay null, which makes load
                // compute the category again.
                if (data.getCategoryPath() != null) {
                    sd.categoryLevel1 = data.getCategoryPath().getLevel1().name();
                    sd.categoryLevel2 = data.getCategoryPath().getLevel2().name();
                    sd.categoryLevel3 = data.getCategoryPath().getLevel3();
                }
                
                list.add(sd);
            }
            
            String json = GSON.toJson(list);
            Files.writeString(path, json);
        } catch (IOException e) {
            PistonScannerMod.LOGGER.error("Failed to save redstone repository: ", e);
        }
    }

    public void load() {
        try {
            Path path = getStoragePath();
            // A missing file starts an empty repository for this world or server.
            if (!Files.exists(path)) {
                dataMap.clear();
                dimensionIndex.clear();
                return;
            }
            
            String json = Files.readString(path);
            SerializableData[] list = GSON.fromJson(json, SerializableData[].class);
            // An empty file or a JSON null holds no entries.
            if (list == null) list = new SerializableData[0];
            
            // Clearing after parsing means a file that cannot be read or parsed keeps the earlier
            // data.
            dataMap.clear();
            dimensionIndex.clear();
            
            for (SerializableData sd : list) {
                BlockPos pos = new BlockPos(sd.x, sd.y, sd.z);
                
                BlockState state = null;
                Minecraft mc = Minecraft.getInstance();
                // The current level's state at the saved position wins over the saved block id
                // unless it is air.
                if (mc.level != null) {
                    state = mc.level.getBlockState(pos);
                }
                if (state == null || state.isAir()) {
                    try {
                        Identifier id = Identifier.tryParse(sd.blockRegistryName);
                        // Falls back to the registry's default state for the saved id, so an entry
                        // still loads when no level is present.
                        state = BuiltInRegistries.BLOCK.get(id)
                                .map(holder -> holder.value().defaultBlockState())
                                .orElse(null);
                    } catch (Exception e) {
                        // Entries whose block id fails to parse or resolve are skipped, as are
                        // those whose lookup finds nothing.
                        continue;
                    }
                    if (state == null) continue;
                }
                
                RedstoneComponentData data = new RedstoneComponentData(pos, state, sd.dimensionKey);
                // Keeps the saved id so an entry keeps the same key across save and load.
                data.setId(sd.id);
                data.setActive(sd.active);
                data.setExtended(sd.extended);
                data.setLastUpdateTime(sd.lastUpdateTime);
                
                try {
                    // valueOf throws on a null or unknown name. An entry saved without a category
                    // path has null names, so its category is computed from the block instead.
                    RedstoneCategory.CategoryLevel1 l1 = RedstoneCategory.CategoryLevel1.valueOf(sd.categoryLevel1);
                    RedstoneCategory.CategoryLevel2 l2 = RedstoneCategory.CategoryLevel2.valueOf(sd.categoryLevel2);
                    data.setCategoryPath(new CategoryPath(l1, l2, sd.categoryLevel3));
                } catch (Exception e) {
                    data.computeCategory(state.getBlock());
                }
                
                // addData fills both the map and the dimension index.
                addData(data);
            }
            
            PistonScannerMod.LOGGER.info("Loaded {} redstone components from repository", dataMap.size());
        } catch (IOException | JsonParseException e) {
            PistonScannerMod.LOGGER.error("Failed to load redstone repository: ", e);
        }
    }
    
    public void addData(RedstoneComponentData data) {
        dataMap.put(data.getId(), data);
        // Replaces any entry with the same id; the dimension's id set is created on first use.
        dimensionIndex.computeIfAbsent(data.getDimensionKey(), k -> new HashSet<>()).add(data.getId());
    }
    
    public void removeData(UUID id) {
        // An unknown id changes nothing. An emptied dimension set is removed so the index holds no
        // empty keys.
        RedstoneComponentData data = dataMap.remove(id);
        if (data != null) {
            Set<UUID> set = dimensionIndex.get(data.getDimensionKey());
            if (set != null) {
                set.remove(id);
                if (set.isEmpty()) {
                    dimensionIndex.remove(data.getDimensionKey());
                }
            }
        }
    }
    
    public RedstoneComponentData getData(UUID id) {
        return dataMap.get(id);
    }
    
    public List<RedstoneComponentData> getAllData() {
        // Returns a copy, so callers may change it without touching the store.
        return new ArrayList<>(dataMap.values());
    }
    
    public List<RedstoneComponentData> getDataByDimension(String dimKey) {
        Set<UUID> ids = dimensionIndex.get(dimKey);
        // A dimension with no entries gives an empty list, and ids missing from the map are
        // skipped.
        if (ids == null) return new ArrayList<>();
        List<RedstoneComponentData> result = new ArrayList<>();
        for (UUID id : ids) {
            RedstoneComponentData data = dataMap.get(id);
            if (data != null) {
                result.add(data);
            }
        }
        return result;
    }
    
    /**
     * Refreshes every component of the current dimension in a loaded chunk and drops broken ones
     * from both the map and index while iterating, through the iterator to avoid skipped entries.
     */
    public void refreshAllStates() {
        // Nothing is written to disk here; removals reach the file only at the next save.
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;
        // The namespace:path text of the dimension, which must equal the stored keys for entries
        // to be refreshed.
        String currentDim = mc.level.dimension().identifier().toString();
        Iterator<Map.Entry<UUID, RedstoneComponentData>> it = dataMap.entrySet().iterator();
        while (it.hasNext()) {
            RedstoneComponentData data = it.next().getValue();
            // Entries of another dimension or an unloaded chunk are skipped, not dropped.
            if (!data.getDimensionKey().equals(currentDim) || !mc.level.isLoaded(data.getPosition())) continue;
            data.refreshState();
            if (data.isBroken()) {
                it.remove();
                Set<UUID> dimSet = dimensionIndex.get(data.getDimensionKey());
                if (dimSet != null) {
                    dimSet.remove(data.getId());
                    // Drops the dimension key once its last id is gone, as removeData does.
                    if (dimSet.isEmpty()) dimensionIndex.remove(data.getDimensionKey());
                }
            }
        }
    }
    
    public void clear() {
        dataMap.clear();
        dimensionIndex.clear();
        // Writes an empty array, so the saved file is emptied too.
        save();
    }
    
    public int size() {
        // Counts entries across all dimensions.
        return dataMap.size();
    }
    
    // 可序列化的数据结构
    private static class SerializableData {
        /**
         * Field names are the JSON keys. Fields missing from a file keep Java defaults, such as 0
         * coordinates and false flags, and facing keeps NORTH.
         */
        UUID id;
        int x, y, z;
        String dimensionKey;
        String blockRegistryName;
        boolean active;
        boolean extended;
        boolean faulty;
        long lastUpdateTime;
        String facing = "NORTH";
        boolean isPiston;
        String categoryLevel1;
        String categoryLevel2;
        String categoryLevel3;
    }
    
    private static class UUIDAdapter implements JsonSerializer<UUID>, JsonDeserializer<UUID> {
        @Override
        public JsonElement serialize(UUID src, Type typeOfSrc, JsonSerializationContext context) {
            // Writes the hyphenated form that UUID.fromString reads back.
            return new JsonPrimitive(src.toString());
        }
        
        @Override
        public UUID deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            // Expects the string form that serialize writes.
            return UUID.fromString(json.getAsString());
        }
    }
}
