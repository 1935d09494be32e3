/*
 * Draws a centered window with one row per profiled scope, rebuilt from
 * PerformanceProfiler.snapshot() on every render so figures stay live. Pressing R resets the
 * profiler, and closing returns to the screen that opened this one.
 */
package me.nornevio.bomboaddons.gui;

import java.util.List;
import java.util.Locale;

import me.nornevio.bomboaddons.PerformanceProfiler;
import me.nornevio.bomboaddons.gui.config.ConfigUITheme;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

/** A table of what the profiler has timed: calls, average, longest and total per scope. R clears it. */
public class PerformanceScreen extends Screen {
    /**
     * Screen reopened by onClose.
     */
    private final Screen parent;

    public PerformanceScreen(Screen parent) {
        super(Component.literal("NornevioAddons Performance"));
        this.parent = parent;
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game running while this is open, so timings keep accumulating.
        return false;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        // Size caps at 560 by 320 but shrinks to leave margins; a width of 400 gives winW 360 and
        // winX 20.
        int winW = Math.min(560, width - 40);
        int winH = Math.min(320, height - 30);
        int winX = (width - winW) / 2;
        int winY = (height - winH) / 2;
        g.fill(winX, winY, winX + winW, winY + winH, ConfigUITheme.getMainWindowBg());
        g.outline(winX, winY, winW, winH, ConfigUITheme.getBorderColor());
        g.text(font, "§b§lPerformance §7(R to reset, Esc to close)", winX + 10, winY + 8, 0xFFFFFFFF, true);
        int y = winY + 26;
        g.text(font, "§7Scope", winX + 10, y, 0xFFFFFFFF, false);
        // Numeric columns are offset from the right edge so they stay aligned whatever the window
        // width.
        g.text(font, "§7Calls", winX + winW - 250, y, 0xFFFFFFFF, false);
        g.text(font, "§7Avg µs", winX + winW - 190, y, 0xFFFFFFFF, false);
        g.text(font, "§7Max µs", winX + winW - 125, y, 0xFFFFFFFF, false);
        g.text(font, "§7Total ms", winX + winW - 60, y, 0xFFFFFFFF, false);
        List<PerformanceProfiler.Stats> stats = PerformanceProfiler.snapshot();
        if (stats.isEmpty()) g.text(font, "§8Nothing timed yet.", winX + 10, y + 14, 0xFFFFFFFF, false);
        for (PerformanceProfiler.Stats st : stats) {
            y += 12;
            // Rows stop once the next would cross the bottom margin; later scopes are simply not
            // drawn, with no scrolling.
            if (y > winY + winH - 12) break;
            g.text(font, "§f" + st.name, winX + 10, y, 0xFFFFFFFF, false);
            g.text(font, "§e" + st.count, winX + winW - 250, y, 0xFFFFFFFF, false);
            g.text(font, "§a" + String.format(Locale.ROOT, "%.1f", st.averageMicros()), winX + winW - 190, y, 0xFFFFFFFF, false);
            // Max nanoseconds divided by 1000 give microseconds; below, total nanoseconds divided
            // by 1e6 give milliseconds, so 2,500,000 shows as 2.50. Locale.ROOT keeps a dot as the
            // decimal separator.
            g.text(font, "§6" + String.format(Locale.ROOT, "%.1f", st.maxNanos / 1000.0), winX + winW - 125, y, 0xFFFFFFFF, false);
            g.text(font, "§b" + String.format(Locale.ROOT, "%.2f", st.totalNanos / 1e6), winX + winW - 60, y, 0xFFFFFFFF, false);
        }
        super.extractRenderState(g, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (event.key() == GLFW.GLFW_KEY_R) {
            PerformanceProfiler.reset();
            return true;
        }
        // Any key other than R, such as Esc, falls through to the default handling.
        return super.keyPressed(event);
    }

    @Override
    public void onClose() {
        minecraft.setScreenAndShow(parent);
    }
}
