// Stand-in for Minecraft's BlockTags: the block tags the mod tests.
package net.minecraft.tags;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

/**
 * Only four of Minecraft's block tags are defined here.
 */
public final class BlockTags {
    public static final TagKey<Block> BEDS = create("beds");
    public static final TagKey<Block> DOORS = create("doors");
    public static final TagKey<Block> TRAPDOORS = create("trapdoors");
    public static final TagKey<Block> FENCE_GATES = create("fence_gates");

    private BlockTags() {
    }

    private static TagKey<Block> create(String name) {
        return new TagKey<>(ResourceLocation.withDefaultNamespace(name));
    }
}
