/*
 * Sends every chat line to the mod's handler before the chat box stores it. It also implements
 * IChatComponent by forwarding to the shadowed addMessage, so mod code can add lines of its own.
 */
package me.nornevio.bomboaddons.mixin;

import me.nornevio.bomboaddons.BomboaddonsClient;
import me.nornevio.bomboaddons.util.IChatComponent;

import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Every line added to the chat box reaches the mod's chat handler; lets the mod add lines itself. */
@Mixin(ChatComponent.class)
public abstract class ChatComponentMixin implements IChatComponent {
    @Shadow
    public abstract void addMessage(Component message);

    @Inject(method = "addMessage(Lnet/minecraft/network/chat/Component;)V", at = @At("HEAD"))
    private void nornevio$onAddMessage(Component message, CallbackInfo ci) {
        BomboaddonsClient.onChatMessage(message);
    }

    @Override
    public void nornevio$addMessage(Component message) {
        // Calling the target method itself means lines the mod adds also pass the HEAD hook and
        // reach onChatMessage.
        addMessage(message);
    }
}
