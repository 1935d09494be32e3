/*
 * Turns key names from the settings into GLFW codes by looking up GLFW's GLFW_KEY_ constants
 * through reflection. It also hooks each opened container screen so a key or mouse press goes
 * first to the Kuudra perk handler and then, for keys only, to transfer-all. A press that either
 * handler uses is cancelled for the screen.
 */
package me.nornevio.bomboaddons;

import java.lang.reflect.Field;
import java.util.Locale;

import me.nornevio.bomboaddons.features.TransferAllManager;
import me.nornevio.bomboaddons.features.kuudra.KuudraGeneral;
import me.nornevio.bomboaddons.mixin.AbstractContainerScreenAccessor;

import net.fabricmc.fabric.api.client.screen.v1.ScreenKeyboardEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenMouseEvents;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;

import org.lwjgl.glfw.GLFW;

/** Key names, and the key and mouse hooks of an opened container (perk clicker, transfer-all key). */
public class ClickLogic {

    /** The GLFW code of a key name such as "LEFT_ALT", "a" or "key.keyboard.f", or -1. */
    public static int getKeyCode(String name) {
        if (name == null) return -1;
        String clean = name.trim().toUpperCase(Locale.ROOT);
        // "key.keyboard.left.alt" is upper-cased, loses its 13-character prefix to become
        // "LEFT.ALT", and then becomes "LEFT_ALT".
        if (clean.startsWith("KEY.KEYBOARD.")) clean = clean.substring(13).replace('.', '_');
        if (clean.isEmpty() || clean.equals("NONE")) return -1;
        try {
            // "a" finds GLFW_KEY_A. A name with no such field throws and gives -1.
            Field f = GLFW.class.getField("GLFW_KEY_" + clean);
            return f.getInt(null);
        } catch (ReflectiveOperationException e) {
            return -1;
        }
    }

    /** Sets up the key and mouse hooks of a container screen that just opened. */
    public static void onGuiOpen(AbstractContainerScreen<?> screen) {
        // The hooks belong to this screen instance only. The allow events cancel when they get
        // false, hence the negation.
        ScreenKeyboardEvents.allowKeyPress(screen).register((s, event) -> !onKeyOrButton(screen, event.key(), false));
        ScreenMouseEvents.allowMouseClick(screen).register((s, event) -> !onKeyOrButton(screen, event.button(), true));
    }

    /** True when the press was used up by the perk clicker or the transfer-all key. */
    private static boolean onKeyOrButton(AbstractContainerScreen<?> screen, int keyOrButton, boolean isMouse) {
        if (KuudraGeneral.handlePerkKeybind(screen, keyOrButton, isMouse)) return true;
        NornevioConfig.Settings s = NornevioConfig.get();
        if (isMouse || s == null) return false;
        int transferKey = getKeyCode(s.transferAllInventoryKey);
        // With the default "NONE" the code is -1, so transfer-all never runs until a key is set.
        if (transferKey == -1 || transferKey != keyOrButton) return false;
        return TransferAllManager.handleTransferAll(screen, ((AbstractContainerScreenAccessor) screen).nornevio$getHoveredSlot());
    }
}
