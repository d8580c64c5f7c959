/*
 * Holds a named folder, flagged as favorite or not, that refers to blocks by UUID instead of
 * storing the block data itself. Every add and remove works on one private HashSet, so duplicates
 * are ignored and order is not kept.
 */
package com.dortabex.pistonscanner;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * 页签（文件夹）— 包含收藏夹和自拟分类
 * 通过 blockIds 引用方块。
 */
public class RedstoneFolder {

    private UUID id;
    private String name;
    private boolean isFavorite;
    /**
     * The reference is final: the set's contents change, but the set itself is never replaced.
     */
    private final Set<UUID> blockIds = new HashSet<>();

    public RedstoneFolder(String name, boolean isFavorite) {
        // New folders get a random id; the other constructor keeps the id it is given.
        this.id = UUID.randomUUID();
        this.name = name;
        this.isFavorite = isFavorite;
    }

    /** 使用已有 ID 和方块集合构造 */
    public RedstoneFolder(UUID id, String name, boolean isFavorite, Set<UUID> blockIds) {
        this.id = id;
        this.name = name;
        this.isFavorite = isFavorite;
        // Copies the given ids, so later changes to the caller's set do not affect this folder.
        this.blockIds.addAll(blockIds);
    }

    public UUID getId() { return id; }
    public String getName() { return name; }
    public boolean isFavorite() { return isFavorite; }
    /**
     * Returns the live set, so any change a caller makes to it alters the folder directly.
     */
    public Set<UUID> getBlockIds() { return blockIds; }

    public void setName(String name) { this.name = name; }
    public void setId(UUID id) { this.id = id; }

    /** 获取方块数量 */
    public int getBlockCount() { return blockIds.size(); }

    /** 是否包含某个方块 */
    public boolean containsBlock(UUID blockId) { return blockIds.contains(blockId); }

    /** 添加方块引用 */
    public void addBlock(UUID blockId) { blockIds.add(blockId); }

    /** 批量添加方块引用 */
    public void addBlocks(Set<UUID> ids) { blockIds.addAll(ids); }

    /** 移除方块引用 */
    public void removeBlock(UUID blockId) { blockIds.remove(blockId); }

    /** 批量移除 */
    public void removeBlocks(Set<UUID> ids) { blockIds.removeAll(ids); }

    /** 清空 */
    public void clear() { blockIds.clear(); }
}
