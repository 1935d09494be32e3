/*
 * Turns the player scaling settings into values that are ready for rendering, with a missing
 * config meaning no scaling and a scale of 1.0.
 */
package me.nornevio.bomboaddons.features.misc;

import me.nornevio.bomboaddons.NornevioConfig;

public class PlayerSizing {
    public static boolean shouldScalePlayer() {
        NornevioConfig.Settings s = NornevioConfig.get();
        return s != null && s.scalePlayers;
    }

    public static float getPlayerScale() {
        NornevioConfig.Settings s = NornevioConfig.get();
        if (s == null) return 1.0f;
        // Sizes below 0.05 fall back to normal size, so 0.02 gives 1.0 while 0.5 is used as is.
        return s.playerSize < 0.05f ? 1.0f : s.playerSize;
    }

    public static boolean shouldScaleNameTag() {
        NornevioConfig.Settings s = NornevioConfig.get();
        // Name tags are scaled only when player scaling itself is also on.
        return s != null && s.scalePlayers && s.scaleNameTag;
    }
    public static boolean shouldIgnoreNPC() {
        NornevioConfig.Settings s = NornevioConfig.get();
        return s != null && s.playerIgnoreNPC;
    }
}
