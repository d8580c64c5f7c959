// Stand-in for the game's Gui (not the game): the open screen and the HUD's overlay line.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class Gui {
    public static final int WIDTH = 640, HEIGHT = 360;

    private final Minecraft minecraft;
    private Screen screen;
    public final Hud hud;

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
        this.hud = new Hud(minecraft);
    }

    public Screen screen() { return screen; }

    /** Shows the screen, initialised at the window's size; null returns to the world. */
    public void setScreen(Screen screen) {
        this.screen = screen;
        if (screen != null) screen.init(WIDTH, HEIGHT);
    }

    public static class Hud {
        private final Minecraft minecraft;

        Hud(Minecraft minecraft) { this.minecraft = minecraft; }

        public void setOverlayMessage(Component message, boolean animate) {
            // animate is ignored here; in the game it makes the overlay text cycle colours.
            minecraft.print("[overlay] " + message.getString());
        }
    }
}
