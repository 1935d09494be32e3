// Stand-in for Minecraft: not the real thing.
package net.minecraft.client;

import net.fabricmc.fabric.api.client.screen.v1.ScreenMouseEvents;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;

/** The mouse: moves and button presses go to the open screen, after its click listeners. */
public class MouseHandler {
    private final Minecraft minecraft;

    public MouseHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void onMove(double x, double y) {
        minecraft.mouseX = x;
        minecraft.mouseY = y;
        Screen screen = minecraft.gui.screen();
        if (screen != null) screen.mouseMoved(x, y);
    }

    /** A full click (press and release) of {@code button} at a GUI position. */
    public void onClick(double x, double y, int button, int modifiers) {
        onMove(x, y);
        Screen screen = minecraft.gui.screen();
        if (screen == null) return;
        MouseButtonEvent event = new MouseButtonEvent(x, y, new MouseButtonInfo(button, modifiers));
        if (ScreenMouseEvents.allowMouseClick(screen).invoker().allowMouseClick(screen, event)) screen.mouseClicked(event, false);
        Screen now = minecraft.gui.screen();
        if (now != null) now.mouseReleased(event);
    }
}
