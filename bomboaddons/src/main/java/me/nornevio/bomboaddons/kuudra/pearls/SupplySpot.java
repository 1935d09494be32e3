package me.nornevio.bomboaddons.kuudra.pearls;

import net.minecraft.world.phys.Vec3;

/** One of the places where a supply chest is placed, as the level shows it. */
public record SupplySpot(String name, Vec3 location) {
}
