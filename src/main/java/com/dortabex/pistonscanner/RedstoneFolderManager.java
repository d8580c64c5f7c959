/*
 * Keeps the user's folder list for the current world or server and mirrors it in a JSON file. A
 * single lazily created instance holds the list. Its constructor and each reset put a favorite
 * folder at the front when none is flagged, and that folder cannot be renamed or deleted. Every
 * mutating method rewrites the whole file at once through save. load replaces the list from the
 * file that getStoragePath picks for the current connection, so it has to run after the world or
 * server is joined.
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
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

public class RedstoneFolderManager {
    /**
     * UUIDs are stored as plain strings through the nested adapter, and pretty printing indents
     * the file.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting()
            .registerTypeAdapter(UUID.class, new UUIDAdapter())
            .create();
    
    /**
     * Order here is the order that getFolders returns and that save writes.
     */
    private final List<RedstoneFolder> folders = new ArrayList<>();
    private static RedstoneFolderManager instance;

    /**
     * A fresh instance holds only the favorite folder and reads no file until load is called.
     */
    private RedstoneFolderManager() {
        ensureDefaultFavorites();
    }

    public static RedstoneFolderManager getInstance() {
        if (instance == null) {
            instance = new RedstoneFolderManager();
        }
        return instance;
    }
    
    private void ensureDefaultFavorites() {
        // Adds one only when no folder at all is flagged favorite, so repeated calls, or calls
        // after a load that found one, add nothing.
        boolean hasFavorites = folders.stream().anyMatch(RedstoneFolder::isFavorite);
        if (!hasFavorites) {
            RedstoneFolder fav = new RedstoneFolder("收藏夹", true);
            folders.add(0, fav); // 确保在第一位
        }
    }
    
    public RedstoneFolder getDefaultFavorites() {
        // Gives the first flagged folder, or null when none exists; construction, load and clear
        // each make sure one exists.
        return folders.stream().filter(RedstoneFolder::isFavorite).findFirst().orElse(null);
    }

    public List<RedstoneFolder> getFolders() {
        // A read-only view of the live list, so later changes show through it; changes must go
        // through the methods below so the file stays in step.
        return Collections.unmodifiableList(folders);
    }
    
    public List<RedstoneFolder> getCustomFolders() {
        // Builds a new list on each call, in stored order, leaving out favorite folders.
        return folders.stream().filter(f -> !f.isFavorite()).collect(Collectors.toList());
    }

    public RedstoneFolder getFolder(UUID id) {
        // Searches the list in order; an unknown or null id gives null.
        return folders.stream()
                .filter(f -> f.getId().equals(id))
                .findFirst()
                .orElse(null);
    }

    public RedstoneFolder createFolder(String name) {
        // New folders are never favorite and are appended at the end.
        RedstoneFolder folder = new RedstoneFolder(name, false);
        folders.add(folder);
        save();
        return folder;
    }

    public void deleteFolder(UUID id) {
        // The favorite folder is never removed, and the file is rewritten even when no folder
        // matched.
        folders.removeIf(f -> f.getId().equals(id) && !f.isFavorite());
        save();
    }
    
    public void renameFolder(UUID id, String newName) {
        RedstoneFolder folder = getFolder(id);
        // An unknown id or the favorite folder leaves everything unchanged and writes nothing.
        if (folder != null && !folder.isFavorite()) {
            folder.setName(newName);
            save();
        }
    }
    
    public void moveBlocksToFolder(UUID folderId, Set<UUID> blockIds) {
        RedstoneFolder folder = getFolder(folderId);
        if (folder != null) {
            // Only the target folder's set changes here; an unknown folder id skips both the
            // change and the write.
            folder.addBlocks(blockIds);
            save();
        }
    }
    
    public void removeBlocksFromFolder(UUID folderId, Set<UUID> blockIds) {
        RedstoneFolder folder = getFolder(folderId);
        if (folder != null) {
            // An unknown folder id skips the write.
            folder.removeBlocks(blockIds);
            save();
        }
    }

    /**
     * Single player keys the file by save folder, multiplayer by server address, else a shared
     * fallback; the result depends on connection state, so saving after switching worlds writes to
     * the new location.
     */
    private Path getStoragePath() {
        return RedstoneRepositoryStorage.getWorldDataPath("redstone_folders.json");
    }

    public void save() {
        try {
            Path path = getStoragePath();
            // Creates the directory on first save. An IOException here or while writing is logged
            // and not rethrown, so callers never see the failure.
            Files.createDirectories(path.getParent());
            
            // 手动构建可序列化的数据结构
            List<SerializableFolder> list = new ArrayList<>();
            for (RedstoneFolder folder : folders) {
                SerializableFolder sf = new SerializableFolder();
                sf.id = folder.getId();
                sf.name = folder.getName();
                sf.isFavorite = folder.isFavorite();
                // Copies the set into a list because the file stores block ids as a JSON array.
                sf.blockIds = new ArrayList<>(folder.getBlockIds());
                list.add(sf);
            }
            
            String json = GSON.toJson(list);
            // Overwrites the whole file with the current list.
            Files.writeString(path, json);
        } catch (IOException e) {
            PistonScannerMod.LOGGER.error("Failed to save redstone folders: ", e);
        }
    }

    public void load() {
        try {
            Path path = getStoragePath();
            // With no file this world or server starts with only the favorites folder.
            if (!Files.exists(path)) {
                folders.clear();
                ensureDefaultFavorites();
                return;
            }
            String json = Files.readString(path);
            // Malformed JSON throws JsonParseException, which is logged below and leaves folders
            // unchanged because clearing happens after parsing. An empty file or a JSON null
            // holds no folders.
            SerializableFolder[] list = GSON.fromJson(json, SerializableFolder[].class);
            if (list == null) list = new SerializableFolder[0];
            
            folders.clear();
            for (SerializableFolder sf : list) {
                // A missing blockIds key keeps the field initializer's empty list, but an explicit
                // JSON null sets the field to null, hence the check.
                RedstoneFolder folder = new RedstoneFolder(
                    sf.id, sf.name, sf.isFavorite, 
                    sf.blockIds != null ? new HashSet<>(sf.blockIds) : new HashSet<>()
                );
                folders.add(folder);
            }
            
            // A file with no favorite entry gets one inserted at the front; a file whose favorite
            // is not first keeps its order.
            ensureDefaultFavorites();
            PistonScannerMod.LOGGER.info("Loaded {} redstone folders", folders.size());
        } catch (IOException | JsonParseException e) {
            PistonScannerMod.LOGGER.error("Failed to load redstone folders: ", e);
            // Keeps a favorite folder present even when reading failed.
            ensureDefaultFavorites();
        }
    }
    
    public void clear() {
        // Leaves only a new favorite folder and writes it out, replacing what was saved.
        folders.clear();
        ensureDefaultFavorites();
        save();
    }
    
    // 可序列化的文件夹数据结构
    private static class SerializableFolder {
        /**
         * Field names become the JSON keys, so renaming one stops older files from loading into
         * it.
         */
        UUID id;
        String name;
        boolean isFavorite;
        List<UUID> blockIds = new ArrayList<>();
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
