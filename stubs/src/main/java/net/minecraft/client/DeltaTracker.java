// Stand-in for Minecraft: not the real thing.
package net.minecraft.client;

/** The fraction of a tick that has passed since the last one. */
public interface DeltaTracker {
    float getGameTimeDeltaPartialTick(boolean runsNormally);
}
