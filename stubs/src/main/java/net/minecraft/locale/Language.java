// Stand-in for the game's Language (not the game): the translations of every
// assets/<namespace>/lang/<lang>.json on the class path.
package net.minecraft.locale;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.nio.file.FileSystem;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

public class Language {
    /**
     * Until load runs, every key maps to itself; the game starts with its English table already
     * loaded.
     */
    private static Language instance = new Language(Map.of());

    private final Map<String, String> table;

    private Language(Map<String, String> table) { this.table = table; }

    public static Language getInstance() { return instance; }

    /** The key itself when no language file has it. */
    public String getOrDefault(String key) { return table.getOrDefault(key, key); }

    /**
     * Reads lang files straight from the class path, not through the game's resource manager, so
     * resource packs have no say here.
     */
    public static void load(String lang) throws IOException {
        Map<String, String> table = new HashMap<>();
        ClassLoader loader = Language.class.getClassLoader();
        for (URL url : Collections.list(loader.getResources("assets"))) {
            URI uri = URI.create(url.toString());
            Path assets;
            if (uri.getScheme().equals("jar")) {
                FileSystem fs;
                try {
                    fs = FileSystems.newFileSystem(uri, Map.of());
                } catch (FileSystemAlreadyExistsException e) {
                    fs = FileSystems.getFileSystem(uri);
                }
                assets = fs.getPath("/assets");
            } else {
                assets = Path.of(uri);
            }
            List<Path> namespaces;
            try (Stream<Path> s = Files.list(assets)) { namespaces = s.toList(); }
            for (Path ns : namespaces) {
                Path file = ns.resolve("lang").resolve(lang + ".json");
                if (Files.exists(file)) {
                    Map<String, String> entries = new Gson().fromJson(Files.readString(file),
                            new TypeToken<Map<String, String>>() {}.getType());
                    table.putAll(entries);
                }
            }
        }
        instance = new Language(table);
    }
}
