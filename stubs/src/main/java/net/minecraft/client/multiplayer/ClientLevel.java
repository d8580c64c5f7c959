// Stand-in for the game's ClientLevel (not the game): the blocks of one dimension of a world.
// The client has the chunks within render distance of the player loaded; others read as air.
package net.minecraft.client.multiplayer;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.dimension.DimensionType;

public class ClientLevel {
    private final ResourceKey dimension;
    /**
     * Every dimension gets this range here, whereas the game's nether and end run from 0 with a
     * height of 256.
     */
    private final DimensionType type = new DimensionType(-64, 384);
    private final Map<ChunkPos, LevelChunk> chunks = new HashMap<>();

    public ClientLevel(String dimension) {
        this.dimension = new ResourceKey(Identifier.fromNamespaceAndPath("minecraft", dimension));
    }

    public ResourceKey dimension() { return dimension; }
    public DimensionType dimensionType() { return type; }
    public boolean isClientSide() { return true; }
    public ClientLevel getChunkSource() { return this; }

    public boolean isOutsideBuildHeight(BlockPos pos) {
        return pos.getY() < type.minY() || pos.getY() >= type.minY() + type.height();
    }

    public boolean isLoaded(BlockPos pos) {
        return isChunkLoaded(pos.getX() >> 4, pos.getZ() >> 4);
    }

    private boolean isChunkLoaded(int cx, int cz) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return false;
        BlockPos p = mc.player.blockPosition();
        int r = mc.options.renderDistance().get();
        return Math.abs(cx - (p.getX() >> 4)) <= r && Math.abs(cz - (p.getZ() >> 4)) <= r;
    }

    /** The chunk when it is loaded, else null. */
    public LevelChunk getChunkNow(int cx, int cz) {
        return isChunkLoaded(cx, cz) ? chunk(cx, cz) : null;
    }

    private LevelChunk chunk(int cx, int cz) {
        return chunks.computeIfAbsent(new ChunkPos(cx, cz), p -> new LevelChunk(p, type.minY(), type.height()));
    }

    public BlockState getBlockState(BlockPos pos) {
        return isLoaded(pos) ? chunk(pos.getX() >> 4, pos.getZ() >> 4).getBlockState(pos)
                : net.minecraft.world.level.block.Blocks.AIR.defaultBlockState();
    }

    /**
     * Writes here also reach unloaded chunks, whereas the game's client drops a block that is set
     * in a chunk it has not loaded.
     */
    public void setBlock(BlockPos pos, BlockState state) {
        chunk(pos.getX() >> 4, pos.getZ() >> 4).setBlockState(pos, state);
    }
}
