package me.nornevio.bomboaddons.features.sacks;

import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import me.nornevio.bomboaddons.SkyblockUtils;
import me.nornevio.bomboaddons.util.NornevioApiUrl;

import net.minecraft.client.Minecraft;
import net.minecraft.world.item.ItemStack;

/**
 * Sacks feature: items that fit into sacks (auto-collection).
 * Data comes from bundled JSON + fetched from the API.
 */
public class SacksManager {

    public static class SackRef {
        public final String sackId;
        public final String sackName;
        public final String category;

        public SackRef(String sackId, String sackName, String category) {
            this.sackId = sackId;
            this.sackName = sackName;
            this.category = category;
        }
    }

    // itemId → list of sacks that collect it
    private static final Map<String, List<SackRef>> ITEM_TO_SACKS = new ConcurrentHashMap<>();

    // All known sack IDs
    private static final Set<String> KNOWN_SACK_IDS = ConcurrentHashMap.newKeySet();

    private static boolean initialized = false;

    // HTTP client with short connect timeout; requests run on a background thread
    private static final java.net.http.HttpClient HTTP_CLIENT = java.net.http.HttpClient.newBuilder()
            .connectTimeout(java.time.Duration.ofSeconds(6))
            .build();

    static {
        init();
    }

    public static synchronized void init() {
        // Returns early only after a load that produced entries; otherwise a later call retries
        // both the bundled file and the fetch.
        if (initialized && !ITEM_TO_SACKS.isEmpty()) return;
        loadBundledData();
        refreshFromApiAsync();
        initialized = true;
    }

    /** Load from the bundled fallback JSON in the mod resources. */
    private static void loadBundledData() {
        try (InputStream in = SacksManager.class.getResourceAsStream("/data/sacks_items.json")) {
            if (in != null) {
                parseJson(new InputStreamReader(in, StandardCharsets.UTF_8));
            }
        } catch (Exception ignored) {}
    }

    /**
     * Fetch fresh sack data from the API in the background.
     * Never blocks the game thread.
     */
    public static void refreshFromApiAsync() {
        // Runs on the common pool so the blocking send never runs on the calling thread.
        java.util.concurrent.CompletableFuture.runAsync(() -> {
            try {
                java.net.http.HttpRequest req = java.net.http.HttpRequest.newBuilder()
                        .uri(URI.create(NornevioApiUrl.api("/mod/sacks")))
                        .header("Accept", "application/json")
                        .timeout(java.time.Duration.ofSeconds(8))
                        .GET()
                        .build();
                java.net.http.HttpResponse<String> resp = HTTP_CLIENT.send(req, java.net.http.HttpResponse.BodyHandlers.ofString());
                if (resp.statusCode() == 200 && resp.body() != null && !resp.body().isEmpty()) {
                    parseJson(resp.body());
                }
            } catch (Exception ignored) {
                // API unreachable — bundled data continues to work
            }
        });
    }

    private static void parseJson(Object input) {
        try {
            com.google.gson.JsonObject root;
            if (input instanceof Reader) {
                root = JsonParser.parseReader((Reader) input).getAsJsonObject();
            } else {
                root = JsonParser.parseString((String) input).getAsJsonObject();
            }

            // Build sack metadata
            if (root.has("sacks") && root.get("sacks").isJsonArray()) {
                for (com.google.gson.JsonElement el : root.getAsJsonArray("sacks")) {
                    if (!el.isJsonObject()) continue;
                    String sid = el.getAsJsonObject().has("id") ? el.getAsJsonObject().get("id").getAsString() : "";
                    // Ids are upper-cased and accumulate across loads; none are ever removed.
                    if (!sid.isEmpty()) KNOWN_SACK_IDS.add(sid.toUpperCase(Locale.ROOT));
                }
            }

            // Build item_to_sacks map
            if (root.has("item_to_sacks") && root.get("item_to_sacks").isJsonObject()) {
                com.google.gson.JsonObject map = root.getAsJsonObject("item_to_sacks");
                for (Map.Entry<String, com.google.gson.JsonElement> e : map.entrySet()) {
                    String itemId = e.getKey().toUpperCase(Locale.ROOT);
                    // An empty array still stores an empty list. fitsInSack then returns true, but
                    // playerHasSack returns false and getPrimarySackName returns "Sack".
                    if (!e.getValue().isJsonArray()) continue;
                    List<SackRef> refs = new ArrayList<>();
                    for (com.google.gson.JsonElement rel : e.getValue().getAsJsonArray()) {
                        if (!rel.isJsonObject()) continue;
                        com.google.gson.JsonObject robj = rel.getAsJsonObject();
                        // Missing fields become "" (category "General"); refs with an empty
                        // sack_id are skipped by playerHasSack.
                        String sid   = robj.has("sack_id")   ? robj.get("sack_id").getAsString()   : "";
                        String sname = robj.has("sack_name") ? robj.get("sack_name").getAsString()  : "";
                        String scat  = robj.has("category")  ? robj.get("category").getAsString()   : "General";
                        refs.add(new SackRef(sid, sname, scat));
                    }
                    // Replaces the whole list for this item. Items absent from a later source keep
                    // their earlier list.
                    ITEM_TO_SACKS.put(itemId, refs);
                }
            }
        } catch (Exception ignored) {}
    }

