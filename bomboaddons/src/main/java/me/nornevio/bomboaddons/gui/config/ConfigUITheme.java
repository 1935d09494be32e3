/*
 * Supplies the fixed ARGB colours that the settings screen reads each frame for its window
 * background, outline and top accent strip.
 */
package me.nornevio.bomboaddons.gui.config;

/** The colours of the mod's windows. */
public class ConfigUITheme {
    public static int getMainWindowBg() {
        return 0xFA090D16;
    }

    public static int getBorderColor() {
        return 0x6038BDF8;
    }

    public static int getAccentColor() {
        return 0xFF38BDF8;
    }
}
