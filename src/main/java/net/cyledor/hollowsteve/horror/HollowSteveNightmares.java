/*
 * Scares players who try to sleep during a configured window of days. Bed clicks arrive through
 * useBed, and tick detects when sleep begins by comparing this tick's sleepers with the previous
 * tick's set, so each sleep start fires once; both paths feed trigger. trigger uses a per-player
 * game-time cooldown held in a static map. It shows a random translated message, plays two sounds,
 * may add darkness and may place a creeper that targets the player beside the bed. clear empties
 * both static collections, dropping all per-player state.
 */
package net.cyledor.hollowsteve.horror;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.cyledor.hollowsteve.config.HollowSteveConfig;
import net.cyledor.hollowsteve.registry.ModSounds;
import net.cyledor.hollowsteve.world.HollowSteveWorldState;

/**
 * useBed returns false unless the block is a bed, nightmares are active, it is night, the bed is
 * unoccupied and beds work here; then it runs trigger and returns preventSleeping. trigger breaks
 * sleep before its cooldown check, so sleep stops even during cooldown; a 1200-tick cooldown at
 * game time 10000 allows the next scare at 11200. The creeper needs a random float below
 * nightmareChance, so 0.25 gives one in four, and spawns only if placeSafely finds a
 * collision-free spot: above the bed, then north, south, west, east. With
 * nightmaresBeforeHuntOnly, huntStartDay 5 allows days below 4.
 */
public final class HollowSteveNightmares { private static final int MESSAGE_COUNT = 10; private static final Set<UUID> ACTIVE_SLEEPERS = new HashSet<>(); private static final Map<UUID, Long> NEXT_TRAP_TIME = new HashMap<>(); private HollowSteveNightmares() {} public static boolean useBed(ServerPlayer player, ServerLevel level, BlockPos pos) { if (!level.getBlockState(pos).is(BlockTags.BEDS)) return false; var cfg = HollowSteveConfig.get().environment; if (!isActive(level, cfg)) return false; BlockState bed = level.getBlockState(pos); if (level.isDay() || (bed.hasProperty(BedBlock.OCCUPIED) && bed.getValue(BedBlock.OCCUPIED)) || !level.dimensionType().bedWorks()) return false; trigger(player, pos); return cfg.preventSleeping; } public static void tick(MinecraftServer server) { Set<UUID> sleeping = new HashSet<>(); for (ServerPlayer player : server.getPlayerList().getPlayers()) { if (!player.isSleeping()) continue; sleeping.add(player.getUUID()); if (!ACTIVE_SLEEPERS.contains(player.getUUID())) trigger(player, player.getSleepingPos().orElse(player.blockPosition())); } ACTIVE_SLEEPERS.clear(); ACTIVE_SLEEPERS.addAll(sleeping); } public static void clear() { ACTIVE_SLEEPERS.clear(); NEXT_TRAP_TIME.clear(); } private static void trigger(ServerPlayer player, BlockPos bed) { var cfg = HollowSteveConfig.get().environment; var level = player.serverLevel(); if (!isActive(level, cfg)) return; if (cfg.preventSleeping && player.isSleeping()) player.stopSleepInBed(false, true); long now = level.getGameTime(); if (now < NEXT_TRAP_TIME.getOrDefault(player.getUUID(), 0L)) return; NEXT_TRAP_TIME.put(player.getUUID(), now + cfg.sleepTrapCooldownTicks); if (cfg.sleepMessagesEnabled) { int id = player.getRandom().nextInt(MESSAGE_COUNT) + 1; player.displayClientMessage(Component.translatable("text.hollowsteve.sleep_" + id), true); } level.playSound(null, player.getX(), player.getY(), player.getZ(), ModSounds.HOLLOW_BREATH, player.getSoundSource(), 1.0F, 0.38F); level.playSound(null, player.getX(), player.getY(), player.getZ(), ModSounds.HOLLOW_BEHIND, player.getSoundSource(), 0.85F, 0.48F); if (cfg.nightmareDarknessTicks > 0) player.addEffect(new MobEffectInstance(MobEffects.DARKNESS, cfg.nightmareDarknessTicks, 0)); if (!cfg.sleepCreeperEnabled || (cfg.respectMobSpawning && !level.getGameRules().getBoolean(GameRules.RULE_DOMOBSPAWNING)) || player.getRandom().nextFloat() >= cfg.nightmareChance) return; Creeper creeper = EntityType.CREEPER.create(level); if (creeper == null) return; if (!placeSafely(level, creeper, bed, player.getYRot())) { creeper.discard(); return; } creeper.setTarget(player); creeper.setPersistenceRequired(); if (!level.addFreshEntity(creeper)) creeper.discard(); } private static boolean isActive(ServerLevel level, HollowSteveConfig.Environment cfg) { return cfg.nightmaresEnabled && (!cfg.nightmaresBeforeHuntOnly || HollowSteveWorldState.currentDay(level) < HollowSteveConfig.get().world.huntStartDay - 1L); } private static boolean placeSafely(ServerLevel level, Creeper creeper, BlockPos bed, float yaw) { BlockPos[] offsets = { bed.above(), bed.relative(Direction.NORTH), bed.relative(Direction.SOUTH), bed.relative(Direction.WEST), bed.relative(Direction.EAST) }; for (BlockPos pos : offsets) { creeper.moveTo(pos.getX() + .5D, pos.getY(), pos.getZ() + .5D, yaw, 0.0F); if (level.noCollision(creeper)) return true; } return false; } }
