/*
 * Keeps an in-memory catalog of museum items keyed by upper-cased item ID, alongside a set of IDs
 * known to be donated. The class's static initializer calls init, which loads a bundled JSON
 * resource synchronously and then merges an HTTP API response into the catalog on a background
 * thread. Lookups upper-case their input, so callers may pass any case. Donation status comes from
 * recordDonated, from an entry's upgradesTo list, or from a flag in an item stack's custom data,
 * and isDonatable combines catalog membership with that check.
 */
package me.nornevio.bomboaddons.features.museum;

import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import me.nornevio.bomboaddons.util.NornevioApiUrl;

import net.minecraft.core.component.DataComponents;

/**
 * Museum feature: items that can be donated to the Museum in Hypixel SkyBlock.
 * Includes upgrade / count-as relations and donation tracking state.
 * Data bundled offline + fetched from the API.
 */
public class MuseumManager {

    /**
     * Holder for one catalog item; the constructor replaces a missing name with the id, a missing
     * category with "Special" and missing lists with empty lists, so readers need no null checks
     * on those fields.
     */
    public static class MuseumEntry {
        public final String id;
        public final String name;
        public final String category;
        public final int donationXp;
        public final String directUpgrade; // plain item that can be upgraded
        public final List<String> upgradesTo;  // museum itemIds this counts as
        public final List<String> countsAs;    // museum pieces this set counts towards
        public final String armorSet;

        public MuseumEntry(String id, String name, String category, int donationXp,
                           String directUpgrade, List<String> upgradesTo, List<String> countsAs, String armorSet) {
            this.id = id;
            this.name = name != null ? name : id;
            this.category = category != null ? category : "Special";
            this.donationXp = donationXp;
            this.directUpgrade = directUpgrade;
            this.upgradesTo = upgradesTo != null ? upgradesTo : Collections.emptyList();
            this.countsAs = countsAs != null ? countsAs : Collections.emptyList();
            this.armorSet = armorSet;
        }
    }

    /**
     * Concurrent map because the background API fetch writes entries while game code reads them.
     */
    private static final Map<String, MuseumEntry> CATALOG = new ConcurrentHashMap<>();
    /**
     * Holds only upper-cased IDs, which is the form every lookup below uses.
     */
    private static final Set<String> DONATED_IDS = ConcurrentHashMap.newKeySet();

    /**
     * Read and written only inside the synchronized init.
     */
    private static boolean initialized = false;

    /**
     * Shared client with a 6-second connect timeout; each request also sets its own 8-second
     * overall timeout.
     */
    private static final java.net.http.HttpClient HTTP_CLIENT = java.net.http.HttpClient.newBuilder()
            .connectTimeout(java.time.Duration.ofSeconds(6))
            .build();

    static { init(); }

    public static synchronized void init() {
        // Returns early only when both flags hold; if the bundled load left the catalog empty, a
        // later call reloads the resource and starts another fetch.
        if (initialized && !CATALOG.isEmpty()) return;
        // The bundled data is fully loaded before the async fetch starts, so API entries with the
        // same key overwrite bundled ones.
        loadBundledData();
        refreshFromApiAsync();
        initialized = true;
    }

