// Stand-in for NeoForge 21.1's PermissionType: the type of a permission's value.
package net.neoforged.neoforge.server.permission.nodes;

public record PermissionType<T>(Class<T> typeToken) {
}
