// Stand-in for Minecraft: not the real thing.
package net.minecraft.world.entity.player;

import net.minecraft.world.SimpleContainer;

/** The player's 36 slots: 0-8 the hotbar, 9-35 the main inventory. */
public class Inventory extends SimpleContainer {
    private int selected;

    public Inventory() {
        // Only the 36 storage slots here; the game's inventory also counts armour and offhand
        // slots in its size.
        super(36);
    }

    public int getSelectedSlot() {
        return selected;
    }

    public void setSelectedSlot(int slot) {
        if (slot >= 0 && slot < 9) selected = slot;
    }

    public net.minecraft.world.item.ItemStack getSelectedItem() {
        return getItem(selected);
    }
}
