// Stand-in for Minecraft's MutableComponent: a translatable or literal text with a style.
package net.minecraft.network.chat;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    /** en_us of every namespace the host knows, read once from the classpath. */
    private static final Map<String, String> LANGUAGE = loadLanguage("hollowsteve");

    private final String text;
    private final Object[] args;
    private final boolean literal;
    private final List<ChatFormatting> style = new ArrayList<>();

    MutableComponent(String text, Object[] args, boolean literal) {
        this.text = text;
        this.args = args;
        this.literal = literal;
    }

    public MutableComponent withStyle(ChatFormatting... formats) {
        Collections.addAll(style, formats);
        return this;
    }

    @Override
    public MutableComponent copy() {
        MutableComponent copy = new MutableComponent(text, args, literal);
        copy.style.addAll(style);
        return copy;
    }

    @Override
    public String getString() {
        if (literal) {
            return text;
        }
        // A missing key reads as the key itself, as in the game.
        String pattern = LANGUAGE.getOrDefault(text, text);
        StringBuilder out = new StringBuilder();
        int next = 0;
        int index = 0;
        while (true) {
            // Only %s is filled; %1$s and %% stay as written, which the game would resolve.
            int at = pattern.indexOf("%s", index);
            if (at < 0) {
                break;
            }
            out.append(pattern, index, at);
            // A missing argument gives ""; the game shows the whole pattern unfilled instead.
            Object arg = next < args.length ? args[next++] : "";
            out.append(arg instanceof Component component ? component.getString() : String.valueOf(arg));
            index = at + 2;
        }
        return out.append(pattern.substring(index)).toString();
    }

    @Override
    public String toString() {
        return getString();
    }

    private static Map<String, String> loadLanguage(String... namespaces) {
        Map<String, String> language = new HashMap<>();
        for (String namespace : namespaces) {
            try (InputStream in = MutableComponent.class.getResourceAsStream("/assets/" + namespace + "/lang/en_us.json")) {
                if (in == null) {
                    continue;
                }
                JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                json.entrySet().forEach(entry -> language.put(entry.getKey(), entry.getValue().getAsString()));
            } catch (IOException exception) {
                throw new IllegalStateException("Unreadable lang file of " + namespace, exception);
            }
        }
        return language;
    }
}
