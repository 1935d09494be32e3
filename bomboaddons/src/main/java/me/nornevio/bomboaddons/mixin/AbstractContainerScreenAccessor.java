/*
 * Mixin accessor for the container screen's private hovered slot; casting an
 * AbstractContainerScreen to this interface reads it.
 */
package me.nornevio.bomboaddons.mixin;

import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.world.inventory.Slot;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** The slot under the mouse of a container screen. */
@Mixin(AbstractContainerScreen.class)
public interface AbstractContainerScreenAccessor {
    @Accessor("hoveredSlot")
    Slot nornevio$getHoveredSlot();
}