    private static void loadBundledData() {
        // A missing resource gives a null stream and is skipped; read or parse errors are
        // swallowed and leave the catalog as it was.
        try (InputStream in = MuseumManager.class.getResourceAsStream("/data/museum_items.json")) {
            if (in != null) parseJson(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (Exception ignored) {}
    }

    public static void refreshFromApiAsync() {
        // Returns at once; the fetch runs on the common pool, and any failure is swallowed.
        // Entries are merged, not replaced, so items absent from the response keep their bundled
        // values.
        java.util.concurrent.CompletableFuture.runAsync(() -> {
            try {
                java.net.http.HttpRequest req = java.net.http.HttpRequest.newBuilder()
                        .uri(URI.create(NornevioApiUrl.getApiUrl("/mod/museum")))
                        .header("Accept", "application/json")
                        .timeout(java.time.Duration.ofSeconds(8))
                        .GET().build();
                java.net.http.HttpResponse<String> resp = HTTP_CLIENT.send(req, java.net.http.HttpResponse.BodyHandlers.ofString());
                // Only a non-empty body with status 200 is parsed.
                if (resp.statusCode() == 200 && resp.body() != null && !resp.body().isEmpty()) {
                    parseJson(resp.body());
                }
            } catch (Exception ignored) {}
        });
    }

    /**
     * Accepts a Reader or a String; any other type fails the String cast, and the catch swallows
     * that exception.
     */
    private static void parseJson(Object input) {
        try {
            com.google.gson.JsonObject root;
            if (input instanceof Reader) {
                root = JsonParser.parseReader((Reader) input).getAsJsonObject();
            } else {
                root = JsonParser.parseString((String) input).getAsJsonObject();
            }
            // Expected shape is an object whose "items" member maps each item ID to an object of
            // fields; item values that are not objects are skipped.
            if (root.has("items") && root.get("items").isJsonObject()) {
                com.google.gson.JsonObject itemsObj = root.getAsJsonObject("items");
                for (Map.Entry<String, com.google.gson.JsonElement> e : itemsObj.entrySet()) {
                    if (!e.getValue().isJsonObject()) continue;
                    com.google.gson.JsonObject obj = e.getValue().getAsJsonObject();
                    // Locale.ROOT keeps upper-casing the same on every system locale, so keys
                    // match the lookups below.
                    String id = e.getKey().toUpperCase(Locale.ROOT);
                    String name = obj.has("name") ? obj.get("name").getAsString() : id;
                    String cat  = obj.has("category") ? obj.get("category").getAsString() : "Special";
                    // A missing donation_xp gives 0, which is also what getRewardXp returns for
                    // unknown items.
                    int xp      = obj.has("donation_xp") ? obj.get("donation_xp").getAsInt() : 0;

                    String directUp = null;
                    if (obj.has("direct_upgrade") && !obj.get("direct_upgrade").isJsonNull())
                        directUp = obj.get("direct_upgrade").getAsString();

                    // Related IDs are upper-cased so they match catalog and donated-set keys
                    // directly.
                    List<String> upTo = new ArrayList<>();
                    if (obj.has("upgrades_to") && obj.get("upgrades_to").isJsonArray())
                        for (com.google.gson.JsonElement el : obj.getAsJsonArray("upgrades_to"))
                            upTo.add(el.getAsString().toUpperCase(Locale.ROOT));

                    List<String> counts = new ArrayList<>();
                    if (obj.has("counts_as") && obj.get("counts_as").isJsonArray())
                        for (com.google.gson.JsonElement el : obj.getAsJsonArray("counts_as"))
                            counts.add(el.getAsString().toUpperCase(Locale.ROOT));

                    String armorSet = (obj.has("armor_set") && !obj.get("armor_set").isJsonNull())
                            ? obj.get("armor_set").getAsString() : null;

                    // Each put replaces any earlier entry for the ID. A bad field, such as a
                    // non-numeric donation_xp, throws out of the whole loop, so entries before it
                    // stay stored and the rest are dropped.
                    CATALOG.put(id, new MuseumEntry(id, name, cat, xp, directUp, upTo, counts, armorSet));
                }
            }
        } catch (Exception ignored) {}
    }

    public static boolean isMuseumItem(String skyblockId) {
        if (skyblockId == null || skyblockId.isEmpty()) return false;
        // Membership test only; it says nothing about donation status.
        return CATALOG.containsKey(skyblockId.toUpperCase(Locale.ROOT));
    }

    public static MuseumEntry getEntry(String skyblockId) {
        if (skyblockId == null) return null;
        return CATALOG.get(skyblockId.toUpperCase(Locale.ROOT));
    }

    public static boolean isDonated(String skyblockId) {
        return isDonated(skyblockId, null);
    }

    /**
     * Checks run in order: the donated set, then one level of upgradesTo, then the stack's custom
     * data. For example, if entry A lists upgradesTo [B] and B is in the set, A reports donated
     * even though A itself was never recorded.
     */
    public static boolean isDonated(String skyblockId, net.minecraft.world.item.ItemStack stack) {
        if (skyblockId == null || skyblockId.isEmpty()) return false;
        String id = skyblockId.toUpperCase(Locale.ROOT);
        if (DONATED_IDS.contains(id)) return true;

        // A piece counts as donated if an upgrade version is donated
        MuseumEntry entry = CATALOG.get(id);
        // Only direct upgrades are checked; an upgrade of an upgrade is not followed.
        if (entry != null && entry.upgradesTo != null) {
            for (String upId : entry.upgradesTo) {
                if (DONATED_IDS.contains(upId)) return true;
            }
        }

        if (stack != null && !stack.isEmpty()) {
            if (checkDonatedNbt(stack)) {
                // The hit is added to the donated set, so later calls without a stack also report
                // this ID as donated.
                DONATED_IDS.add(id);
                return true;
            }
        }

        return false;
    }

    private static boolean checkDonatedNbt(net.minecraft.world.item.ItemStack stack) {
        try {
            net.minecraft.world.item.component.CustomData customData = stack.get(DataComponents.CUSTOM_DATA);
            if (customData != null) {
                net.minecraft.nbt.CompoundTag tag = customData.copyTag();
                if (tag.contains("ExtraAttributes")) {
                    net.minecraft.nbt.CompoundTag ea = tag.getCompound("ExtraAttributes").orElse(null);
                    if (ea != null) {
                        // The flag is accepted as a boolean, a byte equal to 1 or an int equal to
                        // 1. Any Throwable while reading the data yields false.
                        return ea.getBoolean("donated_museum").orElse(false) 
                            || ea.getByte("donated_museum").orElse((byte)0) == 1
                            || ea.getInt("donated_museum").orElse(0) == 1;
                    }
                }
            }
        } catch (Throwable ignored) {}
        return false;
    }

    public static boolean isDonatable(String skyblockId) {
        return isDonatable(skyblockId, null);
    }

    public static boolean isDonatable(String skyblockId, net.minecraft.world.item.ItemStack stack) {
        if (skyblockId == null || skyblockId.isEmpty()) return false;
        // Through isDonated, this call can add the ID to the donated set as a side effect when the
        // stack carries the flag.
        return isMuseumItem(skyblockId) && !isDonated(skyblockId, stack);
    }

    /**
     * Joins the display names of the countsAs targets with ", ". IDs missing from the catalog
     * appear as the raw ID; for countsAs [X, Y] where only X has the name "Foo", the result is
     * "Foo, Y". Returns null rather than an empty string when there is nothing to list.
     */
    public static String getCountsAsDescription(String skyblockId) {
        if (skyblockId == null) return null;
        MuseumEntry entry = CATALOG.get(skyblockId.toUpperCase(Locale.ROOT));
        if (entry == null || entry.countsAs == null || entry.countsAs.isEmpty()) return null;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < entry.countsAs.size(); i++) {
            String cid = entry.countsAs.get(i);
            MuseumEntry centry = CATALOG.get(cid);
            String cname = centry != null ? centry.name : cid;
            if (i > 0) sb.append(", ");
            sb.append(cname);
        }
        return sb.toString();
    }

    public static int getRewardXp(String skyblockId) {
        if (skyblockId == null) return 0;
        MuseumEntry entry = CATALOG.get(skyblockId.toUpperCase(Locale.ROOT));
        return entry != null ? entry.donationXp : 0;
    }

    public static void recordDonated(String skyblockId) {
        if (skyblockId != null && !skyblockId.isEmpty())
            DONATED_IDS.add(skyblockId.toUpperCase(Locale.ROOT));
    }

    /**
     * Empties only the donated set; catalog entries are kept.
     */
    public static void clearDonated() { DONATED_IDS.clear(); }

    /**
     * A read-only view of the live set, so it reflects later additions and clears.
     */
    public static Set<String> getDonatedIds() { return Collections.unmodifiableSet(DONATED_IDS); }
}
