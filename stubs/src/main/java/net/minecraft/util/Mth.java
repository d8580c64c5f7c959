// Stand-in for the game's Mth (not the game).
package net.minecraft.util;

public class Mth {
    public static float clamp(float v, float min, float max) { return Math.max(min, Math.min(max, v)); }
}
