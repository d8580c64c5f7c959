// Stand-in for Fabric Loader (not Fabric): the game directory.
package net.fabricmc.loader.api;

import java.nio.file.Path;

public class FabricLoader {
    private static FabricLoader instance;
    private final Path gameDir;

    public FabricLoader(Path gameDir) {
        this.gameDir = gameDir;
        instance = this;
    }

    /**
     * Null until one is built, unlike Fabric.
     */
    public static FabricLoader getInstance() { return instance; }

    public Path getGameDir() { return gameDir; }
}
