// Stand-in for Minecraft: not the real thing.
package com.mojang.blaze3d.platform;

import net.minecraft.client.Minecraft;

/** Key state. The stand-in's keys come from the input script, so it asks the game which are held. */
public final class InputConstants {
    public static final int UNKNOWN = -1;

    private InputConstants() {
    }

    /**
     * The window is ignored here, while Minecraft asks GLFW for the key's state in that window.
     */
    public static boolean isKeyDown(Window window, int key) {
        return Minecraft.getInstance().heldKeys().contains(key);
    }
}
