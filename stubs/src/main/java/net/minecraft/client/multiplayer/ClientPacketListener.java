// Stand-in for Minecraft: not the real thing.
package net.minecraft.client.multiplayer;

import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientSendMessageEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

/** The connection to the server: what goes out is printed, what comes in is shown. */
public class ClientPacketListener {
    private final Minecraft minecraft;

    public ClientPacketListener(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** Sends a command (without its slash), unless a client command listener takes it first. */
    public void sendCommand(String command) {
        if (!ClientSendMessageEvents.ALLOW_COMMAND.invoker().allowSendCommandMessage(command)) return;
        // This stub prints the command, whereas Minecraft sends it to the server.
        System.out.println("[server] /" + command);
    }

    public void sendChat(String message) {
        // This stub only prints the message, whereas Minecraft sends it to the server.
        System.out.println("[server] chat " + message);
    }

    /** A system message from the server. */
    public void handleSystemChat(Component message, boolean overlay) {
        ClientReceiveMessageEvents.GAME.invoker().onReceiveGameMessage(message, overlay);
        if (overlay) System.out.println("[actionbar] " + message.getString());
        else minecraft.gui.hud.getChat().addMessage(message);
    }

    /** The server sets the title text. */
    public void setTitleText(Component title) {
        minecraft.gui.hud.setTitle(title);
    }

    /** The server answers a ping; it does so once every server tick. */
    public void handlePongResponse(long time) {
    }
}
