// Stand-in for Minecraft's ClientboundSetSubtitleTextPacket: the subtitle a player is shown.
package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;

public record ClientboundSetSubtitleTextPacket(Component text) implements Packet {
}
