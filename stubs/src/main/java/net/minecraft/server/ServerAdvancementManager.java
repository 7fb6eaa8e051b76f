// Stand-in for Minecraft's ServerAdvancementManager: finds advancements in data/<ns>/advancement on the classpath.
package net.minecraft.server;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.ResourceLocation;

public class ServerAdvancementManager {
    private final Map<ResourceLocation, AdvancementHolder> loaded = new HashMap<>();

    /** Null when no such advancement file exists. */
    public AdvancementHolder get(ResourceLocation id) {
        // The game loads all advancements from data packs at reload; this stub reads one from the
        // classpath when first asked.
        return loaded.computeIfAbsent(id, ServerAdvancementManager::read);
    }

    private static AdvancementHolder read(ResourceLocation id) {
        String path = "/data/" + id.getNamespace() + "/advancement/" + id.getPath() + ".json";
        try (InputStream in = ServerAdvancementManager.class.getResourceAsStream(path)) {
            if (in == null) {
                return null;
            }
            JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            return new AdvancementHolder(id, json.getAsJsonObject("criteria").keySet());
        } catch (IOException exception) {
            throw new IllegalStateException("Unreadable advancement " + id, exception);
        }
    }
}
