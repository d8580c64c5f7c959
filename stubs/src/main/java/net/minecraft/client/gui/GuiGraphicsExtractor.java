// Stand-in for the game's GuiGraphicsExtractor (not a renderer): records what a screen draws,
// so the launcher can print the text of a frame and tell what lies where.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public class GuiGraphicsExtractor {
    public record Drawn(String kind, int x, int y, int color, String text) {}

    private final List<Drawn> drawn = new ArrayList<>();

    public List<Drawn> drawn() { return drawn; }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        drawn.add(new Drawn("fill", x1, y1, color, (x2 - x1) + "x" + (y2 - y1)));
    }

    public void text(Font font, String text, int x, int y, int color) {
        // As in the game, text whose alpha is 0 is not drawn.
        if ((color >>> 24) != 0) drawn.add(new Drawn("text", x, y, color, Font.strip(text)));
    }

    public void text(Font font, Component text, int x, int y, int color) {
        text(font, text.getString(), x, y, color);
    }

    public void item(ItemStack stack, int x, int y) {
        drawn.add(new Drawn("item", x, y, 0, stack.item().id()));
    }

    /**
     * Draws nothing here; the game draws the stack count and durability bar.
     */
    public void itemDecorations(Font font, ItemStack stack, int x, int y) {
    }
}
