// Stand-in for the game's LevelChunk (not the game): a column of sections, null where empty.
// Like the game's, it reads a position through its low four X and Z bits only.
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunk {
    private final ChunkPos pos;
    private final int minY;
    private final LevelChunkSection[] sections;

    public LevelChunk(ChunkPos pos, int minY, int height) {
        this.pos = pos;
        this.minY = minY;
        this.sections = new LevelChunkSection[height >> 4];
    }

    public ChunkPos getPos() { return pos; }
    public LevelChunkSection[] getSections() { return sections; }

    public BlockState getBlockState(BlockPos p) {
        int sy = (p.getY() - minY) >> 4;
        if (sy < 0 || sy >= sections.length || sections[sy] == null) return Blocks.AIR.defaultBlockState();
        return sections[sy].getBlockState(p.getX() & 15, (p.getY() - minY) & 15, p.getZ() & 15);
    }

    /**
     * Returns nothing; the game's version returns the replaced state or null.
     */
    public void setBlockState(BlockPos p, BlockState state) {
        int sy = (p.getY() - minY) >> 4;
        if (sy < 0 || sy >= sections.length) return;
        if (sections[sy] == null) sections[sy] = new LevelChunkSection();
        sections[sy].setBlockState(p.getX() & 15, (p.getY() - minY) & 15, p.getZ() & 15, state);
    }
}
