// Stand-in for the game's Font (not the game): six pixels a character, formatting codes take none.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

public class Font {
    public static final Font INSTANCE = new Font();

    public int width(String text) {
        return strip(text).length() * 6;
    }

    public int width(Component text) {
        return width(text.getString());
    }

    /** Drops the § colour and style codes. */
    public static String strip(String text) {
        return text.replaceAll("§.", "");
    }
}
