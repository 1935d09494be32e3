package me.nornevio.bomboaddons;

import me.nornevio.bomboaddons.util.WindowsDesktopHelper;

import net.fabricmc.loader.api.entrypoint.PreLaunchEntrypoint;

/*
 * Attaches the launch thread to the Default desktop before the game starts.
 * WindowMixin repeats this around GLFW window creation.
 */
public class PreLaunch implements PreLaunchEntrypoint {

    @Override
    public void onPreLaunch() {
        // Non-Windows platforms return at once, and any failure is only logged, so launch always
        // continues.
        WindowsDesktopHelper.ensureDefaultDesktop();
    }
}
