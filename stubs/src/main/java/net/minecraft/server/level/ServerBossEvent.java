// Stand-in for Minecraft's ServerBossEvent: a boss bar and the players who see it.
package net.minecraft.server.level;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.server.Main;
import net.minecraft.world.BossEvent;

public class ServerBossEvent extends BossEvent {
    /** Bars that some player sees, so the console can draw each player's bars. */
    private static final Set<ServerBossEvent> SHOWN = new LinkedHashSet<>();

    private final Set<ServerPlayer> players = new LinkedHashSet<>();

    public ServerBossEvent(Component name, BossBarColor color, BossBarOverlay overlay) {
        super(name, color, overlay);
    }

    public void addPlayer(ServerPlayer player) {
        if (players.add(player)) {
            SHOWN.add(this);
            // Where the game sends the player a packet to add the bar, this stub prints a line
            // instead.
            Main.print("bossbar " + player.getGameProfile().getName(), "added " + describe());
        }
    }

    public void removePlayer(ServerPlayer player) {
        if (players.remove(player)) {
            Main.print("bossbar " + player.getGameProfile().getName(), "removed " + describe());
            if (players.isEmpty()) {
                SHOWN.remove(this);
            }
        }
    }

    public void removeAllPlayers() {
        for (ServerPlayer player : Set.copyOf(players)) {
            removePlayer(player);
        }
    }

    public Collection<ServerPlayer> getPlayers() {
        return Collections.unmodifiableSet(players);
    }

    public String describe() {
        return "\"" + name.getString() + "\" " + color.name().toLowerCase(java.util.Locale.ROOT)
                + " " + Math.round(progress * 100.0F) + "%";
    }

    public static Collection<ServerBossEvent> shownTo(ServerPlayer player) {
        return SHOWN.stream().filter(event -> event.players.contains(player)).toList();
    }

    /** A stopped server's bars go with it. */
    public static void clearShown() {
        SHOWN.clear();
    }
}
