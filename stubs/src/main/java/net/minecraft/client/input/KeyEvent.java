// Stand-in for the game's KeyEvent (not the game): a GLFW key code with scan code and modifiers.
package net.minecraft.client.input;

public record KeyEvent(int key, int scancode, int modifiers) {}
