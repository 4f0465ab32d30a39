// Stand-in for NeoForge 21.1's PermissionGatherEvent: Nodes gathers the mods' permission nodes.
package net.neoforged.neoforge.server.permission.events;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.server.permission.nodes.PermissionNode;

public abstract class PermissionGatherEvent extends Event {
    public static class Nodes extends PermissionGatherEvent {
        private final List<PermissionNode<?>> nodes = new ArrayList<>();

        public void addNodes(PermissionNode<?>... nodes) {
            // A duplicate node is kept here; NeoForge throws IllegalArgumentException for one.
            this.nodes.addAll(Arrays.asList(nodes));
        }

        public List<PermissionNode<?>> getNodes() {
            return nodes;
        }
    }
}
