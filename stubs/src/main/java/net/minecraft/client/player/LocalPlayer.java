// Stand-in for Minecraft: not the real thing.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;

/** The player at the keyboard. */
public class LocalPlayer extends Player {
    public final ClientPacketListener connection;
    private final Minecraft minecraft;

    public LocalPlayer(Minecraft minecraft, String name, ClientPacketListener connection) {
        super(name);
        this.minecraft = minecraft;
        this.connection = connection;
    }

    @Override
    public void sendSystemMessage(Component message) {
        minecraft.gui.hud.getChat().addMessage(message);
    }

    @Override
    public void playSound(SoundEvent sound, float volume, float pitch) {
        // The volume is ignored and nothing plays, whereas Minecraft plays the sound at the
        // player.
        System.out.println("[sound] " + sound.location() + " pitch=" + pitch);
    }

    @Override
    public void swing(InteractionHand hand) {
        System.out.println("[swing] " + hand);
    }

    @Override
    public void closeContainer() {
        if (containerMenu != null) System.out.println("[server] close container=" + containerMenu.containerId);
        super.closeContainer();
        // Minecraft clears whatever screen is open here, not only container screens.
        if (minecraft.gui.screen() instanceof net.minecraft.client.gui.screens.inventory.AbstractContainerScreen<?>) {
            minecraft.setScreenAndShow(null);
        }
    }
}
