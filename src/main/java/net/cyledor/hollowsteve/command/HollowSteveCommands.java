/*
 * Defines the /hollowsteve command tree, which lets operators inspect and steer the mod: it can
 * report world state, reload config, start new game plus, reset or set progress, summon a hunting
 * instance, place an apparition behind the caller and play its sounds. Each handler returns 1 on
 * success, or 0 after sending a failure message, and Brigadier reports this as the command result.
 * Commands that change progression first discard every non-apparition instance in all levels, so
 * no live hunter survives the change. When singleActiveEncounter is set, summon goes through the
 * world state's encounter claim.
 */
package net.cyledor.hollowsteve.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.cyledor.hollowsteve.config.HollowSteveConfig;
import net.cyledor.hollowsteve.entity.HollowSteveEntity;
import net.cyledor.hollowsteve.registry.ModEntities;
import net.cyledor.hollowsteve.registry.ModSounds;
import net.cyledor.hollowsteve.world.HollowSteveWorldState;

public final class HollowSteveCommands {
    private HollowSteveCommands() {
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Brigadier rejects a setkills count outside 0 to 10 before setKills ever runs.
        dispatcher.register(Commands.literal("hollowsteve")
                .requires(source -> {
                    // Sources without a player entity always pass, such as the server console or a
                    // command block. A player must appear as an operator on the server's player
                    // list.
                    Entity entity = source.getEntity();
                    return !(entity instanceof ServerPlayer player)
                            || source.getServer().getPlayerList().isOp(player.getGameProfile());
                })
                .then(Commands.literal("status")
                        .executes(context -> status(context.getSource())))
                .then(Commands.literal("reloadconfig")
                        .executes(context -> reloadConfig(context.getSource())))
                .then(Commands.literal("newgameplus")
                        .executes(context -> newGamePlus(context.getSource())))
                .then(Commands.literal("reset")
                        .executes(context -> reset(context.getSource())))
                .then(Commands.literal("summon")
                        .executes(context -> summon(context.getSource())))
                .then(Commands.literal("apparition")
                        .executes(context -> apparition(context.getSource())))
                .then(Commands.literal("soundtest")
                        .executes(context -> soundTest(context.getSource())))
                .then(Commands.literal("setkills")
                        .then(Commands.argument("count", IntegerArgumentType.integer(0, 10))
                                .executes(context -> setKills(
                                        context.getSource(),
                                        IntegerArgumentType.getInteger(context, "count"))))));
    }

    private static int status(CommandSourceStack source) {
        ServerLevel level = source.getLevel();
        HollowSteveWorldState state = HollowSteveWorldState.get(level);
        HollowSteveConfig config = HollowSteveConfig.get();
        // The arguments fill the translation placeholders in order. The day is shown as currentDay
        // + 1, so day index 0 reads as day 1. The remaining pause is clamped at zero: if the pause
        // ends at 12000 and the game time is 12500, it shows 0 rather than -500. The false flag
        // keeps the report from being broadcast to other operators.
        source.sendSuccess(() -> Component.translatable(
                "command.hollowsteve.status",
                state.getKillCount(),
                state.getCurrentPhase().phase(),
                HollowSteveWorldState.currentDay(level) + 1L,
                state.getLastDeathDay(),
                state.getLastSpawnDay(),
                Math.max(0L, state.getPausedUntilTime() - level.getGameTime()),
                state.isDefeated(),
                state.getNewGamePlusCycle(),
                config.world.huntStartDay,
                HollowSteveConfig.path()), false);
        return 1;
    }

    private static int reloadConfig(CommandSourceStack source) {
        // When load reports an invalid config, only a failure is sent and the command returns 0.
        if (!HollowSteveConfig.load()) {
            source.sendFailure(Component.translatable("command.hollowsteve.reload.invalid"));
            return 0;
        }
        // Passing true broadcasts the success to other operators as well as the caller.
        source.sendSuccess(() -> Component.translatable("command.hollowsteve.reload.success", HollowSteveConfig.path()), true);
        return 1;
    }

