// Stand-in for NeoForge 21.1's FMLPaths: CONFIGDIR is config/ under the game directory, the working
// directory.
package net.neoforged.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    CONFIGDIR;

    public Path get() {
        return Path.of("config").toAbsolutePath();
    }
}
