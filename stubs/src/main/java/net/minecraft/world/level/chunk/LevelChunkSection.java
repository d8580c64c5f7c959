// Stand-in for the game's LevelChunkSection (not the game): 16x16x16 block states.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Setting a state returns nothing here, while the game returns the replaced state.
 */
public class LevelChunkSection {
    private final BlockState[] states = new BlockState[4096];

    public BlockState getBlockState(int x, int y, int z) {
        BlockState s = states[(y << 8) | (z << 4) | x];
        return s != null ? s : Blocks.AIR.defaultBlockState();
    }

    public void setBlockState(int x, int y, int z, BlockState state) {
        states[(y << 8) | (z << 4) | x] = state;
    }
}
