package com.dortabex.pistonscanner;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;

/**
 * Per-component edge timing for frequency detection; position is kept as raw ints so instances can
 * be built and stored without Minecraft objects, and getPosition builds a fresh BlockPos on each
 * call.
 */
public class FrequencyDetectData {
    private UUID id;
    // Position stored as raw ints
    private int x;
    private int y;
    private int z;
    private String dimensionKey;
    private String blockRegistryName;   // e.g. "minecraft:lever"
    private String blockDisplayName;    // translated display name
    private transient boolean lastActive;          // previous tick state
    /**
     * -1 means no transition seen yet, so the first matching edge only sets a timestamp and adds
     * no interval.
     */
    private transient long lastTransitionTick = -1; // game-time of last detected transition

    private final List<Integer> intervals = new ArrayList<>();

    /**
     * Copies identity and position from the source; intervals and edge state start empty.
     */
    public FrequencyDetectData(RedstoneComponentData src) {
        this.id                = src.getId();
        this.x                 = src.getPosition().getX();
        this.y                 = src.getPosition().getY();
        this.z                 = src.getPosition().getZ();
        this.dimensionKey      = src.getDimensionKey();
        this.blockRegistryName = src.getBlockRegistryName();
        this.blockDisplayName  = src.getBlockDisplayName();
    }

    /** Constructor from raw values, no Minecraft objects needed */
    public FrequencyDetectData(UUID id, int x, int y, int z,
                               String dimensionKey, String blockRegistryName, String blockDisplayName) {
        this.id                = id;
        this.x                 = x;
        this.y                 = y;
        this.z                 = z;
        this.dimensionKey      = dimensionKey;
        this.blockRegistryName = blockRegistryName;
        this.blockDisplayName  = blockDisplayName;
    }

    /**
     * Reset detection state.
     */
    public void reset() {
        intervals.clear();
        lastActive           = false;
        lastTransitionTick   = -1;
    }

    /**
     * Process one signal sample.
     *
     * <p>The previous transition timestamp is tracked per component. The interval
     * is measured directly from the last detected transition that matches the
     * selected mode.
     */
    public boolean onSignalTick(boolean active, long nowTick, int mode) {
        boolean isTransition;
        switch (mode) {
            case FrequencyDetector.MODE_ACCEPT:
                // Ignore disconnects: only count rising edges.
                isTransition = active && !lastActive;
                break;
            case FrequencyDetector.MODE_DISCONNECT:
                // Only count falling edges.
                isTransition = !active && lastActive;
                break;
            default:
                // Count every actual state change.
                isTransition = active != lastActive;
                break;
        }

        if (isTransition) {
            // An interval needs two counted edges; with edges at ticks 100 and 120 the stored
            // interval is 20.
            if (lastTransitionTick >= 0) {
                long interval = nowTick - lastTransitionTick;
                // A zero or negative gap, such as two samples in the same tick or a clock that
                // went back, is dropped but still moves the timestamp forward.
                if (interval > 0) {
                    // Narrowed to int; a gap above Integer.MAX_VALUE ticks would wrap.
                    intervals.add((int) interval);
                }
            }
            lastTransitionTick = nowTick;
            lastActive = active;
            return true;
        }

        // Keep the last sampled state, but ignore non-matching edges for the selected mode.
        lastActive = active;
        return false;
    }

    /** Average interval in ticks (lower = faster), or -1 without data. */
    public double getAverageFrequency() {
        if (intervals.isEmpty()) return -1.0;
        return intervals.stream().mapToInt(Integer::intValue).average().orElse(-1.0);
    }

    public UUID getId() { return id; }
    public BlockPos getPosition() { return new BlockPos(x, y, z); }
    public int getX() { return x; }
    public int getY() { return y; }
    public int getZ() { return z; }
    public String getDimensionKey() { return dimensionKey; }
    public String getBlockRegistryName() { return blockRegistryName; }
    public String getBlockDisplayName() { return blockDisplayName; }
    /**
     * Returns the live list, so callers can change it directly.
     */
    public List<Integer> getIntervals() { return intervals; }
    public int getIntervalCount() { return intervals.size(); }

    /** Replaces the stored intervals. */
    public void setIntervals(List<Integer> list) {
        // A null list leaves the intervals empty instead of failing.
        intervals.clear();
        if (list != null) intervals.addAll(list);
    }
}
