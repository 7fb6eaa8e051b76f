// Stand-in for Minecraft's BlockEntity: the extra object that blocks such as beds carry.
package net.minecraft.world.level.block.entity;

public class BlockEntity {
}
