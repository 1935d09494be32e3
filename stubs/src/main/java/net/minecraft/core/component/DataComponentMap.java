// Stand-in for Minecraft: not the real thing.
package net.minecraft.core.component;

import java.util.HashMap;
import java.util.Map;

/** The components an item stack carries. */
public final class DataComponentMap {
    private final Map<DataComponentType<?>, Object> values = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        return (T) values.get(type);
    }

    public boolean has(DataComponentType<?> type) {
        return values.containsKey(type);
    }

    /**
     * Minecraft's DataComponentMap is read-only, but this stub adds a setter.
     */
    public <T> void set(DataComponentType<T> type, T value) {
        if (value == null) values.remove(type);
        else values.put(type, value);
    }

    public DataComponentMap copy() {
        DataComponentMap copy = new DataComponentMap();
        copy.values.putAll(values);
        return copy;
    }
}
