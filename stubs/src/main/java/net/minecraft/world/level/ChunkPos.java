// Stand-in for Minecraft 1.21.1's ChunkPos: the 16 x 16 column holding a block.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public class ChunkPos {
    public final int x;
    public final int z;

    public ChunkPos(BlockPos pos) {
        this.x = Math.floorDiv(pos.getX(), 16);
        this.z = Math.floorDiv(pos.getZ(), 16);
    }
}
