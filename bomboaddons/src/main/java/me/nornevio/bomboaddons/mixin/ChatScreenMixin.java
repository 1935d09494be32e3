/*
 * While chat is open, draws the inferno fuel craft HUD over the chat screen and gives the HUD the
 * first chance at each mouse click.
 */
package me.nornevio.bomboaddons.mixin;

import me.nornevio.bomboaddons.features.inferno.InfernoCraftHud;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.input.MouseButtonEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** With chat open, the fuel craft HUD is drawn on top and its rows can be clicked. */
@Mixin(ChatScreen.class)
public class ChatScreenMixin {
    @Inject(method = "extractRenderState", at = @At("RETURN"))
    private void nornevio$drawCraftHud(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick, CallbackInfo ci) {
        // Injected at RETURN, so the HUD is drawn after chat's own render and appears on top of
        // it.
        InfernoCraftHud.renderDirect(graphics, mouseX, mouseY);
    }

    @Inject(method = "mouseClicked", at = @At("HEAD"), cancellable = true)
    private void nornevio$clickCraftHud(MouseButtonEvent event, boolean doubleClick, CallbackInfoReturnable<Boolean> cir) {
        // When the HUD consumes the click, returning true at HEAD ends mouseClicked before chat
        // sees it. Otherwise chat handles the click as usual.
        if (InfernoCraftHud.onMouseClicked(event.x(), event.y(), event.button())) cir.setReturnValue(true);
    }
}
