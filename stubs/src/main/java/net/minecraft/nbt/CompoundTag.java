// Stand-in for Minecraft's CompoundTag: named values of a save, written to disk as JSON here.
package net.minecraft.nbt;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

public class CompoundTag {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public void putInt(String key, int value) {
        values.put(key, value);
    }

    public void putLong(String key, long value) {
        values.put(key, value);
    }

    public void putFloat(String key, float value) {
        values.put(key, value);
    }

    public void putDouble(String key, double value) {
        values.put(key, value);
    }

    public void putBoolean(String key, boolean value) {
        values.put(key, value);
    }

    public void putString(String key, String value) {
        values.put(key, value);
    }

    public void put(String key, CompoundTag value) {
        values.put(key, value);
    }

    public java.util.Set<String> getAllKeys() {
        return values.keySet();
    }

    public boolean contains(String key) {
        return values.containsKey(key);
    }

    // Missing keys read as 0, false or "", as in the game.
    public int getInt(String key) {
        // A stored boolean reads 0 here; in the game it is a byte reading 1 when true.
        return values.get(key) instanceof Number number ? number.intValue() : 0;
    }

    public long getLong(String key) {
        return values.get(key) instanceof Number number ? number.longValue() : 0L;
    }

    public float getFloat(String key) {
        return values.get(key) instanceof Number number ? number.floatValue() : 0.0F;
    }

    public double getDouble(String key) {
        return values.get(key) instanceof Number number ? number.doubleValue() : 0.0;
    }

    /**
     * Only a stored boolean reads true; the game reads any nonzero number as true.
     */
    public boolean getBoolean(String key) {
        return values.get(key) instanceof Boolean value && value;
    }

    public String getString(String key) {
        return values.get(key) instanceof String value ? value : "";
    }

    public CompoundTag getCompound(String key) {
        return values.get(key) instanceof CompoundTag value ? value : new CompoundTag();
    }

    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        values.forEach((key, value) -> json.add(key, value instanceof CompoundTag tag ? tag.toJson()
                : value instanceof Boolean flag ? new JsonPrimitive(flag)
                : value instanceof Number number ? new JsonPrimitive(number)
                : new JsonPrimitive((String) value)));
        return json;
    }

    public static CompoundTag fromJson(JsonObject json) {
        CompoundTag tag = new CompoundTag();
        for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
            JsonElement value = entry.getValue();
            if (value.isJsonObject()) {
                tag.values.put(entry.getKey(), fromJson(value.getAsJsonObject()));
            } else if (value.getAsJsonPrimitive().isBoolean()) {
                tag.values.put(entry.getKey(), value.getAsBoolean());
            } else if (value.getAsJsonPrimitive().isNumber()) {
                // Numbers come back as BigDecimal, so the written type is lost, which the game's
                // NBT keeps; the getters above still convert.
                BigDecimal number = value.getAsBigDecimal();
                tag.values.put(entry.getKey(), number);
            } else {
                tag.values.put(entry.getKey(), value.getAsString());
            }
        }
        return tag;
    }
}
