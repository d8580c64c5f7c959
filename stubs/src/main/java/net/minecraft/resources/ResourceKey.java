// Stand-in for the game's ResourceKey (not the game): the id of a dimension.
package net.minecraft.resources;

public record ResourceKey(Identifier identifier) {}
