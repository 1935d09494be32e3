/*
 * Hooks the start and end of Minecraft.setScreenAndShow for container screens. The HEAD hook can
 * cancel the call when WardrobeHelper asks for a title to be suppressed, so that screen is never
 * shown. The RETURN hook then hands each container screen that was set to ClickLogic.
 */
package me.nornevio.bomboaddons.mixin;

import me.nornevio.bomboaddons.ClickLogic;
import me.nornevio.bomboaddons.WardrobeHelper;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(Minecraft.class)
public class NornevioGuiMixin {

    @Inject(method = "setScreenAndShow", at = @At("HEAD"), cancellable = true)
    private void onSetScreenHead(Screen screen, CallbackInfo ci) {
        // Only container screens are checked; other screens, and null, pass through untouched.
        if (screen instanceof AbstractContainerScreen<?> containerScreen) {
            String title = containerScreen.getTitle().getString();
            if (WardrobeHelper.shouldSuppressScreenOpen(title)) {
                // Cancelling at HEAD makes the call return early, so the RETURN hook below does
                // not run for a suppressed screen.
                ci.cancel();
            }
        }
    }

    @Inject(method = "setScreenAndShow", at = @At("RETURN"))
    private void onSetScreen(Screen screen, CallbackInfo ci) {
        if (screen instanceof AbstractContainerScreen containerScreen) {
            ClickLogic.onGuiOpen(containerScreen);
        }
    }
}
