// Stand-in for Minecraft: not the real thing.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** The slots of an open container, and what a click on one of them does. */
public abstract class AbstractContainerMenu {
    public final int containerId;
    public final List<Slot> slots = new ArrayList<>();
    private ItemStack carried = ItemStack.EMPTY;

    protected AbstractContainerMenu(int containerId) {
        this.containerId = containerId;
    }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        return slot;
    }

    /** The player's main inventory (27) then hotbar (9), below the container's own slots. */
    protected void addStandardInventorySlots(Inventory inventory, int left, int top) {
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) addSlot(new Slot(inventory, 9 + row * 9 + col, left + col * 18, top + row * 18));
        }
        for (int col = 0; col < 9; col++) addSlot(new Slot(inventory, col, left + col * 18, top + 58));
    }

    public Slot getSlot(int index) {
        return slots.get(index);
    }

    /** Number of slots that belong to the container rather than the player. */
    public abstract int getContainerSlotCount();

    /** Applies a click: PICKUP swaps with the carried stack, QUICK_MOVE moves between container and inventory. */
    public void clicked(int slotId, int button, ContainerInput input, Player player) {
        if (slotId < 0 || slotId >= slots.size()) return;
        Slot slot = slots.get(slotId);
        // The button is ignored and stacks are always swapped, unlike the game, where the right
        // button takes or places half and equal stacks merge.
        if (input == ContainerInput.PICKUP) {
            ItemStack inSlot = slot.getItem();
            slot.set(carried);
            carried = inSlot;
        } else if (input == ContainerInput.QUICK_MOVE) {
            quickMoveStack(slotId);
        }
    }

    /** Moves a stack to the first empty slot on the other side (container or player). */
    public ItemStack quickMoveStack(int slotId) {
        // Only empty slots are tried and stacks never merge here, unlike the game's chest menu,
        // which first tops up matching stacks and fills the player's side from its last slot.
        Slot from = slots.get(slotId);
        if (!from.hasItem()) return ItemStack.EMPTY;
        boolean fromContainer = slotId < getContainerSlotCount();
        int start = fromContainer ? getContainerSlotCount() : 0;
        int end = fromContainer ? slots.size() : getContainerSlotCount();
        for (int i = start; i < end; i++) {
            Slot to = slots.get(i);
            if (!to.hasItem()) {
                ItemStack moved = from.getItem();
                to.set(moved);
                from.set(ItemStack.EMPTY);
                return moved;
            }
        }
        return ItemStack.EMPTY;
    }
}
