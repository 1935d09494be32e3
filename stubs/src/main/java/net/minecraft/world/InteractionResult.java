// Stand-in for Minecraft: not the real thing.
package net.minecraft.world;

/**
 * An enum here; in the game InteractionResult is an interface whose results are records.
 */
public enum InteractionResult {
    SUCCESS, CONSUME, PASS, FAIL;
}
