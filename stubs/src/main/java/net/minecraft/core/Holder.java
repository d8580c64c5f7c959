// Stand-in for the game's Holder (not the game): a registry entry's value.
package net.minecraft.core;

public record Holder<T>(T value) {}
