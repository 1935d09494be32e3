// Stand-in for Minecraft: not the real thing.
package net.minecraft.core.component;

/** The key of one kind of item component. */
public final class DataComponentType<T> {
    private final String name;

    public DataComponentType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "minecraft:" + name;
    }
}
