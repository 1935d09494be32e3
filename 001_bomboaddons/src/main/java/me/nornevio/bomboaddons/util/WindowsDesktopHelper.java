package me.nornevio.bomboaddons.util;

import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.platform.win32.User32;
import com.sun.jna.platform.win32.WinDef;
import com.sun.jna.platform.win32.WinNT;
import com.sun.jna.platform.win32.WinUser;
import com.sun.jna.win32.StdCallLibrary;
import com.sun.jna.win32.W32APIOptions;

import java.util.Locale;

import me.nornevio.bomboaddons.Bomboaddons;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWNativeWin32;

/**
 * Every method returns immediately when not on Windows. Native failures are only logged at debug
 * level and never propagate.
 */
public class WindowsDesktopHelper {
    /**
     * OpenDesktop and SetThreadDesktop are not included in the standard JNA User32 interface,
     * so we define them here via a custom extension interface.
     */
    public interface User32Ext extends StdCallLibrary {
        /**
         * The library loads when the interface is first used. Because every use is behind
         * isWindows() and inside a catch of Throwable, a load error is swallowed and logged.
         */
        User32Ext INSTANCE = Native.load("user32", User32Ext.class, W32APIOptions.DEFAULT_OPTIONS);

        WinNT.HANDLE OpenDesktop(String name, int flags, boolean inherit, int access);
        boolean SetThreadDesktop(WinNT.HANDLE hDesk);
        boolean CloseDesktop(WinNT.HANDLE hDesk);
    }

    /**
     * Set only after a full successful pass. An early return or an exception leaves it false, so a
     * later call retries. After success, further calls do nothing.
     */
    private static boolean registered = false;

    public static boolean isWindows() {
        return System.getProperty("os.name", "").toLowerCase(Locale.ROOT).contains("win");
    }

    /**
     * Ensure the calling thread is explicitly attached to the interactive "Default" desktop.
     */
    public static void ensureDefaultDesktop() {
        if (!isWindows()) return;
        try {
            // A null handle leaves the thread unchanged and logs nothing. The SetThreadDesktop
            // result is only logged, not acted on.
            WinNT.HANDLE hDesk = User32Ext.INSTANCE.OpenDesktop("Default", 0, false, 0x1FF);
            if (hDesk != null) {
                boolean ok = User32Ext.INSTANCE.SetThreadDesktop(hDesk);
                Bomboaddons.LOGGER.info("[NornevioAddons] Desktop attachment to 'Default': {}", ok);
            }
        } catch (Throwable t) {
            Bomboaddons.LOGGER.debug("[NornevioAddons] ensureDefaultDesktop skipped: {}", t.getMessage());
        }
    }

    /**
     * Register the Minecraft window with Windows as a distinct entity on the Default desktop.
     * Modifies the extended window style to ensure it is categorized as an application window
     * and appears on the taskbar, then shows and focuses it.
     *
     * @param glfwHandle The GLFW window handle
     */
    public static void registerWindow(long glfwHandle) {
        if (!isWindows() || glfwHandle == 0 || registered) return;

        try {
            long win32Hwnd = GLFWNativeWin32.glfwGetWin32Window(glfwHandle);
            // A zero HWND means no native window yet. The method returns without marking the
            // window registered.
            if (win32Hwnd == 0) return;

            WinDef.HWND hwndObj = new WinDef.HWND(new Pointer(win32Hwnd));
            User32 u32 = User32.INSTANCE;

            // Get current extended window styles
            int exStyle = u32.GetWindowLong(hwndObj, WinUser.GWL_EXSTYLE);
            // Ensure WS_EX_APPWINDOW (0x00040000) is active to force application taskbar representation,
            // and WS_EX_TOOLWINDOW (0x00000080) is cleared so it doesn't get hidden.
            int newExStyle = (exStyle | 0x00040000) & ~0x00000080;

            // Skips restyling and the frame refresh when the bits are already correct. For
            // example, exStyle 0x80 becomes 0x40000.
            if (newExStyle != exStyle) {
                u32.SetWindowLong(hwndObj, WinUser.GWL_EXSTYLE, newExStyle);
                // Notify Windows of frame changes so styles take immediate effect (SWP_FRAMECHANGED | SWP_NOZORDER | SWP_NOMOVE | SWP_NOSIZE)
                u32.SetWindowPos(hwndObj, null, 0, 0, 0, 0, 0x0027);
            }

            // Explicitly bring the window to a normal visible state (SW_SHOW = 5) and focus it.
            u32.ShowWindow(hwndObj, 5);
            // Both the Win32 and GLFW show/focus calls run, and their results are ignored.
            u32.SetForegroundWindow(hwndObj);
            GLFW.glfwShowWindow(glfwHandle);
            GLFW.glfwFocusWindow(glfwHandle);

            registered = true;
            Bomboaddons.LOGGER.info("[NornevioAddons] Successfully registered Minecraft window (0x{}) on Default desktop & taskbar", Long.toHexString(win32Hwnd));
        } catch (Throwable t) {
            Bomboaddons.LOGGER.debug("[NornevioAddons] registerWindow skipped: {}", t.getMessage());
        }
    }
}
