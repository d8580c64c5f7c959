// Stand-in for the game's LocalPlayer (not the game): position, tick count, aim and chat.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class LocalPlayer {
    public int tickCount;
    private Vec3 position = new Vec3(0.5, 64, 0.5);
    private BlockPos aimedBlock;
    private Direction aimedFace = Direction.UP;

    public Vec3 position() { return position; }
    public void setPos(Vec3 position) { this.position = position; }

    public BlockPos blockPosition() {
        return new BlockPos((int) Math.floor(position.x()), (int) Math.floor(position.y()), (int) Math.floor(position.z()));
    }

    /** Aims at a block face; a null block aims at the sky. */
    public void aim(BlockPos block, Direction face) {
        this.aimedBlock = block;
        this.aimedFace = face;
    }

    /** The aimed block when it is solid and within reach of the eyes, else a miss. */
    public HitResult pick(double distance, float partialTick, boolean fluids) {
        Minecraft mc = Minecraft.getInstance();
        // Ignores fluids and any blocks in between, which the game's ray cast would hit first.
        if (aimedBlock == null || mc.level == null || mc.level.getBlockState(aimedBlock).isAir()
                || position.add(0, 1.62, 0).distanceTo(Vec3.atCenterOf(aimedBlock)) > distance) {
            return new HitResult(HitResult.Type.MISS);
        }
        return new BlockHitResult(aimedBlock, aimedFace);
    }

    public void sendSystemMessage(Component message) {
        Minecraft.getInstance().print("[chat] " + message.getString());
    }
}
