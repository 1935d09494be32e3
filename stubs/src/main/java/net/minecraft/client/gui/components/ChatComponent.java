// Stand-in for Minecraft: not the real thing.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

/** The chat box: each message added is printed. */
public class ChatComponent {
    private final List<Component> messages = new ArrayList<>();

    public void addMessage(Component message) {
        messages.add(message);
        System.out.println("[chat] " + message.getString());
    }

    public void addClientSystemMessage(Component message) {
        addMessage(message);
    }

    public List<Component> getMessages() {
        return messages;
    }
}
