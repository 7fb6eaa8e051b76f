// Stand-in for Minecraft's Blocks: the blocks the mod names and the console host places.
package net.minecraft.world.level.block;

import java.util.List;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

public final class Blocks {
    public static final Block AIR = register("air", new Block(0.0F, false, false, false, Set.of(), List.of()));
    public static final Block STONE = register("stone", new Block(1.5F, true, false, false, Set.of(), List.of()));
    public static final Block BEDROCK = register("bedrock", new Block(-1.0F, true, false, false, Set.of(), List.of()));
    public static final Block WATER = register("water", new Block(100.0F, false, false, true, Set.of(), List.of()));
    /**
     * The bed has only the occupied property, whereas Minecraft's beds also have facing and part.
     */
    public static final Block RED_BED = register("red_bed", new Block(0.2F, false, true, false,
            Set.of(BlockTags.BEDS), List.of(BlockStateProperties.OCCUPIED)));
    public static final Block OAK_DOOR = openable("oak_door", BlockTags.DOORS);
    public static final Block OAK_TRAPDOOR = openable("oak_trapdoor", BlockTags.TRAPDOORS);
    public static final Block OAK_FENCE_GATE = openable("oak_fence_gate", BlockTags.FENCE_GATES);
    public static final Block TORCH = light("torch");
    public static final Block WALL_TORCH = light("wall_torch");
    public static final Block SOUL_TORCH = light("soul_torch");
    public static final Block SOUL_WALL_TORCH = light("soul_wall_torch");
    public static final Block LANTERN = light("lantern");
    public static final Block SOUL_LANTERN = light("soul_lantern");
    public static final Block REDSTONE_TORCH = light("redstone_torch");
    public static final Block REDSTONE_WALL_TORCH = light("redstone_wall_torch");

    private Blocks() {
    }

    private static Block register(String name, Block block) {
        return BuiltInRegistries.BLOCK.register(ResourceLocation.withDefaultNamespace(name), block);
    }

    /** Doors, trapdoors and gates are wooden (hardness 3) and stop movement while closed. */
    private static Block openable(String name, TagKey<Block> tag) {
        // The only property defined is open, whereas Minecraft's doors, trapdoors and gates also
        // carry facing and others; asking for those throws here.
        return register(name, new Block(3.0F, false, false, false, Set.of(tag), List.<BooleanProperty>of(BlockStateProperties.OPEN)));
    }

    private static Block light(String name) {
        return register(name, new Block(0.0F, false, false, false, Set.of(), List.of()));
    }
}
