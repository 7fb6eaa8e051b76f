/*
 * Keeps a short-lived memory, per level, of noises made by players: broken blocks, used blocks,
 * used items and sprinting. Event handlers and the periodic sprint check pass each noise to
 * record, which stamps it with a hearing range and an expiry in game time. nearest drops expired
 * clues and returns the closest position whose own range reaches the listener. Creative and
 * spectator players never create clues, and the hearingEnabled flag gates both recording and
 * lookup.
 */
package net.cyledor.hollowsteve.ai;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.cyledor.hollowsteve.config.HollowSteveConfig;

public final class HollowSteveHearing {
    /**
     * Clues are held oldest first. Weak keys let a level's queue be collected once nothing else
     * references that level.
     */
    private static final Map<ServerLevel, Deque<Clue>> CLUES = new WeakHashMap<>();
    /**
     * The counter is shared by all players and levels, so it decides the tick on which every
     * sprinting player is sampled at once.
     */
    private static int sprintTicker;

    private HollowSteveHearing() {
    }

    public static void blockBroken(ServerLevel level, Player player, BlockPos pos) {
        if (player.isCreative() || player.isSpectator()) {
            return;
        }
        record(level, Vec3.atCenterOf(pos), HollowSteveConfig.get().ai.blockBreakHearingRange);
    }

    public static void blockUsed(ServerLevel level, Player player, BlockPos pos) {
        if (player.isCreative() || player.isSpectator()) {
            return;
        }
        record(level, Vec3.atCenterOf(pos), HollowSteveConfig.get().ai.blockUseHearingRange);
    }

    public static void itemUsed(ServerLevel level, Player player) {
        if (player.isCreative() || player.isSpectator()) {
            return;
        }
        record(level, player.position(), HollowSteveConfig.get().ai.itemUseHearingRange);
    }

    public static void tick(MinecraftServer server) {
        HollowSteveConfig.Ai config = HollowSteveConfig.get().ai;
        // Because of short-circuiting, the counter advances only while hearing is enabled. With an
        // interval of 20, each sprinting player leaves one clue every 20th tick. The interval must
        // be positive, because a zero modulus throws ArithmeticException.
        if (!config.hearingEnabled || ++sprintTicker % config.sprintClueIntervalTicks != 0) {
            return;
        }
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (!player.isSprinting() || player.isCreative() || player.isSpectator()) {
                continue;
            }
            record(player.serverLevel(), player.position(), config.sprintHearingRange);
        }
    }

    public static Vec3 nearest(ServerLevel level, Vec3 listener) {
        if (!HollowSteveConfig.get().ai.hearingEnabled) {
            return null;
        }
        Deque<Clue> clues = CLUES.get(level);
        if (clues == null) {
            return null;
        }
        long now = level.getGameTime();
        // Expiry is exclusive: a clue stamped 1000 is dropped once game time reaches 1000. Pruning
        // happens only here, so until a lookup, the size cap in record is all that limits stale
        // clues.
        clues.removeIf(clue -> clue.expiresAt() <= now);
        Vec3 nearest = null;
        double nearestDistance = Double.MAX_VALUE;
        for (Clue clue : clues) {
            double distance = listener.distanceToSqr(clue.position());
            // Squared distances avoid a square root. A clue with range 16 is heard only within a
            // squared distance of 256. On a tie the earlier clue is kept, because the comparison
            // is strict.
            if (distance <= clue.range() * clue.range() && distance < nearestDistance) {
                nearest = clue.position();
                nearestDistance = distance;
            }
        }
        return nearest;
    }

    public static void clear() {
        CLUES.clear();
        sprintTicker = 0;
    }

    private static void record(ServerLevel level, Vec3 position, double range) {
        HollowSteveConfig.Ai config = HollowSteveConfig.get().ai;
        if (!config.hearingEnabled || range <= 0.0) {
            return;
        }
        Deque<Clue> clues = CLUES.computeIfAbsent(level, ignored -> new ArrayDeque<>());
        // The oldest clues are evicted first, so a level never holds more than 128 clues once the
        // new one is added.
        while (clues.size() >= 128) {
            clues.removeFirst();
        }
        // For example, a noise at game time 5000 with hearingMemoryTicks of 200 expires at 5200.
        clues.addLast(new Clue(position, range, level.getGameTime() + config.hearingMemoryTicks));
    }

    private record Clue(Vec3 position, double range, long expiresAt) {
    }
}
