// Stand-in for Minecraft 1.21.1's ItemStack: one item in a slot; a stack of air is empty.
package net.minecraft.world.item;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse("air")));

    private final Item item;

    public ItemStack(Item item) {
        this.item = item;
    }

    public boolean isEmpty() {
        return item == EMPTY.item;
    }

    public Item getItem() {
        return item;
    }

    public Holder<Item> getItemHolder() {
        return item;
    }

    public Component getDisplayName() {
        // Minecraft adds square brackets.
        return Component.literal(item.name);
    }

    public int getCount() {
        // Minecraft keeps real counts, not a fixed one.
        return isEmpty() ? 0 : 1;
    }
}
