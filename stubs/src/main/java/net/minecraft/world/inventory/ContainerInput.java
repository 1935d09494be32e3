// Stand-in for Minecraft: not the real thing.
package net.minecraft.world.inventory;

/** The kinds of container clicks. */
public enum ContainerInput {
    PICKUP, QUICK_MOVE, SWAP, CLONE, THROW, QUICK_CRAFT, PICKUP_ALL
}
