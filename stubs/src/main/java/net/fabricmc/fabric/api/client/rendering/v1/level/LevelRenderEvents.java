// Stand-in for Fabric API's LevelRenderEvents (not Fabric); the render context has no stand-in.
package net.fabricmc.fabric.api.client.rendering.v1.level;

import net.fabricmc.fabric.api.event.Event;

public class LevelRenderEvents {
    public interface BeforeGizmos { void beforeGizmos(Object context); }

    public static final Event<BeforeGizmos> BEFORE_GIZMOS = new Event<>();
}
