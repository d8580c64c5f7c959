// Stand-in for the game's InteractionResult (not the game).
package net.minecraft.world;

public enum InteractionResult { SUCCESS, PASS, FAIL }
