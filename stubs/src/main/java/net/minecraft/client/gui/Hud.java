// Stand-in for Minecraft: not the real thing.
package net.minecraft.client.gui;

import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.network.chat.Component;

/** The in-game overlay: titles and the chat box. */
public class Hud {
    private final ChatComponent chat = new ChatComponent();
    private Component title;
    private Component subtitle;

    public ChatComponent getChat() {
        return chat;
    }

    public void setTitle(Component title) {
        this.title = title;
        // Titles are printed to standard output here; Minecraft only draws them on screen.
        System.out.println("[title] " + title.getString());
    }

    public void setSubtitle(Component subtitle) {
        this.subtitle = subtitle;
        System.out.println("[subtitle] " + subtitle.getString());
    }

    public Component getTitle() {
        return title;
    }
}