    /** Returns true if this skyblock item type is auto-collected by a sack. */
    public static boolean fitsInSack(String skyblockId) {
        if (skyblockId == null || skyblockId.isEmpty()) return false;
        return ITEM_TO_SACKS.containsKey(skyblockId.toUpperCase(Locale.ROOT));
    }

    /** Returns all sacks that collect this item. */
    public static List<SackRef> getSacksForItem(String skyblockId) {
        if (skyblockId == null) return Collections.emptyList();
        List<SackRef> refs = ITEM_TO_SACKS.get(skyblockId.toUpperCase(Locale.ROOT));
        // Callers get the stored list itself, not a copy.
        return refs != null ? refs : Collections.emptyList();
    }

    /** Returns the sack name for display: the first non-beginner sack, else the first one. */
    public static String getPrimarySackName(String skyblockId) {
        List<SackRef> refs = getSacksForItem(skyblockId);
        if (refs.isEmpty()) return "Sack";
        // Prefer any sack that isn't a beginner one
        for (SackRef r : refs) {
            // Matches "beginner" case-insensitively. For example, [Beginner X Sack, Large X Sack]
            // gives "Large X Sack".
            if (!r.sackName.toLowerCase(Locale.ROOT).contains("beginner")) return r.sackName;
        }
        return refs.get(0).sackName;
    }
    
    /** Checks if the player's inventory contains the corresponding sack for this item type. */
    public static boolean playerHasSack(String skyblockId) {
        List<SackRef> refs = getSacksForItem(skyblockId);
        if (refs.isEmpty()) return false;
        
        Minecraft mc = Minecraft.getInstance();
        // With no player loaded, the item is treated as covered.
        if (mc.player == null) return true; // assume true when there is no player
        
        Set<String> candidateIds = new HashSet<>();
        for (SackRef r : refs) {
            if (r.sackId != null && !r.sackId.isEmpty()) {
                candidateIds.add(r.sackId.toUpperCase(Locale.ROOT));
                // Builds every size variant of each sack. For example, LARGE_MINING_SACK adds
                // MINING_SACK plus the LARGE_, MEDIUM_, SMALL_ and BEGINNER_ forms, so owning any
                // size matches.
                String norm = r.sackId.replaceAll("^(LARGE_|MEDIUM_|SMALL_|BEGINNER_)", "");
                candidateIds.add(norm);
                candidateIds.add("LARGE_" + norm);
                candidateIds.add("MEDIUM_" + norm);
                candidateIds.add("SMALL_" + norm);
                candidateIds.add("BEGINNER_" + norm);
            }
        }
        
        // Scans every slot the inventory container reports.
        for (int i = 0; i < mc.player.getInventory().getContainerSize(); i++) {
            ItemStack item = mc.player.getInventory().getItem(i);
            if (item == null || item.isEmpty()) continue;
            String sbId = SkyblockUtils.getStrictSkyblockId(item);
            if (sbId != null) {
                String upper = sbId.toUpperCase(Locale.ROOT);
                if (candidateIds.contains(upper)) return true;
                // The size prefix is also stripped from the held item, so BEGINNER_X matches a
                // candidate X.
                String norm = upper.replaceAll("^(LARGE_|MEDIUM_|SMALL_|BEGINNER_)", "");
                if (candidateIds.contains(norm)) return true;
            }
        }
        return false;
    }
}
