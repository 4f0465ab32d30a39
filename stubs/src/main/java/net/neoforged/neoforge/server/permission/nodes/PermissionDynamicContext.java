// Stand-in for NeoForge 21.1's PermissionDynamicContext: extra context for a permission query; the
// stand-in server passes none.
package net.neoforged.neoforge.server.permission.nodes;

public class PermissionDynamicContext<T> {
}
