// Stand-in for Minecraft: not the real thing.
package com.mojang.blaze3d.pipeline;

public record ColorTargetState(BlendFunction blend) {
}
