/*
 * Hooks the container screen's slot click at its start and at its end. At the start, the checks
 * run in a fixed order and the first that claims the click cancels it: the Kuudra slot blocker
 * comes first, then the quick-transfer key. Only a click that passes both is shown to the inferno
 * tracker and then to KuudraEndManager. At the end, the inferno tracker is called a second time
 * for the same click with its last argument true, after the vanilla handling has run.
 */
package me.nornevio.bomboaddons.mixin;

import com.mojang.blaze3d.platform.InputConstants;

import me.nornevio.bomboaddons.ClickLogic;
import me.nornevio.bomboaddons.NornevioConfig;
import me.nornevio.bomboaddons.features.QuickTransferManager;
import me.nornevio.bomboaddons.features.inferno.InfernoMinionTracker;
import me.nornevio.bomboaddons.features.kuudra.KuudraEndManager;
import me.nornevio.bomboaddons.features.kuudra.KuudraGeneral;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.Slot;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Slot clicks in containers: blocked perks are refused, the quick-transfer key moves every stack of
 * the clicked kind, and the inferno tracker and chest profit see the click.
 */
@Mixin(AbstractContainerScreen.class)
public class AbstractContainerScreenMixin {
    @Inject(method = "slotClicked", at = @At("HEAD"), cancellable = true)
    private void nornevio$beforeSlotClick(Slot slot, int slotId, int mouseButton, ContainerInput input, CallbackInfo ci) {
        AbstractContainerScreen<?> screen = (AbstractContainerScreen<?>) (Object) this;
        if (KuudraGeneral.shouldBlockSlotClick(screen, slot)) {
            ci.cancel();
            return;
        }
        NornevioConfig.Settings s = NornevioConfig.get();
        // Missing settings or an unknown key name gives -1, which skips quick transfer. The key
        // state is read live from the window, so it must be held down while clicking.
        int quickKey = s != null ? ClickLogic.getKeyCode(s.quickTransferAllKey) : -1;
        if (quickKey != -1 && InputConstants.isKeyDown(Minecraft.getInstance().getWindow(), quickKey)
                && QuickTransferManager.handleSlotClick(screen, slot)) {
            ci.cancel();
            return;
        }
        InfernoMinionTracker.onSlotClick(slot, slotId, mouseButton, input, screen, false);
        KuudraEndManager.onSlotClicked(slot, screen);
    }

    @Inject(method = "slotClicked", at = @At("RETURN"))
    private void nornevio$afterSlotClick(Slot slot, int slotId, int mouseButton, ContainerInput input, CallbackInfo ci) {
        // Same arguments as the HEAD call, but the flag is now true, so the tracker can tell this
        // call apart from the earlier one.
        InfernoMinionTracker.onSlotClick(slot, slotId, mouseButton, input, (AbstractContainerScreen<?>) (Object) this, true);
    }
}
