package me.nornevio.bomboaddons.util;

/**
 * Resource reloads of the mod's own. Nothing in the mod starts a silent reload yet, so the flag
 * stays false and LoadingOverlayMixin only reacts to reloads while a level is loaded.
 */
public class ResourcePackHelper {
    /** True while the mod reloads resources without the full loading overlay. */
    public static volatile boolean silentReload = false;
}
