/*
 * Sorts blocks into a two-level category pair, a broad group from CategoryLevel1 and a finer kind
 * from CategoryLevel2, through a static HashMap filled once when the class loads. getCategory
 * first looks the block up in that map, then treats any block whose registry id contains
 * "shulker_box" as a shulker box, and otherwise falls back to SIGNAL_SOURCE / LEVER_BUTTON, so it
 * never returns null. isClassified lets callers tell a real category from that fallback. The map
 * is written only in the static initializer, and CategoryEntry carries the resulting pair.
 */
package com.dortabex.pistonscanner;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public class RedstoneCategory {

    /**
     * Broad group of a block; each constant stores a dotted key string that getDisplayName returns
     * unchanged, without translating it here.
     */
    public enum CategoryLevel1 {
        SIGNAL_SOURCE("cat1.pistonscanner.signal_source"),
        SIGNAL_TRANSMISSION("cat1.pistonscanner.signal_transmission"),
        SIGNAL_RECEIVER("cat1.pistonscanner.signal_receiver"),
        MECHANICAL("cat1.pistonscanner.mechanical"),
        CONTAINER("cat1.pistonscanner.container"),
        DOOR_GATE("cat1.pistonscanner.door_gate");

        private final String displayName;
        CategoryLevel1(String name) { this.displayName = name; }
        public String getDisplayName() { return displayName; }
    }

    /**
     * Finer kind within a group, and several blocks share one constant, for example all nine
     * listed doors map to DOOR. Its keys start with category.pistonscanner.level2 while
     * CategoryLevel1 keys start with cat1.pistonscanner.
     */
    public enum CategoryLevel2 {
        LEVER_BUTTON("category.pistonscanner.level2.lever_button"),
        PRESSURE_PLATE("category.pistonscanner.level2.pressure_plate"),
        TORCH("category.pistonscanner.level2.torch"),
        REDSTONE_BLOCK("category.pistonscanner.level2.redstone_block"),
        LIGHTNING_ROD("category.pistonscanner.level2.lightning_rod"),
        REDSTONE_WIRE("category.pistonscanner.level2.redstone_wire"),
        REPEATER("category.pistonscanner.level2.repeater"),
        COMPARATOR("category.pistonscanner.level2.comparator"),
        TRIPWIRE("category.pistonscanner.level2.tripwire"),
        REDSTONE_LAMP("category.pistonscanner.level2.redstone_lamp"),
        NOTE_BLOCK("category.pistonscanner.level2.note_block"),
        JUKEBOX("category.pistonscanner.level2.jukebox"),
        TARGET("category.pistonscanner.level2.target"),
        TNT("category.pistonscanner.level2.tnt"),
        PISTON("category.pistonscanner.level2.piston"),
        DISPENSER_DROPPER("category.pistonscanner.level2.dispenser_dropper"),
        HOPPER("category.pistonscanner.level2.hopper"),
        OBSERVER("category.pistonscanner.level2.observer"),
        CHEST("category.pistonscanner.level2.chest"),
        TRAPPED_CHEST("category.pistonscanner.level2.trapped_chest"),
        ENDER_CHEST("category.pistonscanner.level2.ender_chest"),
        SHULKER_BOX("category.pistonscanner.level2.shulker_box"),
        FURNACE("category.pistonscanner.level2.furnace"),
        DOOR("category.pistonscanner.level2.door"),
        TRAPDOOR("category.pistonscanner.level2.trapdoor"),
        FENCE_GATE("category.pistonscanner.level2.fence_gate"),
        RAIL("category.pistonscanner.level2.rail");

        private final String displayName;
        CategoryLevel2(String name) { this.displayName = name; }
        public String getDisplayName() { return displayName; }
    }

    /**
     * Exact-block lookup, so blocks not listed miss it. For example Blocks.BIRCH_BUTTON is not a
     * key: getCategory still returns SIGNAL_SOURCE / LEVER_BUTTON through its default, but
     * isClassified reports false for it.
     */
    private static final Map<Block, CategoryEntry> CLASSIFICATION_MAP = new HashMap<>();

    static {
        for (var block : new Block[]{
                Blocks.LEVER, Blocks.STONE_BUTTON, Blocks.OAK_BUTTON,
                Blocks.POLISHED_BLACKSTONE_BUTTON}) {
            CLASSIFICATION_MAP.put(block, new CategoryEntry(CategoryLevel1.SIGNAL_SOURCE, CategoryLevel2.LEVER_BUTTON));
        }
        for (var block : new Block[]{
                Blocks.STONE_PRESSURE_PLATE, Blocks.OAK_PRESSURE_PLATE,
                Blocks.HEAVY_WEIGHTED_PRESSURE_PLATE, Blocks.LIGHT_WEIGHTED_PRESSURE_PLATE}) {
            CLASSIFICATION_MAP.put(block, new CategoryEntry(CategoryLevel1.SIGNAL_SOURCE, CategoryLevel2.PRESSURE_PLATE));
        }
        for (var block : new Block[]{
                Blocks.REDSTONE_TORCH, Blocks.REDSTONE_WALL_TORCH}) {
            CLASSIFICATION_MAP.put(block, new CategoryEntry(CategoryLevel1.SIGNAL_SOURCE, CategoryLevel2.TORCH));
        }
        CLASSIFICATION_MAP.put(Blocks.REDSTONE_BLOCK, new CategoryEntry(CategoryLevel1.SIGNAL_SOURCE, CategoryLevel2.REDSTONE_BLOCK));
        CLASSIFICATION_MAP.put(Blocks.LIGHTNING_ROD.weathering().unaffected(), new CategoryEntry(CategoryLevel1.SIGNAL_SOURCE, CategoryLevel2.LIGHTNING_ROD));

        CLASSIFICATION_MAP.put(Blocks.REDSTONE_WIRE, new CategoryEntry(CategoryLevel1.SIGNAL_TRANSMISSION, CategoryLevel2.REDSTONE_WIRE));
        CLASSIFICATION_MAP.put(Blocks.REPEATER, new CategoryEntry(CategoryLevel1.SIGNAL_TRANSMISSION, CategoryLevel2.REPEATER));
        CLASSIFICATION_MAP.put(Blocks.COMPARATOR, new CategoryEntry(CategoryLevel1.SIGNAL_TRANSMISSION, CategoryLevel2.COMPARATOR));
        for (var block : new Block[]{Blocks.TRIPWIRE_HOOK, Blocks.TRIPWIRE}) {
            CLASSIFICATION_MAP.put(block, new CategoryEntry(CategoryLevel1.SIGNAL_TRANSMISSION, CategoryLevel2.TRIPWIRE));
        }

        CLASSIFICATION_MAP.put(Blocks.REDSTONE_LAMP, new CategoryEntry(CategoryLevel1.SIGNAL_RECEIVER, CategoryLevel2.REDSTONE_LAMP));
        CLASSIFICATION_MAP.put(Blocks.NOTE_BLOCK, new CategoryEntry(CategoryLevel1.SIGNAL_RECEIVER, CategoryLevel2.NOTE_BLOCK));
        CLASSIFICATION_MAP.put(Blocks.JUKEBOX, new CategoryEntry(CategoryLevel1.SIGNAL_RECEIVER, CategoryLevel2.JUKEBOX));
        CLASSIFICATION_MAP.put(Blocks.TARGET, new CategoryEntry(CategoryLevel1.SIGNAL_RECEIVER, CategoryLevel2.TARGET));
        CLASSIFICATION_MAP.put(Blocks.TNT, new CategoryEntry(CategoryLevel1.SIGNAL_RECEIVER, CategoryLevel2.TNT));

        for (var block : new Block[]{Blocks.PISTON, Blocks.STICKY_PISTON}) {
            CLASSIFICATION_MAP.put(block, new CategoryEntry(CategoryLevel1.MECHANICAL, CategoryLevel2.PISTON));
        }
        for (var block : new Block[]{Blocks.DISPENSER, Blocks.DROPPER}) {
            CLASSIFICATION_MAP.put(block, new CategoryEntry(CategoryLevel1.MECHANICAL, CategoryLevel2.DISPENSER_DROPPER));
        }
        CLASSIFICATION_MAP.put(Blocks.HOPPER, new CategoryEntry(CategoryLevel1.MECHANICAL, CategoryLevel2.HOPPER));
        CLASSIFICATION_MAP.put(Blocks.OBSERVER, new CategoryEntry(CategoryLevel1.MECHANICAL, CategoryLevel2.OBSERVER));
        // DETECTOR_RAIL is put again in the rail loop at the end of this block, and HashMap.put
        // replaces the value, so its final entry is DOOR_GATE / RAIL; reordering these statements
        // changes which pair it keeps.
        CLASSIFICATION_MAP.put(Blocks.DETECTOR_RAIL, new CategoryEntry(CategoryLevel1.MECHANICAL, CategoryLevel2.OBSERVER));

        CLASSIFICATION_MAP.put(Blocks.CHEST, new CategoryEntry(CategoryLevel1.CONTAINER, CategoryLevel2.CHEST));
        CLASSIFICATION_MAP.put(Blocks.TRAPPED_CHEST, new CategoryEntry(CategoryLevel1.CONTAINER, CategoryLevel2.TRAPPED_CHEST));
        CLASSIFICATION_MAP.put(Blocks.ENDER_CHEST, new CategoryEntry(CategoryLevel1.CONTAINER, CategoryLevel2.ENDER_CHEST));
        // The brewing stand shares the FURNACE kind with the three smelting blocks, as no separate
        // constant exists for it.
        for (var block : new Block[]{Blocks.FURNACE, Blocks.BLAST_FURNACE, Blocks.SMOKER, Blocks.BREWING_STAND}) {
            CLASSIFICATION_MAP.put(block, new CategoryEntry(CategoryLevel1.CONTAINER, CategoryLevel2.FURNACE));
        }

        for (var block : new Block[]{
                Blocks.OAK_DOOR, Blocks.IRON_DOOR, Blocks.CRIMSON_DOOR, Blocks.WARPED_DOOR,
                Blocks.SPRUCE_DOOR, Blocks.BIRCH_DOOR, Blocks.JUNGLE_DOOR, Blocks.ACACIA_DOOR, Blocks.DARK_OAK_DOOR}) {
            CLASSIFICATION_MAP.put(block, new CategoryEntry(CategoryLevel1.DOOR_GATE, CategoryLevel2.DOOR));
        }
        for (var block : new Block[]{
                Blocks.OAK_TRAPDOOR, Blocks.IRON_TRAPDOOR, Blocks.CRIMSON_TRAPDOOR, Blocks.WARPED_TRAPDOOR,
                Blocks.SPRUCE_TRAPDOOR, Blocks.BIRCH_TRAPDOOR, Blocks.JUNGLE_TRAPDOOR, Blocks.ACACIA_TRAPDOOR, Blocks.DARK_OAK_TRAPDOOR}) {
            CLASSIFICATION_MAP.put(block, new CategoryEntry(CategoryLevel1.DOOR_GATE, CategoryLevel2.TRAPDOOR));
        }
        for (var block : new Block[]{
                Blocks.OAK_FENCE_GATE, Blocks.CRIMSON_FENCE_GATE, Blocks.WARPED_FENCE_GATE,
                Blocks.SPRUCE_FENCE_GATE, Blocks.BIRCH_FENCE_GATE, Blocks.JUNGLE_FENCE_GATE,
                Blocks.ACACIA_FENCE_GATE, Blocks.DARK_OAK_FENCE_GATE}) {
            CLASSIFICATION_MAP.put(block, new CategoryEntry(CategoryLevel1.DOOR_GATE, CategoryLevel2.FENCE_GATE));
        }
        // This loop is the last write to the map, which is why its DETECTOR_RAIL entry is the one
        // that stays.
        for (var block : new Block[]{Blocks.RAIL, Blocks.POWERED_RAIL, Blocks.ACTIVATOR_RAIL, Blocks.DETECTOR_RAIL}) {
            CLASSIFICATION_MAP.put(block, new CategoryEntry(CategoryLevel1.DOOR_GATE, CategoryLevel2.RAIL));
        }
    }

    /**
     * Resolves in three steps: exact map hit, then a substring test on the registry id, then a
     * fixed default. Example: a red shulker box has no map entry, but its id
     * minecraft:red_shulker_box contains shulker_box, giving CONTAINER / SHULKER_BOX; stone
     * matches neither and gets SIGNAL_SOURCE / LEVER_BUTTON. Both fallback paths build a new
     * CategoryEntry on every call.
     */
    public static CategoryEntry getCategory(Block block) {
        CategoryEntry entry = CLASSIFICATION_MAP.get(block);
        if (entry != null) return entry;

        // The id is in namespace:path form and the test matches anywhere in it, so a block from
        // any namespace whose id contains shulker_box is caught here.
        String registryName = BuiltInRegistries.BLOCK.getKey(block).toString();
        if (registryName.contains("shulker_box")) {
            return new CategoryEntry(CategoryLevel1.CONTAINER, CategoryLevel2.SHULKER_BOX);
        }

        // By value this default is identical to a real lever or button entry, which is why
        // isClassified cannot simply compare the returned pair.
        return new CategoryEntry(CategoryLevel1.SIGNAL_SOURCE, CategoryLevel2.LEVER_BUTTON);
    }

    /**
     * True for the blocks getCategory really classifies: the map entries and the shulker boxes,
     * not the default it gives every other block.
     */
    public static boolean isClassified(Block block) {
        // getCategory runs only when the map lacks the block, so SHULKER_BOX can come only from
        // the registry-name test; the default never passes because its level2 is LEVER_BUTTON.
        return CLASSIFICATION_MAP.containsKey(block) || getCategory(block).level2 == CategoryLevel2.SHULKER_BOX;
    }

    /**
     * Immutable pair of public final fields with no equals or hashCode, so two entries holding the
     * same levels are still different objects; compare the level fields instead.
     */
    public static class CategoryEntry {
        public final CategoryLevel1 level1;
        public final CategoryLevel2 level2;

        public CategoryEntry(CategoryLevel1 l1, CategoryLevel2 l2) {
            this.level1 = l1;
            this.level2 = l2;
        }
    }
}
