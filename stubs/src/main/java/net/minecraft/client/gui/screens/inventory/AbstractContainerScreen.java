// Stand-in for Minecraft: not the real thing.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/** A screen over a menu of slots; clicking a slot sends the click through the game mode. */
public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen {
    protected final T menu;
    protected int imageWidth = 176;
    protected int imageHeight = 166;
    protected int leftPos;
    protected int topPos;
    protected Slot hoveredSlot;

    protected AbstractContainerScreen(T menu, Inventory inventory, Component title) {
        super(title);
        this.menu = menu;
    }

    public T getMenu() {
        return menu;
    }

    @Override
    protected void init() {
        leftPos = (width - imageWidth) / 2;
        topPos = (height - imageHeight) / 2;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /** The slot under a GUI position, or null. */
    public Slot getSlotAt(double mouseX, double mouseY) {
        for (Slot slot : menu.slots) {
            double sx = leftPos + slot.x;
            double sy = topPos + slot.y;
            if (mouseX >= sx - 1 && mouseX < sx + 17 && mouseY >= sy - 1 && mouseY < sy + 17) return slot;
        }
        return null;
    }

    @Override
    public void mouseMoved(double mouseX, double mouseY) {
        hoveredSlot = getSlotAt(mouseX, mouseY);
    }

    /** The GUI position of a slot's centre. */
    public double[] slotCenter(Slot slot) {
        return new double[] {leftPos + slot.x + 8, topPos + slot.y + 8};
    }

    protected void slotClicked(Slot slot, int slotId, int mouseButton, ContainerInput input) {
        if (slot != null) slotId = slot.index;
        minecraft.gameMode.handleContainerInput(menu.containerId, slotId, mouseButton, input, minecraft.player);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (super.mouseClicked(event, doubleClick)) return true;
        Slot slot = getSlotAt(event.x(), event.y());
        // A click off every slot does nothing here; Minecraft sends it as a drop of the carried
        // stack outside the window.
        if (slot == null) return false;
        // Only pickup and shift quick-move are sent; Minecraft also handles double-click
        // collecting, drag-splitting and number-key swaps.
        slotClicked(slot, slot.index, event.button(), event.hasShiftDown() ? ContainerInput.QUICK_MOVE : ContainerInput.PICKUP);
        return true;
    }

    @Override
    public void onClose() {
        if (minecraft.player != null) minecraft.player.closeContainer();
        super.onClose();
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        hoveredSlot = getSlotAt(mouseX, mouseY);
        graphics.fill(leftPos, topPos, leftPos + imageWidth, topPos + imageHeight, 0xFFC6C6C6);
        graphics.text(font, title, leftPos + 8, topPos + 6, 0xFF404040, false);
        for (Slot slot : menu.slots) {
            int sx = leftPos + slot.x;
            int sy = topPos + slot.y;
            graphics.fill(sx, sy, sx + 16, sy + 16, slot == hoveredSlot ? 0xFFFFFFFF : 0xFF8B8B8B);
            ItemStack stack = slot.getItem();
            if (!stack.isEmpty()) {
                // An item is drawn as a plain square with its count; Minecraft draws the item's
                // model.
                graphics.fill(sx + 1, sy + 1, sx + 15, sy + 15, 0xFF5070A0);
                if (stack.getCount() > 1) graphics.text(font, String.valueOf(stack.getCount()), sx + 10, sy + 8, 0xFFFFFFFF, true);
            }
        }
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }
}
