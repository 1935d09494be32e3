// Stand-in for Fabric Loader: not the real thing.
package net.fabricmc.loader.api.entrypoint;

/** Runs before the game classes are loaded. */
public interface PreLaunchEntrypoint {
    void onPreLaunch();
}
