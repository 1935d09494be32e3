// Stand-in for Fabric API: not the real thing.
package net.fabricmc.fabric.api.client.screen.v1;

import java.util.Map;
import java.util.WeakHashMap;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;

/** Key presses on one screen, before the screen gets them. */
public final class ScreenKeyboardEvents {
    private static final Map<Screen, Event<AllowKeyPress>> ALLOW = new WeakHashMap<>();

    private ScreenKeyboardEvents() {
    }

    /** A listener returning false keeps the key from the screen. */
    public static synchronized Event<AllowKeyPress> allowKeyPress(Screen screen) {
        return ALLOW.computeIfAbsent(screen, s -> EventFactory.createArrayBacked(AllowKeyPress.class, listeners -> (sc, event) -> {
            for (AllowKeyPress l : listeners) {
                if (!l.allowKeyPress(sc, event)) return false;
            }
            return true;
        }));
    }

    @FunctionalInterface
    public interface AllowKeyPress {
        boolean allowKeyPress(Screen screen, KeyEvent event);
    }
}
