// Stand-in for the game's SoundEvent (not the game).
package net.minecraft.sounds;

public record SoundEvent(String id) {}
