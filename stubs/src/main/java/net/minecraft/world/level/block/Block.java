// Stand-in for Minecraft 1.21.1's Block: the block that an item places.
package net.minecraft.world.level.block;

import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.state.BlockState;

public class Block {
    private final Item item;

    public Block(Item item) {
        this.item = item;
    }

    public Item asItem() {
        return item;
    }

    public BlockState defaultBlockState() {
        return new BlockState(this);
    }
}
