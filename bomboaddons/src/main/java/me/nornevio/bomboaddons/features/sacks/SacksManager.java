package me.nornevio.bomboaddons.features.sacks;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import me.nornevio.bomboaddons.SkyblockUtils;
import me.nornevio.bomboaddons.util.NornevioApiUrl;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Keeps a reverse index from item ID to sacks, plus the set of sack IDs the player owns. The owned
 * set only grows and persists across sessions.
 * Sacks feature: items that fit into sacks (auto-collection).
 * Data comes from bundled JSON + fetched from the API.
 */
public class SacksManager {
    
    public static class SackRef {
        public final String sackId;
        public final String sackName;
        public final String category;

        public SackRef(String sackId, String sackName) {
            this(sackId, sackName, "General");
        }

        public SackRef(String sackId, String sackName, String category) {
            this.sackId = sackId;
            this.sackName = sackName;
            this.category = category;
        }
    }
    
    // Item skyblockId -> list of sacks
    private static final Map<String, List<SackRef>> ITEM_TO_SACKS = new ConcurrentHashMap<>();
    
    // All known sack IDs
    private static final Set<String> KNOWN_SACK_IDS = ConcurrentHashMap.newKeySet();

    // Set of all sack IDs the player owns (from disk, the /mod/sacks/{playerName} endpoint and inventory checks)
    private static final Set<String> OWNED_SACK_IDS = ConcurrentHashMap.newKeySet();
    
    // Path for storing owned sacks across sessions, in the game's config folder
    private static final java.nio.file.Path STORAGE_FILE = FabricLoader.getInstance().getConfigDir().resolve("bomboaddons/owned_sacks.json");
    
    private static boolean initialized = false;
    
    /**
     * One client is shared by all requests. The per-request timeouts (8 s and 10 s) are set
     * separately.
     */
    // HTTP client with short connect timeout; requests run on a background thread
    private static final java.net.http.HttpClient HTTP_CLIENT = java.net.http.HttpClient.newBuilder()
        .connectTimeout(java.time.Duration.ofSeconds(6))
        .build();
    
    static {
        init();
    }
    
    public static synchronized void init() {
        // Runs again if the catalog is still empty, for example when the bundled file is absent
        // and the API has not answered yet. A repeat call reloads and refetches.
        if (initialized && !ITEM_TO_SACKS.isEmpty()) {
            return;
        }
        
        loadBundledData();
        loadOwnedSacksFromDisk();
        // Runs asynchronously, so right after init returns the catalog may hold only the bundled
        // data.
        refreshFromApiAsync();
        initialized = true;
    }
    
