// Stand-in for Minecraft: not the real thing.
package net.minecraft.world.item.component;

import java.util.List;

import net.minecraft.network.chat.Component;

/** The lines shown under an item's name. */
public record ItemLore(List<Component> lines) {
}
