// Stand-in for the game's single-player server (not a server): the world's name.
package net.minecraft.client.server;

public class IntegratedServer {
    private final WorldData worldData;

    public IntegratedServer(String levelName) { this.worldData = new WorldData(levelName); }

    public WorldData getWorldData() { return worldData; }

    public record WorldData(String levelName) {
        public String getLevelName() { return levelName; }
    }
}
