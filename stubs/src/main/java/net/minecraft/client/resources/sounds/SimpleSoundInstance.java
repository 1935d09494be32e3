// Stand-in for Minecraft: not the real thing.
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;

/**
 * Unlike Minecraft's, this keeps no sound source, position or attenuation.
 */
public record SimpleSoundInstance(SoundEvent getSound, float getVolume, float getPitch) implements SoundInstance {
    public static SimpleSoundInstance forUI(SoundEvent sound, float pitch) {
        return forUI(sound, pitch, 0.25f);
    }

    public static SimpleSoundInstance forUI(SoundEvent sound, float pitch, float volume) {
        return new SimpleSoundInstance(sound, volume, pitch);
    }
}
