// Stand-in for the game's Blocks (not the game): every block the mod names, plus stone, glass and
// a shulker box to build with, registered under the game's ids with the properties the mod reads.
package net.minecraft.world.level.block;

import static net.minecraft.world.level.block.state.properties.BlockStateProperties.*;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public class Blocks {
    public static final Block AIR = register("air", new Block(false));
    public static final Block STONE = register("stone", new Block(true));
    public static final Block GLASS = register("glass", new Block(true));
    public static final Block SHULKER_BOX = register("shulker_box", new Block(true, FACING));
    public static final Block PISTON = register("piston", new Block(true, FACING, EXTENDED));
    public static final Block STICKY_PISTON = register("sticky_piston", new Block(true, FACING, EXTENDED));
    public static final Block PISTON_HEAD = register("piston_head", new Block(false, FACING));
    public static final Block MOVING_PISTON = register("moving_piston", new Block(false, FACING));
    public static final Block BEDROCK = register("bedrock", new Block(true));
    public static final Block OBSIDIAN = register("obsidian", new Block(true));
    public static final Block END_PORTAL_FRAME = register("end_portal_frame", new Block(true, HORIZONTAL_FACING));
    public static final Block END_PORTAL = register("end_portal", new Block(false));
    public static final Block NETHER_PORTAL = register("nether_portal", new Block(false));
    public static final Block ENCHANTING_TABLE = register("enchanting_table", new Block(true));
    public static final Block ENDER_CHEST = register("ender_chest", new Block(true, HORIZONTAL_FACING));
    public static final Block ANVIL = register("anvil", new Block(true, HORIZONTAL_FACING));
    public static final Block CHIPPED_ANVIL = register("chipped_anvil", new Block(true, HORIZONTAL_FACING));
    public static final Block DAMAGED_ANVIL = register("damaged_anvil", new Block(true, HORIZONTAL_FACING));
    public static final Block BARRIER = register("barrier", new Block(true));
    public static final Block COMMAND_BLOCK = register("command_block", new Block(true, FACING));
    public static final Block CHAIN_COMMAND_BLOCK = register("chain_command_block", new Block(true, FACING));
    public static final Block REPEATING_COMMAND_BLOCK = register("repeating_command_block", new Block(true, FACING));
    public static final Block STRUCTURE_BLOCK = register("structure_block", new Block(true));
    public static final Block STRUCTURE_VOID = register("structure_void", new Block(true));
    public static final Block SPAWNER = register("spawner", new Block(true));
    public static final Block BEACON = register("beacon", new Block(true));
    /**
     * The game's chests also have type and waterlogged properties.
     */
    public static final Block CHEST = register("chest", new Block(true, HORIZONTAL_FACING));
    public static final Block TRAPPED_CHEST = register("trapped_chest", new Block(true, HORIZONTAL_FACING));
    public static final Block FURNACE = register("furnace", new Block(true, HORIZONTAL_FACING, LIT));
    public static final Block BLAST_FURNACE = register("blast_furnace", new Block(true, HORIZONTAL_FACING, LIT));
    public static final Block SMOKER = register("smoker", new Block(true, HORIZONTAL_FACING, LIT));
    public static final Block DISPENSER = register("dispenser", new Block(true, FACING, TRIGGERED));
    public static final Block DROPPER = register("dropper", new Block(true, FACING, TRIGGERED));
    public static final Block HOPPER = register("hopper", new Block(true, FACING, ENABLED));
    public static final Block BREWING_STAND = register("brewing_stand", new Block(true));
    public static final Block JUKEBOX = register("jukebox", new Block(true));
    /**
     * The game's note block also has instrument and note properties.
     */
    public static final Block NOTE_BLOCK = register("note_block", new Block(true, POWERED));
    public static final Block DAYLIGHT_DETECTOR = register("daylight_detector", new Block(true, POWER));
    public static final Block DETECTOR_RAIL = register("detector_rail", new Block(true, POWERED));
    public static final Block RAIL = register("rail", new Block(true));
    public static final Block POWERED_RAIL = register("powered_rail", new Block(true, POWERED));
    public static final Block ACTIVATOR_RAIL = register("activator_rail", new Block(true, POWERED));
    /**
     * Its item here is minecraft:redstone_wire, while the game's wire gives the redstone item. The
     * game's wire also has north, east, south and west connection properties.
     */
    public static final Block REDSTONE_WIRE = register("redstone_wire", new Block(true, POWER));
    /**
     * The game's repeater also has delay and locked, and its comparator has mode; neither is here.
     */
    public static final Block REPEATER = register("repeater", new Block(true, HORIZONTAL_FACING, POWERED));
    public static final Block COMPARATOR = register("comparator", new Block(true, HORIZONTAL_FACING, POWERED));
    public static final Block REDSTONE_TORCH = register("redstone_torch", new Block(true, LIT));
    public static final Block REDSTONE_WALL_TORCH = register("redstone_wall_torch", new Block(false, HORIZONTAL_FACING, LIT));
    /**
     * The game's levers and buttons also have a face property for floor, wall or ceiling, which
     * these lack.
     */
    public static final Block LEVER = register("lever", new Block(true, HORIZONTAL_FACING, POWERED));
    public static final Block STONE_BUTTON = register("stone_button", new Block(true, HORIZONTAL_FACING, POWERED));
    public static final Block OAK_BUTTON = register("oak_button", new Block(true, HORIZONTAL_FACING, POWERED));
    public static final Block POLISHED_BLACKSTONE_BUTTON = register("polished_blackstone_button", new Block(true, HORIZONTAL_FACING, POWERED));
    public static final Block STONE_PRESSURE_PLATE = register("stone_pressure_plate", new Block(true, POWERED));
    public static final Block OAK_PRESSURE_PLATE = register("oak_pressure_plate", new Block(true, POWERED));
    public static final Block HEAVY_WEIGHTED_PRESSURE_PLATE = register("heavy_weighted_pressure_plate", new Block(true, POWER));
    public static final Block LIGHT_WEIGHTED_PRESSURE_PLATE = register("light_weighted_pressure_plate", new Block(true, POWER));
    public static final Block REDSTONE_BLOCK = register("redstone_block", new Block(true));
    public static final Block REDSTONE_LAMP = register("redstone_lamp", new Block(true, LIT));
    public static final Block TARGET = register("target", new Block(true, POWER));
    public static final Block TNT = register("tnt", new Block(true));
    public static final Block OBSERVER = register("observer", new Block(true, FACING, POWERED));
    public static final Block TRIPWIRE_HOOK = register("tripwire_hook", new Block(true, HORIZONTAL_FACING, POWERED));
    /**
     * Gives the air item here, while the game's tripwire gives string. The game's tripwire also
     * has attached, disarmed and four side connection properties.
     */
    public static final Block TRIPWIRE = register("tripwire", new Block(false, POWERED));
    /**
     * Only facing and powered are here. The game's doors also have open, hinge and half, its
     * trapdoors have open, half and waterlogged, and its fence gates have open and in_wall.
     */
    public static final Block OAK_DOOR = register("oak_door", new Block(true, HORIZONTAL_FACING, POWERED));
    public static final Block OAK_TRAPDOOR = register("oak_trapdoor", new Block(true, HORIZONTAL_FACING, POWERED));
    public static final Block IRON_DOOR = register("iron_door", new Block(true, HORIZONTAL_FACING, POWERED));
    public static final Block IRON_TRAPDOOR = register("iron_trapdoor", new Block(true, HORIZONTAL_FACING, POWERED));
    public static final Block CRIMSON_DOOR = register("crimson_door", new Block(true, HORIZONTAL_FACING, POWERED));
    public static final Block CRIMSON_TRAPDOOR = register("crimson_trapdoor", new Block(true, HORIZONTAL_FACING, POWERED));
    public static final Block WARPED_DOOR = register("warped_door", new Block(true, HORIZONTAL_FACING, POWERED));
    public static final Block WARPED_TRAPDOOR = register("warped_trapdoor", new Block(true, HORIZONTAL_FACING, POWERED));
    public static final Block SPRUCE_DOOR = register("spruce_door", new Block(true, HORIZONTAL_FACING, POWERED));
    public static final Block SPRUCE_TRAPDOOR = register("spruce_trapdoor", new Block(true, HORIZONTAL_FACING, POWERED));
    public static final Block BIRCH_DOOR = register("birch_door", new Block(true, HORIZONTAL_FACING, POWERED));
    public static final Block BIRCH_TRAPDOOR = register("birch_trapdoor", new Block(true, HORIZONTAL_FACING, POWERED));
    public static final Block JUNGLE_DOOR = register("jungle_door", new Block(true, HORIZONTAL_FACING, POWERED));
    public static final Block JUNGLE_TRAPDOOR = register("jungle_trapdoor", new Block(true, HORIZONTAL_FACING, POWERED));
    public static final Block ACACIA_DOOR = register("acacia_door", new Block(true, HORIZONTAL_FACING, POWERED));
    public static final Block ACACIA_TRAPDOOR = register("acacia_trapdoor", new Block(true, HORIZONTAL_FACING, POWERED));
    public static final Block DARK_OAK_DOOR = register("dark_oak_door", new Block(true, HORIZONTAL_FACING, POWERED));
    public static final Block DARK_OAK_TRAPDOOR = register("dark_oak_trapdoor", new Block(true, HORIZONTAL_FACING, POWERED));
    public static final Block OAK_FENCE_GATE = register("oak_fence_gate", new Block(true, HORIZONTAL_FACING, POWERED));
    public static final Block CRIMSON_FENCE_GATE = register("crimson_fence_gate", new Block(true, HORIZONTAL_FACING, POWERED));
    public static final Block WARPED_FENCE_GATE = register("warped_fence_gate", new Block(true, HORIZONTAL_FACING, POWERED));
    public static final Block SPRUCE_FENCE_GATE = register("spruce_fence_gate", new Block(true, HORIZONTAL_FACING, POWERED));
    public static final Block BIRCH_FENCE_GATE = register("birch_fence_gate", new Block(true, HORIZONTAL_FACING, POWERED));
    public static final Block JUNGLE_FENCE_GATE = register("jungle_fence_gate", new Block(true, HORIZONTAL_FACING, POWERED));
    public static final Block ACACIA_FENCE_GATE = register("acacia_fence_gate", new Block(true, HORIZONTAL_FACING, POWERED));
    public static final Block DARK_OAK_FENCE_GATE = register("dark_oak_fence_gate", new Block(true, HORIZONTAL_FACING, POWERED));
    public static final Block LADDER = register("ladder", new Block(true, HORIZONTAL_FACING));
    public static final Block VINE = register("vine", new Block(true));
    public static final Block DANDELION = register("dandelion", new Block(true));
    public static final Block POPPY = register("poppy", new Block(true));
    public static final Block TORCH = register("torch", new Block(true));
    public static final Block SOUL_TORCH = register("soul_torch", new Block(true));
    /**
     * Wall torches give the air item here; in the game a wall torch gives the matching standing
     * torch's item.
     */
    public static final Block WALL_TORCH = register("wall_torch", new Block(false, HORIZONTAL_FACING));
    public static final Block SOUL_WALL_TORCH = register("soul_wall_torch", new Block(false, HORIZONTAL_FACING));
    public static final Block LANTERN = register("lantern", new Block(true));
    public static final Block SOUL_LANTERN = register("soul_lantern", new Block(true));
    public static final Block CANDLE = register("candle", new Block(true, LIT));
    public static final Block CANDLE_CAKE = register("candle_cake", new Block(false, LIT));
    public static final Block CAKE = register("cake", new Block(true));
    /**
     * The game's snow also has a layers property.
     */
    public static final Block SNOW = register("snow", new Block(true));
    public static final Block OAK_SAPLING = register("oak_sapling", new Block(true));
    /**
     * Crops give the air item here, while in the game wheat gives wheat seeds, carrots a carrot
     * and potatoes a potato. Each crop there also has an age property.
     */
    public static final Block WHEAT = register("wheat", new Block(false));
    public static final Block CARROTS = register("carrots", new Block(false));
    public static final Block POTATOES = register("potatoes", new Block(false));
    public static final Block CACTUS = register("cactus", new Block(true));
    public static final Block SUGAR_CANE = register("sugar_cane", new Block(true));
    public static final Block BAMBOO = register("bamboo", new Block(true));
    public static final Block TURTLE_EGG = register("turtle_egg", new Block(true));
    public static final Block SEA_PICKLE = register("sea_pickle", new Block(true));
    public static final Block CHORUS_FLOWER = register("chorus_flower", new Block(true));
    public static final Block GLOW_LICHEN = register("glow_lichen", new Block(true));
    public static final Block MOSS_CARPET = register("moss_carpet", new Block(true));
    public static final Block SKELETON_SKULL = register("skeleton_skull", new Block(true));
    public static final Block WITHER_SKELETON_SKULL = register("wither_skeleton_skull", new Block(true));
    public static final Block ZOMBIE_HEAD = register("zombie_head", new Block(true));
    public static final Block CREEPER_HEAD = register("creeper_head", new Block(true));
    public static final Block DRAGON_HEAD = register("dragon_head", new Block(true));
    /**
     * The game's beds also have part and occupied properties.
     */
    public static final Dyed BED = new Dyed(register("white_bed", new Block(true, HORIZONTAL_FACING)));
    public static final Dyed CARPET = new Dyed(register("white_carpet", new Block(true)));
    public static final Copper LIGHTNING_ROD = new Copper(new Weathering(register("lightning_rod", new Block(true, FACING, POWERED))));

    /** A block made in several colours; only the white one is here. */
    public record Dyed(Block white) {}
    /** A copper block and its weathering stages; only the unaffected one is here. */
    public record Copper(Weathering weathering) {}
    public record Weathering(Block unaffected) {}

    private static Block register(String name, Block block) {
        return BuiltInRegistries.BLOCK.register(Identifier.fromNamespaceAndPath("minecraft", name), block);
    }
}
