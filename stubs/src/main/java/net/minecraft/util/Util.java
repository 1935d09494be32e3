// Stand-in for Minecraft: not the real thing.
package net.minecraft.util;

import java.net.URI;

public final class Util {
    private Util() {
    }

    /**
     * Always LINUX here, whatever the host, unlike the game, which detects the operating system.
     */
    public static OS getPlatform() {
        return OS.LINUX;
    }

    /** Opening a link prints it, as there is no browser here. */
    public enum OS {
        LINUX;

        public void openUri(URI uri) {
            System.out.println("[browser] " + uri);
        }

        public void openUri(String uri) {
            openUri(URI.create(uri));
        }
    }
}
