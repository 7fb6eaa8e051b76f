// Stand-in for Minecraft's Level: a flat dimension (stone up to y 63, air above) with placed blocks and entities.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.Main;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;

public abstract class Level implements BlockGetter {
    public static final ResourceKey<Registry<Level>> DIMENSION = ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace("dimension"));
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(DIMENSION, ResourceLocation.withDefaultNamespace("the_nether"));
    private static final int MIN_Y = -64;
    private static final int MAX_Y = 320;
    private static final int GROUND_TOP = 63;

    private final ResourceKey<Level> dimension;
    private final DimensionType dimensionType;
    private final RandomSource random;
    private final Map<BlockPos, BlockState> placed = new HashMap<>();
    private final WorldBorder worldBorder = new WorldBorder(29_999_984);
    private final DamageSources damageSources = new DamageSources();
    protected final List<Entity> entities = new ArrayList<>();
    private long gameTime;
    private long dayTime;

    protected Level(ResourceKey<Level> dimension, DimensionType dimensionType, long seed) {
        this.dimension = dimension;
        this.dimensionType = dimensionType;
        this.random = RandomSource.create(seed);
    }

    public boolean isClientSide() {
        return false;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public DimensionType dimensionType() {
        return dimensionType;
    }

    public RandomSource getRandom() {
        return random;
    }

    public DamageSources damageSources() {
        return damageSources;
    }

    public WorldBorder getWorldBorder() {
        return worldBorder;
    }

    public abstract List<? extends Player> players();

    public abstract GameRules getGameRules();

    // Time

    public long getGameTime() {
        return gameTime;
    }

    public long getDayTime() {
        return dayTime;
    }

    public void setDayTime(long dayTime) {
        this.dayTime = dayTime;
    }

    protected void setGameTime(long gameTime) {
        this.gameTime = gameTime;
    }

    /** Night runs from 13000 to 23000 of each day; a sky with a fixed time has no day. */
    public boolean isDay() {
        // Decided by time of day alone here, whereas Minecraft's isDay uses how dark the sky is,
        // which rain and thunder also raise.
        long time = dayTime % 24000L;
        return !dimensionType.hasFixedTime() && (time < 13000L || time > 23000L);
    }

    // Blocks

    public int getMinBuildHeight() {
        return MIN_Y;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        BlockState state = placed.get(pos);
        if (state != null) {
            return state;
        }
        return pos.getY() >= MIN_Y && pos.getY() <= GROUND_TOP ? Blocks.STONE.defaultBlockState() : Blocks.AIR.defaultBlockState();
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        placed.put(pos.immutable(), state);
        return true;
    }

    public FluidState getFluidState(BlockPos pos) {
        // Any fluid block reads as water here, whereas Minecraft reports the block's own fluid,
        // such as lava, with its level.
        return new FluidState(getBlockState(pos).getBlock().isFluid() ? Fluids.WATER : Fluids.EMPTY);
    }

    /** Beds carry a block entity; no other block here does. */
    public BlockEntity getBlockEntity(BlockPos pos) {
        // A new block entity is made on every call here, whereas Minecraft returns the one stored
        // in the chunk, so changes to a returned one are not kept.
        return getBlockState(pos).getBlock().hasBlockEntity() ? new BlockEntity() : null;
    }

    public boolean destroyBlock(BlockPos pos, boolean dropBlock, Entity breaker) {
        return destroyBlock(pos, dropBlock, breaker, 512);
    }

    /** Leaves air; with drops, the block's item falls where it stood. */
    public boolean destroyBlock(BlockPos pos, boolean dropBlock, Entity breaker, int recursionLeft) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) {
            return false;
        }
        setBlockAndUpdate(pos, Blocks.AIR.defaultBlockState());
        String id = String.valueOf(BuiltInRegistries.BLOCK.getKey(state.getBlock()));
        Main.print("block", "destroyed " + id + " at " + pos);
        // The drop is always one item of the block's own id, whereas Minecraft drops what the
        // block's loot table gives.
        if (dropBlock && !state.getBlock().isFluid()) {
            ItemEntity drop = new ItemEntity(this, pos.getX() + 0.5, pos.getY() + 0.25, pos.getZ() + 0.5,
                    new ItemStack(Items.byId(id)), 0.0, 0.1, 0.0);
            addFreshEntity(drop);
        }
        return true;
    }

    /** The first air above the highest solid block of the column. */
    public int getHeight(Heightmap.Types type, int x, int z) {
        // The heightmap type is ignored and only solid blocks count, whereas Minecraft's
        // heightmaps differ by type, some also counting leaves or fluids.
        int top = GROUND_TOP;
        for (BlockPos pos : placed.keySet()) {
            if (pos.getX() == x && pos.getZ() == z) {
                top = Math.max(top, pos.getY());
            }
        }
        for (int y = top; y >= MIN_Y; y--) {
            if (getBlockState(new BlockPos(x, y, z)).getBlock().isSolid()) {
                return y + 1;
            }
        }
        return MIN_Y;
    }

    /** The entity's box touches no block that stops movement. */
    public boolean noCollision(Entity entity) {
        var box = entity.getBoundingBox();
        for (BlockPos pos : BlockPos.betweenClosed(BlockPos.containing(box.minX, box.minY, box.minZ),
                BlockPos.containing(box.maxX - 1.0E-7, box.maxY - 1.0E-7, box.maxZ - 1.0E-7))) {
            if (getBlockState(pos).blocksMotion()) {
                return false;
            }
        }
        return true;
    }

    // Entities

    public abstract boolean addFreshEntity(Entity entity);

    public abstract void removeEntity(Entity entity, Entity.RemovalReason reason);

    // Sound

    /**
     * Every player of this level but except hears it within 16 blocks, or 16 times a volume above
     * 1; the console prints it once, with who heard it.
     */
    public void playSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        double range = volume > 1.0F ? 16.0D * volume : 16.0D;
        List<String> heard = new ArrayList<>();
        for (Player player : players()) {
            if (player != except && player.distanceToSqr(x, y, z) < range * range) {
                heard.add(player.getName().getString());
            }
        }
        Main.print("sound", String.format(java.util.Locale.ROOT, "%s at %.1f %.1f %.1f volume %.2f pitch %.2f, heard by %s",
                sound.getLocation(), x, y, z, volume, pitch, heard.isEmpty() ? "no one" : String.join(", ", heard)));
    }
}
