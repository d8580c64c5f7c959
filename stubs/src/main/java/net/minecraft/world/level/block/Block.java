// Stand-in for the game's Block (not the game): a registered block, its properties and its item.
package net.minecraft.world.level.block;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public class Block {
    private final BlockState defaultState;
    private final boolean hasItem;
    private Item item;

    public Block(boolean hasItem, Property<?>... properties) {
        Map<Property<?>, Object> values = new LinkedHashMap<>();
        for (Property<?> p : properties) values.put(p, p.getDefault());
        this.defaultState = new BlockState(this, values);
        this.hasItem = hasItem;
    }

    public BlockState defaultBlockState() { return defaultState; }

    public String getDescriptionId() {
        // Always uses the minecraft namespace; the game builds block.<namespace>.<path> from the
        // block's own id.
        return "block.minecraft." + BuiltInRegistries.BLOCK.getKey(this).path();
    }

    /** Blocks with no item form (heads, wall torches, crops…) give the air item. */
    public Item asItem() {
        if (!hasItem) return Items.AIR;
        if (item == null) item = new Item(BuiltInRegistries.BLOCK.getKey(this).toString());
        return item;
    }
}
