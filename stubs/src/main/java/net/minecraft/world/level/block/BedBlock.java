// Stand-in for Minecraft's BedBlock: the bed's occupied property.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

public final class BedBlock {
    public static final BooleanProperty OCCUPIED = BlockStateProperties.OCCUPIED;

    private BedBlock() {
    }
}
