// Stand-in for the game's BlockState (not the game): a block with its property values.
package net.minecraft.world.level.block.state;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.Property;

public class BlockState {
    private final Block block;
    private final Map<Property<?>, Object> values;

    public BlockState(Block block, Map<Property<?>, Object> values) {
        this.block = block;
        this.values = values;
    }

    public Block getBlock() { return block; }
    public boolean isAir() { return block == Blocks.AIR; }
    public boolean is(Block other) { return block == other; }
    public boolean hasProperty(Property<?> property) { return values.containsKey(property); }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Property<T> property) {
        if (!values.containsKey(property)) {
            throw new IllegalArgumentException("Cannot get property " + property.getName() + " as it does not exist in " + this);
        }
        return (T) values.get(property);
    }

    /** Sets a property by its name, as in "piston[facing=up]"; unknown names are refused. */
    public BlockState setValue(String name, String value) {
        for (Property<?> p : values.keySet()) {
            if (p.getName().equals(name)) {
                Map<Property<?>, Object> copy = new LinkedHashMap<>(values);
                copy.put(p, p.parse(value));
                // Builds a new state on each call, and BlockState has no equals here, so matching
                // states are not equal. The game hands back one shared instance for each
                // combination of values.
                return new BlockState(block, copy);
            }
        }
        throw new IllegalArgumentException(BuiltInRegistries.BLOCK.getKey(block) + " has no property " + name);
    }

    /**
     * The game prints Block{minecraft:stone}[…] instead.
     */
    @Override public String toString() {
        String id = BuiltInRegistries.BLOCK.getKey(block).toString();
        if (values.isEmpty()) return id;
        return id + values.entrySet().stream()
                .map(e -> e.getKey().getName() + "=" + String.valueOf(e.getValue()).toLowerCase())
                .collect(Collectors.joining(",", "[", "]"));
    }
}
