// Stand-in for Minecraft's WorldBorder: the square edge of the world.
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;

public class WorldBorder {
    private final double size;

    public WorldBorder(double size) {
        this.size = size;
    }

    public boolean isWithinBounds(BlockPos pos) {
        return pos.getX() + 1 > -size && pos.getX() < size && pos.getZ() + 1 > -size && pos.getZ() < size;
    }
}
