// Stand-in for the game's BlockStateProperties (not the game): the properties the mod reads.
package net.minecraft.world.level.block.state.properties;

import net.minecraft.core.Direction;

/**
 * Power text outside 0–15 is clamped here, and HORIZONTAL_FACING accepts up and down, unlike the
 * game, which rejects both.
 */
public class BlockStateProperties {
    public static final Property<Direction> FACING = new Property<>("facing", Direction.NORTH, Direction::byName);
    public static final Property<Direction> HORIZONTAL_FACING = new Property<>("facing", Direction.NORTH, Direction::byName);
    public static final Property<Boolean> EXTENDED = bool("extended");
    public static final Property<Boolean> TRIGGERED = bool("triggered");
    public static final Property<Boolean> POWERED = bool("powered");
    public static final Property<Boolean> LIT = bool("lit");
    public static final Property<Boolean> ENABLED = new Property<>("enabled", true, Boolean::parseBoolean);
    public static final Property<Integer> POWER = new Property<>("power", 0, s -> Math.max(0, Math.min(15, Integer.parseInt(s))));

    private static Property<Boolean> bool(String name) {
        return new Property<>(name, false, Boolean::parseBoolean);
    }
}
