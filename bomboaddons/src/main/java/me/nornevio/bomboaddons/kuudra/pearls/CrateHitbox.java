package me.nornevio.bomboaddons.kuudra.pearls;

import java.util.List;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Geometry needed to render and dispatch a single crate drop.
 * <ul>
 *   <li>{@code crateCenter} — drop position of the crate.</li>
 *   <li>{@code zombies} — hitboxes of the zombies belonging to this crate.</li>
 *   <li>{@code union} — AABB spanning all {@code zombies}; may be null.</li>
 *   <li>{@code cylCenter} — center of the detection cylinder; may be null.</li>
 *   <li>{@code cylRadius} / {@code cylHeight} — detection cylinder dimensions.</li>
 *   <li>{@code aimPoint} — bow aim target; may be null.</li>
 *   <li>{@code draggable} — whether this crate can be pearl-dragged.</li>
 * </ul>
 */
public record CrateHitbox(Vec3 crateCenter,
                          List<AABB> zombies,
                          @Nullable AABB union,
                          @Nullable Vec3 cylCenter,
                          float cylRadius,
                          float cylHeight,
                          @Nullable Vec3 aimPoint,
                          boolean draggable) {

    @Override
    public @Nullable AABB union() { return union; }

    /**
     * Same as union: the cylinder center may be null and needs a check before use.
     */
    @Override
    public @Nullable Vec3 cylCenter() { return cylCenter; }

    /**
     * Same again: the aim point may be null.
     */
    @Override
    public @Nullable Vec3 aimPoint() { return aimPoint; }
}