    /** Load from the bundled fallback JSON in the mod resources. */
    private static void loadBundledData() {
        try (InputStream in = SacksManager.class.getResourceAsStream("/data/sacks_items.json")) {
            if (in != null) {
                parseJson(new InputStreamReader(in, StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            // Silently ignore
        }
    }
    
    public static synchronized void loadOwnedSacksFromDisk() {
        try {
            if (Files.exists(STORAGE_FILE)) {
                String str = Files.readString(STORAGE_FILE, StandardCharsets.UTF_8);
                com.google.gson.JsonElement elem = com.google.gson.JsonParser.parseString(str);
                if (elem.isJsonArray()) {
                    for (com.google.gson.JsonElement el : elem.getAsJsonArray()) {
                        // Stored IDs are upper-cased so they compare equal to the upper-case IDs
                        // used everywhere else.
                        String id = el.getAsString().toUpperCase(Locale.ROOT);
                        OWNED_SACK_IDS.add(id);
                    }
                }
            }
        } catch (Exception e) {
            // Silently ignore
        }
    }
    
    public static synchronized void saveOwnedSacksToDisk() {
        try {
            if (STORAGE_FILE.getParent() != null && !Files.exists(STORAGE_FILE.getParent())) {
                Files.createDirectories(STORAGE_FILE.getParent());
            }
            com.google.gson.JsonArray arr = new com.google.gson.JsonArray();
            for (String id : OWNED_SACK_IDS) {
                arr.add(id);
            }
            // Overwrites the file with the full current set. Concurrent callers are serialized by
            // the method's lock.
            Files.writeString(STORAGE_FILE, arr.toString(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Silently ignore
        }
    }
    
    /**
     * Refresh the catalog (item->sack reverse index) from the API.
     * Never blocks the game thread.
     */
    public static void refreshFromApiAsync() {
        // Runs on the common pool so the blocking send never runs on the calling thread.
        CompletableFuture.runAsync(() -> {
            try {
                HttpRequest req = HttpRequest.newBuilder()
                    .uri(URI.create(NornevioApiUrl.getApiUrl("/mod/sacks")))
                    .header("Accept", "application/json")
                    .timeout(java.time.Duration.ofSeconds(8))
                    .GET()
                    .build();
                
                HttpResponse<String> resp = HTTP_CLIENT.send(req, HttpResponse.BodyHandlers.ofString());
                
                // A non-200 status or an empty body leaves the current catalog untouched.
                if (resp.statusCode() == 200 && resp.body() != null && !resp.body().isEmpty()) {
                    parseJson(resp.body());
                }
            } catch (Exception e) {
                // Silently ignore
            }
        });
    }
    
    /**
     * Sync the player's entire set of owned sacks from the player endpoint
     * and add any new ones to the owned set.
     */
    public static void syncPlayerSacksAsync(String username, String profileId) {
        // Skips blank names and the literal name "Player".
        if (username == null || username.trim().isEmpty() || username.equalsIgnoreCase("Player")) return;
        
        CompletableFuture.runAsync(() -> {
            try {
                // Use the global endpoint
                String url = NornevioApiUrl.getApiUrl("/mod/sacks/" + encode(username.trim()));
                if (profileId != null && !profileId.isEmpty()) {
                    url += "?profile=" + encode(profileId);
                }
                
                HttpRequest req = HttpRequest.newBuilder()
                    .uri(URI.create(url))
                    .header("Accept", "application/json")
                    .timeout(java.time.Duration.ofSeconds(10))
                    .GET()
                    .build();
                
                HttpResponse<String> resp = HTTP_CLIENT.send(req, HttpResponse.BodyHandlers.ofString());
                
                if (resp.statusCode() == 200 && resp.body() != null && !resp.body().isEmpty()) {
                    com.google.gson.JsonObject root = com.google.gson.JsonParser.parseString(resp.body()).getAsJsonObject();
                    
                    // Parse ownedSackIds array from the response
                    if (root.has("ownedSackIds") && root.get("ownedSackIds").isJsonArray()) {
                        int added = 0;
                        for (com.google.gson.JsonElement el : root.getAsJsonArray("ownedSackIds")) {
                            String id = el.getAsString().toUpperCase(Locale.ROOT);
                            // Set.add returns true only for a new ID, so the file is rewritten
                            // only when the set grew.
                            if (OWNED_SACK_IDS.add(id)) added++;
                        }
                        
                        if (added > 0) {
                            saveOwnedSacksToDisk();
                        }
                    }
                }
            } catch (Exception e) {
                // Silently ignore
            }
        });
    }
    
    /**
     * Falls back to the unencoded string if encoding throws.
     */
    private static String encode(String s) {
        try {
            return java.net.URLEncoder.encode(s, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return s;
        }
    // API unreachable — bundled data continues to work
    }
    
    /**
     * Accepts only a Reader or a String. Any other type fails the cast, and the exception is
     * swallowed below.
     */
    private static void parseJson(Object input) {
        try {
            com.google.gson.JsonObject root;
            if (input instanceof java.io.Reader) {
                root = com.google.gson.JsonParser.parseReader((java.io.Reader) input).getAsJsonObject();
            } else {
                root = com.google.gson.JsonParser.parseString((String) input).getAsJsonObject();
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
                com.google.gson.JsonObject mapObj = root.getAsJsonObject("item_to_sacks");
                for (Map.Entry<String, com.google.gson.JsonElement> e : mapObj.entrySet()) {
                    String itemId = e.getKey().toUpperCase(Locale.ROOT);
                    List<SackRef> refs = new ArrayList<>();
                    
                    // An empty array still stores an empty list. fitsInSack then returns true, but
                    // playerHasSack returns false and getPrimarySackName returns "Sack".
                    if (e.getValue().isJsonArray()) {
                        for (com.google.gson.JsonElement rel : e.getValue().getAsJsonArray()) {
                            if (rel.isJsonObject()) {
                                com.google.gson.JsonObject robj = rel.getAsJsonObject();
                                // Missing fields become "" (category "General"); refs with an empty
                                // sack_id are skipped by playerHasSack.
                                String sid   = robj.has("sack_id")   ? robj.get("sack_id").getAsString()   : "";
                                String sname = robj.has("sack_name") ? robj.get("sack_name").getAsString()  : "";
                                String scat  = robj.has("category")  ? robj.get("category").getAsString()   : "General";
                                refs.add(new SackRef(sid, sname, scat));
                                continue;
                            }
                            String sackName = rel.getAsString();
                            // Derives the sack ID from its display name: runs of characters other
                            // than A-Z and 0-9 become one underscore, and leading or trailing
                            // underscores are trimmed. For example, "Large Mining Sack" becomes
                            // "LARGE_MINING_SACK". A name with no letters or digits gives an empty
                            // ID.
                            String sackId = sackName.toUpperCase(Locale.ROOT).replaceAll("[^A-Z0-9]+", "_").replaceAll("^_+|_+$", "");
                            refs.add(new SackRef(sackId, sackName));
                        }
                    }
                    // Replaces the whole list for this item, so API data overrides bundled entries
                    // for the same item. Items missing from a later payload keep their old
                    // entries, because nothing is ever removed.
                    ITEM_TO_SACKS.put(itemId, refs);
                }
            }
        } catch (Exception e) {
            // Silently ignore
        }
    }
    
    /** Returns true if this skyblock item type is auto-collected by a sack. */
    public static boolean fitsInSack(String skyblockId) {
        // The lookup is case-insensitive because catalog keys are stored upper-cased.
        return skyblockId != null && !skyblockId.isEmpty() && ITEM_TO_SACKS.containsKey(skyblockId.toUpperCase(Locale.ROOT));
    }
    
    /** Returns all sacks that collect this item. */
    public static List<SackRef> getSacksForItem(String skyblockId) {
        if (skyblockId == null) return Collections.emptyList();
        List<SackRef> list = ITEM_TO_SACKS.get(skyblockId.toUpperCase(Locale.ROOT));
        // Callers get the stored list itself, not a copy.
        return list != null ? list : Collections.emptyList();
    }
    
    /**
     * Get the best sack name for an item for display purposes.
     * Prefers the first sack name that is not a "Beginner" one.
     */
    public static String getPrimarySackName(String skyblockId) {
        List<SackRef> refs = getSacksForItem(skyblockId);
        // Returns "Sack" as the display fallback when the item has no known sack.
        if (refs.isEmpty()) return "Sack";
        
        // Prefer any sack that isn't a beginner one
        for (SackRef r : refs) {
            // Matches "beginner" case-insensitively. For example, [Beginner X Sack, Large X Sack]
            // gives "Large X Sack".
            if (!r.sackName.toLowerCase(Locale.ROOT).contains("beginner")) {
                return r.sackName;
            }
        }
        // Every sack here is a Beginner one, so the first is used.
        return refs.get(0).sackName;
    }
    
    /**
     * Record that the player owns a certain sack ID.
     */
    public static void recordOwnedSack(String sackId) {
        if (sackId == null || sackId.isEmpty()) return;
        if (OWNED_SACK_IDS.add(sackId.toUpperCase(Locale.ROOT))) {
            saveOwnedSacksToDisk();
        }
    }
    
    /**
     * Record a batch of owned sack IDs
     */
    public static void recordOwnedSacks(Collection<String> ids) {
        if (ids == null || ids.isEmpty()) return;
        boolean changed = false;
        for (String id : ids) {
            if (id != null && !id.isEmpty() && OWNED_SACK_IDS.add(id.toUpperCase(Locale.ROOT))) {
                changed = true;
            }
        }
        if (changed) saveOwnedSacksToDisk();
    }
    
    public static Set<String> getOwnedSackIds() {
        // This is a read-only live view, so later additions show through it.
        return Collections.unmodifiableSet(OWNED_SACK_IDS);
    }
    
    /**
     * Check if the player has a sack that can hold the item.
     * Checks the owned sack set first, then the player's inventory.
     */
    public static boolean playerHasSack(String skyblockId) {
        List<SackRef> refs = getSacksForItem(skyblockId);
        if (refs.isEmpty()) return false;

        Set<String> candidateIds = new java.util.HashSet<>();
        for (SackRef r : refs) {
            // Skips the empty IDs that parseJson produces for names without letters or digits.
            if (r.sackId == null || r.sackId.isEmpty()) continue;
            String raw = r.sackId.toUpperCase(Locale.ROOT);
            candidateIds.add(raw);
            // Strips one size prefix and adds every size variant, so owning any size of the same
            // sack counts. For example, "LARGE_MINING_SACK" adds "MINING_SACK" and the LARGE_,
            // MEDIUM_, SMALL_ and BEGINNER_ forms of it.
            String norm = raw.replaceAll("^(LARGE_|MEDIUM_|SMALL_|BEGINNER_)", "");
            candidateIds.add(norm);
            candidateIds.add("LARGE_" + norm);
            candidateIds.add("MEDIUM_" + norm);
            candidateIds.add("SMALL_" + norm);
            candidateIds.add("BEGINNER_" + norm);
        }

        for (String owned : OWNED_SACK_IDS) {
            String upper = owned.toUpperCase(Locale.ROOT);
            if (candidateIds.contains(upper)) {
                return true;
            }
            // Owned IDs are normalized the same way, so an owned "SMALL_X" matches even when the
            // catalog only lists another size of X.
            String norm = upper.replaceAll("^(LARGE_|MEDIUM_|SMALL_|BEGINNER_)", "");
            if (candidateIds.contains(norm)) return true;
        }

        // Fallback: check the inventory for a matching sack item
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        // The player is null when no world is loaded, so the check then relies on the owned set
        // alone.
        if (mc.player != null && mc.player.getInventory() != null) {
            // Scans every slot the inventory container reports.
            for (int i = 0; i < mc.player.getInventory().getContainerSize(); ++i) {
                net.minecraft.world.item.ItemStack item = mc.player.getInventory().getItem(i);
                if (item != null && !item.isEmpty()) {
                    String sbId = SkyblockUtils.getStrictSkyblockId(item);
                    if (sbId != null) {
                        String upper = sbId.toUpperCase(Locale.ROOT);
                        if (candidateIds.contains(upper)) {
                            // Stores the matching inventory ID itself, not the normalized form.
                            // Later checks then succeed from the owned set without scanning the
                            // inventory.
                            OWNED_SACK_IDS.add(upper);
                            saveOwnedSacksToDisk();
                            return true;
                        }
                        // The size prefix is also stripped from the held item, so BEGINNER_X matches a
                        // candidate X.
                        String norm = upper.replaceAll("^(LARGE_|MEDIUM_|SMALL_|BEGINNER_)", "");
                        if (candidateIds.contains(norm)) {
                            OWNED_SACK_IDS.add(upper);
                            saveOwnedSacksToDisk();
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }
}
