// Stand-in for Minecraft: not the real thing.
package com.mojang.blaze3d.systems;

/** The graphics backend the window is made for. The stand-in makes windows without a GL context. */
public interface GpuBackend {
    String getName();
}
