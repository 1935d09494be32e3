/*
 * Replaces the game window's fullscreen toggle with a borderless mode and ties window creation to
 * the desktop helper. Two static hooks run around createGlfwWindow: one re-pins the Default
 * desktop before creation, the other registers the returned handle afterwards. The instance hook
 * shares the window's own geometry fields through the shadows below. It saves the windowed
 * geometry when entering fullscreen and restores it when leaving, then notifies the event handler
 * and cancels the vanilla code.
 */
package me.nornevio.bomboaddons.mixin;

import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.platform.WindowEventHandler;
import com.mojang.blaze3d.systems.GpuBackend;

import me.nornevio.bomboaddons.NornevioConfig;
import me.nornevio.bomboaddons.util.WindowsDesktopHelper;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWVidMode;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/*
 * Borderless fullscreen and desktop/taskbar registration for the game window.
 *
 * When borderless fullscreen is enabled, entering fullscreen removes the
 * window decorations and sizes the window to the primary monitor's bounds
 * instead of switching to exclusive fullscreen. Leaving fullscreen restores
 * the decorations and the previous windowed position and size.
 */
@Mixin(Window.class)
public abstract class WindowMixin {

    @Shadow private boolean fullscreen;
    /**
     * Holds the mode actually applied, while fullscreen holds the requested one; the hook acts
     * only when they differ.
     */
    @Shadow private boolean actuallyFullscreen;
    @Shadow private long handle;
    @Shadow private int windowedX;
    @Shadow private int windowedY;
    @Shadow private int windowedWidth;
    @Shadow private int windowedHeight;
    @Shadow private int x;
    @Shadow private int y;
    @Shadow private int width;
    @Shadow private int height;
    @Shadow private WindowEventHandler eventHandler;

    // ----------------------------------------------------------------
    // createGlfwWindow hooks: re-pin Default desktop before window
    // creation and register the new window afterwards.
    // ----------------------------------------------------------------
    @Inject(method = "createGlfwWindow", at = @At("HEAD"))
    private static void onBeforeCreateGlfwWindow(int width, int height, String title,
                                                  long monitor, GpuBackend backend,
                                                  CallbackInfoReturnable<Long> cir) {
        WindowsDesktopHelper.ensureDefaultDesktop();
    }

    @Inject(method = "createGlfwWindow", at = @At("RETURN"))
    private static void onAfterCreateGlfwWindow(int width, int height, String title,
                                                 long monitor, GpuBackend backend,
                                                 CallbackInfoReturnable<Long> cir) {
        long handle = cir.getReturnValue();
        // A zero handle means GLFW failed to create the window, so there is nothing to register.
        if (handle != 0L) {
            WindowsDesktopHelper.registerWindow(handle);
        }
    }

    @Inject(method = "updateFullscreenIfChanged", at = @At("HEAD"), cancellable = true)
    private void onUpdateFullscreen(CallbackInfo ci) {
        // Nothing to change, so return without cancelling and let the vanilla method run.
        if (this.fullscreen == this.actuallyFullscreen) {
            return;
        }
        NornevioConfig.Settings cfg = NornevioConfig.get();
        // The config is read on every toggle, so turning the option off takes effect on the next
        // switch.
        if (!cfg.borderlessFullscreen) {
            return; // fall back to vanilla exclusive fullscreen
        }

        // Marked as applied up front, so the hook does not fire again even if the monitor lookup
        // below fails.
        this.actuallyFullscreen = this.fullscreen;
        if (this.fullscreen) {
            // enter borderless: resize window to the primary monitor's bounds
            this.windowedX = this.x;
            this.windowedY = this.y;
            // A non-positive size falls back to 854x480, so a width of 0 is saved as 854.
            this.windowedWidth = this.width > 0 ? this.width : 854;
            this.windowedHeight = this.height > 0 ? this.height : 480;
            GLFW.glfwSetWindowAttrib(this.handle, GLFW.GLFW_DECORATED, GLFW.GLFW_FALSE);
            long monitor = GLFW.glfwGetPrimaryMonitor();
            // Without a primary monitor or video mode, the window only loses its decorations and
            // keeps its current size.
            if (monitor != 0L) {
                GLFWVidMode vidMode = GLFW.glfwGetVideoMode(monitor);
                if (vidMode != null) {
                    int[] monX = new int[1];
                    int[] monY = new int[1];
                    GLFW.glfwGetMonitorPos(monitor, monX, monY);
                    this.x = monX[0];
                    this.y = monY[0];
                    this.width = vidMode.width();
                    this.height = vidMode.height();
                    // Passing monitor 0 keeps the window in windowed mode. For example, a monitor
                    // at (1920, 0) with a 2560x1440 mode gives a 2560x1440 window at 1920, 0.
                    GLFW.glfwSetWindowMonitor(this.handle, 0L, this.x, this.y,
                            this.width, this.height, vidMode.refreshRate());
                }
            }
        } else {
            // exit to windowed: restore prior size + decorations
            GLFW.glfwSetWindowAttrib(this.handle, GLFW.GLFW_DECORATED, GLFW.GLFW_TRUE);
            this.x = this.windowedX;
            this.y = this.windowedY;
            // Saved sizes are checked again, so a bad saved value still restores at 854x480.
            this.width = this.windowedWidth > 0 ? this.windowedWidth : 854;
            this.height = this.windowedHeight > 0 ? this.windowedHeight : 480;
            GLFW.glfwSetWindowMonitor(this.handle, 0L, this.x, this.y, this.width, this.height,
                    GLFW.GLFW_DONT_CARE);
        }
        // Tells the game that the framebuffer size changed. Cancelling stops the vanilla
        // exclusive-fullscreen switch from running afterwards.
        this.eventHandler.framebufferSizeChanged();
        ci.cancel();
    }
}
