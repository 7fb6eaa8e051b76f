// Stand-in for Minecraft's DimensionType: whether beds work and whether the sky keeps a fixed time.
package net.minecraft.world.level.dimension;

public record DimensionType(boolean bedWorks, boolean hasFixedTime) {
}
