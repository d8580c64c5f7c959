// Stand-in for the game's Items (not the game): the items the mod names.
package net.minecraft.world.item;

import net.minecraft.world.level.block.Blocks;

public class Items {
    public static final Item AIR = new Item("minecraft:air");
    public static final Item STONE = Blocks.STONE.asItem();
}
