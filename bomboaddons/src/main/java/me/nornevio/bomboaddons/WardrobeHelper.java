package me.nornevio.bomboaddons;

/** Decides whether a container screen the server opens should stay hidden. */
public class WardrobeHelper {
    /**
     * Whether the screen with this title should not open. Nothing in the mod asks to hide a screen
     * (no silent wardrobe swap exists), so every screen opens.
     */
    public static boolean shouldSuppressScreenOpen(String title) {
        return false;
    }
}
