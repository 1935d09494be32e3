// Stand-in for Minecraft: not the real thing.
package net.minecraft.client.input;

import org.lwjgl.glfw.GLFW;

/** A key with its scancode and the modifier keys held. */
public record KeyEvent(int key, int scancode, int modifiers) {
    public boolean hasShiftDown() {
        return (modifiers & GLFW.GLFW_MOD_SHIFT) != 0;
    }

    public boolean hasControlDown() {
        return (modifiers & GLFW.GLFW_MOD_CONTROL) != 0;
    }

    public boolean isEscape() {
        return key == GLFW.GLFW_KEY_ESCAPE;
    }
}
