// Stand-in for Fabric API: not the real thing.
package net.fabricmc.fabric.api.client.screen.v1;

import java.util.Map;
import java.util.WeakHashMap;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;

/** Mouse clicks on one screen, before the screen gets them. */
public final class ScreenMouseEvents {
    private static final Map<Screen, Event<AllowMouseClick>> ALLOW = new WeakHashMap<>();

    private ScreenMouseEvents() {
    }

    /** A listener returning false keeps the click from the screen. */
    public static synchronized Event<AllowMouseClick> allowMouseClick(Screen screen) {
        return ALLOW.computeIfAbsent(screen, s -> EventFactory.createArrayBacked(AllowMouseClick.class, listeners -> (sc, event) -> {
            for (AllowMouseClick l : listeners) {
                if (!l.allowMouseClick(sc, event)) return false;
            }
            return true;
        }));
    }

    @FunctionalInterface
    public interface AllowMouseClick {
        boolean allowMouseClick(Screen screen, MouseButtonEvent event);
    }
}
