// Stand-in for the game's DimensionType (not the game): the world's lowest Y and its height.
package net.minecraft.world.level.dimension;

public record DimensionType(int minY, int height) {}
