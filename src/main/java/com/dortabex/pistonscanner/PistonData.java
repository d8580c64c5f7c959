/*
 * Holds what is known about one piston: its kind and extension, facing, where its push line
 * starts, an activity flag, the last fault result, and the tick gaps between extensions.
 * updateFromState derives the state-based fields from a BlockState. It is called by the
 * constructor, by refreshFrontBlock and by PistonCache when an event arrives. PistonCache's
 * detectFault then fills the chain and fault lists through the setters. The display helpers turn
 * stored block states and keys into translatable text.
 */
package com.dortabex.pistonscanner;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public class PistonData {
    /**
     * Each constant pairs a translation key with sticky and extended flags; the ACTIVE constants
     * are the extended ones.
     */
    public enum PistonType {
        NORMAL_INACTIVE("type.pistonscanner.normal_inactive", false, false),
        NORMAL_ACTIVE("type.pistonscanner.normal_active", false, true),
        STICKY_INACTIVE("type.pistonscanner.sticky_inactive", true, false),
        STICKY_ACTIVE("type.pistonscanner.sticky_active", true, true);

        private final String key; private final boolean sticky; private final boolean extended;
        PistonType(String key, boolean sticky, boolean extended) { this.key = key; this.sticky = sticky; this.extended = extended; }
        public Component getDisplayName() { return Component.translatable(key); }
        public boolean isSticky() { return sticky; }
        public boolean isExtended() { return extended; }
    }

    /**
     * Each constant carries a translation key, returned by getDescription.
     */
    public enum FaultType {
        NONE("text.pistonscanner.fault.none"),
        IMMOVABLE("text.pistonscanner.fault.immovable"),
        BREAKABLE("text.pistonscanner.fault.breakable"),
        CHAIN_LIMIT("text.pistonscanner.fault.chain_limit"),
        BOUNDARY("text.pistonscanner.fault.boundary"),
        STATE_CONFLICT("text.pistonscanner.fault.state_conflict"),
        TIMING("text.pistonscanner.fault.timing");

        private final String desc;
        FaultType(String desc) { this.desc = desc; }
        public String getDescription() { return desc; }
    }

    private final BlockPos position;
    private PistonType type;
    private Direction facing;
    private BlockPos frontBlockPos;
    private BlockState frontBlockState;
    private String dimensionKey;
    private boolean active;
    private FaultType faultType = FaultType.NONE;
    /**
     * frontChain, faultBlockIndices and faultTypes work together: the k-th fault type describes
     * the chain entry at the k-th fault index. The setters replace the references, so these lists
     * may be immutable afterward.
     */
    private List<BlockState> frontChain = new ArrayList<>();
    private List<Integer> faultBlockIndices = new ArrayList<>();
    private List<FaultType> faultTypes = new ArrayList<>();
    private long version;
    /**
     * Gaps are appended in order of extension and never cleared.
     */
    private final List<Integer> cycleTimes = new ArrayList<>();
    /**
     * -1 means no extension has been timed yet.
     */
    private int lastExtendTick = -1;

    public PistonData(BlockPos pos, BlockState state, String dimKey, BlockState frontState) {
        // frontBlockState is assigned before updateFromState, which does not touch it. Because
        // type is still null at this point, the first state never counts as an extension.
        this.position = pos; this.dimensionKey = dimKey; this.frontBlockState = frontState; updateFromState(state);
    }

    public void updateFromState(BlockState state) {
        // Must be read before type is overwritten below.
        boolean wasRetracted = type != null && !type.isExtended();
        Block block = state.getBlock();
        boolean sticky = block == Blocks.STICKY_PISTON;
        boolean extended = state.hasProperty(BlockStateProperties.EXTENDED) && state.getValue(BlockStateProperties.EXTENDED);
        // Any block other than a plain piston maps to a sticky type.
        this.type = block == Blocks.PISTON ? (extended ? PistonType.NORMAL_ACTIVE : PistonType.NORMAL_INACTIVE)
                : (extended ? PistonType.STICKY_ACTIVE : PistonType.STICKY_INACTIVE);
        this.facing = state.hasProperty(BlockStateProperties.FACING) ? state.getValue(BlockStateProperties.FACING) : Direction.NORTH;
        // An extended piston's head fills the adjacent block, so the push line starts two blocks
        // away. Example: an extended piston at (0,64,0) facing up starts at (0,66,0).
        this.frontBlockPos = position.relative(facing, extended ? 2 : 1);
        this.active = state.hasProperty(BlockStateProperties.TRIGGERED) ? state.getValue(BlockStateProperties.TRIGGERED) : extended;
        // A retracted-to-extended change is one extension; cycles are timed in player ticks, as
        // FrequencyDetector does. A zero or negative gap (the tick count restarts on a rejoin) is
        // dropped but still moves the timestamp on, as FrequencyDetectData does.
        Minecraft mc = Minecraft.getInstance();
        if (wasRetracted && extended && mc.player != null) {
            // Example: extensions seen at ticks 100 and 140 add a gap of 40.
            if (lastExtendTick >= 0 && mc.player.tickCount > lastExtendTick) cycleTimes.add(mc.player.tickCount - lastExtendTick);
            lastExtendTick = mc.player.tickCount;
        }
    }

    public void refreshFrontBlock() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;
        // The piston state is re-read first, so the front block is found from its current
        // extension and facing.
        BlockState pistonState = mc.level.getBlockState(position);
        // updateFromState runs only while the position still holds a piston; otherwise the last
        // known type and facing are kept.
        if (pistonState != null && (pistonState.getBlock() == Blocks.PISTON || pistonState.getBlock() == Blocks.STICKY_PISTON)) updateFromState(pistonState);
        boolean extended = type.isExtended();
        frontBlockPos = position.relative(facing, extended ? 2 : 1);
        frontBlockState = mc.level.getBlockState(frontBlockPos);
        // version becomes the wall-clock time in milliseconds, not a number from PistonCache's
        // counter.
        this.version = System.currentTimeMillis();
    }

    public BlockPos getPosition() { return position; }
    public PistonType getType() { return type; }
    public Direction getFacing() { return facing; }
    public BlockPos getFrontBlockPos() { return frontBlockPos; }
    public BlockState getFrontBlockState() { return frontBlockState; }
    public String getDimensionKey() { return dimensionKey; }
    public boolean isActive() { return active; }
    public FaultType getFaultType() { return faultType; }
    public List<BlockState> getFrontChain() { return frontChain; }
    public List<Integer> getFaultBlockIndices() { return faultBlockIndices; }
    public List<FaultType> getFaultTypes() { return faultTypes; }
    /**
     * Returns the first fault index, or -1 when there is none.
     */
    public int getFaultBlockIndex() { return faultBlockIndices.isEmpty() ? -1 : faultBlockIndices.get(0); }
    public long getVersion() { return version; }
    /**
     * Ticks between successive extensions; empty until two were seen.
     */
    public List<Integer> getCycleTimes() { return cycleTimes; }

    public void setActive(boolean active) { this.active = active; }
    public void setFaultType(FaultType type) { this.faultType = type; }
    public void setFrontChain(List<BlockState> chain) { this.frontChain = chain; }
    public void setFaultBlockIndices(List<Integer> indices) { this.faultBlockIndices = indices; }
    public void setFaultTypes(List<FaultType> types) { this.faultTypes = types; }
    /**
     * A negative index clears the list; any other value replaces it with that single index.
     */
    public void setFaultBlockIndex(int i) { this.faultBlockIndices = i >= 0 ? List.of(i) : List.of(); }
    public void setVersion(long version) { this.version = version; }

    public Component getDimensionDisplayName() { return Component.translatable(dimensionKey); }
    /**
     * A null or air front state gives the mod's own air key.
     */
    public Component getFrontBlockName() { return frontBlockState != null && !frontBlockState.isAir() ? Component.translatable(frontBlockState.getBlock().getDescriptionId()) : Component.translatable("text.pistonscanner.air"); }
    public String getFrontBlockRegistryName() { return frontBlockState != null && !frontBlockState.isAir() ? BuiltInRegistries.BLOCK.getKey(frontBlockState.getBlock()).toString() : "minecraft:air"; }
    /**
     * Joins the names of faulted chain blocks with commas and skips indices outside the chain.
     * Example: indices [2] over a chain of stone, stone, obsidian give the translated obsidian
     * name.
     */
    public String getFaultBlockNames() {
        if (faultBlockIndices.isEmpty()) return "";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < faultBlockIndices.size(); i++) {
            int idx = faultBlockIndices.get(i);
            if (idx >= 0 && idx < frontChain.size()) {
                if (sb.length() > 0) sb.append(", ");
                sb.append(Component.translatable(frontChain.get(idx).getBlock().getDescriptionId()).getString());
            }
        }
        return sb.toString();
    }
    public String getFaultBlockName() { return getFaultBlockNames(); }
}
