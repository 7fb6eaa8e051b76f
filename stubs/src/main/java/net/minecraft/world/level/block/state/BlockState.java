// Stand-in for Minecraft's BlockState: a block with its property values.
package net.minecraft.world.level.block.state;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;

public final class BlockState {
    private final Block block;
    private final Map<Property<?>, Comparable<?>> values;

    public BlockState(Block block, Map<Property<?>, Comparable<?>> values) {
        this.block = block;
        this.values = values;
    }

    public Block getBlock() {
        return block;
    }

    public boolean is(Block other) {
        return block == other;
    }

    public boolean is(TagKey<Block> tag) {
        return block.isIn(tag);
    }

    public boolean isAir() {
        return block == Blocks.AIR;
    }

    public boolean hasProperty(Property<?> property) {
        return block.properties().contains(property);
    }

    /** An unset property reads false, as a fresh door is closed and a fresh bed empty. */
    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T getValue(Property<T> property) {
        if (!hasProperty(property)) {
            throw new IllegalArgumentException("Cannot get property " + property.getName() + " of " + this);
        }
        return (T) values.getOrDefault(property, Boolean.FALSE);
    }

    public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> property, V value) {
        if (!hasProperty(property)) {
            throw new IllegalArgumentException("Cannot set property " + property.getName() + " of " + this);
        }
        Map<Property<?>, Comparable<?>> changed = new HashMap<>(values);
        changed.put(property, value);
        return new BlockState(block, changed);
    }

    /**
     * Ignores the level, position and face and answers from the block's solid flag, unlike
     * Minecraft, which tests that face of the collision shape.
     */
    public boolean isFaceSturdy(BlockGetter level, BlockPos pos, Direction face) {
        return block.isSolid();
    }

    public float getDestroySpeed(BlockGetter level, BlockPos pos) {
        return block.hardness();
    }

    /** Solid blocks stop movement, and so do closed doors, trapdoors and gates. */
    public boolean blocksMotion() {
        return block.isSolid() || hasProperty(BlockStateProperties.OPEN) && !getValue(BlockStateProperties.OPEN);
    }

    @Override
    public boolean equals(Object other) {
        // Compares the stored values, so a state with open set to false differs from a default
        // state with no value; in Minecraft both are one instance.
        return other instanceof BlockState state && state.block == block && state.values.equals(values);
    }

    @Override
    public int hashCode() {
        return block.hashCode() * 31 + values.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(String.valueOf(net.minecraft.core.registries.BuiltInRegistries.BLOCK.getKey(block)));
        values.forEach((property, value) -> text.append('[').append(property.getName()).append('=').append(value).append(']'));
        return text.toString();
    }
}
