// Stand-in for Minecraft: not the real thing.
package net.minecraft.server.packs.resources;

/** A running resource reload. */
public interface ReloadInstance {
    float getActualProgress();

    boolean isDone();
}
