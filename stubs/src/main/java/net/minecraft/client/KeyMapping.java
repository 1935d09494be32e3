// Stand-in for Minecraft: not the real thing.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

/** A named key binding: whether its key is held, and how many presses are not yet consumed. */
public class KeyMapping {
    static final List<KeyMapping> ALL = new ArrayList<>();

    private final String name;
    private final String category;
    private int key;
    private boolean down;
    private int clickCount;

    public KeyMapping(String name, int defaultKey, String category) {
        this.name = name;
        this.key = defaultKey;
        this.category = category;
        ALL.add(this);
    }

    public String getName() {
        return name;
    }

    public int getKey() {
        return key;
    }

    public boolean isDown() {
        return down;
    }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    /** A key went down or up: every binding on that key follows it. */
    public static void set(int key, boolean down) {
        for (KeyMapping mapping : ALL) {
            if (mapping.key == key) {
                if (down && !mapping.down) mapping.clickCount++;
                mapping.down = down;
            }
        }
    }
}
