// Stand-in for Minecraft's GameRules: the true/false rules the mod reads.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;

public class GameRules {
    public static final Key<BooleanValue> RULE_MOBGRIEFING = new Key<>("mobGriefing");
    public static final Key<BooleanValue> RULE_DOMOBSPAWNING = new Key<>("doMobSpawning");

    private final Map<String, Boolean> values = new HashMap<>();

    /** Every rule here is on unless set off. */
    public boolean getBoolean(Key<BooleanValue> key) {
        return values.getOrDefault(key.getId(), true);
    }

    public void set(String id, boolean value) {
        values.put(id, value);
    }

    public record Key<T>(String getId) {
    }

    public static final class BooleanValue {
        private BooleanValue() {
        }
    }
}
