/*
 * Passes each title from the server to Pearls as plain text. Each pong response is counted as one
 * server tick for the Kuudra splits timer.
 */
package me.nornevio.bomboaddons.mixin;

import me.nornevio.bomboaddons.features.kuudra.KuudraSplitsManager;
import me.nornevio.bomboaddons.kuudra.pearls.Pearls;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Titles from the server reach Pearls; the server's ping answers (one a server tick) time the run's lag. */
@Mixin(ClientPacketListener.class)
public class ClientPacketListenerMixin {
    @Inject(method = "setTitleText", at = @At("HEAD"))
    private void nornevio$onTitle(Component title, CallbackInfo ci) {
        // getString flattens the component, so Pearls matches on plain text rather than on styled
        // components.
        Pearls.onTitleReceived(title.getString());
    }

    @Inject(method = "handlePongResponse", at = @At("HEAD"))
    private void nornevio$onServerTick(long time, CallbackInfo ci) {
        // The pong's time value is ignored; only its arrival counts.
        KuudraSplitsManager.onServerTick();
    }
}
