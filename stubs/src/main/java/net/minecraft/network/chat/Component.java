// Stand-in for the game's Component (not the game): chat text, plain or translated.
package net.minecraft.network.chat;

public interface Component {
    /** The text as shown: translation keys resolved in the current language. */
    String getString();

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(key, args);
    }

    static MutableComponent literal(String text) {
        return new MutableComponent(text, null);
    }

    static MutableComponent empty() {
        return literal("");
    }
}
