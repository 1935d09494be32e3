// Stand-in for Fabric API: not the real thing.
package net.fabricmc.fabric.api.client.keybinding.v1;

import net.minecraft.client.KeyMapping;

public final class KeyBindingHelper {
    private KeyBindingHelper() {
    }

    /**
     * Returns the mapping without registering it, while Fabric API adds it to the game's key
     * mappings.
     */
    public static KeyMapping registerKeyBinding(KeyMapping mapping) {
        return mapping;
    }
}
