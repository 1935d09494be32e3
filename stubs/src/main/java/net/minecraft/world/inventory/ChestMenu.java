// Stand-in for Minecraft: not the real thing.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;

/** A chest of {@code rows} rows of 9, followed by the player's inventory. */
public class ChestMenu extends AbstractContainerMenu {
    private final Container container;
    private final int rows;

    /**
     * No size check here, unlike the game, which throws if the container has fewer than rows times
     * 9 slots.
     */
    public ChestMenu(int containerId, Inventory inventory, Container container, int rows) {
        super(containerId);
        this.container = container;
        this.rows = rows;
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < 9; col++) addSlot(new Slot(container, row * 9 + col, 8 + col * 18, 18 + row * 18));
        }
        addStandardInventorySlots(inventory, 8, 31 + rows * 18);
    }

    public int getRowCount() {
        return rows;
    }

    @Override
    public int getContainerSlotCount() {
        return rows * 9;
    }
}
