// Stand-in for the game's TextGizmo (not the game): the style of a floating label.
package net.minecraft.gizmos;

public class TextGizmo {
    public record Style(int color, float scale) {
        public static Style forColorAndCentered(int color) { return new Style(color, 1.0F); }
        public Style withScale(float scale) { return new Style(color, scale); }
    }
}