    private static int newGamePlus(CommandSourceStack source) {
        HollowSteveConfig.Endgame config = HollowSteveConfig.get().endgame;
        if (!config.newGamePlusEnabled) {
            source.sendFailure(Component.translatable("command.hollowsteve.newgameplus.disabled"));
            return 0;
        }
        HollowSteveWorldState state = HollowSteveWorldState.get(source.getLevel());
        // If the state refuses a new cycle, for example because the maximum has been reached, live
        // entities are left untouched. They are removed only after the state has advanced.
        if (!state.startNewGamePlus(config.maxNewGamePlusCycles)) {
            source.sendFailure(Component.translatable("command.hollowsteve.newgameplus.unavailable"));
            return 0;
        }
        removeActiveEncounters(source);
        source.sendSuccess(() -> Component.translatable(
                "command.hollowsteve.newgameplus.success",
                state.getNewGamePlusCycle()), true);
        return 1;
    }

    private static int reset(CommandSourceStack source) {
        // Live hunters are discarded before the saved state is cleared, so none of them outlives
        // the reset.
        removeActiveEncounters(source);
        HollowSteveWorldState.get(source.getLevel()).reset();
        source.sendSuccess(() -> Component.translatable("command.hollowsteve.reset.success"), true);
        return 1;
    }

    private static int setKills(CommandSourceStack source, int kills) {
        // Existing hunters are removed before the kill count changes, and any later summon picks
        // up the phase for the new count.
        removeActiveEncounters(source);
        HollowSteveWorldState.get(source.getLevel()).setKillCount(kills);
        source.sendSuccess(() -> Component.translatable("command.hollowsteve.setkills.success", kills), true);
        return 1;
    }

    private static int summon(CommandSourceStack source) {
        ServerLevel level = source.getLevel();
        HollowSteveConfig.World config = HollowSteveConfig.get().world;
        HollowSteveWorldState state = HollowSteveWorldState.get(level);
        // This early lease check fails fast, before an entity is created. The claim itself is made
        // later with the entity's UUID.
        if (config.singleActiveEncounter && state.hasActiveEncounter(level, config.encounterLeaseTicks)) {
            source.sendFailure(Component.translatable("command.hollowsteve.summon.active"));
            return 0;
        }
        Vec3 pos = source.getPosition();
        HollowSteveEntity entity = ModEntities.HOLLOW_STEVE.get().create(level);
        if (entity == null) {
            source.sendFailure(Component.translatable("command.hollowsteve.summon.create_failed"));
            return 0;
        }
        entity.applyPhase(state.getCurrentPhase());
        entity.configureEncounterEpoch(state.getProgressionEpoch());
        // Every player on the server counts, not only those in this level, except creative and
        // spectator players.
        entity.configureEncounterPlayers((int) source.getServer().getPlayerList().getPlayers().stream()
                .filter(candidate -> !candidate.isCreative() && !candidate.isSpectator())
                .count());
        // The entity faces the source's yaw with a level pitch of zero.
        entity.moveTo(pos.x, pos.y, pos.z, source.getRotation().y, 0.0F);
        // The caller becomes the initial target only as a survival or adventure player. A console,
        // a command block or a creative caller gives the entity no target.
        if (source.getEntity() instanceof ServerPlayer player && !player.isCreative() && !player.isSpectator()) {
            entity.setTarget(player);
        }
        // Persistence keeps the summoned entity from despawning by distance the way ordinary
        // hostile mobs do.
        entity.setPersistenceRequired();
        // The claim is taken before the entity enters the world. If adding it fails below, the
        // claim is released so that the lease is not held by an entity that never existed.
        if (config.singleActiveEncounter && !state.claimEncounter(
                level,
                entity.getUUID(),
                config.encounterLeaseTicks)) {
            source.sendFailure(Component.translatable("command.hollowsteve.summon.claim_failed"));
            return 0;
        }
        if (!level.addFreshEntity(entity)) {
            state.releaseEncounter(entity.getUUID());
            source.sendFailure(Component.translatable("command.hollowsteve.summon.add_failed"));
            return 0;
        }
        level.sendParticles(ParticleTypes.SOUL, pos.x, pos.y + 1.0, pos.z, 28, 0.45, 1.0, 0.45, 0.12);
        source.sendSuccess(() -> Component.translatable("command.hollowsteve.summon.success"), true);
        return 1;
    }

