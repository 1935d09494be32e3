// Stand-in for Minecraft: not the real thing.
package com.mojang.blaze3d.platform;

/** Told when the window's size changes. */
public interface WindowEventHandler {
    void framebufferSizeChanged();
}
