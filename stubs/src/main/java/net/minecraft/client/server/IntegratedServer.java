// Stand-in for the game's single-player server (not a server): the world's save folder.
package net.minecraft.client.server;

import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.world.level.storage.LevelResource;

public class IntegratedServer {
    private final String folder;

    public IntegratedServer(String folder) { this.folder = folder; }

    public Path getWorldPath(LevelResource resource) {
        return Minecraft.getInstance().gameDirectory.toPath().resolve("saves").resolve(folder).resolve(resource.id());
    }
}
