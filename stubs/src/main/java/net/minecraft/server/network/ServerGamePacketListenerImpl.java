// Stand-in for Minecraft's ServerGamePacketListenerImpl: a player's connection, printing what they are shown.
package net.minecraft.server.network;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundSetActionBarTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.server.Main;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    private final ServerPlayer player;

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
    }

    /** Fade timings change nothing a console can show, so they print nothing. */
    public void send(Packet packet) {
        String name = player.getGameProfile().getName();
        if (packet instanceof ClientboundSetActionBarTextPacket text) {
            Main.print("actionbar " + name, text.text().getString());
        } else if (packet instanceof ClientboundSetTitleTextPacket text) {
            Main.print("title " + name, text.text().getString());
        } else if (packet instanceof ClientboundSetSubtitleTextPacket text) {
            Main.print("subtitle " + name, text.text().getString());
        }
    }
}
