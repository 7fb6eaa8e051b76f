/*
 * Main entry point that wires content registration, config loading and gameplay events to the
 * mod's subsystems. The constructor registers sounds, entities and attributes on the mod bus, then
 * subscribes this instance to the game bus. The game-bus handlers do little work of their own:
 * they turn server ticks, per-level ticks, player logins and block or item interactions into calls
 * on the notification, hearing, reward, nightmare and spawner classes. When the server stops, each
 * of those classes is told to drop its static state.
 */
package net.cyledor.hollowsteve;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.cyledor.hollowsteve.ai.HollowSteveHearing;
import net.cyledor.hollowsteve.command.HollowSteveCommands;
import net.cyledor.hollowsteve.config.HollowSteveConfig;
import net.cyledor.hollowsteve.entity.HollowSteveEntity;
import net.cyledor.hollowsteve.horror.HollowSteveNightmares;
import net.cyledor.hollowsteve.registry.ModEntities;
import net.cyledor.hollowsteve.registry.ModSounds;
import net.cyledor.hollowsteve.reward.HollowSteveRewards;
import net.cyledor.hollowsteve.spawn.HollowSteveSpawner;
import net.cyledor.hollowsteve.util.HollowSteveNotifications;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Mod(HollowSteveMod.MOD_ID)
public final class HollowSteveMod {
    public static final String MOD_ID = "hollowsteve";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    public HollowSteveMod(IEventBus modBus) {
        // Sounds and entities go onto the mod bus before the attribute listener, whose handler
        // calls get() on the registered entity type when the attribute event fires.
        ModSounds.register(modBus);
        ModEntities.register(modBus);
        modBus.addListener(this::registerAttributes);
        // The @SubscribeEvent methods below hook into the game bus through this call;
        // registerAttributes has no annotation and is reached only through the mod-bus listener
        // above.
        NeoForge.EVENT_BUS.register(this);
        // The config is loaded once at construction, and the command handlers can reload it later.
        HollowSteveConfig.load();
        LOGGER.info("Hollow Steve is waiting.");
    }

    private void registerAttributes(EntityAttributeCreationEvent event) {
        event.put(ModEntities.HOLLOW_STEVE.get(), HollowSteveEntity.createAttributes().build());
    }

    @SubscribeEvent
    public void registerCommands(RegisterCommandsEvent event) {
        HollowSteveCommands.register(event.getDispatcher());
    }

    @SubscribeEvent
    public void playerJoined(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            HollowSteveNotifications.queueIntro(player);
        }
    }

    @SubscribeEvent
    public void serverTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        HollowSteveNotifications.tick(server);
        HollowSteveHearing.tick(server);
        HollowSteveRewards.tick(server);
        HollowSteveNightmares.tick(server);
    }

    @SubscribeEvent
    public void levelTick(LevelTickEvent.Post event) {
        // The level tick fires for each loaded level, so the spawner runs once per server level
        // per tick; client levels are filtered out.
        if (event.getLevel() instanceof ServerLevel level) {
            HollowSteveSpawner.tick(level);
        }
    }

    @SubscribeEvent
    public void blockBroken(BlockEvent.BreakEvent event) {
        if (event.getLevel() instanceof ServerLevel level) {
            HollowSteveHearing.blockBroken(level, event.getPlayer(), event.getPos());
        }
    }

    @SubscribeEvent
    public void blockUsed(PlayerInteractEvent.RightClickBlock event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        // The interaction is always recorded as a noise, even if the bed handling below then
        // cancels it.
        HollowSteveHearing.blockUsed(level, event.getEntity(), event.getPos());
        // When useBed reports that it handled the click, the event is cancelled with FAIL so the
        // normal block interaction does not happen.
        if (event.getEntity() instanceof ServerPlayer player
                && HollowSteveNightmares.useBed(player, level, event.getPos())) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.FAIL);
        }
    }

    @SubscribeEvent
    public void itemUsed(PlayerInteractEvent.RightClickItem event) {
        if (event.getLevel() instanceof ServerLevel level) {
            HollowSteveHearing.itemUsed(level, event.getEntity());
        }
    }

    @SubscribeEvent
    public void serverStopped(ServerStoppedEvent event) {
        HollowSteveNotifications.clear();
        HollowSteveHearing.clear();
        HollowSteveRewards.clear();
        HollowSteveNightmares.clear();
        HollowSteveSpawner.clear();
    }
}
