// Stand-in for Minecraft's Component: chat text, here translatable text resolved through the lang file.
package net.minecraft.network.chat;

public interface Component {
    /** The text a player reads: the key resolved and its %s filled. */
    String getString();

    MutableComponent copy();

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(key, args, false);
    }

    static MutableComponent literal(String text) {
        return new MutableComponent(text, new Object[0], true);
    }
}
