/*
 * Builds web API addresses and headers from the current settings, using the default settings' base
 * URL when none is set.
 */
package me.nornevio.bomboaddons.util;

import java.net.http.HttpRequest;

import me.nornevio.bomboaddons.NornevioConfig;

/** Addresses on the mod's web API: the base URL and key come from the settings. */
public class NornevioApiUrl {
    /** The base URL from the settings followed by {@code path}. */
    public static String getApiUrl(String path) {
        NornevioConfig.Settings s = NornevioConfig.get();
        String base = s != null && s.apiUrl != null ? s.apiUrl : new NornevioConfig.Settings().apiUrl;
        if (base.endsWith("/")) base = base.substring(0, base.length() - 1);
        return base + (path.startsWith("/") ? path : "/" + path);
    }

    /** Adds the API key header when a key is set. */
    public static HttpRequest.Builder attachApiKey(HttpRequest.Builder builder) {
        NornevioConfig.Settings s = NornevioConfig.get();
        // The key is trimmed; a missing or blank key adds no header.
        if (s != null && s.apiKey != null && !s.apiKey.isBlank()) builder.header("X-API-Key", s.apiKey.trim());
        return builder;
    }
}
