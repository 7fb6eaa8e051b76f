// Stand-in for Minecraft's SynchedEntityData: values an entity shares with clients; here one process is both.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;

public class SynchedEntityData {
    private static final Map<Class<?>, Integer> NEXT_IDS = new HashMap<>();
    private final Map<Integer, Object> values;

    private SynchedEntityData(Map<Integer, Object> values) {
        this.values = values;
    }

    /** Ids count up per class, after those of its superclasses. */
    public static <T> EntityDataAccessor<T> defineId(Class<?> owner, EntityDataSerializer<T> serializer) {
        // Unlike the game, ids above 254 are not rejected.
        int id = NEXT_IDS.getOrDefault(owner, firstId(owner.getSuperclass()));
        NEXT_IDS.put(owner, id + 1);
        return new EntityDataAccessor<>(id, serializer);
    }

    private static int firstId(Class<?> type) {
        for (Class<?> current = type; current != null; current = current.getSuperclass()) {
            Integer id = NEXT_IDS.get(current);
            if (id != null) {
                return id;
            }
        }
        return 0;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(EntityDataAccessor<T> accessor) {
        return (T) values.get(accessor.id());
    }

    public <T> void set(EntityDataAccessor<T> accessor, T value) {
        if (!values.containsKey(accessor.id())) {
            throw new IllegalArgumentException("Undefined synced value " + accessor.id());
        }
        // The entity is not notified, as it is in the game.
        values.put(accessor.id(), value);
    }

    public static class Builder {
        private final Map<Integer, Object> values = new HashMap<>();

        public Builder(Object entity) {
        }

        public <T> Builder define(EntityDataAccessor<T> accessor, T value) {
            if (values.putIfAbsent(accessor.id(), value) != null) {
                throw new IllegalArgumentException("Duplicate synced value " + accessor.id());
            }
            return this;
        }

        /**
         * Undefined ids in between pass; the game's build throws.
         */
        public SynchedEntityData build() {
            return new SynchedEntityData(values);
        }
    }
}
