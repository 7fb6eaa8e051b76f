// Stand-in for Minecraft's MinecraftServer: two flat levels, the players, commands, the tick, and saving to <world>.
package net.minecraft.server;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class MinecraftServer {
    private static final long SEED = 20240613L;

    private final Path worldDir;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList();
    private final Commands commands = new Commands();
    private final ServerAdvancementManager advancements = new ServerAdvancementManager();
    private final GameRules gameRules = new GameRules();
    private final RegistryAccess registryAccess = new RegistryAccess();

    public MinecraftServer(Path worldDir) {
        this.worldDir = worldDir;
        // The game also creates the End and takes its seed from the world settings; here only two
        // levels exist and the seed is fixed.
        levels.put(Level.OVERWORLD, new ServerLevel(this, Level.OVERWORLD, new DimensionType(true, false), SEED,
                new DimensionDataStorage(worldDir.resolve("data"), registryAccess)));
        levels.put(Level.NETHER, new ServerLevel(this, Level.NETHER, new DimensionType(false, true), SEED + 1,
                new DimensionDataStorage(worldDir.resolve("DIM-1").resolve("data"), registryAccess)));
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public Iterable<ServerLevel> getAllLevels() {
        return levels.values();
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public Commands getCommands() {
        return commands;
    }

    public ServerAdvancementManager getAdvancements() {
        return advancements;
    }

    public GameRules getGameRules() {
        return gameRules;
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    /** The console's source: at the world spawn in the overworld, with no entity. */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, overworld(), new Vec3(0.5, 64.0, 0.5), Vec2.ZERO, null);
    }

    /** Each level ticks and posts its tick event; the server's tick event comes last. */
    public void tickServer() {
        // NeoForge also posts Pre tick events before each level tick and before the server tick;
        // here only the Post events are posted.
        for (ServerLevel level : levels.values()) {
            level.tick();
            NeoForge.EVENT_BUS.post(new LevelTickEvent.Post(level));
        }
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
    }

    /** Moves a player into a level at a place, leaving the one they were in. */
    public void movePlayer(ServerPlayer player, ServerLevel destination, double x, double y, double z) {
        // No dimension-change event is posted here, unlike NeoForge's player teleport.
        player.serverLevel().takePlayer(player);
        player.stopRiding();
        player.setPos(x, y, z);
        destination.addFreshEntity(player);
    }

    public void save() {
        JsonObject world = new JsonObject();
        for (ServerLevel level : levels.values()) {
            JsonObject saved = new JsonObject();
            saved.addProperty("gameTime", level.getGameTime());
            saved.addProperty("dayTime", level.getDayTime());
            JsonArray entities = new JsonArray();
            for (Entity entity : level.getAllEntities()) {
                if (!(entity instanceof ServerPlayer) && !entity.isRemoved()) {
                    JsonObject entry = new JsonObject();
                    entry.addProperty("id", entity.getType().getId().toString());
                    entry.add("data", entity.saveWithoutId(new CompoundTag()).toJson());
                    entities.add(entry);
                }
            }
            saved.add("entities", entities);
            world.add(level.dimension().location().toString(), saved);
            level.getDataStorage().save();
        }
        try {
            Files.createDirectories(worldDir);
            // The game saves NBT to level.dat, region files and per-player files; here one JSON
            // file holds each level's times and entities, and players are not saved.
            try (Writer writer = Files.newBufferedWriter(worldDir.resolve("level.json"), StandardCharsets.UTF_8)) {
                new GsonBuilder().setPrettyPrinting().create().toJson(world, writer);
            }
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    /** Reads each level's times and entities back when the world was saved before. */
    public void loadWorld() {
        Path file = worldDir.resolve("level.json");
        if (!Files.exists(file)) {
            return;
        }
        JsonObject world;
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            world = JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
        for (ServerLevel level : levels.values()) {
            JsonObject saved = world.getAsJsonObject(level.dimension().location().toString());
            if (saved != null) {
                level.loadTime(saved.get("gameTime").getAsLong(), saved.get("dayTime").getAsLong());
            }
        }
        for (ServerLevel level : levels.values()) {
            JsonObject saved = world.getAsJsonObject(level.dimension().location().toString());
            if (saved == null) {
                continue;
            }
            for (JsonElement element : saved.getAsJsonArray("entities")) {
                JsonObject entry = element.getAsJsonObject();
                EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.parse(entry.get("id").getAsString()));
                Entity entity = type == null ? null : type.create(level);
                if (entity != null) {
                    entity.load(CompoundTag.fromJson(entry.getAsJsonObject("data")));
                    level.addDuplicateFreeEntity(entity, "loaded");
                }
            }
        }
    }
}
