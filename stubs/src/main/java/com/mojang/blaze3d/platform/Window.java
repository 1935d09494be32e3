// Stand-in for Minecraft: not the real thing.
package com.mojang.blaze3d.platform;

import com.mojang.blaze3d.systems.GpuBackend;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWVidMode;

/**
 * The game window: a real GLFW window when a display exists (no GL context), else none (handle 0).
 * Fullscreen switches to the primary monitor's video mode, as the game does.
 */
public final class Window implements AutoCloseable {
    private WindowEventHandler eventHandler;
    private long handle;
    private boolean fullscreen;
    private boolean actuallyFullscreen;
    private int windowedX;
    private int windowedY;
    private int windowedWidth;
    private int windowedHeight;
    /**
     * No GLFW callbacks are set, so these change only in updateFullscreenIfChanged; Minecraft
     * updates them from GLFW when the window moves or is resized.
     */
    private int x;
    private int y;
    private int width;
    private int height;
    /**
     * Fixed here, while Minecraft derives the scale from the options and framebuffer size; an
     * 855-pixel width gives ceil(427.5) = 428 scaled units.
     */
    private final int guiScale = 2;

    public Window(WindowEventHandler eventHandler, int width, int height, String title, GpuBackend backend) {
        this.eventHandler = eventHandler;
        this.width = this.windowedWidth = width;
        this.height = this.windowedHeight = height;
        this.handle = GLFW.glfwInit() ? createGlfwWindow(width, height, title, 0L, backend) : 0L;
        if (handle != 0L) {
            int[] px = new int[1];
            int[] py = new int[1];
            GLFW.glfwGetWindowPos(handle, px, py);
            this.x = this.windowedX = px[0];
            this.y = this.windowedY = py[0];
        }
    }

    /** Makes the GLFW window; 0 when it cannot be made. */
    public static long createGlfwWindow(int width, int height, String title, long monitor, GpuBackend backend) {
        GLFW.glfwDefaultWindowHints();
        GLFW.glfwWindowHint(GLFW.GLFW_CLIENT_API, GLFW.GLFW_NO_API);
        GLFW.glfwWindowHint(GLFW.GLFW_VISIBLE, GLFW.GLFW_TRUE);
        return GLFW.glfwCreateWindow(width, height, title, monitor, 0L);
    }

    public long handle() {
        return handle;
    }

    public boolean isFullscreen() {
        return fullscreen;
    }

    public void toggleFullScreen() {
        fullscreen = !fullscreen;
    }

    /** Applies a pending fullscreen change: the monitor's video mode, or back to the windowed bounds. */
    public void updateFullscreenIfChanged() {
        if (fullscreen == actuallyFullscreen) return;
        actuallyFullscreen = fullscreen;
        if (handle == 0L) return;
        if (fullscreen) {
            long monitor = GLFW.glfwGetPrimaryMonitor();
            GLFWVidMode mode = monitor != 0L ? GLFW.glfwGetVideoMode(monitor) : null;
            if (mode == null) return;
            windowedX = x;
            windowedY = y;
            windowedWidth = width;
            windowedHeight = height;
            x = 0;
            y = 0;
            width = mode.width();
            height = mode.height();
            GLFW.glfwSetWindowMonitor(handle, monitor, x, y, width, height, mode.refreshRate());
        } else {
            x = windowedX;
            y = windowedY;
            width = windowedWidth;
            height = windowedHeight;
            GLFW.glfwSetWindowMonitor(handle, 0L, x, y, width, height, GLFW.GLFW_DONT_CARE);
        }
        eventHandler.framebufferSizeChanged();
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getGuiScaledWidth() {
        return (int) Math.ceil(width / (double) guiScale);
    }

    public int getGuiScaledHeight() {
        return (int) Math.ceil(height / (double) guiScale);
    }

    @Override
    public void close() {
        if (handle != 0L) GLFW.glfwDestroyWindow(handle);
        handle = 0L;
    }
}
