/*
 * Maps four lowercase modifier shorthands to the left-hand GLFW key codes, and gives -1 for any
 * other name.
 */
package me.nornevio.bomboaddons;

import java.util.Locale;
import java.util.Map;

import org.lwjgl.glfw.GLFW;

/** Short bind names that are not GLFW key names. */
public class CustomBindsProcessor {
    // Only the modifier shorthands are known.
    private static final Map<String, Integer> NAMES = Map.of(
            "ctrl", GLFW.GLFW_KEY_LEFT_CONTROL,
            "control", GLFW.GLFW_KEY_LEFT_CONTROL,
            "alt", GLFW.GLFW_KEY_LEFT_ALT,
            "shift", GLFW.GLFW_KEY_LEFT_SHIFT);

    /** The GLFW code of a custom bind name, or -1 for a name it does not know. */
    public static int getGlfwCodeForName(String name) {
        if (name == null) return -1;
        // Trimming and lower-casing make " Ctrl " and "CONTROL" give left control, while "right
        // ctrl" gives -1.
        return NAMES.getOrDefault(name.trim().toLowerCase(Locale.ROOT), -1);
    }
}
