// Stand-in for the game's Item (not the game).
package net.minecraft.world.item;

public record Item(String id) {}
