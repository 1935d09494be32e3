// Stand-in for Minecraft: not the real thing.
package net.minecraft.world.item.component;

import net.minecraft.nbt.CompoundTag;

/** Free-form data on an item; SkyBlock keeps its item id here. */
public final class CustomData {
    private final CompoundTag tag;

    private CustomData(CompoundTag tag) {
        this.tag = tag;
    }

    public static CustomData of(CompoundTag tag) {
        return new CustomData(tag.copy());
    }

    public CompoundTag copyTag() {
        return tag.copy();
    }

    /**
     * Here empty means no colon in the tag text; Minecraft asks the tag itself.
     */
    public boolean isEmpty() {
        return !tag.toString().contains(":");
    }

    @Override
    public String toString() {
        return tag.toString();
    }
}
