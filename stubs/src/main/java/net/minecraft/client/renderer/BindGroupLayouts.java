// Stand-in for Minecraft: not the real thing.
package net.minecraft.client.renderer;

public final class BindGroupLayouts {
    public static final Object SAMPLER1 = "sampler1";

    private BindGroupLayouts() {
    }
}
