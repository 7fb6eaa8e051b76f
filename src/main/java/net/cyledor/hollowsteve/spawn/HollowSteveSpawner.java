/*
 * Spawns and stages the Hollow Steve horror encounters on the server, driven by one `tick` call
 * per level. Each call is gated by dimension config and then runs up to three independent
 * time-sliced jobs. Ambient anomalies (sounds, smoke and brief effects behind players) run every
 * 100 game ticks. Pre-hunt apparitions run every 200 ticks before the hunt start day. The real
 * hunt spawn runs every `spawnCheckTicks`. Phase, kill count, spawn cooldown and the
 * single-encounter lease live in `HollowSteveWorldState`, while per-player apparition schedules
 * live only in the static in-memory map. Spawn positions come from random sampling around the
 * player followed by a vertical scan through `isSafe`.
 */
package net.cyledor.hollowsteve.spawn;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.cyledor.hollowsteve.config.HollowSteveConfig;
import net.cyledor.hollowsteve.entity.HollowSteveEntity;
import net.cyledor.hollowsteve.registry.ModEntities;
import net.cyledor.hollowsteve.registry.ModSounds;
import net.cyledor.hollowsteve.util.HollowSteveNotifications;
import net.cyledor.hollowsteve.world.HollowSteveWorldState;

public final class HollowSteveSpawner {
    /**
     * Apparition schedules are keyed by level, then by player UUID. Weak keys let a level's entry
     * drop once nothing else references that `ServerLevel`. Nothing here is persisted, so
     * schedules restart after `clear()` or a restart.
     */
    private static final Map<ServerLevel, Map<UUID, ApparitionSchedule>> APPARITIONS = new WeakHashMap<>();

    private HollowSteveSpawner() {
    }

    /**
     * The checks are ordered cheapest first, and the lease check comes last. `huntStartIndex`
     * converts the configured 1-based start day to the 0-based value `currentDay` returns: with
     * `huntStartDay` 3, apparitions can occur on days 0 and 1, and hunting starts on day 2.
     * Anomalies are not limited by day, so they continue during the hunt.
     */
    public static void tick(ServerLevel level) {
        HollowSteveConfig config = HollowSteveConfig.get();
        if (!config.world.crossDimensionHunt && !level.dimension().equals(Level.OVERWORLD)) {
            return;
        }

        HollowSteveWorldState state = HollowSteveWorldState.get(level);
        long gameTime = level.getGameTime();
        long huntStartIndex = config.world.huntStartDay - 1L;
        if (config.horror.anomaliesEnabled && gameTime % 100L == 0L) {
            tickAnomalies(level, state);
        }
        if (config.horror.apparitionsEnabled && HollowSteveWorldState.currentDay(level) < huntStartIndex && gameTime % 200L == 0L) {
            tickApparitions(level, state);
        }
        if (!config.world.huntEnabled || gameTime % config.world.spawnCheckTicks != 0L) {
            return;
        }
        if (HollowSteveWorldState.currentDay(level) < huntStartIndex) {
            return;
        }
        if (!state.canSpawn(level)) {
            return;
        }
        if (config.world.singleActiveEncounter && state.hasActiveEncounter(level, config.world.encounterLeaseTicks)) {
            return;
        }

        // At most one Hollow is spawned per call: the loop returns after the first success.
        // Players who already have a living Hollow within 96 blocks are skipped, so one player
        // cannot collect several.
        for (ServerPlayer player : level.players()) {
            if (player.isCreative() || player.isSpectator() || hasNearbyHollow(level, player)) {
                continue;
            }

            // A due daily encounter skips the random roll entirely. Otherwise the player spawns
            // only if the roll is at or below `spawnChance`.
            boolean dailyEncounter = isDailyEncounter(level, state);
            if (!dailyEncounter && level.getRandom().nextFloat() > spawnChance(level, state)) {
                continue;
            }

            BlockPos pos = findSpawn(level, player, dailyEncounter);
            if (pos == null) {
                continue;
            }

            HollowSteveEntity entity = ModEntities.HOLLOW_STEVE.get().create(level);
            // A failed entity creation ends the whole tick rather than trying the next player.
            if (entity == null) {
                return;
            }

            entity.applyPhase(state.getCurrentPhase());
            entity.configureEncounterEpoch(state.getProgressionEpoch());
            entity.configureEncounterPlayers(huntablePlayerCount(level, player));
            entity.moveTo(pos.getX() + 0.5D, pos.getY(), pos.getZ() + 0.5D, level.getRandom().nextFloat() * 360.0F, 0.0F);
            entity.setTarget(player);
            entity.setPersistenceRequired();
            // The lease is claimed with the new entity's UUID before the entity enters the world.
            // If another encounter already holds it, the entity is dropped without ever being
            // added.
            if (config.world.singleActiveEncounter && !state.claimEncounter(level, entity.getUUID(), config.world.encounterLeaseTicks)) {
                return;
            }
            // If the level rejects the entity, the lease just claimed is released, so the
            // single-encounter slot does not stay taken by an entity that never existed.
            if (!level.addFreshEntity(entity)) {
                state.releaseEncounter(entity.getUUID());
                return;
            }
            // Cooldown bookkeeping happens only after the add succeeded, so failed attempts do not
            // consume the spawn window.
            state.recordSpawn(level);
            playSpawnHorror(level, player, pos, state);
            HollowSteveNotifications.spawned(player, state.getCurrentPhase());
            return;
        }
    }

