package me.nornevio.bomboaddons.util;

import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.platform.win32.User32;
import com.sun.jna.platform.win32.WinDef;
import com.sun.jna.platform.win32.WinNT;
import com.sun.jna.win32.StdCallLibrary;
import com.sun.jna.win32.W32APIOptions;

import java.util.Locale;

import me.nornevio.bomboaddons.Bomboaddons;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWNativeWin32;

/**
 * Keeps the Minecraft window on the "Default" Windows desktop and makes sure
 * it shows up in the taskbar and alt-tab.
 *
 * <p><b>Safety:</b> All calls are best-effort, non-fatal. A failed desktop
 * operation is logged and the game continues normally. The mixin hooks and
 * the {@code PreLaunch} entrypoint both dispatch here.</p>
 * Every method returns immediately when not on Windows. Native failures are only logged at debug
 * level and never propagate.
 */
public class WindowsDesktopHelper {

    /**
     * Extra JNA bindings for user32.dll desktop functions that JNA's bundled
     * {@link com.sun.jna.platform.win32.User32} does not expose.
     */
    public interface User32Ext extends StdCallLibrary {

        /**
         * Resolved when the interface is first touched. That happens inside the try blocks below,
         * so a load failure is caught and logged there.
         */
        User32Ext INSTANCE = Native.load("user32", User32Ext.class, W32APIOptions.DEFAULT_OPTIONS);

        // The DWORD flags and access mask are passed as int.
        WinNT.HANDLE OpenDesktop(String name, int dwFlags, boolean fInherit, int dwDesiredAccess);

        /**
         * Returns false if the thread cannot be moved. The result is only logged.
         */
        boolean SetThreadDesktop(WinNT.HANDLE hDesk);

        boolean CloseDesktop(WinNT.HANDLE hDesk);

    }

    /**
     * Only limits the success message to one log line; the style and focus steps still run on
     * every call.
     */
    private static boolean registered = false;

    /** The desktop handle the thread was last attached to, closed once another replaces it. */
    private static WinNT.HANDLE attachedDesktop = null;

    /**
     * True if the current JVM is running on Windows, which is the only
     * platform we attempt the desktop pin on.
     */
    public static boolean isWindows() {
        // A missing os.name property counts as not Windows.
        return System.getProperty("os.name", "").toLowerCase(Locale.ROOT).contains("win");
    }

    /**
     * Ask Windows to attach the current thread to the "Default" desktop.
     *
     * <p>This is called from {@code PreLaunch.onPreLaunch} and from
     * {@code WindowMixin} right before {@code createGlfwWindow}.</p>
     *
     * <p>Every error is logged at debug level and swallowed.</p>
     */
    public static void ensureDefaultDesktop() {
        if (!isWindows()) {
            return;
        }

        try {
            // Inherit is false, so the handle is not passed to child processes.
            // A null handle leaves the thread unchanged and logs nothing. The SetThreadDesktop
            // result is only logged, not acted on.
            WinNT.HANDLE hDesk = User32Ext.INSTANCE.OpenDesktop("Default", 0, false, 0x01FF); // all desktop access rights
            if (hDesk != null) {
                boolean ok = User32Ext.INSTANCE.SetThreadDesktop(hDesk);
                // The handle the thread now uses stays open; the one it no longer uses (an
                // earlier call's, or this one after a failed attach) is closed.
                WinNT.HANDLE unused = ok ? attachedDesktop : hDesk;
                if (ok) attachedDesktop = hDesk;
                if (unused != null) User32Ext.INSTANCE.CloseDesktop(unused);
                Bomboaddons.LOGGER.info("[NornevioAddons] Desktop attachment to 'Default': {}", ok);
            }
        } catch (Throwable t) {
            // Throwable also covers JNA link errors, so none of them reach the game.
            Bomboaddons.LOGGER.debug("[NornevioAddons] ensureDefaultDesktop skipped: {}", t.getMessage());
        }
    }

    /**
     * Called from {@code WindowMixin} after {@code createGlfwWindow} with the
     * freshly-created GLFW window handle. Sets {@code WS_EX_APPWINDOW} and
     * clears {@code WS_EX_TOOLWINDOW} so the window appears in the taskbar
     * and alt-tab, then restores, shows and focuses it.
     * @param glfwHandle The GLFW window handle
     */
    public static void registerWindow(long glfwHandle) {
        if (!isWindows() || glfwHandle == 0L) {
            return;
        }

        try {
            long win32Hwnd = GLFWNativeWin32.glfwGetWin32Window(glfwHandle);
            // A zero HWND means no native window yet. The method returns without marking the
            // window registered.
            if (win32Hwnd == 0L) {
                return;
            }
            WinDef.HWND hwnd = new WinDef.HWND(new Pointer(win32Hwnd));
            User32 user32 = User32.INSTANCE;

            // GWL_EXSTYLE (-20): add WS_EX_APPWINDOW (0x40000) and remove
            // WS_EX_TOOLWINDOW (0x80) so Windows treats it as a regular app
            // window (shows in taskbar + alt-tab list).
            // Get current extended window styles
            int exStyle = user32.GetWindowLong(hwnd, -20);
            // Example: 0x00000180 becomes (0x180 | 0x40000) & ~0x80 = 0x00040100.
            int newExStyle = (exStyle | 0x40000) & ~0x80;
            // Skip the style write and frame refresh when the flags are already right.
            if (newExStyle != exStyle) {
                user32.SetWindowLong(hwnd, -20, newExStyle);
                // SWP_NOSIZE | SWP_NOMOVE | SWP_NOZORDER | SWP_FRAMECHANGED:
                // make the shell re-read the style
                user32.SetWindowPos(hwnd, null, 0, 0, 0, 0, 39);
            }

            // Both the Win32 and GLFW show/focus calls run, and their results are ignored.
            // Un-minimize (SW_RESTORE), show (SW_SHOW) and re-focus.
            user32.ShowWindow(hwnd, 9);
            // Shown after SW_RESTORE, so a minimized window is first returned to its normal size.
            user32.ShowWindow(hwnd, 5);
            user32.SetForegroundWindow(hwnd);

            // Keep GLFW's visibility and focus state in sync.
            GLFW.glfwShowWindow(glfwHandle);
            GLFW.glfwFocusWindow(glfwHandle);

            // Log the success only for the first window.
            if (!registered) {
                registered = true;
                Bomboaddons.LOGGER.info("[NornevioAddons] Successfully registered Minecraft window (0x{}) on Default desktop & taskbar",
                        Long.toHexString(win32Hwnd));
            }
        } catch (Throwable t) {
            // Any failure here leaves the window as GLFW created it.
            Bomboaddons.LOGGER.debug("[NornevioAddons] registerWindow skipped: {}", t.getMessage());
        }
    }
}
