// Stand-in for Minecraft's EntityType: makes entities of one kind and holds their size.
package net.minecraft.world.entity;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.entity.vehicle.Minecart;
import net.minecraft.world.level.Level;

/**
 * Keeps only a factory, size and eye height; the game's type also carries a spawn category,
 * tracking range and update interval, which this stub's builder takes and drops.
 */
public class EntityType<T extends Entity> {
    public static final EntityType<Creeper> CREEPER = vanilla("creeper", Creeper::new, 0.6F, 1.7F, 1.445F);
    public static final EntityType<ItemEntity> ITEM = vanilla("item", ItemEntity::new, 0.25F, 0.25F, 0.2125F);
    public static final EntityType<Boat> BOAT = vanilla("boat", Boat::new, 1.375F, 0.5625F, 0.5625F);
    public static final EntityType<Minecart> MINECART = vanilla("minecart", Minecart::new, 0.98F, 0.7F, 0.595F);
    public static final EntityType<Player> PLAYER = vanilla("player", null, 0.6F, 1.8F, 1.62F);

    static {
        DefaultAttributes.put(CREEPER, Creeper.createAttributes().build());
        DefaultAttributes.put(PLAYER, Player.createAttributes().build());
    }

    private final EntityFactory<T> factory;
    private final float width;
    private final float height;
    private final float eyeHeight;

    private EntityType(EntityFactory<T> factory, float width, float height, float eyeHeight) {
        this.factory = factory;
        this.width = width;
        this.height = height;
        this.eyeHeight = eyeHeight;
    }

    private static <T extends Entity> EntityType<T> vanilla(String name, EntityFactory<T> factory, float width, float height, float eyeHeight) {
        return BuiltInRegistries.ENTITY_TYPE.register(ResourceLocation.withDefaultNamespace(name),
                new EntityType<>(factory, width, height, eyeHeight));
    }

    public T create(Level level) {
        return factory == null ? null : factory.create(this, level);
    }

    public ResourceLocation getId() {
        return BuiltInRegistries.ENTITY_TYPE.getKey(this);
    }

    public String getDescriptionId() {
        ResourceLocation id = getId();
        return "entity." + id.getNamespace() + "." + id.getPath();
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public float getEyeHeight() {
        return eyeHeight;
    }

    @Override
    public String toString() {
        return String.valueOf(getId());
    }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private float width = 0.6F;
        private float height = 1.8F;
        private Float eyeHeight;

        private Builder(EntityFactory<T> factory) {
            this.factory = factory;
        }

        /** The category matters only to natural spawning, which no level here runs. */
        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory);
        }

        public Builder<T> sized(float width, float height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder<T> eyeHeight(float eyeHeight) {
            this.eyeHeight = eyeHeight;
            return this;
        }

        /** Network tracking has no meaning in one process; the value is taken and dropped. */
        public Builder<T> clientTrackingRange(int chunks) {
            return this;
        }

        /**
         * Ignored here; the game keeps the interval on the built type.
         */
        public Builder<T> updateInterval(int ticks) {
            return this;
        }

        /** The key names the type in saves; the registry gives it its id when registration runs. */
        public EntityType<T> build(String key) {
            return new EntityType<>(factory, width, height, eyeHeight == null ? height * 0.85F : eyeHeight);
        }
    }
}
