// Stand-in for the game's Screen (not the game): title, size, font, widgets, focus and input.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public abstract class Screen {
    protected final Component title;
    public int width;
    public int height;
    protected Font font;
    private final List<AbstractWidget> children = new ArrayList<>();
    private AbstractWidget focused;

    protected Screen(Component title) { this.title = title; }

    public Component getTitle() { return title; }

    /** Called by the game when the screen opens: sets the size, then the screen builds itself. */
    public final void init(int width, int height) {
        this.width = width;
        this.height = height;
        this.font = Font.INSTANCE;
        children.clear();
        focused = null;
        init();
    }

    protected void init() {}

    public void tick() {}

    public void extractRenderState(GuiGraphicsExtractor g, int mx, int my, float delta) {
        for (AbstractWidget w : children) w.extractWidgetRenderState(g, mx, my, delta);
    }

    protected <T extends AbstractWidget> T addRenderableWidget(T widget) {
        children.add(widget);
        return widget;
    }

    protected void setInitialFocus(AbstractWidget widget) { focused = widget; }
    public void setFocused(AbstractWidget widget) { focused = widget; }

    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        for (AbstractWidget w : children) {
            if (w.mouseClicked(event, doubleClick)) {
                focused = w;
                return true;
            }
        }
        return false;
    }

    public boolean mouseScrolled(double mx, double my, double horizontalAmount, double verticalAmount) {
        // This always returns false here, while the game's Screen passes the scroll to the widget
        // under the mouse.
        return false;
    }

    /** Esc closes the screen when it allows it; other keys go to the focused widget. */
    public boolean keyPressed(KeyEvent event) {
        // Only Esc is handled here; the game's Screen also moves focus between widgets with Tab
        // and the arrow keys.
        if (event.key() == 256 && shouldCloseOnEsc()) {
            onClose();
            return true;
        }
        return focused != null && focused.keyPressed(event);
    }

    public boolean charTyped(char c) {
        return focused != null && focused.charTyped(c);
    }

    public boolean isPauseScreen() { return true; }
    public boolean shouldCloseOnEsc() { return true; }

    public void onClose() { Minecraft.getInstance().gui.setScreen(null); }
}
