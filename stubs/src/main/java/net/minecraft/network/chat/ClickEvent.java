// Stand-in for Minecraft: not the real thing.
package net.minecraft.network.chat;

/** What clicking a piece of chat text does. */
public interface ClickEvent {
    record RunCommand(String command) implements ClickEvent {
    }

    record OpenUrl(java.net.URI uri) implements ClickEvent {
    }

    record SuggestCommand(String command) implements ClickEvent {
    }
}
