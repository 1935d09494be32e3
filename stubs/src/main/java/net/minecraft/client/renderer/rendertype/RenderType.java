// Stand-in for Minecraft: not the real thing.
package net.minecraft.client.renderer.rendertype;

/** A named way of drawing submitted geometry. */
public final class RenderType {
    private final String name;
    private final RenderSetup setup;

    private RenderType(String name, RenderSetup setup) {
        this.name = name;
        this.setup = setup;
    }

    public static RenderType create(String name, RenderSetup setup) {
        return new RenderType(name, setup);
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
