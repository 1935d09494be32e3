// Stand-in for Minecraft: not the real thing.
package net.minecraft.world.entity.ai.attributes;

public final class Attributes {
    /** The game caps max health at 1024. */
    public static final Attribute MAX_HEALTH = new RangedAttribute("attribute.name.max_health", 20.0, 1.0, 1024.0);

    private Attributes() {
    }
}
