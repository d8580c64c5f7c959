// Stand-in for Fabric API's PlayerBlockBreakEvents (not Fabric); there are no block entities.
package net.fabricmc.fabric.api.event.player;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class PlayerBlockBreakEvents {
    public interface After {
        void afterBlockBreak(ClientLevel world, LocalPlayer player, BlockPos pos, BlockState state, Object blockEntity);
    }

    public static final Event<After> AFTER = new Event<>();
}
