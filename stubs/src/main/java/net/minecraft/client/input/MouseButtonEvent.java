// Stand-in for the game's MouseButtonEvent (not the game): 0 is the left button, 1 the right.
package net.minecraft.client.input;

public record MouseButtonEvent(double x, double y, int button) {}
