// Stand-in for Minecraft: not the real thing.
package com.mojang.blaze3d.vertex;

/**
 * Names a format and nothing else; Minecraft's format also lists its elements.
 */
public record VertexFormat(String name) {
}
