// Stand-in for Minecraft: not the real thing.
package net.minecraft.client;

import net.fabricmc.fabric.api.client.screen.v1.ScreenKeyboardEvents;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;

import org.lwjgl.glfw.GLFW;

/** Key presses and the clipboard. */
public class KeyboardHandler {
    private final Minecraft minecraft;
    private String clipboard = "";

    public KeyboardHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void setClipboard(String text) {
        // Keeps the text in a field and prints it, whereas the game puts it on the system
        // clipboard through GLFW.
        clipboard = text;
        System.out.println("[clipboard] " + text);
    }

    /** A key went down (GLFW_PRESS) or up (GLFW_RELEASE): the open screen gets it first, else the key bindings (the chat key opens chat). */
    public void keyPress(long window, int action, KeyEvent event) {
        Screen screen = minecraft.gui.screen();
        if (action == GLFW.GLFW_PRESS && screen != null) {
            if (ScreenKeyboardEvents.allowKeyPress(screen).invoker().allowKeyPress(screen, event)) screen.keyPressed(event);
            return;
        }
        KeyMapping.set(event.key(), action != GLFW.GLFW_RELEASE);
        if (action == GLFW.GLFW_PRESS && event.key() == minecraft.options.keyChat.getKey() && minecraft.player != null) {
            minecraft.setScreenAndShow(new net.minecraft.client.gui.screens.ChatScreen("", false));
        }
    }
}
