// Stand-in for Minecraft: not the real thing.
package net.minecraft.client;

import org.lwjgl.glfw.GLFW;

public class Options {
    public final KeyMapping keyToggleGui = new KeyMapping("key.hideGui", GLFW.GLFW_KEY_F1, "key.categories.misc");
    public final KeyMapping keyChat = new KeyMapping("key.chat", GLFW.GLFW_KEY_T, "key.categories.multiplayer");
    /**
     * Never changes in this stub, whereas the game cycles it with the perspective key.
     */
    private CameraType cameraType = CameraType.FIRST_PERSON;

    public CameraType getCameraType() {
        return cameraType;
    }
}
