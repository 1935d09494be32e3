// Stand-in for Minecraft: not the real thing.
package net.minecraft.client.renderer.state;

import org.joml.Matrix4f;

public class CameraRenderState {
    /**
     * This stub fixes a 70 degree field of view at 16:9, whereas Minecraft's follows the settings
     * and the window size.
     */
    public final Matrix4f projectionMatrix = new Matrix4f().perspective((float) Math.toRadians(70), 16f / 9f, 0.05f, 1000f);
}
