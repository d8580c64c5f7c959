// Stand-in for the game's ItemStack (not the game): one item; the air item makes an empty stack.
package net.minecraft.world.item;

public record ItemStack(Item item) {
    /**
     * Only the item counts here; the game's stack is also empty at count zero or below.
     */
    public boolean isEmpty() { return item == Items.AIR; }
}
