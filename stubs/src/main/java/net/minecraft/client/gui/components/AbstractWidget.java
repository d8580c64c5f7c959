// Stand-in for the game's AbstractWidget (not the game): a rectangle that takes input.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;

public abstract class AbstractWidget {
    protected int x, y, width, height;

    protected AbstractWidget(int x, int y, int width, int height) {
        this.x = x; this.y = y; this.width = width; this.height = height;
    }

    /**
     * The game's widget also requires its active and visible flags for this, and this stub has
     * neither.
     */
    public boolean isMouseOver(double mx, double my) {
        return mx >= x && my >= y && mx < x + width && my < y + height;
    }

    public abstract void extractWidgetRenderState(GuiGraphicsExtractor g, int mx, int my, float delta);

    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) { return false; }
    public boolean keyPressed(KeyEvent event) { return false; }
    public boolean charTyped(char c) { return false; }
}
