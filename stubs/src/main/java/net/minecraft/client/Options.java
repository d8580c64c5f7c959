// Stand-in for the game's Options (not the game): render distance, menu blur and the language,
// which is read from options.txt.
package net.minecraft.client;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

public class Options {
    private final OptionInstance<Integer> renderDistance = new OptionInstance<>(12);
    private final OptionInstance<Integer> menuBackgroundBlurriness = new OptionInstance<>(5);
    private final Path file;
    public String languageCode = "en_us";

    public Options(File gameDirectory) {
        this.file = gameDirectory.toPath().resolve("options.txt");
    }

    public OptionInstance<Integer> renderDistance() { return renderDistance; }
    public OptionInstance<Integer> menuBackgroundBlurriness() { return menuBackgroundBlurriness; }
    public int getMenuBackgroundBlurriness() { return menuBackgroundBlurriness.get(); }

    /**
     * load here reads only the lang entry of options.txt; the game's Options also reads every
     * other saved option from it.
     */
    public void load() throws IOException {
        if (!Files.exists(file)) return;
        for (String line : Files.readAllLines(file)) {
            if (line.startsWith("lang:")) languageCode = line.substring(5);
        }
    }
}
