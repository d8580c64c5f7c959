// Stand-in for the game's BuiltInRegistries (not the game): the block registry.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.world.level.block.Block;

public class BuiltInRegistries {
    /**
     * Plain here, so an unknown block's key is null; the game's block registry defaults to
     * minecraft:air.
     */
    public static final Registry<Block> BLOCK = new Registry<>();
}
