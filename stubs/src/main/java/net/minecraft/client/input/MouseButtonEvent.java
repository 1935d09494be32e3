// Stand-in for Minecraft: not the real thing.
package net.minecraft.client.input;

/** A mouse button at a GUI position. */
public record MouseButtonEvent(double x, double y, MouseButtonInfo buttonInfo) {
    public int button() {
        return buttonInfo.button();
    }

    public boolean hasShiftDown() {
        return buttonInfo.hasShiftDown();
    }

    public boolean hasControlDown() {
        return buttonInfo.hasControlDown();
    }
}
