// Stand-in for Minecraft: not the real thing.
package net.minecraft.client.input;

import org.lwjgl.glfw.GLFW;

/** Which mouse button, and the modifier keys held. */
public record MouseButtonInfo(int button, int modifiers) {
    public boolean hasShiftDown() {
        return (modifiers & GLFW.GLFW_MOD_SHIFT) != 0;
    }

    public boolean hasControlDown() {
        return (modifiers & GLFW.GLFW_MOD_CONTROL) != 0;
    }
}
