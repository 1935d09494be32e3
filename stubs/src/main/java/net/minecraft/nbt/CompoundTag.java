// Stand-in for Minecraft: not the real thing.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

/** A named-tag compound: string keys to strings, numbers, booleans and nested compounds. */
public class CompoundTag {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public boolean contains(String key) {
        return values.containsKey(key);
    }

    public void putString(String key, String value) {
        values.put(key, value);
    }

    public void put(String key, CompoundTag value) {
        values.put(key, value);
    }

    public Optional<String> getString(String key) {
        Object v = values.get(key);
        return v == null || v instanceof CompoundTag ? Optional.empty() : Optional.of(v.toString());
    }

    public Optional<CompoundTag> getCompound(String key) {
        return values.get(key) instanceof CompoundTag c ? Optional.of(c) : Optional.empty();
    }

    public Optional<Integer> getInt(String key) {
        return values.get(key) instanceof Number n ? Optional.of(n.intValue()) : Optional.empty();
    }

    public Optional<Long> getLong(String key) {
        return values.get(key) instanceof Number n ? Optional.of(n.longValue()) : Optional.empty();
    }

    public Optional<Byte> getByte(String key) {
        Object v = values.get(key);
        if (v instanceof Boolean b) return Optional.of((byte) (b ? 1 : 0));
        return v instanceof Number n ? Optional.of(n.byteValue()) : Optional.empty();
    }

    public Optional<Boolean> getBoolean(String key) {
        Object v = values.get(key);
        if (v instanceof Boolean b) return Optional.of(b);
        return v instanceof Number n ? Optional.of(n.intValue() != 0) : Optional.empty();
    }

    public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        values.forEach((k, v) -> copy.values.put(k, v instanceof CompoundTag c ? c.copy() : v));
        return copy;
    }

    /**
     * Keys are never quoted and string values are not escaped here, unlike the game's SNBT text,
     * which quotes keys that need it and escapes quotes and backslashes.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("{");
        values.forEach((k, v) -> {
            if (sb.length() > 1) sb.append(',');
            sb.append(k).append(':').append(v instanceof String ? "\"" + v + "\"" : v);
        });
        return sb.append('}').toString();
    }
}
