// Stand-in for Minecraft 1.21.1's ResourceKey: the id of a registry entry, such as a dimension or an item.
package net.minecraft.resources;

public record ResourceKey<T>(ResourceLocation location) {
}
