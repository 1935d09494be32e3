// Stand-in for Fabric Loader: not the real thing.
package net.fabricmc.api;

/** A mod's `main` entrypoint. */
public interface ModInitializer {
    void onInitialize();
}
