// Stand-in for Fabric API's UseBlockCallback (not Fabric).
package net.fabricmc.fabric.api.event.player;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.phys.BlockHitResult;

public interface UseBlockCallback {
    Event<UseBlockCallback> EVENT = new Event<>();

    /**
     * Fabric's takes Player and Level, not these client types.
     */
    InteractionResult interact(LocalPlayer player, ClientLevel world, InteractionHand hand, BlockHitResult hitResult);
}
