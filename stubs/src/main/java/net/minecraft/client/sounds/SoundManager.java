// Stand-in for Minecraft: not the real thing.
package net.minecraft.client.sounds;

import net.minecraft.client.resources.sounds.SoundInstance;

/** Playing a sound prints it. */
public class SoundManager {
    public void play(SoundInstance sound) {
        // This stub only prints, whereas Minecraft plays the audio.
        System.out.println("[sound] " + sound.getSound().location() + " pitch=" + sound.getPitch());
    }
}
