// Stand-in for Minecraft: not the real thing.
package net.minecraft.network.chat;

/** What hovering a piece of chat text shows. */
public interface HoverEvent {
    record ShowText(Component value) implements HoverEvent {
    }
}
