// Stand-in for Minecraft: not the real thing.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;

/** The chat box: each message added is printed. */
public class ChatComponent {
    private final List<Component> messages = new ArrayList<>();

    public void addMessage(Component message) {
        messages.add(message);
        StringBuilder links = new StringBuilder();
        collectLinks(message, links);
        // Each message is printed to standard output with its click commands appended; Minecraft
        // only shows messages in the chat box.
        System.out.println("[chat] " + message.getString() + links);
    }

    /** Click actions are shown after the text, as "{click: /warp forge}". */
    private static void collectLinks(Component c, StringBuilder out) {
        if (c.getStyle().getClickEvent() instanceof ClickEvent.RunCommand run) out.append(" {click: ").append(run.command()).append('}');
        for (Component sibling : c.getSiblings()) collectLinks(sibling, out);
    }

    public void addClientSystemMessage(Component message) {
        addMessage(message);
    }
}
