// Stand-in for Minecraft's ClientboundSetActionBarTextPacket: the action-bar text a player is shown.
package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;

public record ClientboundSetActionBarTextPacket(Component text) implements Packet {
}
