/*
 * Caches SkyBlock item prices from the web API in two concurrent maps keyed by upper-case id.
 * Every getter first calls refreshIfStale, which starts an asynchronous GET once ten minutes have
 * passed since the last attempt, and the getter reads whatever the maps hold at that moment, with
 * 0 for unknown. Parsed entries are added or overwritten but never removed.
 */
package me.nornevio.bomboaddons;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import me.nornevio.bomboaddons.util.NornevioApiUrl;

import net.minecraft.world.item.ItemStack;

/**
 * Item prices by SkyBlock id: lowest BIN and craft cost, from the web API's {@code /mod/prices}
 * ({"lowestBin":{ID:coins},"craftCost":{ID:coins}}). Read from the cache; a value of 0 or less means
 * unknown. The cache is filled in the background on first use and refreshed every ten minutes.
 */
public class LowestBinManager {
    private static final HttpClient HTTP_CLIENT = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(5)).build();
    /**
     * Ten minutes: 10 × 60 × 1000 = 600,000 ms.
     */
    private static final long REFRESH_MS = 10 * 60 * 1000L;
    private static final Map<String, Long> LOWEST_BIN = new ConcurrentHashMap<>();
    private static final Map<String, Long> CRAFT_COST = new ConcurrentHashMap<>();
    /**
     * Written on the HTTP client's callback thread and read on the game thread, hence volatile.
     */
    private static volatile long lastFetch = 0L;
    private static volatile boolean fetching = false;

    public static long getCachedPrice(String skyblockId) {
        refreshIfStale();
        // Keys are upper-cased on both put and get, so "hyperion" and "HYPERION" find the same
        // entry.
        return skyblockId == null ? 0L : LOWEST_BIN.getOrDefault(skyblockId.toUpperCase(Locale.ROOT), 0L);
    }

    public static long getCraftCostCached(String skyblockId) {
        refreshIfStale();
        return skyblockId == null ? 0L : CRAFT_COST.getOrDefault(skyblockId.toUpperCase(Locale.ROOT), 0L);
    }

    /** What one of the stack's items is worth: its lowest BIN, else its craft cost. */
    public static long calculateEstimatedValue(ItemStack stack, String skyblockId) {
        String id = skyblockId != null && !skyblockId.isEmpty() ? skyblockId : SkyblockUtils.getSkyblockId(stack);
        if (id.isEmpty()) return 0L;
        long bin = getCachedPrice(id);
        // A missing BIN price of 0 falls back to the craft cost, which may also be 0.
        return bin > 0 ? bin : getCraftCostCached(id);
    }

    static void refreshIfStale() {
        if (fetching || System.currentTimeMillis() - lastFetch < REFRESH_MS) return;
        fetching = true;
        // Set when the request starts, not when it succeeds, so a failed fetch is tried again only
        // after another ten minutes.
        lastFetch = System.currentTimeMillis();
        HttpRequest req = NornevioApiUrl.attachApiKey(HttpRequest.newBuilder()
                .uri(URI.create(NornevioApiUrl.getApiUrl("/mod/prices")))
                .timeout(Duration.ofSeconds(8))
                .GET()).build();
        HTTP_CLIENT.sendAsync(req, HttpResponse.BodyHandlers.ofString()).whenComplete((resp, err) -> {
            try {
                // A transport error or a status other than 200 leaves both maps as they were.
                if (err == null && resp.statusCode() == 200) parse(resp.body());
            } catch (RuntimeException e) {
                Bomboaddons.LOGGER.debug("Bad price data", e);
            } finally {
                // Cleared in finally, so a parse failure cannot block later refreshes.
                fetching = false;
            }
        });
    }

    static void parse(String body) {
        JsonObject root = JsonParser.parseString(body).getAsJsonObject();
        fill(root, "lowestBin", LOWEST_BIN);
        fill(root, "craftCost", CRAFT_COST);
    }

    private static void fill(JsonObject root, String key, Map<String, Long> into) {
        if (!root.has(key) || !root.get(key).isJsonObject()) return;
        for (Map.Entry<String, JsonElement> e : root.getAsJsonObject(key).entrySet()) {
            // A primitive that is not a number throws out of getAsLong, so entries after it in
            // that map are skipped and the craft costs are not read.
            if (e.getValue().isJsonPrimitive()) into.put(e.getKey().toUpperCase(Locale.ROOT), e.getValue().getAsLong());
        }
    }
}
