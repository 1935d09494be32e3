/*
 * Cancels item use before it starts whenever KuudraGeneral says the SkyBlock menu should be
 * blocked, so the right-click does nothing.
 */
package me.nornevio.bomboaddons.mixin;

import me.nornevio.bomboaddons.features.kuudra.KuudraGeneral;

import net.minecraft.client.Minecraft;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Right-clicking with the SkyBlock menu held is refused in Kuudra when the blocker is on. */
@Mixin(Minecraft.class)
public class MinecraftMixin {
    @Inject(method = "startUseItem", at = @At("HEAD"), cancellable = true)
    private void nornevio$onUseItem(CallbackInfo ci) {
        // Cancelling at HEAD skips the whole vanilla method body.
        if (KuudraGeneral.shouldBlockSkyblockMenu()) ci.cancel();
    }
}
