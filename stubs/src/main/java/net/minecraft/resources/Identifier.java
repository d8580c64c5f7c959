// Stand-in for the game's Identifier (not the game): a namespace:path id.
package net.minecraft.resources;

public record Identifier(String namespace, String path) {
    public static Identifier fromNamespaceAndPath(String namespace, String path) {
        return new Identifier(namespace, path);
    }

    /** "stone" means minecraft:stone; null when the text is no valid id. */
    public static Identifier tryParse(String text) {
        // An empty namespace as in ":stone" gives null here; the game reads it as minecraft:stone.
        if (text == null || !text.matches("([a-z0-9_.-]+:)?[a-z0-9_./-]+")) return null;
        int i = text.indexOf(':');
        return i < 0 ? new Identifier("minecraft", text) : new Identifier(text.substring(0, i), text.substring(i + 1));
    }

    @Override public String toString() { return namespace + ":" + path; }
}
