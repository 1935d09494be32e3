/*
 * Lets mod code add a chat line by casting the chat component to this.
 */
package me.nornevio.bomboaddons.util;

import net.minecraft.network.chat.Component;

/** Implemented by the chat box through ChatComponentMixin: adds a line as if the server had sent it. */
public interface IChatComponent {
    void nornevio$addMessage(Component message);
}
