// Stand-in for Fabric Loader: not the real thing.
package net.fabricmc.api;

/** A mod's `client` entrypoint. */
public interface ClientModInitializer {
    void onInitializeClient();
}
