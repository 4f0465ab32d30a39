// Stand-in for Minecraft 1.21.1's BlockPos: a block's coordinates.
package net.minecraft.core;

public record BlockPos(int getX, int getY, int getZ) {
    public BlockPos immutable() {
        return this;
    }
}
