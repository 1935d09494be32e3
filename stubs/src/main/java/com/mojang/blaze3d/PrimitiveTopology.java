// Stand-in for Minecraft: not the real thing.
package com.mojang.blaze3d;

public enum PrimitiveTopology {
    LINES, QUADS, TRIANGLES
}
