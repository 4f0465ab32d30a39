// Stand-in for Minecraft 1.21.1's Item: a registered item that places its block, named after its id.
package net.minecraft.world.item;

import java.util.Arrays;
import java.util.Optional;
import java.util.stream.Collectors;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

public class Item implements Holder<Item> {
    private final ResourceKey<Item> key;
    private final Block block = new Block(this);
    final String name;

    public Item(ResourceLocation id) {
        this.key = new ResourceKey<>(id);
        // minecraft:diamond_block is named "Diamond Block".
        this.name = Arrays.stream(id.getPath().split("_"))
                .map(word -> Character.toUpperCase(word.charAt(0)) + word.substring(1))
                .collect(Collectors.joining(" "));
    }

    @Override
    public Optional<ResourceKey<Item>> unwrapKey() {
        return Optional.of(key);
    }

    public Block getBlock() {
        return block;
    }
}