    private static int soundTest(CommandSourceStack source) {
        // Both the sound test and the apparition need a player position, so console sources are
        // refused.
        if (!(source.getEntity() instanceof ServerPlayer player)) {
            source.sendFailure(Component.translatable("command.hollowsteve.player_only"));
            return 0;
        }
        ServerLevel level = source.getLevel();
        // The five sounds are layered around the caller at chest height: a heavy step 2 blocks
        // north, a drag 1.5 blocks east, and the rest on the caller. The null player argument
        // sends them to every nearby client, including the caller's.
        level.playSound(null, player.getX(), player.getY() + 0.9, player.getZ() - 2.0,
                ModSounds.HOLLOW_STEP_HEAVY, SoundSource.HOSTILE, 1.7F, 0.42F);
        level.playSound(null, player.getX() + 1.5, player.getY() + 0.9, player.getZ(),
                ModSounds.HOLLOW_STEP_DRAG, SoundSource.HOSTILE, 1.55F, 0.36F);
        level.playSound(null, player.getX(), player.getY() + 0.9, player.getZ(),
                ModSounds.HOLLOW_BREATH, SoundSource.HOSTILE, 1.15F, 0.40F);
        level.playSound(null, player.getX(), player.getY() + 0.9, player.getZ(),
                ModSounds.HOLLOW_LOW_GROWL, SoundSource.HOSTILE, 1.20F, 0.34F);
        level.playSound(null, player.getX(), player.getY() + 0.9, player.getZ(),
                ModSounds.HOLLOW_GLITCH, SoundSource.HOSTILE, 1.0F, 0.45F);
        source.sendSuccess(() -> Component.translatable("command.hollowsteve.soundtest.success"), false);
        return 1;
    }

    private static int apparition(CommandSourceStack source) {
        if (!(source.getEntity() instanceof ServerPlayer player)) {
            source.sendFailure(Component.translatable("command.hollowsteve.player_only"));
            return 0;
        }
        ServerLevel level = source.getLevel();
        Vec3 look = player.getLookAngle().normalize();
        // The point lies 5 blocks opposite the look direction, so behind the caller. Pitch
        // shortens the horizontal offset, and the height is then replaced by the heightmap. For
        // example, a caller at (0.3, 64, 0.3) looking along +X gives (-4.7, 64, 0.3), which floors
        // to x = -5 and z = 0. The y value is then the first free block above terrain, ignoring
        // leaves.
        Vec3 pos = player.position().add(look.scale(-5.0));
        int x = (int) Math.floor(pos.x);
        int z = (int) Math.floor(pos.z);
        int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        BlockPos blockPos = new BlockPos(x, y, z);

        HollowSteveEntity entity = ModEntities.HOLLOW_STEVE.get().create(level);
        if (entity == null) {
            source.sendFailure(Component.translatable("command.hollowsteve.apparition.create_failed"));
            return 0;
        }
        entity.applyPhase(HollowSteveWorldState.get(level).getCurrentPhase());
        // atan2(dz, dx) is the angle from the block centre to the player. Subtracting 90 converts
        // it to Minecraft yaw, where 0 faces +Z. With the player directly east, atan2 gives 0 and
        // the yaw is -90, which faces +X, so the apparition looks at the caller.
        float yaw = (float) (Math.toDegrees(Math.atan2(
                player.getZ() - (blockPos.getZ() + 0.5),
                player.getX() - (blockPos.getX() + 0.5))) - 90.0F);
        entity.moveTo(blockPos.getX() + 0.5, blockPos.getY(), blockPos.getZ() + 0.5, yaw, 0.0F);
        entity.configureApparition(player, true);
        // Unlike summon, no encounter claim is taken here, so an apparition is not blocked by an
        // active encounter.
        if (!level.addFreshEntity(entity)) {
            source.sendFailure(Component.translatable("command.hollowsteve.apparition.add_failed"));
            return 0;
        }
        level.sendParticles(ParticleTypes.SMOKE, blockPos.getX() + 0.5, blockPos.getY() + 0.8, blockPos.getZ() + 0.5,
                28, 0.35, 0.7, 0.35, 0.05);
        source.sendSuccess(() -> Component.translatable("command.hollowsteve.apparition.success"), true);
        return 1;
    }

    /**
     * Entities are gathered first and discarded afterwards, so nothing is removed while a level's
     * entity list is being iterated. Apparitions are skipped and stay in the world.
     */
    private static void removeActiveEncounters(CommandSourceStack source) {
        List<HollowSteveEntity> active = new ArrayList<>();
        for (ServerLevel level : source.getServer().getAllLevels()) {
            for (Entity entity : level.getAllEntities()) {
                if (entity instanceof HollowSteveEntity hollow && !hollow.isApparition()) {
                    active.add(hollow);
                }
            }
        }
        active.forEach(Entity::discard);
    }
}
