// Stand-in for the game's GizmoStyle (not the game): a fill colour.
package net.minecraft.gizmos;

public record GizmoStyle(int fillColor) {
    public static GizmoStyle fill(int color) { return new GizmoStyle(color); }
}
