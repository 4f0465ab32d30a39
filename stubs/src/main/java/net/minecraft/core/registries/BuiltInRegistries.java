// Stand-in for Minecraft 1.21.1's BuiltInRegistries: only the item registry, holding a small fixed set
// of vanilla items that place as blocks.
package net.minecraft.core.registries;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public final class BuiltInRegistries {
    public static final ItemRegistry ITEM = new ItemRegistry();

    public static final class ItemRegistry {
        private static final ResourceLocation AIR = ResourceLocation.parse("air");
        private final Map<ResourceLocation, Item> items = new HashMap<>();

        private ItemRegistry() {
            for (String id : new String[] {"air", "stone", "dirt", "chest", "hopper", "furnace", "diamond_block", "torch"}) {
                items.put(ResourceLocation.parse(id), new Item(ResourceLocation.parse(id)));
            }
        }

        /** The item with that id, or air for an id the registry doesn't know. */
        public Item get(ResourceLocation id) {
            return items.getOrDefault(id, items.get(AIR));
        }
    }
}
