/*
 * Keeps a client-side snapshot of one block at a fixed position and dimension, read from
 * Minecraft.getInstance().level. The constructor derives a stable id, facing and category, calls
 * updateState for the signal flags and, for pistons and sticky pistons, refreshFrontBlock and
 * detectFault. refreshState is the later re-read: it marks the entry broken when the cell is air,
 * otherwise reapplies updateState and reruns detectFault for pistons, which walks the push line
 * and fills frontChain, faultBlockIndices and faultTypes. World reads return early when no level
 * is loaded, leaving earlier values in place.
 */
package com.dortabex.pistonscanner;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public class RedstoneComponentData {

    /**
     * Not final because setId can replace the position-derived value.
     */
    private UUID id;
    private final BlockPos position;
    private final String dimensionKey;
    private final String blockRegistryName;
    private String blockDisplayName;

    private boolean active;
    private boolean extended;
    private boolean faulty;
    private boolean broken;
    private long lastUpdateTime;

    private boolean isPiston;
    private Direction facing;
    private BlockPos frontBlockPos;
    /**
     * Stays null until refreshFrontBlock runs for a piston while a level is loaded.
     */
    private BlockState frontBlockState;

    private CategoryPath categoryPath;

    /**
     * detectFault replaces these with new lists on each run, so a list taken earlier from a getter
     * keeps the old contents.
     */
    private transient List<BlockState> frontChain = new ArrayList<>();
    private transient List<Integer> faultBlockIndices = new ArrayList<>();
    private transient List<PistonData.FaultType> faultTypes = new ArrayList<>();

    public RedstoneComponentData(BlockPos pos, BlockState state, String dimKey) {
        // Name-based UUID over dimension|x|y|z, so one position in one dimension always yields the
        // same id; e.g. minecraft:overworld at (10, 64, -5) hashes minecraft:overworld|10|64|-5.
        // getBytes uses the platform default charset.
        this.id = UUID.nameUUIDFromBytes(
            (dimKey + "|" + pos.getX() + "|" + pos.getY() + "|" + pos.getZ()).getBytes());
        this.position = pos.immutable();
        this.dimensionKey = dimKey;
        this.blockRegistryName = BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString();
        this.blockDisplayName = Component.translatable(state.getBlock().getDescriptionId()).getString();
        this.isPiston = state.getBlock() == Blocks.PISTON || state.getBlock() == Blocks.STICKY_PISTON;

        // FACING wins over HORIZONTAL_FACING; a block with neither is recorded as facing NORTH.
        if (state.hasProperty(BlockStateProperties.FACING)) {
            this.facing = state.getValue(BlockStateProperties.FACING);
        } else if (state.hasProperty(BlockStateProperties.HORIZONTAL_FACING)) {
            this.facing = state.getValue(BlockStateProperties.HORIZONTAL_FACING);
        } else {
            this.facing = Direction.NORTH;
        }

        // Order matters: isPiston must be set before updateState reads it, and refreshFrontBlock
        // needs the extended and facing values that updateState sets.
        updateState(state);
        updateTimestamp();
        computeCategory(state.getBlock());

        if (isPiston) {
            refreshFrontBlock();
            detectFault();
        }
    }

    public void updateState(BlockState state) {
        Block block = state.getBlock();
        this.active = getSignalActive(state);

        // Only pistons take extended and facing from later states; for other blocks facing keeps
        // the constructor's value.
        if (isPiston && state.hasProperty(BlockStateProperties.EXTENDED)) {
            this.extended = state.getValue(BlockStateProperties.EXTENDED);
            if (state.hasProperty(BlockStateProperties.FACING)) {
                this.facing = state.getValue(BlockStateProperties.FACING);
            }
        }
        this.blockDisplayName = Component.translatable(block.getDescriptionId()).getString();
        updateTimestamp();
    }

    /**
     * The first property present decides, so a state with both EXTENDED and POWERED is judged by
     * EXTENDED. ENABLED is inverted, so ENABLED false reads as active. POWER counts from 1 up:
     * wire at power 0 is off and at 15 on. A state with none of these properties is off.
     */
    public static boolean getSignalActive(BlockState state) {
        if (state.hasProperty(BlockStateProperties.TRIGGERED))
            return state.getValue(BlockStateProperties.TRIGGERED);
        if (state.hasProperty(BlockStateProperties.EXTENDED))
            return state.getValue(BlockStateProperties.EXTENDED);
        if (state.hasProperty(BlockStateProperties.POWERED))
            return state.getValue(BlockStateProperties.POWERED);
        if (state.hasProperty(BlockStateProperties.LIT))
            return state.getValue(BlockStateProperties.LIT);
        if (state.hasProperty(BlockStateProperties.ENABLED))
            return !state.getValue(BlockStateProperties.ENABLED);
        if (state.hasProperty(BlockStateProperties.POWER))
            return state.getValue(BlockStateProperties.POWER) > 0;
        return false;
    }

    public void refreshFrontBlock() {
        if (!isPiston) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;
        // An extended piston's head fills the adjacent cell, so the first pushed block is two
        // cells out; a piston at (0, 64, 0) facing east is checked at (2, 64, 0) extended and (1,
        // 64, 0) retracted.
        int offset = extended ? 2 : 1;
        this.frontBlockPos = position.relative(facing, offset);
        this.frontBlockState = mc.level.getBlockState(frontBlockPos);
    }

    public void detectFault() {
        if (!isPiston) {
            this.faulty = false;
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;

        refreshFrontBlock();
        frontChain = new ArrayList<>();
        faultBlockIndices = new ArrayList<>();
        faultTypes = new ArrayList<>();
        // Each run yields at most one fault, since every fault branch breaks and the chain-limit
        // check runs only when none was found.
        faulty = false;

        // Walk up to 12 blocks in front of the piston (its push limit)
        BlockPos currentPos = frontBlockPos;
        for (int i = 0; i < 12 && currentPos != null; i++, currentPos = currentPos.relative(facing)) {
            BlockState state = mc.level.getBlockState(currentPos);
            // Air ends the line, so only the unbroken non-air run in front is examined.
            if (state.isAir()) break;

            frontChain.add(state);
            Block block = state.getBlock();

            // The world's build height is checked only after the cell is added to frontChain, so
            // the out-of-range block still shows up in fault names.
            if (mc.level.isOutsideBuildHeight(currentPos)) {
                faultBlockIndices.add(i);
                faultTypes.add(PistonData.FaultType.BOUNDARY);
                faulty = true;
                break;
            }
            // Checks run boundary, then immovable, then breakable, so a block in both PistonCache
            // sets is reported as IMMOVABLE.
            if (PistonCache.IMMOVABLE_BLOCKS.contains(block)) {
                faultBlockIndices.add(i);
                faultTypes.add(PistonData.FaultType.IMMOVABLE);
                faulty = true;
                break;
            }
            if (PistonCache.BREAKABLE_BLOCKS.contains(block)) {
                faultBlockIndices.add(i);
                faultTypes.add(PistonData.FaultType.BREAKABLE);
                faulty = true;
                break;
            }
        }

        // Reached with exactly 12 non-air blocks and no fault; the cell at offset 12 from
        // frontBlockPos is read, and any non-air block there records CHAIN_LIMIT at index 11, the
        // twelfth chain entry, because that thirteenth block is not kept in frontChain.
        if (!faulty && frontChain.size() >= 12) {
            BlockPos beyond = frontBlockPos.relative(facing, 12);
            BlockState beyondState = mc.level.getBlockState(beyond);
            if (!beyondState.isAir()) {
                faultBlockIndices.add(11);
                faultTypes.add(PistonData.FaultType.CHAIN_LIMIT);
                faulty = true;
            }
        }
    }

    /**
     * The leaf label is blockDisplayName at call time, so later name updates from updateState do
     * not reach the stored path.
     */
    public void computeCategory(Block block) {
        RedstoneCategory.CategoryEntry entry = RedstoneCategory.getCategory(block);
        if (entry != null) {
            this.categoryPath = new CategoryPath(entry.level1, entry.level2, this.blockDisplayName);
        } else {
            this.categoryPath = new CategoryPath(
                RedstoneCategory.CategoryLevel1.SIGNAL_SOURCE,
                RedstoneCategory.CategoryLevel2.LEVER_BUTTON,
                this.blockDisplayName);
        }
    }

    public void updateTimestamp() {
        this.lastUpdateTime = System.currentTimeMillis();
    }

    /**
     * Air marks the entry broken but leaves all other fields at their last values. Any non-air
     * block, even a different one, clears broken and goes through updateState, while isPiston,
     * category and registry name stay as first set.
     */
    public void refreshState() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;
        BlockState state = mc.level.getBlockState(position);
        if (!state.isAir()) {
            broken = false;
            updateState(state);
            if (isPiston) {
                detectFault();
            }
        } else {
            broken = true;
        }
    }

    public boolean isBroken() { return broken; }

    public UUID getId() { return id; }
    public BlockPos getPosition() { return position; }
    public String getDimensionKey() { return dimensionKey; }
    public String getBlockRegistryName() { return blockRegistryName; }
    public String getBlockDisplayName() { return blockDisplayName; }
    public boolean isActive() { return active; }
    public boolean isExtended() { return extended; }
    public boolean isFaulty() { return faulty; }
    public long getLastUpdateTime() { return lastUpdateTime; }
    public boolean isPiston() { return isPiston; }
    public Direction getFacing() { return facing; }
    public BlockPos getFrontBlockPos() { return frontBlockPos; }
    public BlockState getFrontBlockState() { return frontBlockState; }
    public CategoryPath getCategoryPath() { return categoryPath; }
    /**
     * These getters return the live lists, not copies.
     */
    public List<BlockState> getFrontChain() { return frontChain; }
    public List<Integer> getFaultBlockIndices() { return faultBlockIndices; }
    public List<PistonData.FaultType> getFaultTypes() { return faultTypes; }

    /**
     * Joins translated names of the chain blocks at the fault indices with ", ", skipping indices
     * outside frontChain; with one fault per run this is a single name or empty.
     */
    public String getFaultBlockNames() {
        if (faultBlockIndices.isEmpty()) return "";
        StringBuilder sb = new StringBuilder();
        for (int idx : faultBlockIndices) {
            if (idx >= 0 && idx < frontChain.size()) {
                if (sb.length() > 0) sb.append(", ");
                sb.append(Component.translatable(frontChain.get(idx).getBlock().getDescriptionId()).getString());
            }
        }
        return sb.toString();
    }

    /**
     * NONE when detectFault found nothing or has not run.
     */
    public PistonData.FaultType getFaultType() {
        if (faultTypes.isEmpty()) return PistonData.FaultType.NONE;
        return faultTypes.get(0);
    }

    /**
     * After this the id no longer follows from dimension and position.
     */
    public void setId(UUID id) { this.id = id; }
    public void setActive(boolean active) { this.active = active; }
    public void setExtended(boolean extended) { this.extended = extended; }
    public void setLastUpdateTime(long time) { this.lastUpdateTime = time; }
    public void setCategoryPath(CategoryPath path) { this.categoryPath = path; }

    public Component getDimensionDisplayName() {
        // Substring tests in this order, so minecraft:the_nether gets the Nether key and any key
        // containing overworld the Overworld one; other keys show as the raw string.
        if (dimensionKey.contains("overworld")) return Component.translatable("dimension.minecraft.overworld");
        if (dimensionKey.contains("the_nether")) return Component.translatable("dimension.minecraft.the_nether");
        if (dimensionKey.contains("the_end")) return Component.translatable("dimension.minecraft.the_end");
        return Component.literal(dimensionKey);
    }

    public String getActiveDisplay() {
        // §a and §c are Minecraft formatting codes for green and red.
        return active ? "§aON" : "§cOFF";
    }

    public String getExtendedDisplay() {
        // Non-pistons show a gray dash (§7) because extended and faulty are only tracked for
        // pistons.
        if (!isPiston) return "§7-";
        return extended ? Component.translatable("text.pistonscanner.extended").getString()
                        : Component.translatable("text.pistonscanner.retracted").getString();
    }

    public String getFaultyDisplay() {
        if (!isPiston) return "§7-";
        return faulty ? Component.translatable("text.pistonscanner.faulty").getString()
                      : Component.translatable("text.pistonscanner.normal").getString();
    }
}
