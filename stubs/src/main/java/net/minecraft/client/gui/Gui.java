// Stand-in for Minecraft: not the real thing.
package net.minecraft.client.gui;

import net.minecraft.client.gui.screens.Screen;

/** What is on the window: the open screen, if any, and the HUD. */
public class Gui {
    public final Hud hud = new Hud();
    /**
     * The game keeps the open screen in a field of Minecraft, not here.
     */
    Screen screen;

    public Screen screen() {
        return screen;
    }

    /** Only {@code Minecraft.setScreenAndShow} changes the screen. */
    public void setScreen(Screen screen) {
        this.screen = screen;
    }
}
