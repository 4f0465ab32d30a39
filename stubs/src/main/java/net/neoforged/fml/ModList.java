// Stand-in for NeoForge 21.1's ModList: the ids of the mods the loader loaded.
package net.neoforged.fml;

import java.util.Set;

public class ModList {
    private static final ModList INSTANCE = new ModList();
    private Set<String> loaded = Set.of();

    public static ModList get() {
        return INSTANCE;
    }

    public void setLoaded(Set<String> modIds) {
        this.loaded = modIds;
    }

    public boolean isLoaded(String modId) {
        return loaded.contains(modId);
    }
}
