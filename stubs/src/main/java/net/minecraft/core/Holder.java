// Stand-in for Minecraft: not the real thing.
package net.minecraft.core;

/** A registered value. */
public record Holder<T>(T value) {
}
