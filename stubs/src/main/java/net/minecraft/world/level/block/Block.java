// Stand-in for Minecraft's Block: a block kind with its hardness, tags, properties and traits.
package net.minecraft.world.level.block;

import java.util.List;
import java.util.Set;

import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

public class Block {
    final float hardness;
    final boolean solid;
    final boolean hasBlockEntity;
    final boolean fluid;
    final Set<TagKey<Block>> tags;
    final List<BooleanProperty> properties;
    private final BlockState defaultState;

    Block(float hardness, boolean solid, boolean hasBlockEntity, boolean fluid, Set<TagKey<Block>> tags,
          List<BooleanProperty> properties) {
        this.hardness = hardness;
        this.solid = solid;
        this.hasBlockEntity = hasBlockEntity;
        this.fluid = fluid;
        this.tags = tags;
        this.properties = properties;
        // The default state stores no property values, unlike Minecraft, where every state holds a
        // value for each property; getValue here reads an unset one as false.
        this.defaultState = new BlockState(this, java.util.Map.of());
    }

    public BlockState defaultBlockState() {
        return defaultState;
    }

    public float hardness() {
        return hardness;
    }

    /** A full solid cube: it holds things up, blocks sight and stops movement. */
    public boolean isSolid() {
        return solid;
    }

    public boolean hasBlockEntity() {
        return hasBlockEntity;
    }

    public boolean isFluid() {
        return fluid;
    }

    public boolean isIn(TagKey<Block> tag) {
        return tags.contains(tag);
    }

    public List<BooleanProperty> properties() {
        return properties;
    }
}
