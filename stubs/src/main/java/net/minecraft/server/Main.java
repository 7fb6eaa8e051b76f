// The console host (no Minecraft class): starts the mod as the loader does, runs a server, and lets a person play by typed lines.
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.cyledor.hollowsteve.HollowSteveClient;
import net.cyledor.hollowsteve.HollowSteveMod;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.vehicle.VehicleEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.tags.BlockTags;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class Main {
    private static final ResourceLocation HOLLOW_STEVE = ResourceLocation.fromNamespaceAndPath("hollowsteve", "hollow_steve");

    private final Path worldDir = Path.of("world").toAbsolutePath();
    private final Map<EntityType<?>, EntityRendererProvider<?>> providers = new HashMap<>();
    private final Map<EntityType<?>, EntityRenderer<?>> renderers = new HashMap<>();
    private MinecraftServer server;

    public static void main(String[] args) throws IOException {
        new Main().run(new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)));
    }

    /** One line a notice, channel first, as a player or the console would notice it. */
    public static void print(String channel, String text) {
        System.out.println("[" + channel + "] " + text);
    }

    public void run(BufferedReader input) throws IOException {
        startMod();
        startServer();
        for (String line = input.readLine(); line != null; line = input.readLine()) {
            line = line.strip();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            try {
                perform(line);
            } catch (IllegalArgumentException exception) {
                print("error", exception.getMessage());
            }
        }
        if (server != null) {
            stopServer();
        }
    }

    /** As the loader does: one mod bus, each @Mod class built with it, then the registration events. */
    private void startMod() {
        // As the game's bootstrap does, the vanilla blocks are registered before anything looks them up.
        Blocks.AIR.defaultBlockState();
        IEventBus modBus = BusBuilder.builder().build();
        NeoForge.EVENT_BUS = BusBuilder.builder().build();
        new HollowSteveMod(modBus);
        new HollowSteveClient(modBus);
        // The loader posts a RegisterEvent for every registry, plus many more setup events; here
        // only these two registries, the attribute event and the renderer event are posted, in
        // this order.
        modBus.post(new RegisterEvent(BuiltInRegistries.SOUND_EVENT));
        modBus.post(new RegisterEvent(BuiltInRegistries.ENTITY_TYPE));
        modBus.post(new EntityAttributeCreationEvent());
        EntityRenderersEvent.RegisterRenderers renderersEvent = new EntityRenderersEvent.RegisterRenderers();
        modBus.post(renderersEvent);
        providers.putAll(renderersEvent.getProviders());
    }

    private void startServer() {
        server = new MinecraftServer(worldDir);
        server.loadWorld();
        // NeoForge also posts ServerStartingEvent and ServerStartedEvent when a server starts;
        // this host posts only RegisterCommandsEvent.
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
    }

    /** Saves, lets every player leave, and tells the mod the server has stopped. */
    private void stopServer() {
        server.save();
        for (ServerPlayer player : server.getPlayerList().getPlayers().toArray(ServerPlayer[]::new)) {
            leave(player);
        }
        // NeoForge posts ServerStoppingEvent before the players are removed; this host posts only
        // the stopped event.
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent(server));
        ServerBossEvent.clearShown();
        server = null;
    }

    private void perform(String line) {
        String[] words = line.split("\\s+");
        if (line.startsWith("/")) {
            running().getCommands().performPrefixedCommand(running().createCommandSourceStack(), line);
            return;
        }
        if (words.length >= 2 && words[1].startsWith("/")) {
            ServerPlayer player = player(words[0]);
            running().getCommands().performPrefixedCommand(CommandSourceStack.of(player), line.substring(words[0].length()).strip());
            return;
        }
        switch (words[0]) {
            case "join" -> join(arg(words, 1), words.length > 2 && words[2].equals("op"));
            case "leave" -> leave(player(arg(words, 1)));
            case "tick" -> {
                int count = words.length > 1 ? Integer.parseInt(words[1]) : 1;
                for (int i = 0; i < count && server != null; i++) {
                    running().tickServer();
                }
            }
            case "time" -> running().getAllLevels().forEach(level -> level.setDayTime(Long.parseLong(arg(words, 1))));
            case "tp" -> teleport(player(arg(words, 1)), words);
            case "look" -> {
                ServerPlayer player = player(arg(words, 1));
                player.setYRot(Float.parseFloat(arg(words, 2)));
                player.setXRot(Float.parseFloat(arg(words, 3)));
            }
            case "mode" -> player(arg(words, 1)).setGameMode(GameType.valueOf(arg(words, 2).toUpperCase(Locale.ROOT)));
            case "sprint" -> player(arg(words, 1)).setSprinting(arg(words, 2).equals("on"));
            case "place" -> place(words);
            case "break" -> breakBlock(player(arg(words, 1)), position(words, 2));
            case "use" -> useBlock(player(arg(words, 1)), position(words, 2));
            case "useitem" -> {
                ServerPlayer player = player(arg(words, 1));
                // In the game the item's own use follows this event unless it is cancelled; here
                // only the event is posted.
                NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(player));
            }
            case "attack" -> attack(player(arg(words, 1)), Float.parseFloat(arg(words, 2)));
            case "ride" -> ride(player(arg(words, 1)), arg(words, 2));
            case "show" -> show();
            case "save" -> running().save();
            case "stop" -> {
                running();
                stopServer();
            }
            case "start" -> {
                if (server != null) {
                    throw new IllegalArgumentException("the server is already running");
                }
                startServer();
            }
            default -> throw new IllegalArgumentException("unknown line: " + line);
        }
    }

    private MinecraftServer running() {
        if (server == null) {
            throw new IllegalArgumentException("the server is not running");
        }
        return server;
    }

    private static String arg(String[] words, int index) {
        if (index >= words.length) {
            throw new IllegalArgumentException("missing word " + (index + 1) + " in: " + String.join(" ", words));
        }
        return words[index];
    }

    private static BlockPos position(String[] words, int from) {
        return new BlockPos(Integer.parseInt(arg(words, from)), Integer.parseInt(arg(words, from + 1)), Integer.parseInt(arg(words, from + 2)));
    }

    private ServerPlayer player(String name) {
        ServerPlayer player = running().getPlayerList().getPlayerByName(name);
        if (player == null) {
            throw new IllegalArgumentException("no player named " + name + " is online");
        }
        return player;
    }

    private ServerLevel level(String[] words, int index) {
        if (words.length <= index) {
            return running().overworld();
        }
        ResourceLocation id = ResourceLocation.parse(words[index]);
        ServerLevel level = running().getLevel(ResourceKey.create(Level.DIMENSION, id));
        if (level == null) {
            throw new IllegalArgumentException("no dimension " + id);
        }
        return level;
    }

    /** The same name always gets the same UUID, as an offline server gives it. */
    private void join(String name, boolean op) {
        if (running().getPlayerList().getPlayerByName(name) != null) {
            throw new IllegalArgumentException(name + " is already online");
        }
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
        ServerPlayer player = new ServerPlayer(server, server.overworld(), profile);
        player.moveTo(0.5, 64.0, 0.5, 0.0F, 0.0F);
        if (op) {
            server.getPlayerList().op(profile);
        }
        server.overworld().addFreshEntity(player);
        server.getPlayerList().getPlayers().add(player);
        server.getPlayerList().getPlayers().forEach(other -> print("chat " + other.getGameProfile().getName(), name + " joined the game"));
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    private void leave(ServerPlayer player) {
        player.stopRiding();
        player.serverLevel().takePlayer(player);
        // Unlike the game's logout, no PlayerLoggedOutEvent is posted and nothing of the player is
        // saved; the chat line goes only to those still online.
        server.getPlayerList().getPlayers().remove(player);
        String name = player.getGameProfile().getName();
        server.getPlayerList().getPlayers().forEach(other -> print("chat " + other.getGameProfile().getName(), name + " left the game"));
    }

    private void teleport(ServerPlayer player, String[] words) {
        double x = Double.parseDouble(arg(words, 2));
        double y = Double.parseDouble(arg(words, 3));
        double z = Double.parseDouble(arg(words, 4));
        ServerLevel destination = words.length > 5 ? level(words, 5) : player.serverLevel();
        if (destination != player.serverLevel()) {
            server.movePlayer(player, destination, x, y, z);
        } else {
            player.stopRiding();
            player.setPos(x, y, z);
        }
        player.setDeltaMovement(0.0, 0.0, 0.0);
    }

    private void place(String[] words) {
        ResourceLocation id = ResourceLocation.parse(arg(words, 4));
        Block block = BuiltInRegistries.BLOCK.get(id);
        if (block == null) {
            throw new IllegalArgumentException("unknown block " + id);
        }
        level(words, 5).setBlockAndUpdate(position(words, 1), block.defaultBlockState());
    }

    private void breakBlock(ServerPlayer player, BlockPos pos) {
        BlockEvent.BreakEvent event = NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(player.serverLevel(), pos, player));
        if (!event.isCanceled()) {
            player.serverLevel().destroyBlock(pos, !player.isCreative(), player);
        }
    }

    /** Unless cancelled: a bed at night in a level where beds work puts the player to sleep; a door opens or shuts. */
    private void useBlock(ServerPlayer player, BlockPos pos) {
        PlayerInteractEvent.RightClickBlock event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, pos));
        if (event.isCanceled()) {
            return;
        }
        ServerLevel level = player.serverLevel();
        BlockState state = level.getBlockState(pos);
        if (state.is(BlockTags.BEDS)) {
            // In the game a bed used where beds do not work explodes; here it only shows a
            // message, and sleeping needs no monster or distance check.
            if (!level.dimensionType().bedWorks()) {
                player.displayClientMessage(Component.literal("The bed does not work in this dimension"), true);
            } else if (level.isDay()) {
                player.displayClientMessage(Component.literal("You can sleep only at night"), true);
            } else if (state.getValue(BlockStateProperties.OCCUPIED)) {
                player.displayClientMessage(Component.literal("This bed is occupied"), true);
            } else {
                player.startSleepInBed(pos);
            }
        } else if (state.hasProperty(BlockStateProperties.OPEN)) {
            // In the game iron doors and iron trapdoors ignore a bare hand; here any block with an
            // open property is flipped.
            level.setBlockAndUpdate(pos, state.setValue(BlockStateProperties.OPEN, !state.getValue(BlockStateProperties.OPEN)));
        }
    }

    private void attack(ServerPlayer player, float damage) {
        EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.get(HOLLOW_STEVE);
        LivingEntity nearest = null;
        for (Entity entity : player.serverLevel().getAllEntities()) {
            if (entity.getType() == type && entity.isAlive() && player.distanceToSqr(entity) <= 36.0
                    && (nearest == null || player.distanceToSqr(entity) < player.distanceToSqr(nearest))) {
                nearest = (LivingEntity) entity;
            }
        }
        if (nearest == null) {
            throw new IllegalArgumentException("no Hollow Steve within 6 blocks of " + player.getGameProfile().getName());
        }
        // A real attack also scales with the cooldown, may crit and knocks back; here only the
        // given damage is dealt, through the player-attack source.
        nearest.hurt(player.damageSources().playerAttack(player), damage);
    }

    private void ride(ServerPlayer player, String kind) {
        EntityType<? extends VehicleEntity> type = switch (kind) {
            case "boat" -> EntityType.BOAT;
            case "minecart" -> EntityType.MINECART;
            default -> throw new IllegalArgumentException("unknown vehicle " + kind);
        };
        VehicleEntity vehicle = type.create(player.serverLevel());
        vehicle.moveTo(player.getX(), player.getY(), player.getZ(), player.getYRot(), 0.0F);
        player.serverLevel().addFreshEntity(vehicle);
        player.startRiding(vehicle);
    }

    /** Draws each entity that has a renderer, then what each player sees of themselves. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void show() {
        for (ServerLevel level : running().getAllLevels()) {
            for (Entity entity : level.getAllEntities()) {
                EntityRendererProvider<?> provider = providers.get(entity.getType());
                if (provider != null && !entity.isRemoved()) {
                    EntityRenderer renderer = renderers.computeIfAbsent(entity.getType(), type -> provider.create(new EntityRendererProvider.Context()));
                    renderer.render(entity);
                    if (entity instanceof LivingEntity living) {
                        print("show", entity + ": health " + living.getHealth() + "/" + living.getMaxHealth() + ", yaw " + entity.getYRot());
                    }
                }
                // Whom a mob is after a player sees by how it moves; here it is told plainly.
                if (entity instanceof Mob mob && mob.getTarget() instanceof ServerPlayer target && !entity.isRemoved()) {
                    print("show", entity + " targets " + target.getGameProfile().getName());
                }
            }
        }
        for (ServerPlayer player : running().getPlayerList().getPlayers()) {
            String name = player.getGameProfile().getName();
            print("show", name + " in " + player.serverLevel().dimension().location() + " at " + player.position()
                    + ", " + player.getGameMode().name().toLowerCase(Locale.ROOT) + ", health " + player.getHealth() + "/" + player.getMaxHealth()
                    + (player.isSleeping() ? ", sleeping" : "") + (player.getVehicle() != null ? ", riding " + player.getVehicle().getType() : ""));
            ServerBossEvent.shownTo(player).forEach(bar -> print("show", name + " boss bar " + bar.describe()));
            player.getActiveEffects().forEach(effect -> print("show", name + " effect " + effect));
            for (ItemStack stack : player.getInventory().getItems()) {
                if (!stack.isEmpty()) {
                    print("show", name + " has " + stack);
                }
            }
        }
    }
}
