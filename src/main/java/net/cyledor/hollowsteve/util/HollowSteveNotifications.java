/*
 * Shows per-player hunt messages as action-bar text and titles, using three static maps keyed by
 * player UUID whose countdowns advance once per tick() call. queueIntro schedules a delayed intro
 * line. spawned shows a phase title at once and schedules a follow-up title. watching rate-limits
 * its own line, and deathProgress cancels any pending follow-up title. The maps are unsynchronized
 * HashMaps shared by all calls, and clear() empties all three.
 */
package net.cyledor.hollowsteve.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetActionBarTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.cyledor.hollowsteve.config.HollowSteveConfig;
import net.cyledor.hollowsteve.entity.HollowStevePhase;
import net.cyledor.hollowsteve.world.HollowSteveWorldState;

public final class HollowSteveNotifications {
    /**
     * Ticks left before each player's intro line is sent; the entry is dropped once it fires,
     * whether or not the player is online.
     */
    private static final Map<UUID, Integer> PENDING_INTROS = new HashMap<>();
    /**
     * Ticks left before watching may send again; a missing entry means no cooldown.
     */
    private static final Map<UUID, Integer> WATCH_COOLDOWNS = new HashMap<>();
    /**
     * One pending follow-up title per player; a second spawned call replaces the first, since put
     * overwrites.
     */
    private static final Map<UUID, PhaseAnnouncement> PHASE_ANNOUNCEMENTS = new HashMap<>();

    private HollowSteveNotifications() {
    }

    public static void queueIntro(ServerPlayer player) {
        // Defeat is checked again on delivery, because the state can change during the delay.
        if (HollowSteveWorldState.get(player.serverLevel()).isDefeated()) {
            return;
        }
        // Re-queueing restarts the delay. A delay of 1 or less fires on the next tick, because
        // tick() decrements before testing.
        PENDING_INTROS.put(player.getUUID(), HollowSteveConfig.get().horror.introDelayTicks);
    }

    public static void tick(MinecraftServer server) {
        tickWatchCooldowns();
        tickPhaseAnnouncements(server);
        Iterator<Map.Entry<UUID, Integer>> iterator = PENDING_INTROS.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, Integer> entry = iterator.next();
            // With a delay of 3 the value goes 2, then 1, then 0 on the third call, and the intro
            // is sent then.
            int remaining = entry.getValue() - 1;
            if (remaining > 0) {
                entry.setValue(remaining);
                continue;
            }
            // Null when the player is offline; the entry is still removed below, so the intro is
            // lost.
            ServerPlayer player = server.getPlayerList().getPlayer(entry.getKey());
            if (player != null) {
                int huntStartDay = HollowSteveConfig.get().world.huntStartDay;
                if (!HollowSteveWorldState.get(player.serverLevel()).isDefeated()) {
                    // Days are zero-based from install: with huntStartDay 3, day 2 or later gives
                    // the started text, and days 0 and 1 give the waiting text with the day
                    // number.
                    boolean startsToday = HollowSteveWorldState.currentDay(player.serverLevel()) >= huntStartDay - 1L;
                    Component intro = startsToday
                            ? Component.translatable("text.hollowsteve.intro_started")
                            : Component.translatable("text.hollowsteve.intro_waiting", huntStartDay);
                    action(player, intro);
                }
            }
            iterator.remove();
        }
    }

    public static void clear() {
        PENDING_INTROS.clear();
        WATCH_COOLDOWNS.clear();
        PHASE_ANNOUNCEMENTS.clear();
    }

    public static void spawned(ServerPlayer player, HollowStevePhase phase) {
        // Fade in 10, stay 30, fade out 10: 50 ticks in all. The follow-up fires on the 58th
        // tick() call, after this title is gone if tick() runs once per server tick.
        player.connection.send(new ClientboundSetTitlesAnimationPacket(10, 30, 10));
        player.connection.send(new ClientboundSetTitleTextPacket(Component.translatable("text.hollowsteve.phase_title", phase.phase())
                .withStyle(ChatFormatting.DARK_RED, ChatFormatting.BOLD)));
        PHASE_ANNOUNCEMENTS.put(player.getUUID(), new PhaseAnnouncement(58, spawnText(phase.phase())));
    }

    public static void watching(ServerPlayer player, HollowStevePhase phase) {
        UUID id = player.getUUID();
        if (WATCH_COOLDOWNS.getOrDefault(id, 0) > 0) {
            return;
        }
        action(player, watchText(phase.phase()));
        // The entry counts down from 80 and is removed on the 80th tick() call.
        WATCH_COOLDOWNS.put(id, 80);
    }

    public static void apparition(ServerPlayer player) {
        action(player, Component.translatable("text.hollowsteve.apparition"));
    }

    public static void seenApparition(ServerPlayer player) {
        action(player, Component.translatable("text.hollowsteve.apparition_seen"));
    }

    public static void deathProgress(ServerPlayer player, int killCount, boolean defeated) {
        // Drops any follow-up title still pending from spawned.
        PHASE_ANNOUNCEMENTS.remove(player.getUUID());
        if (defeated) {
            action(player, Component.translatable("text.hollowsteve.survived"));
        } else {
            // The key carries the count, e.g. kill_3 for the third kill.
            action(player, Component.translatable("text.hollowsteve.kill_" + killCount));
        }
    }

    private static void action(ServerPlayer player, Component text) {
        // Styling a copy leaves the caller's component unchanged.
        player.connection.send(new ClientboundSetActionBarTextPacket(text.copy().withStyle(ChatFormatting.WHITE)));
    }

    private static void tickWatchCooldowns() {
        Iterator<Map.Entry<UUID, Integer>> iterator = WATCH_COOLDOWNS.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, Integer> entry = iterator.next();
            int remaining = entry.getValue() - 1;
            if (remaining <= 0) {
                iterator.remove();
            } else {
                entry.setValue(remaining);
            }
        }
    }

    private static void tickPhaseAnnouncements(MinecraftServer server) {
        Iterator<Map.Entry<UUID, PhaseAnnouncement>> iterator = PHASE_ANNOUNCEMENTS.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, PhaseAnnouncement> entry = iterator.next();
            PhaseAnnouncement announcement = entry.getValue();
            // Records are immutable, so the entry is replaced with one a tick lower; it fires when
            // ticks reaches 1, so a start of 58 fires on the 58th call.
            if (announcement.ticks() > 1) {
                entry.setValue(new PhaseAnnouncement(announcement.ticks() - 1, announcement.text()));
                continue;
            }
            ServerPlayer player = server.getPlayerList().getPlayer(entry.getKey());
            if (player != null) {
                player.connection.send(new ClientboundSetTitlesAnimationPacket(10, 50, 15));
                player.connection.send(new ClientboundSetTitleTextPacket(announcement.text().copy().withStyle(ChatFormatting.WHITE)));
            }
            iterator.remove();
        }
    }

    private static Component spawnText(int phase) {
        return Component.translatable("text.hollowsteve.phase_spawn_" + phase);
    }

    private static Component watchText(int phase) {
        return Component.translatable("text.hollowsteve.phase_watch_" + phase);
    }

    private record PhaseAnnouncement(int ticks, Component text) {
    }
}
