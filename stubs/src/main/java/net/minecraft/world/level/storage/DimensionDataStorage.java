// Stand-in for Minecraft's DimensionDataStorage: one SavedData per id, kept in <world>/data/<id>.json.
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;

import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Path dataDir;
    private final RegistryAccess registries;
    private final Map<String, SavedData> cache = new LinkedHashMap<>();

    public DimensionDataStorage(Path dataDir, RegistryAccess registries) {
        this.dataDir = dataDir;
        this.registries = registries;
    }

    /** Loads the saved file through the factory's loader when there is one; otherwise makes a new one. */
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String id) {
        return (T) cache.computeIfAbsent(id, key -> {
            // Reads <id>.json with the tag under a data key and does no data fixing for the
            // factory's type, unlike Minecraft, which reads compressed NBT from <id>.dat.
            Path file = dataDir.resolve(key + ".json");
            if (!Files.exists(file)) {
                return factory.constructor().get();
            }
            try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                CompoundTag tag = CompoundTag.fromJson(JsonParser.parseReader(reader).getAsJsonObject().getAsJsonObject("data"));
                return factory.deserializer().apply(tag, registries);
            } catch (IOException exception) {
                throw new UncheckedIOException(exception);
            }
        });
    }

    public void save() {
        try {
            Files.createDirectories(dataDir);
            for (Map.Entry<String, SavedData> entry : cache.entrySet()) {
                if (!entry.getValue().isDirty()) {
                    continue;
                }
                var json = new com.google.gson.JsonObject();
                // Writes JSON text rather than the compressed NBT that Minecraft writes.
                json.add("data", entry.getValue().save(new CompoundTag(), registries).toJson());
                try (Writer writer = Files.newBufferedWriter(dataDir.resolve(entry.getKey() + ".json"), StandardCharsets.UTF_8)) {
                    new GsonBuilder().setPrettyPrinting().create().toJson(json, writer);
                }
                entry.getValue().setDirty(false);
            }
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }
}
