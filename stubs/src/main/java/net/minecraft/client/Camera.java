// Stand-in for Minecraft: not the real thing.
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;

/** The camera sits at the local player's eyes. */
public class Camera {
    /**
     * Always the player's eyes, even in third person, unlike the game's camera.
     */
    public Vec3 position() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return Vec3.ZERO;
        return mc.player.position().add(0, mc.player.getEyeHeight(), 0);
    }
}