    /**
     * Drops every stored apparition schedule, so each player's daily count and delay start again
     * from zero.
     */
    public static void clear() {
        APPARITIONS.clear();
    }

    /**
     * `tick` already limits this to every 100 game ticks. The `(gameTime / 100) % interval` check
     * thins it further: with interval 3 on day 0 it fires once per 300 ticks, on day 1 every 100
     * ticks, and later every 100 to 500 ticks depending on phase.
     */
    private static void tickAnomalies(ServerLevel level, HollowSteveWorldState state) {
        if (state.isDefeated() || level.players().isEmpty()) {
            return;
        }
        long time = HollowSteveWorldState.dayTime(level);
        if (time < HollowSteveConfig.get().horror.anomalyStartTicks) {
            return;
        }
        if ((level.getGameTime() / 100L) % anomalyInterval(level, state) != 0L) {
            return;
        }

        for (ServerPlayer player : level.players()) {
            if (player.isSpectator() || (player.isCreative() && !HollowSteveConfig.get().horror.affectCreativePlayers)) {
                continue;
            }
            // Each eligible player rolls separately, so several players can get anomalies in the
            // same pass.
            if (level.getRandom().nextFloat() > anomalyChance(state)) {
                continue;
            }
            spawnAnomalyParticles(level, player);
            // Day 0 plays everything at 62% volume as a quieter first night.
            float dayVolume = HollowSteveWorldState.currentDay(level) == 0L ? 0.62F : 1.0F;
            // `nextInt(10)` yields 0 to 9. Cases 0 to 8 and the default (9) each get a one-in-ten
            // chance. The last argument is how far behind the player the sound is placed.
            switch (level.getRandom().nextInt(10)) {
                case 0 -> playHorrorSound(level, player, ModSounds.HOLLOW_STEP, 1.65F * dayVolume, 0.46F, 3.0D);
                case 1 -> playHorrorSound(level, player, ModSounds.HOLLOW_STEP1, 1.55F * dayVolume, 0.52F, 2.8D);
                case 2 -> playHorrorSound(level, player, ModSounds.HOLLOW_STEP_HEAVY, 1.80F * dayVolume, 0.40F, 2.4D);
                case 3 -> playHorrorSound(level, player, ModSounds.HOLLOW_STEP_DRAG, 1.70F * dayVolume, 0.36F, 2.2D);
                case 4 -> playHorrorSound(level, player, ModSounds.HOLLOW_WHISPER, 1.15F * dayVolume, 0.58F, 1.2D);
                case 5 -> playHorrorSound(level, player, ModSounds.HOLLOW_BEHIND, 1.25F * dayVolume, 0.48F, 1.0D);
                case 6 -> playHorrorSound(level, player, ModSounds.HOLLOW_BREATH, 1.10F * dayVolume, 0.42F, 1.4D);
                case 7 -> playHorrorSound(level, player, ModSounds.HOLLOW_SCRAPE, 1.25F * dayVolume, 0.42F, 2.0D);
                case 8 -> playHorrorSound(level, player, ModSounds.HOLLOW_LOW_GROWL, 1.20F * dayVolume, 0.36F, 1.8D);
                default -> playHorrorSound(level, player, ModSounds.HOLLOW_GLITCH, 1.15F * dayVolume, 0.44F, 1.5D);
            }
            // A second footstep follows 16% of the time on day 0 and 45% afterwards.
            float extraStepChance = HollowSteveWorldState.currentDay(level) == 0L ? 0.16F : 0.45F;
            if (level.getRandom().nextFloat() < extraStepChance) {
                playHorrorSound(level, player, level.getRandom().nextBoolean() ? ModSounds.HOLLOW_STEP_HEAVY : ModSounds.HOLLOW_STEP_DRAG, 1.35F * dayVolume, 0.34F, 4.2D);
            }
            float effectChance = HollowSteveWorldState.currentDay(level) == 0L ? 0.10F : 0.28F;
            // Darkness and slowness are applied only on days 0 and 1, with chance 10% and 28%
            // respectively. Durations are in ticks (45 and 25).
            if (HollowSteveWorldState.currentDay(level) < 2L && level.getRandom().nextFloat() < effectChance) {
                player.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 45, 0));
                player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 25, 0));
                spawnBehindParticles(level, player);
            }
        }
    }

    /**
     * Only one apparition is spawned per call across all players. A player becomes eligible once
     * their daily count is below the configured maximum and the game time has reached their
     * scheduled next time.
     */
    private static void tickApparitions(ServerLevel level, HollowSteveWorldState state) {
        if (state.isDefeated() || level.players().isEmpty()) {
            return;
        }
        long day = HollowSteveWorldState.currentDay(level);
        long time = HollowSteveWorldState.dayTime(level);
        if (time < HollowSteveConfig.get().horror.anomalyStartTicks || day >= HollowSteveConfig.get().world.huntStartDay - 1L) {
            return;
        }

        for (ServerPlayer player : level.players()) {
            if (player.isSpectator() || (player.isCreative() && !HollowSteveConfig.get().horror.affectCreativePlayers) || hasNearbyHollow(level, player)) {
                continue;
            }
            ApparitionSchedule schedule = apparitionSchedule(level, player.getUUID(), day);
            int count = schedule.count();
            int maxApparitions = day == 0L ? HollowSteveConfig.get().horror.apparitionsFirstDay : HollowSteveConfig.get().horror.apparitionsLaterDays;
            if (count >= maxApparitions || level.getGameTime() < schedule.nextTime()) {
                continue;
            }
            // The first apparition of a day always passes the roll. Later ones pass 95% of the
            // time on day 0 and 85% afterwards.
            float chance = count == 0 ? 1.0F : (day == 0L ? 0.95F : 0.85F);
            if (level.getRandom().nextFloat() > chance) {
                continue;
            }

            BlockPos pos = findApparitionSpawn(level, player, day);
            if (pos == null) {
                continue;
            }
            HollowSteveEntity entity = ModEntities.HOLLOW_STEVE.get().create(level);
            if (entity == null) {
                return;
            }
            entity.applyPhase(state.getCurrentPhase());
            // The yaw points the entity at the player under Minecraft's convention, where facing
            // is `(-sin yaw, cos yaw)`. For example, a player due east (+X) gives `atan2(0, d) =
            // 0`, so yaw is -90, which faces +X.
            float yaw = (float) (Math.toDegrees(Math.atan2(player.getZ() - (pos.getZ() + 0.5D), player.getX() - (pos.getX() + 0.5D))) - 90.0D);
            entity.moveTo(pos.getX() + 0.5D, pos.getY(), pos.getZ() + 0.5D, yaw, 0.0F);
            // The flag is true only for the first apparition on day 0 of a player not in creative
            // mode.
            entity.configureApparition(player, day == 0L && count == 0 && !player.isCreative());
            // A rejected add leaves the schedule untouched, so the same player is retried on the
            // next 200-tick check.
            if (!level.addFreshEntity(entity)) {
                return;
            }
            playApparitionSpawnHorror(level, player, pos);
            HollowSteveNotifications.apparition(player);
            // The schedule is written only after a successful spawn, incrementing the count and
            // pushing back the next allowed time.
            apparitionSchedules(level).put(player.getUUID(), new ApparitionSchedule(day, count + 1, nextApparitionTime(level, day)));
            return;
        }
    }

    private static Map<UUID, ApparitionSchedule> apparitionSchedules(ServerLevel level) {
        return APPARITIONS.computeIfAbsent(level, ignored -> new HashMap<>());
    }

    /**
     * A missing schedule or one from an earlier day yields a fresh zero-count schedule with
     * `nextTime` 0, which is immediately due. It is not stored until an apparition actually
     * spawns.
     */
    private static ApparitionSchedule apparitionSchedule(ServerLevel level, UUID playerId, long day) {
        ApparitionSchedule schedule = apparitionSchedules(level).get(playerId);
        if (schedule == null || schedule.day() != day) {
            return new ApparitionSchedule(day, 0, 0L);
        }
        return schedule;
    }

    /**
     * The next time is the current game time plus the configured base delay plus random jitter.
     * For example, on day 0 with a base of 2400, the next apparition falls 2400 to 3299 ticks
     * later.
     */
    private static long nextApparitionTime(ServerLevel level, long day) {
        long baseDelay = day == 0L ? HollowSteveConfig.get().horror.apparitionDelayFirstDayTicks : HollowSteveConfig.get().horror.apparitionDelayLaterDaysTicks;
        long randomDelay = day == 0L ? level.getRandom().nextInt(900) : level.getRandom().nextInt(1200);
        return level.getGameTime() + baseDelay + randomDelay;
    }

    /**
     * Particle counts grow with phase; at phase 3 there are 60 large-smoke, 85 smoke, 34 soul and
     * 24 portal particles. Darkness lengthens from phase 7, slowness from phase 5, and weakness is
     * added from phase 6.
     */
    private static void playSpawnHorror(ServerLevel level, ServerPlayer player, BlockPos pos, HollowSteveWorldState state) {
        double x = pos.getX() + 0.5D;
        double y = pos.getY();
        double z = pos.getZ() + 0.5D;
        int phase = state.getCurrentPhase().phase();

        level.sendParticles(ParticleTypes.LARGE_SMOKE, x, y + 1.1D, z, 48 + phase * 4, 0.75D, 1.45D, 0.75D, 0.12D);
        level.sendParticles(ParticleTypes.SMOKE, x, y + 0.8D, z, 70 + phase * 5, 0.9D, 1.8D, 0.9D, 0.08D);
        level.sendParticles(ParticleTypes.SOUL, x, y + 1.35D, z, 28 + phase * 2, 0.55D, 1.2D, 0.55D, 0.05D);
        level.sendParticles(ParticleTypes.PORTAL, x, y + 1.2D, z, 18 + phase * 2, 0.45D, 0.9D, 0.45D, 0.15D);

        level.playSound(null, x, y + 1.0D, z, ModSounds.HOLLOW_SPAWN, SoundSource.HOSTILE, 1.45F, 0.56F);
        level.playSound(null, player.getX(), player.getY() + 0.9D, player.getZ(), ModSounds.HOLLOW_LOW_GROWL, SoundSource.HOSTILE, 1.25F, 0.34F);
        level.playSound(null, player.getX(), player.getY() + 0.9D, player.getZ(), ModSounds.HOLLOW_HEARTBEAT, SoundSource.HOSTILE, 1.15F, 0.50F);
        level.playSound(null, player.getX(), player.getY() + 0.9D, player.getZ(), ModSounds.HOLLOW_GLITCH, SoundSource.HOSTILE, 1.0F, 0.42F);
        playHorrorSound(level, player, ModSounds.HOLLOW_BEHIND, 1.15F, 0.46F, 1.1D);

        player.addEffect(new MobEffectInstance(MobEffects.DARKNESS, phase >= 7 ? 95 : 65, 0));
        player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, phase >= 5 ? 50 : 30, 0));
        if (phase >= 6) {
            player.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 60, 0));
        }
        spawnBehindParticles(level, player);
    }

    /**
     * A lighter burst than the hunt spawn, with fixed particle counts and no potion effects on the
     * player.
     */
    private static void playApparitionSpawnHorror(ServerLevel level, ServerPlayer player, BlockPos pos) {
        double x = pos.getX() + 0.5D;
        double y = pos.getY();
        double z = pos.getZ() + 0.5D;
        level.sendParticles(ParticleTypes.LARGE_SMOKE, x, y + 0.8D, z, 18, 0.35D, 0.70D, 0.35D, 0.06D);
        level.sendParticles(ParticleTypes.SMOKE, x, y + 0.55D, z, 34, 0.36D, 0.65D, 0.36D, 0.04D);
        level.sendParticles(ParticleTypes.SOUL, x, y + 1.20D, z, 12, 0.24D, 0.55D, 0.24D, 0.03D);
        level.playSound(null, x, y + 1.0D, z, ModSounds.HOLLOW_BREATH, SoundSource.HOSTILE, 1.05F, 0.38F);
        playHorrorSound(level, player, ModSounds.HOLLOW_STEP_DRAG, 1.25F, 0.34F, 2.0D);
        level.playSound(null, x, y + 0.7D, z, ModSounds.HOLLOW_SCRAPE, SoundSource.HOSTILE, 0.90F, 0.40F);
    }

    /**
     * The chance rises by 4% per phase from 55% and reaches the 95% cap at phase 10.
     */
    private static float anomalyChance(HollowSteveWorldState state) {
        return Math.min(0.55F + state.getCurrentPhase().phase() * 0.04F, 0.95F);
    }

    /**
     * From day 2 the interval shrinks with phase using integer division. Phases 0 to 2 give 5,
     * phases 3 to 5 give 4, and phase 12 or more is clamped to 1.
     */
    private static int anomalyInterval(ServerLevel level, HollowSteveWorldState state) {
        long day = HollowSteveWorldState.currentDay(level);
        if (day == 0L) {
            return 3;
        }
        if (day < 2L) {
            return 1;
        }
        return Math.max(1, 5 - state.getCurrentPhase().phase() / 3);
    }

    private static void playHorrorSound(ServerLevel level, ServerPlayer player, SoundEvent sound, float volume, float pitch, double distance) {
        // `side` is the look vector rotated a quarter turn in the horizontal plane. Because `look`
        // keeps its vertical part, looking steeply up or down shrinks the horizontal offset.
        // Looking straight down places the sound on the player.
        Vec3 look = player.getLookAngle().normalize();
        Vec3 side = new Vec3(-look.z, 0.0D, look.x).scale(level.getRandom().nextBoolean() ? 0.7D : -0.7D);
        Vec3 offset = look.scale(-distance).add(side);
        Vec3 pos = player.position().add(offset);
        level.playSound(null, pos.x, player.getY() + 0.9D, pos.z, sound, SoundSource.HOSTILE, volume, pitch);
    }

    /**
     * The puff lands about 2.4 blocks behind and 0.9 to a random side of the player, near foot
     * height.
     */
    private static void spawnAnomalyParticles(ServerLevel level, ServerPlayer player) {
        Vec3 look = player.getLookAngle().normalize();
        Vec3 side = new Vec3(-look.z, 0.0D, look.x);
        Vec3 offset = look.scale(-2.4D).add(side.scale(level.getRandom().nextBoolean() ? 0.9D : -0.9D));
        Vec3 pos = player.position().add(offset);
        level.sendParticles(ParticleTypes.SMOKE, pos.x, player.getY() + 0.15D, pos.z, 2, 0.08D, 0.02D, 0.08D, 0.01D);
    }

    /**
     * Smoke and souls appear 1.8 blocks straight behind the player at body height.
     */
    private static void spawnBehindParticles(ServerLevel level, ServerPlayer player) {
        Vec3 look = player.getLookAngle().normalize();
        Vec3 pos = player.position().add(look.scale(-1.8D));
        level.sendParticles(ParticleTypes.SMOKE, pos.x, player.getY() + 0.9D, pos.z, 8, 0.18D, 0.35D, 0.18D, 0.02D);
        level.sendParticles(ParticleTypes.SOUL, pos.x, player.getY() + 1.1D, pos.z, 4, 0.10D, 0.22D, 0.10D, 0.01D);
    }

    private static boolean hasNearbyHollow(ServerLevel level, ServerPlayer player) {
        // `inflate` grows the box 96 blocks in every direction, so the search area is a box, not a
        // sphere.
        AABB box = player.getBoundingBox().inflate(96.0D);
        return !level.getEntities(ModEntities.HOLLOW_STEVE.get(), box, LivingEntity::isAlive).isEmpty();
    }

    /**
     * Night is the inclusive time-of-day window 13000 to 23000. For example, a night base of 0.05
     * plus phase 4 times 0.02 gives 0.13, capped at `maxSpawnChance`.
     */
    private static float spawnChance(ServerLevel level, HollowSteveWorldState state) {
        HollowSteveConfig.World config = HollowSteveConfig.get().world;
        long time = level.getDayTime() % 24_000L;
        boolean night = time >= 13_000L && time <= 23_000L;
        float base = night ? config.spawnChanceNight : config.spawnChanceDay;
        float chance = base + state.getCurrentPhase().phase() * config.spawnChancePerPhase;
        return Math.min(chance, config.maxSpawnChance);
    }

    /**
     * A forced daily encounter requires the hunt to have started and the world state to allow one.
     * The time of day must also have passed a threshold: the longer first-encounter grace while no
     * kill has been recorded, and the regular daily delay afterwards.
     */
    private static boolean isDailyEncounter(ServerLevel level, HollowSteveWorldState state) {
        long day = HollowSteveWorldState.currentDay(level);
        if (day < HollowSteveConfig.get().world.huntStartDay - 1L) {
            return false;
        }
        long requiredTime = state.getKillCount() == 0 ? HollowSteveConfig.get().world.firstEncounterGraceTicks : HollowSteveConfig.get().world.dailyEncounterDelayTicks;
        return state.canForceDailyEncounter(level) && HollowSteveWorldState.dayTime(level) >= requiredTime;
    }

    /**
     * The count includes the target itself when it qualifies and never drops below 1. Range is
     * compared squared to avoid square roots.
     */
    private static int huntablePlayerCount(ServerLevel level, ServerPlayer encounterTarget) {
        double rangeSqr = HollowSteveConfig.get().ai.aggroRange * HollowSteveConfig.get().ai.aggroRange;
        return Math.max(1, (int) level.players().stream()
                .filter(player -> player.isAlive() && !player.isCreative() && !player.isSpectator())
                .filter(player -> player.distanceToSqr(encounterTarget) <= rangeSqr)
                .count());
    }

    /**
     * Up to 16 tries behind the player's view. On day 0 the distance is 3.8 to 6.2 blocks with up
     * to 1 block of side offset; later days use 6.5 to 11 blocks with up to 2.5. The method
     * returns null if no try finds safe footing.
     */
    private static BlockPos findApparitionSpawn(ServerLevel level, ServerPlayer player, long day) {
        Vec3 look = player.getLookAngle().normalize();
        Vec3 side = new Vec3(-look.z, 0.0D, look.x);

        for (int i = 0; i < 16; i++) {
            double distance = day == 0L ? 3.8D + level.getRandom().nextDouble() * 2.4D : 6.5D + level.getRandom().nextDouble() * 4.5D;
            double sideOffset = (level.getRandom().nextDouble() - 0.5D) * (day == 0L ? 2.0D : 5.0D);
            Vec3 offset = look.scale(-distance).add(side.scale(sideOffset));
            int x = (int) Math.floor(player.getX() + offset.x);
            int z = (int) Math.floor(player.getZ() + offset.z);
            BlockPos pos = findSpawnNearY(level, x, z, player.getBlockY());
            if (pos != null) {
                return pos;
            }
        }
        return null;
    }

    private static BlockPos findSpawn(ServerLevel level, ServerPlayer player, boolean dailyEncounter) {
        // Up to 40 random points on a ring around the player: 12 to 26 blocks away for daily
        // encounters and 18 to 42 otherwise.
        for (int i = 0; i < 40; i++) {
            double angle = level.getRandom().nextDouble() * Math.PI * 2.0D;
            double minDistance = dailyEncounter ? 12.0D : 18.0D;
            double distance = minDistance + level.getRandom().nextDouble() * (dailyEncounter ? 14.0D : 24.0D);
            int x = (int) Math.floor(player.getX() + Math.cos(angle) * distance);
            int z = (int) Math.floor(player.getZ() + Math.sin(angle) * distance);
            BlockPos nearby = findSpawnNearY(level, x, z, player.getBlockY());
            // Outside the overworld only the scan near the player's height is used, since a
            // heightmap surface there may be a roof or unreachable.
            if (!level.dimension().equals(Level.OVERWORLD)) {
                if (nearby != null) {
                    return nearby;
                }
                continue;
            }

            // In the overworld the surface is preferred over the player's own height.
            int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
            // The heightmap gives the first y above the highest motion-blocking, non-leaf block,
            // so the candidate stands on that surface. If it is not safe, the nearby-height
            // candidate computed above is the fallback.
            BlockPos pos = new BlockPos(x, y, z);
            if (isSafe(level, pos)) {
                return pos;
            }
            if (nearby != null) {
                return nearby;
            }
        }
        return null;
    }

    /**
     * Uses the closer daily-encounter ring of 12 to 26 blocks.
     */
    public static BlockPos findTransferSpawn(ServerLevel level, ServerPlayer player) {
        return findSpawn(level, player, true);
    }

    /**
     * Scans 14 heights from 5 above down to 8 below `centerY`, top down, so the highest safe spot
     * in that window wins.
     */
    private static BlockPos findSpawnNearY(ServerLevel level, int x, int z, int centerY) {
        for (int yOffset = 5; yOffset >= -8; yOffset--) {
            BlockPos pos = new BlockPos(x, centerY + yOffset, z);
            if (isSafe(level, pos)) {
                return pos;
            }
        }
        return null;
    }

    private static boolean isSafe(ServerLevel level, BlockPos pos) {
        // `>> 4` converts block to chunk coordinates, flooring correctly for negatives (x = -1
        // gives chunk -1). Positions outside the border or in chunks not currently loaded are
        // rejected without reading blocks.
        if (!level.getWorldBorder().isWithinBounds(pos) || !level.getChunkSource().hasChunk(pos.getX() >> 4, pos.getZ() >> 4)) {
            return false;
        }

        BlockState ground = level.getBlockState(pos.below());
        BlockState feet = level.getBlockState(pos);
        // The position needs a sturdy top face underneath, four air blocks from the feet up to
        // three above, and no fluid at the feet or in the ground block.
        return ground.isFaceSturdy(level, pos.below(), Direction.UP)
                && feet.isAir()
                && level.getBlockState(pos.above()).isAir()
                && level.getBlockState(pos.above(2)).isAir()
                && level.getBlockState(pos.above(3)).isAir()
                && level.getFluidState(pos).getType() == Fluids.EMPTY
                && level.getFluidState(pos.below()).getType() == Fluids.EMPTY;
    }

    /**
     * Holds the day these counts apply to, how many apparitions spawned that day, and the earliest
     * game time for the next one.
     */
    private record ApparitionSchedule(long day, int count, long nextTime) {
    }
}
