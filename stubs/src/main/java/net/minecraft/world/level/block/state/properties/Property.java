// Stand-in for the game's block state property (not the game): a name, its values and a default.
package net.minecraft.world.level.block.state.properties;

import java.util.function.Function;

public class Property<T> {
    private final String name;
    private final T defaultValue;
    private final Function<String, T> parser;

    public Property(String name, T defaultValue, Function<String, T> parser) {
        this.name = name;
        this.defaultValue = defaultValue;
        this.parser = parser;
    }

    public String getName() { return name; }
    public T getDefault() { return defaultValue; }
    /**
     * Game's parsing returns Optional; this doesn't.
     */
    public T parse(String text) { return parser.apply(text); }
}
