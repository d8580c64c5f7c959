// Stand-in for the game's Gizmos (not a renderer): records the cuboids and labels of one frame,
// so the launcher can print what the world renderers drew.
package net.minecraft.gizmos;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

public class Gizmos {
    public static class Gizmo {
        public final String description;
        public boolean alwaysOnTop;

        Gizmo(String description) { this.description = description; }

        public Gizmo setAlwaysOnTop() {
            alwaysOnTop = true;
            return this;
        }

        @Override public String toString() { return description + (alwaysOnTop ? " on-top" : ""); }
    }

    private static final List<Gizmo> frame = new ArrayList<>();

    public static Gizmo cuboid(BlockPos pos, float inflate, GizmoStyle style) {
        return add(String.format("cuboid %d %d %d #%08X", pos.getX(), pos.getY(), pos.getZ(), style.fillColor()));
    }

    public static Gizmo billboardText(String text, Vec3 pos, TextGizmo.Style style) {
        return add(String.format("text %.1f %.1f %.1f #%08X \"%s\"", pos.x(), pos.y(), pos.z(), style.color(), text));
    }

    private static Gizmo add(String description) {
        Gizmo g = new Gizmo(description);
        frame.add(g);
        return g;
    }

    /** Starts a new frame and returns the gizmos of the last one. */
    public static List<Gizmo> takeFrame() {
        List<Gizmo> last = new ArrayList<>(frame);
        frame.clear();
        return last;
    }
}
