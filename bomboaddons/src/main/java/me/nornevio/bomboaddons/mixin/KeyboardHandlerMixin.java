/*
 * Passes newly pressed keys to the conditional keybind manager, but only while no screen is open.
 */
package me.nornevio.bomboaddons.mixin;

import me.nornevio.bomboaddons.features.misc.ConditionalKeybindManager;

import net.minecraft.client.KeyboardHandler;
import net.minecraft.client.Minecraft;
import net.minecraft.client.input.KeyEvent;

import org.lwjgl.glfw.GLFW;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Key presses in the world (no screen open) reach the conditional keybind. */
@Mixin(KeyboardHandler.class)
public class KeyboardHandlerMixin {
    @Inject(method = "keyPress", at = @At("HEAD"))
    private void nornevio$onKeyPress(long window, int action, KeyEvent event, CallbackInfo ci) {
        // Only GLFW_PRESS counts, so repeats and releases never fire the keybind again. With a
        // screen open, the key is left to that screen.
        if (action == GLFW.GLFW_PRESS && Minecraft.getInstance().gui.screen() == null) {
            ConditionalKeybindManager.onKeyPressed(event.key());
        }
    }
}
