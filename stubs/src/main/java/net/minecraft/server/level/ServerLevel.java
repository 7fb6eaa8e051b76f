// Stand-in for Minecraft's ServerLevel: a server dimension that ticks its entities and holds its players.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.phys.AABB;

/**
 * Entities sit in one plain list that every lookup scans in full. Each non-player that is added or
 * removed is printed through Main.print, which the game does not do.
 */
public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final DimensionDataStorage dataStorage;
    private final ServerChunkCache chunkSource = new ServerChunkCache();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, DimensionType type, long seed,
                       DimensionDataStorage dataStorage) {
        super(dimension, type, seed);
        this.server = server;
        this.dataStorage = dataStorage;
    }

    public MinecraftServer getServer() {
        return server;
    }

    @Override
    public List<ServerPlayer> players() {
        return players;
    }

    @Override
    public GameRules getGameRules() {
        return server.getGameRules();
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }

    public RegistryAccess registryAccess() {
        return server.registryAccess();
    }

    /** A copy, so the caller may add and remove entities while walking it. */
    public Iterable<Entity> getAllEntities() {
        return new ArrayList<>(entities);
    }

    public <T extends Entity> List<T> getEntities(EntityType<T> type, AABB box, Predicate<? super T> predicate) {
        List<T> found = new ArrayList<>();
        for (Entity entity : entities) {
            if (entity.getType() == type && entity.getBoundingBox().intersects(box)) {
                @SuppressWarnings("unchecked")
                T typed = (T) entity;
                if (predicate.test(typed)) {
                    found.add(typed);
                }
            }
        }
        return found;
    }

    @Override
    public boolean addFreshEntity(Entity entity) {
        return addDuplicateFreeEntity(entity, "spawned");
    }

    /** Refuses an entity whose UUID is already here, as the game does. */
    public boolean addDuplicateFreeEntity(Entity entity, String how) {
        if (entity.isRemoved() || entities.stream().anyMatch(other -> other.getUUID().equals(entity.getUUID()))) {
            return false;
        }
        entity.setLevel(this);
        entities.add(entity);
        if (entity instanceof ServerPlayer player) {
            players.add(player);
        } else {
            Main.print("entity", "added " + entity + " (" + how + ")");
        }
        return true;
    }

    @Override
    public void removeEntity(Entity entity, Entity.RemovalReason reason) {
        // An entity discarded before it was ever added goes unnoticed.
        if (!entities.remove(entity)) {
            return;
        }
        if (entity instanceof ServerPlayer player) {
            players.remove(player);
        } else {
            Main.print("entity", "removed " + entity + " (" + reason.name().toLowerCase(Locale.ROOT) + ")");
        }
    }

    /** Takes a player out of this level without ending them, as when they travel or log out. */
    public void takePlayer(ServerPlayer player) {
        entities.remove(player);
        players.remove(player);
    }

    /**
     * Only prints the particle id, count and position, and always returns 1. The game's version
     * returns how many players it was sent to; the spread and speed are ignored here.
     */
    public <T extends ParticleOptions> int sendParticles(T type, double x, double y, double z, int count,
                                                         double dx, double dy, double dz, double speed) {
        Main.print("particles", String.format(Locale.ROOT, "%s x%d at %.1f %.1f %.1f", type.id(), count, x, y, z));
        return 1;
    }

    /** One tick: time moves on, then every entity not removed ticks. */
    public void tick() {
        setGameTime(getGameTime() + 1);
        // Day time moves on every tick here, whatever the daylight game rule says, unlike the
        // game.
        setDayTime(getDayTime() + 1);
        for (Entity entity : new ArrayList<>(entities)) {
            if (!entity.isRemoved() && entity.level() == this) {
                entity.tickCount++;
                entity.tick();
            }
        }
    }

    public void loadTime(long gameTime, long dayTime) {
        setGameTime(gameTime);
        setDayTime(dayTime);
    }

    @Override
    public String toString() {
        return "ServerLevel[" + dimension().location() + "]";
    }
}
