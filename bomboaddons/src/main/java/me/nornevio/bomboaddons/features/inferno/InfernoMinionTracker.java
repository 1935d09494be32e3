/*
 * Keeps a running profit record for Inferno Minions, charging each newly placed fuel item at a
 * craft cost and crediting each drop claim at a unit price. Game hooks feed it: a right-click
 * remembers the minion entity, container ticks capture the fuel already in the tank, and slot
 * clicks snapshot the drop slots on press and compare them on release. Every recorded action
 * updates the shared static TrackerState, prepends an ActionEntry, saves the whole state to a JSON
 * file, and posts the action to a web API. A sync under the current passkey pulls the server copy
 * back and merges it on the game thread, filtering out fuel records older than the last fuel
 * clear.
 */
package me.nornevio.bomboaddons.features.inferno;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import me.nornevio.bomboaddons.NornevioConfig;
import me.nornevio.bomboaddons.LowestBinManager;
import me.nornevio.bomboaddons.SkyblockUtils;
import me.nornevio.bomboaddons.util.NornevioApiUrl;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

/**
 * Tracks Inferno Minion fuel placements and drop claims on Private Islands.
 */
public class InfernoMinionTracker {
    /**
     * Pretty printing makes the saved state file readable; the same instance also parses action
     * and minion objects from server answers.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * One shared client for every request, with a 6 second connect timeout; each request also sets
     * its own 6 second total timeout.
     */
    private static final HttpClient HTTP_CLIENT = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(6)).build();
    /**
     * The whole TrackerState is written to and read from this one file under the Fabric config
     * directory.
     */
    private static final File DATA_FILE = FabricLoader.getInstance().getConfigDir().resolve("bomboaddons/inferno_tracker.json").toFile();

    // Presets of Skyblock IDs of drops produced by Inferno Minions
    public static final Set<String> TRACKED_DROPS = Set.of(
            "CRUDE_GABAGOOL",
            "VERY_CRUDE_GABAGOOL",
            "FUEL_GABAGOOL",
            "HEAVY_GABAGOOL",
            "HYPERGOLIC_GABAGOOL",
            "CHILI_PEPPER",
            "ENCHANTED_CHILI_PEPPER",
            "INFERNO_VERTEX",
            "INFERNO_APEX",
            "REAPER_PEPPER",
            "GABAGOOL_THE_FISH"
    );

    /**
     * Used both to recognise placed fuel and as the single key under which fuel counts are kept in
     * TrackerState.fuels.
     */
    public static final String HYPERGOLIC_FUEL_ID = "INFERNO_HYPERGOLIC_CRUDE_GABAGOOL";

    /**
     * Per-minion totals, keyed in TrackerState.minions by the same string as uuid; the position
     * and tier are refreshed on every action.
     */
    public static class MinionInfo {
        public String uuid;
        public int entityId;
        public int x, y, z;
        public String tier = "Inferno Minion";
        public long totalDrops;
        public long totalFuels;
        public long lastActionTime;
    }

    /**
     * One row of the shared history; FUEL rows carry cost and fuelUuid, CLAIM rows carry revenue
     * and drops, and the other field stays at its default.
     */
    public static class ActionEntry {
        public String type; // "CLAIM" or "FUEL"
        public String player;
        public long timestamp;
        public String minionUuid;
        public int minionEntityId;
        public String pos;
        public long cost;
        public long revenue;
        public Map<String, Integer> drops;
        public String fuelUuid;
    }

    /**
     * The complete persisted and synced record; Gson writes every public field to the data file.
     */
    public static class TrackerState {
        public String passkey = "default";
        /**
         * Each local update sets netProfit to totalRevenue minus totalCost straight after changing
         * either total; a sync may instead copy the server's netProfit as sent.
         */
        public long totalRevenue = 0;
        public long totalCost = 0;
        public long netProfit = 0;

        public Map<String, Long> drops = new ConcurrentHashMap<>();
        public Map<String, Long> fuels = new ConcurrentHashMap<>();

        // Seen hypergolic fuel UUIDs to prevent duplicate running counts
        public Set<String> seenFuelUuids = Collections.synchronizedSet(new HashSet<>());
        
        // List of chronological actions (newest at front of the list)
        public List<ActionEntry> actions = Collections.synchronizedList(new ArrayList<>());
        
        /**
         * Keys are the active minion id: an entity UUID string, or a "minion_" id built from the
         * player position when no entity is found.
         */
        public Map<String, MinionInfo> minions = new ConcurrentHashMap<>();

        /** When Clear Fuels was last used (ms); a sync brings back no fuel records from before it. */
        public long fuelsClearedAt = 0;
    }

    /**
     * Replaced wholesale by loadFromDisk and setPasskey, so callers should fetch it through
     * getState rather than keep an old reference.
     */
    private static TrackerState state = new TrackerState();
    /**
     * Guards the one-time load-and-sync in ensureLoaded.
     */
    private static boolean loaded = false;

    // Current context minion tied to GUI session
    private static Entity lastInteractedEntity = null;
    /**
     * Time of the last remembered right-click; resolveActiveMinion only trusts that entity for
     * 6000 ms afterwards.
     */
    private static long lastInteractTime = 0;
    /**
     * The minion that new actions and updateMinionRecord are credited to; it keeps its last value
     * across GUI sessions until another minion is resolved.
     */
    private static String activeMinionUuid = null;
    private static int activeMinionEntityId = 0;
    private static BlockPos activeMinionPos = null;
    private static String activeMinionName = "Inferno Minion";
    
    // Initial fuel UUID captured on Minion GUI open to avoid awarding fuel again on reopening
    private static String initialFuelUuid = null;

    // Snapshot of GUI slots contents on press to calculate deltas reliably
    private static final Map<Integer, ItemStack> dropSlotSnapshot = new HashMap<>();

    /**
     * The flag is set before loading so that getPasskey, which syncWithServer calls and which
     * itself calls ensureLoaded, returns at once instead of starting a second load and sync.
     */
    public static synchronized void ensureLoaded() {
        if (loaded) return;
        loaded = true;
        loadFromDisk();
        syncWithServer(null);
    }

    /**
     * The returned object may be swapped out later by setPasskey, so it should not be stored for
     * long.
     */
    public static TrackerState getState() {
        ensureLoaded();
        return state;
    }

    /**
     * A non-blank passkey in the mod config wins over the one stored in the state file; with
     * neither set, "default" is used.
     */
    public static String getPasskey() {
        ensureLoaded();
        NornevioConfig.Settings s = NornevioConfig.get();
        if (s != null && s.infernoCoopPasskey != null && !s.infernoCoopPasskey.trim().isEmpty()) {
            return s.infernoCoopPasskey.trim();
        }
        return state.passkey != null ? state.passkey : "default";
    }

    /**
     * Blank or null input becomes "default", so records without a chosen passkey share that key on
     * the server.
     */
    public static void setPasskey(String key) {
        if (key == null || key.trim().isEmpty()) key = "default";
        key = key.trim();
        // Another passkey's records are not this one's: they are dropped before the sync.
        if (!key.equals(getPasskey())) state = new TrackerState();
        // Stored in the state too, so the file carries the key even though getPasskey prefers the
        // config value.
        state.passkey = key;
        NornevioConfig.Settings s = NornevioConfig.get();
        if (s != null) {
            s.infernoCoopPasskey = key;
            NornevioConfig.save();
        }
        // The state is saved before the sync starts, so a fresh state for a new key is on disk
        // even if the request fails.
        saveToDisk();
        syncWithServer(null);
    }

    /**
     * A missing file leaves the in-memory state as it is and only creates the folder; read or
     * parse errors are printed and likewise leave the current state in place.
     */
    public static void loadFromDisk() {
        try {
            if (!DATA_FILE.exists()) {
                DATA_FILE.getParentFile().mkdirs();
                return;
            }
            try (FileReader reader = new FileReader(DATA_FILE, StandardCharsets.UTF_8)) {
                TrackerState loadedState = GSON.fromJson(reader, TrackerState.class);
                if (loadedState != null) {
                    // Any collection that comes back null is replaced below, so later code can use
                    // every collection without null checks.
                    state = loadedState;
                    if (state.drops == null) state.drops = new ConcurrentHashMap<>();
                    if (state.fuels == null) state.fuels = new ConcurrentHashMap<>();
                    if (state.seenFuelUuids == null) state.seenFuelUuids = Collections.synchronizedSet(new HashSet<>());
                    if (state.actions == null) state.actions = Collections.synchronizedList(new ArrayList<>());
                    if (state.minions == null) state.minions = new ConcurrentHashMap<>();
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Synchronized on the class so two saves cannot write the file at once; failures are printed
     * and never thrown to the caller.
     */
    public static synchronized void saveToDisk() {
        try {
            if (!DATA_FILE.getParentFile().exists()) DATA_FILE.getParentFile().mkdirs();
            try (FileWriter writer = new FileWriter(DATA_FILE, StandardCharsets.UTF_8)) {
                GSON.toJson(state, writer);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    // --- WEB SERVER SYNC ---

    public static void syncWithServer(Runnable onComplete) {
        // The key is read on the calling thread and captured, so the answer is checked against the
        // key the request was made with.
        String key = getPasskey();
        CompletableFuture.runAsync(() -> {
            try {
                String url = NornevioApiUrl.getApiUrl("/api/inferno/data?key=" + URLEncoder.encode(key, StandardCharsets.UTF_8));
                HttpRequest req = NornevioApiUrl.attachApiKey(HttpRequest.newBuilder()
                        .uri(URI.create(url))
                        .GET()
                        .timeout(Duration.ofSeconds(6))).build();
                HttpResponse<String> resp = HTTP_CLIENT.send(req, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
                // Only a 200 answer whose JSON has success true and a data object is merged;
                // anything else, including a thrown error, falls through to the plain callback
                // below.
                if (resp.statusCode() == 200) {
                    JsonObject json = JsonParser.parseString(resp.body()).getAsJsonObject();
                    if (json.has("success") && json.get("success").getAsBoolean() && json.has("data")) {
                        JsonObject data = json.getAsJsonObject("data");
                        // Execute on client thread to update local state safely
                        Minecraft.getInstance().execute(() -> {
                            // An answer for a passkey switched away from meanwhile is not merged.
                            if (key.equals(getPasskey())) {
                                mergeServerData(data);
                                saveToDisk();
                            }
                            if (onComplete != null) onComplete.run();
                        });
                        // Returning here keeps the callback from running twice; on every path
                        // onComplete runs once, on the game thread.
                        return;
                    }
                }
            } catch (Throwable ignored) {}
            // Reached on a non-200 status, an unsuccessful body, or any exception, in which case
            // local state is left untouched.
            if (onComplete != null) {
                Minecraft.getInstance().execute(onComplete);
            }
        });
    }

    /**
     * Runs on the game thread. Totals are overwritten when present, drops, fuels and minions are
     * overwritten key by key while local-only keys stay, seen fuel ids are unioned, and the action
     * list is replaced outright.
     */
    private static void mergeServerData(JsonObject data) {
        // Sum of the FUEL costs that the server still reports from before the last local fuel
        // clear, subtracted from the server's totalCost at the end.
        long clearedFuelCost = 0;
        if (data.has("totalRevenue")) state.totalRevenue = data.get("totalRevenue").getAsLong();
        if (data.has("totalCost")) state.totalCost = data.get("totalCost").getAsLong();
        if (data.has("netProfit")) state.netProfit = data.get("netProfit").getAsLong();

        if (data.has("drops") && data.get("drops").isJsonObject()) {
            JsonObject dObj = data.getAsJsonObject("drops");
            for (Map.Entry<String, JsonElement> entry : dObj.entrySet()) {
                state.drops.put(entry.getKey(), entry.getValue().getAsLong());
            }
        }

        if (data.has("fuels") && data.get("fuels").isJsonObject()) {
            JsonObject fObj = data.getAsJsonObject("fuels");
            for (Map.Entry<String, JsonElement> entry : fObj.entrySet()) {
                state.fuels.put(entry.getKey(), entry.getValue().getAsLong());
            }
        }

        if (data.has("seenFuelUuids") && data.get("seenFuelUuids").isJsonArray()) {
            JsonArray arr = data.getAsJsonArray("seenFuelUuids");
            for (JsonElement el : arr) {
                state.seenFuelUuids.add(el.getAsString());
            }
        }

        if (data.has("actions") && data.get("actions").isJsonArray()) {
            // Cleared only when the server sends an actions array, so an answer without one keeps
            // the local history.
            state.actions.clear();
            JsonArray arr = data.getAsJsonArray("actions");
            for (JsonElement el : arr) {
                // A malformed entry is skipped on its own instead of aborting the merge of the
                // rest.
                try {
                    if (el.isJsonObject()) {
                        JsonObject aObj = el.getAsJsonObject();
                        ActionEntry action = GSON.fromJson(aObj, ActionEntry.class);
                        if (action != null) {
                            // Support user/player key variants
                            if ((action.player == null || action.player.isEmpty()) && aObj.has("user")) {
                                action.player = aObj.get("user").getAsString();
                            }
                            // Support minionPos variant (the name actions are sent with)
                            if (action.pos == null && aObj.has("minionPos")) {
                                action.pos = aObj.get("minionPos").getAsString();
                            }
                            // Support fuelCost variant
                            if (action.cost == 0 && aObj.has("fuelCost")) {
                                action.cost = aObj.get("fuelCost").getAsLong();
                            }
                            // FUEL entries at or before the clear time are dropped from the
                            // history and their cost is collected instead.
                            if ("FUEL".equalsIgnoreCase(action.type) && action.timestamp <= state.fuelsClearedAt) {
                                clearedFuelCost += action.cost;
                            } else {
                                state.actions.add(action);
                            }
                        }
                    }
                } catch (Exception ignored) {}
            }
        }

        if (data.has("minions") && data.get("minions").isJsonObject()) {
            JsonObject mObj = data.getAsJsonObject("minions");
            for (Map.Entry<String, JsonElement> entry : mObj.entrySet()) {
                try {
                    MinionInfo m = GSON.fromJson(entry.getValue(), MinionInfo.class);
                    if (m != null) state.minions.put(entry.getKey(), m);
                } catch (Exception ignored) {}
            }
        }

        // Example: server totalCost 9,000,000 with one pre-clear fuel of 4,320,000 gives totalCost
        // 4,680,000, and netProfit is recomputed from it rather than taken from the server.
        if (state.fuelsClearedAt > 0) {
            // After Clear Fuels, the fuel count and the cost keep only the fuels placed since.
            long fuelsSince = state.actions.stream().filter(a -> "FUEL".equalsIgnoreCase(a.type)).count();
            if (fuelsSince > 0) state.fuels.put(HYPERGOLIC_FUEL_ID, fuelsSince);
            else state.fuels.remove(HYPERGOLIC_FUEL_ID);
            state.totalCost -= clearedFuelCost;
            state.netProfit = state.totalRevenue - state.totalCost;
        }
    }

    /**
     * The passkey is read inside the async task, so it is the key current when the request is
     * built, not when the action was recorded.
     */
    private static void pushActionToServer(ActionEntry action) {
        CompletableFuture.runAsync(() -> {
            try {
                String key = getPasskey();
                JsonObject payload = new JsonObject();
                payload.addProperty("passkey", key);
                payload.addProperty("type", action.type);
                payload.addProperty("player", action.player);
                // Player name and cost are each sent under two field names; mergeServerData reads
                // both spellings back.
                payload.addProperty("user", action.player);
                payload.addProperty("minionUuid", action.minionUuid);
                payload.addProperty("minionEntityId", action.minionEntityId);
                payload.addProperty("minionPos", action.pos);

                if (action.fuelUuid != null) payload.addProperty("fuelUuid", action.fuelUuid);
                // Zero cost and zero revenue are left out, so a CLAIM carries no cost field and a
                // FUEL carries no revenue field.
                if (action.cost > 0) {
                    payload.addProperty("fuelCost", action.cost);
                    payload.addProperty("cost", action.cost);
                }
                if (action.revenue > 0) payload.addProperty("revenue", action.revenue);
                
                if (action.drops != null && !action.drops.isEmpty()) {
                    JsonObject dObj = new JsonObject();
                    for (Map.Entry<String, Integer> e : action.drops.entrySet()) {
                        dObj.addProperty(e.getKey(), e.getValue());
                    }
                    payload.add("drops", dObj);
                }

                String url = NornevioApiUrl.getApiUrl("/api/inferno/action");
                HttpRequest req = NornevioApiUrl.attachApiKey(HttpRequest.newBuilder()
                        .uri(URI.create(url))
                        .header("Content-Type", "application/json")
                        .POST(HttpRequest.BodyPublishers.ofString(payload.toString(), StandardCharsets.UTF_8))
                        .timeout(Duration.ofSeconds(6))).build();
                // The response body is ignored; a failed post is only printed and the action stays
                // recorded locally.
                HTTP_CLIENT.send(req, HttpResponse.BodyHandlers.discarding());
            } catch (Throwable t) {
                t.printStackTrace();
            }
        });
    }

    /**
     * Clears the fuel records (fuel counts, seen fuel items, FUEL actions and their cost), saves, then
     * runs the callback on the game thread.
     */
    public static void resetFuels(Runnable onComplete) {
        // Iterating a synchronized list needs a manual lock on the list itself, hence the block
        // around both the sum and the removal.
        long fuelCost = 0;
        synchronized (state.actions) {
            for (ActionEntry a : state.actions) {
                if ("FUEL".equalsIgnoreCase(a.type)) fuelCost += a.cost;
            }
            state.actions.removeIf(a -> "FUEL".equalsIgnoreCase(a.type));
        }
        state.fuels.clear();
        state.seenFuelUuids.clear();
        // Only local state changes here; this time stamp is what makes later syncs drop the
        // server's older fuel records.
        state.fuelsClearedAt = System.currentTimeMillis();
        // Example: totalCost 10,000,000 with two FUEL actions at 4,320,000 each becomes 1,360,000;
        // the clamp keeps it from going below zero.
        state.totalCost = Math.max(0, state.totalCost - fuelCost);
        state.netProfit = state.totalRevenue - state.totalCost;
        saveToDisk();
        if (onComplete != null) {
            Minecraft.getInstance().execute(onComplete);
        }
    }

    /**
     * Local totals are zeroed and saved first, then a reset is posted for the current passkey; the
     * callback runs on the game thread after the request, whether or not it succeeded.
     */
    public static void resetData(Runnable onComplete) {
        state.totalRevenue = 0;
        state.totalCost = 0;
        state.netProfit = 0;
        state.drops.clear();
        state.fuels.clear();
        state.seenFuelUuids.clear();
        state.actions.clear();
        state.minions.clear();
        saveToDisk();

        CompletableFuture.runAsync(() -> {
            try {
                String key = getPasskey();
                String url = NornevioApiUrl.getApiUrl("/api/inferno/reset?key=" + URLEncoder.encode(key, StandardCharsets.UTF_8));
                HttpRequest req = NornevioApiUrl.attachApiKey(HttpRequest.newBuilder()
                        .uri(URI.create(url))
                        .POST(HttpRequest.BodyPublishers.noBody())
                        .timeout(Duration.ofSeconds(6))).build();
                HTTP_CLIENT.send(req, HttpResponse.BodyHandlers.discarding());
            } catch (Throwable ignored) {}
            if (onComplete != null) {
                Minecraft.getInstance().execute(onComplete);
            }
        });
    }

    // --- GUI / ITEM TRACKING HOOKS ---

    public static void onEntityRightClicked(Entity entity) {
        // Only the remembered entity and time are set here; resolveActiveMinion decides later
        // whether they are recent enough to use.
        if (!SkyblockUtils.isInPrivateIsland()) return;
        if (entity == null) return;
        // Remember armor stands or entities named like a minion
        if (entity instanceof ArmorStand || entity.getName().getString().contains("Minion")) {
            lastInteractedEntity = entity;
            lastInteractTime = System.currentTimeMillis();
        }
    }

    /**
     * Called repeatedly while any container is open; the minion is re-resolved each tick, while
     * the initial fuel id is taken only once per opening because onContainerClosed resets it to
     * null.
     */
    public static void onContainerTick(AbstractContainerScreen<?> screen) {
        if (!SkyblockUtils.isInPrivateIsland()) return;
        String title = screen.getTitle().getString();
        if (!isInfernoMinionGui(title)) return;

        if (screen.getMenu() instanceof ChestMenu chestMenu) {
            resolveActiveMinion(title);
            // Remember the UUID of the fuel already in slot 19
            if (initialFuelUuid == null) {
                ItemStack fuelStack = chestMenu.getSlot(19).getItem();
                // An empty tank is kept as "", so fuel placed later in this session still counts.
                initialFuelUuid = Objects.requireNonNullElse(extractFuelUuid(fuelStack), "");
            }
        }
    }

    /**
     * Colour codes are stripped first, so for example "§6Inferno Minion XI" becomes "Inferno
     * Minion XI" and matches.
     */
    public static boolean isInfernoMinionGui(String title) {
        if (title == null) return false;
        String clean = title.replaceAll("§.", "").trim();
        return clean.startsWith("Inferno Minion");
    }

    /**
     * Picks the minion in priority order: a right-clicked entity from the last 6 seconds, then the
     * nearest armor stand within 5 blocks of the player, then a position-based id.
     */
    private static void resolveActiveMinion(String title) {
        Minecraft mc = Minecraft.getInstance();
        // Use the entity right-clicked within the last 6 seconds
        if (lastInteractedEntity != null && System.currentTimeMillis() - lastInteractTime < 6000) {
            activeMinionUuid = lastInteractedEntity.getUUID().toString();
            activeMinionEntityId = lastInteractedEntity.getId();
            activeMinionPos = lastInteractedEntity.blockPosition();
            activeMinionName = title;
            return;
        }

        // Fallback to closest armor stand nearby (within 5 blocks)
        if (mc.level != null && mc.player != null) {
            ArmorStand nearest = null;
            double nearestDistSq = Double.MAX_VALUE;
            for (Entity e : mc.level.entitiesForRendering()) {
                if (e instanceof ArmorStand stand) {
                    double distSq = stand.distanceToSqr(mc.player);
                    // Squared distances avoid a square root; 25.0 is 5 blocks squared.
                    if (distSq < 25.0 && distSq < nearestDistSq) { // within 5 blocks
                        nearestDistSq = distSq;
                        nearest = stand;
                    }
                }
            }
            if (nearest != null) {
                activeMinionUuid = nearest.getUUID().toString();
                activeMinionEntityId = nearest.getId();
                activeMinionPos = nearest.blockPosition();
                activeMinionName = title;
                return;
            }
        }

        // Final fallback to stable ID based on position if no UUID resolved
        if (activeMinionUuid == null) {
            // Example: a player standing at 10, 64, -3 gives an id of the form "minion_10, 64,
            // -3".
            activeMinionUuid = "minion_" + (mc.player != null ? mc.player.blockPosition().toShortString() : "unknown");
            activeMinionEntityId = 0;
            activeMinionPos = mc.player != null ? mc.player.blockPosition() : BlockPos.ZERO;
            activeMinionName = title;
        }
    }

    /**
     * Resets the per-session state so the next opening captures the fuel afresh and no old
     * snapshot leaks into a new GUI.
     */
    public static void onContainerClosed() {
        initialFuelUuid = null;
        dropSlotSnapshot.clear();
    }

    /**
     * Called once before a click is handled (isReturn false) and once after it (isReturn true);
     * the first call snapshots drop slots and the second compares them to find what was taken.
     */
    public static void onSlotClick(Slot slot, int slotId, int mouseButton, ContainerInput type, AbstractContainerScreen<?> screen, boolean isReturn) {
        if (!SkyblockUtils.isInPrivateIsland()) return;
        String title = screen.getTitle().getString();
        if (!isInfernoMinionGui(title)) return;

        if (screen.getMenu() instanceof ChestMenu chestMenu) {
            resolveActiveMinion(title);

            if (!isReturn) {
                // --- PRESS phase: Snapshot drop slots ---
                dropSlotSnapshot.clear();
                if (slot != null && !slot.getItem().isEmpty()) {
                    String hoverName = slot.getItem().getHoverName().getString();
                    if (hoverName.contains("Collect All")) {
                        // If Collect All pressed, snapshot all drop items across standard Minion inventory slots (0-53)
                        for (int i = 0; i < 54; i++) {
                            ItemStack item = chestMenu.getSlot(i).getItem();
                            if (isFarmDrop(item)) {
                                // A copy is stored so the snapshot keeps its count after the live
                                // stack changes.
                                dropSlotSnapshot.put(i, item.copy());
                            }
                        }
                    } else if (isFarmDrop(slot.getItem())) {
                        // Snap individual farm drop slot contents
                        dropSlotSnapshot.put(slotId, slot.getItem().copy());
                    }
                }
            } else {
                // --- RELEASE phase (deferred to the client thread queue) ---
                Minecraft mc = Minecraft.getInstance();
                // The comparison is queued as a later game-thread task, so it reads the slot
                // contents as they stand when that task runs rather than during the click itself.
                mc.execute(() -> {
                    try {
                        // 1. Detect Fuel placed in the Fuel Tank slot 19
                        ItemStack fuelSlotItem = chestMenu.getSlot(19).getItem();
                        // Checked on every release in the GUI, not just clicks on the fuel slot;
                        // repeat sightings of the same fuel are filtered inside.
                        checkAndRecordFuelPlacement(fuelSlotItem);

                        // 2. Calculate differences of collected drops
                        if (!dropSlotSnapshot.isEmpty()) {
                            Map<String, Integer> claimedDrops = new HashMap<>();
                            long claimRevenue = 0;

                            for (Map.Entry<Integer, ItemStack> entry : dropSlotSnapshot.entrySet()) {
                                int slotIndex = entry.getKey();
                                ItemStack before = entry.getValue();
                                ItemStack after = chestMenu.getSlot(slotIndex).getItem();

                                int taken = 0;
                                // An emptied slot or a different item counts the whole snapshot as
                                // taken, a lower count counts the difference, and an unchanged or
                                // higher count counts nothing. Example: 64 before and 20 after
                                // gives 44.
                                if (after.isEmpty() || !after.getItem().equals(before.getItem())) {
                                    // Item fully collected / replaced
                                    taken = before.getCount();
                                } else if (after.getCount() < before.getCount()) {
                                    // Item partly taken
                                    taken = before.getCount() - after.getCount();
                                }

                                if (taken > 0) {
                                    String sbId = SkyblockUtils.getSkyblockId(before);
                                    // Without a SkyBlock id the display name is used as the key,
                                    // and getDropUnitPrice then gives it the 1,000 coin default
                                    // unless a cached price exists for that name.
                                    if (sbId.isEmpty()) sbId = before.getHoverName().getString();
                                    claimedDrops.put(sbId, claimedDrops.getOrDefault(sbId, 0) + taken);
                                    
                                    long unitPrice = getDropUnitPrice(sbId);
                                    // Example: 44 Crude Gabagool with no cached price at 450 each
                                    // add 19,800 to the claim.
                                    claimRevenue += (unitPrice * taken);
                                }
                            }

                            if (!claimedDrops.isEmpty()) {
                                recordClaim(claimedDrops, claimRevenue);
                            }
                            // Cleared after use so a later release with no new press cannot count
                            // the same snapshot twice.
                            dropSlotSnapshot.clear();
                        }
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                });
            }
        }
    }

    /**
     * Charges a fuel only once: it needs a readable id, a different id from the fuel present when
     * the GUI opened, a fuel item, and an id not already in seenFuelUuids, which persists and is
     * unioned with the server's list.
     */
    private static void checkAndRecordFuelPlacement(ItemStack fuelStack) {
        if (fuelStack == null || fuelStack.isEmpty()) return;

        String fuelUuid = extractFuelUuid(fuelStack);
        if (fuelUuid == null || fuelUuid.isEmpty()) return;

        // Skip if fuel was already in slot 19 when the GUI was first opened (avoid duplicate counting)
        if (fuelUuid.equals(initialFuelUuid)) return;

        // Ensure placed fuel item is a Hypergolic fuel/Inferno fuel,
        // either via Skyblock ID string or fuel tags
        String sbId = SkyblockUtils.getSkyblockId(fuelStack);
        boolean isHypergolic = "INFERNO_HYPERGOLIC_CRUDE_GABAGOOL".equalsIgnoreCase(sbId) ||
                               isFuelItem(fuelStack);
        if (!isHypergolic) return;

        // Check persistent local mapping before counting it as a newly placed fuel (duplicate prevention)
        if (state.seenFuelUuids.contains(fuelUuid)) {
            return; // This specific fuel was already tracked and cost charged!
        }

        // Cost from cached craft value, falling back to cached lowest BIN price, then a default
        long craftCost = LowestBinManager.getCraftCostCached(HYPERGOLIC_FUEL_ID);
        // Zero or negative means no cached value; the cached lowest BIN is tried next, then the
        // fixed default.
        if (craftCost <= 0) {
            craftCost = LowestBinManager.getCachedPrice(HYPERGOLIC_FUEL_ID);
        }
        if (craftCost <= 0) {
            craftCost = 4_320_000L; // Default ~4.32M coins Craft Value
        }

        // Record Action
        state.seenFuelUuids.add(fuelUuid);
        // The id is marked seen before the totals change, so each fuel id is charged at most once
        // on this client.
        state.totalCost += craftCost;
        state.netProfit = state.totalRevenue - state.totalCost;

        // Update local fuel counts
        state.fuels.put(HYPERGOLIC_FUEL_ID, state.fuels.getOrDefault(HYPERGOLIC_FUEL_ID, 0L) + 1);

        // Update local minion stats
        updateMinionRecord(0, 1);

        // Create action record
        Minecraft mc = Minecraft.getInstance();
        String playerName = mc.player != null ? mc.player.getName().getString() : "Player";
        
        ActionEntry action = new ActionEntry();
        action.type = "FUEL";
        action.player = playerName;
        action.timestamp = System.currentTimeMillis();
        action.minionUuid = activeMinionUuid;
        action.minionEntityId = activeMinionEntityId;
        action.pos = activeMinionPos != null ? activeMinionPos.getX() + ", " + activeMinionPos.getY() + ", " + activeMinionPos.getZ() : "0, 0, 0";
        action.cost = craftCost;
        action.revenue = 0;
        action.fuelUuid = fuelUuid;

        // Index 0 keeps the list newest first for FUEL and CLAIM entries alike.
        state.actions.add(0, action); // Chronologically prepend newest item at front
        saveToDisk();

        // Notify server asynchronously
        pushActionToServer(action);

        // Prevent immediate duplicate triggers of the same active session
        initialFuelUuid = fuelUuid;

        // Chat Alert
        if (NornevioConfig.get().infernoChatAlerts && mc.player != null) {
            // Example: a 4,320,000 cost is shown as "4.32M"; a negative net is prefixed with "-"
            // by formatCoins after a red colour code.
            mc.player.sendSystemMessage(Component.literal("§8[§6🔥 Inferno§8] §aAdded 1x Hypergolic Fuel! §7(Craft Cost: §c-" + formatCoins(craftCost) + "§7) §8[Net: " + (state.netProfit >= 0 ? "§a+" : "§c") + formatCoins(state.netProfit) + "§8]"));
        }
    }

    /**
     * Adds the claim to the revenue total and per-id drop totals, credits the drop count to the
     * active minion, and records, saves and posts a CLAIM action.
     */
    private static void recordClaim(Map<String, Integer> claimedDrops, long claimRevenue) {
        state.totalRevenue += claimRevenue;
        state.netProfit = state.totalRevenue - state.totalCost;

        int totalCount = 0;
        for (Map.Entry<String, Integer> e : claimedDrops.entrySet()) {
            // Counts are summed per id; an id seen for the first time starts from 0.
            state.drops.put(e.getKey(), state.drops.getOrDefault(e.getKey(), 0L) + e.getValue());
            totalCount += e.getValue();
        }

        // Update per-minion stats
        updateMinionRecord(totalCount, 0);

        // Create action history record
        Minecraft mc = Minecraft.getInstance();
        String playerName = mc.player != null ? mc.player.getName().getString() : "Player";
        
        ActionEntry action = new ActionEntry();
        action.type = "CLAIM";
        action.player = playerName;
        action.timestamp = System.currentTimeMillis();
        action.minionUuid = activeMinionUuid;
        action.minionEntityId = activeMinionEntityId;
        action.pos = activeMinionPos != null ? activeMinionPos.getX() + ", " + activeMinionPos.getY() + ", " + activeMinionPos.getZ() : "0, 0, 0";
        action.cost = 0;
        action.revenue = claimRevenue;
        action.drops = claimedDrops;

        state.actions.add(0, action);
        saveToDisk();

        // Notify server asynchronously
        pushActionToServer(action);

        // Chat message alert
        if (NornevioConfig.get().infernoChatAlerts && mc.player != null) {
            StringBuilder sb = new StringBuilder("§8[§6🔥 Inferno§8] §aClaimed §e" + totalCount + "§a drops §7(§6+" + formatCoins(claimRevenue) + "§7): ");
            int i = 0;
            for (Map.Entry<String, Integer> e : claimedDrops.entrySet()) {
                // Separators go before every entry except the first.
                if (i++ > 0) sb.append("§7, ");
                sb.append("§f").append(e.getValue()).append("x §e").append(formatDropName(e.getKey()));
            }
            sb.append(" §8[Net: ").append(state.netProfit >= 0 ? "§a+" : "§c").append(formatCoins(state.netProfit)).append("§8]");
            mc.player.sendSystemMessage(Component.literal(sb.toString()));
        }
    }

    /**
     * Does nothing until a minion has been resolved; otherwise creates the minion's record on
     * first use, then refreshes its entity id, position and title and adds the counts.
     */
    private static void updateMinionRecord(int addedDrops, int addedFuels) {
        if (activeMinionUuid == null) return;
        MinionInfo info = state.minions.computeIfAbsent(activeMinionUuid, k -> {
            MinionInfo m = new MinionInfo();
            m.uuid = activeMinionUuid;
            m.entityId = activeMinionEntityId;
            if (activeMinionPos != null) {
                m.x = activeMinionPos.getX();
                m.y = activeMinionPos.getY();
                m.z = activeMinionPos.getZ();
            }
            m.tier = activeMinionName;
            return m;
        });
        // The entity id, title and position are overwritten even on an existing record, so they
        // always reflect the latest action.
        info.entityId = activeMinionEntityId;
        info.tier = activeMinionName;
        if (activeMinionPos != null) {
            info.x = activeMinionPos.getX();
            info.y = activeMinionPos.getY();
            info.z = activeMinionPos.getZ();
        }
        info.totalDrops += addedDrops;
        info.totalFuels += addedFuels;
        info.lastActionTime = System.currentTimeMillis();
    }

    // --- HELPERS ---

    public static boolean isFarmDrop(ItemStack stack) {
        // Stacks without a SkyBlock id are never drops, even when their name matches.
        if (stack == null || stack.isEmpty()) return false;
        String id = SkyblockUtils.getSkyblockId(stack);
        if (id.isEmpty()) return false;
        
        // Never count fuel items or minion upgrades as farm drops
        if (HYPERGOLIC_FUEL_ID.equalsIgnoreCase(id) || isFuelItem(stack)) return false;
        if (id.contains("FLYCATCHER") || id.contains("COMPACTOR") || id.contains("HOPPER") || 
            id.contains("SPREADING") || id.contains("SOIL") || id.contains("SMELTER")) {
            return false;
        }

        // Check if the SkyBlock ID is on the drop list of Inferno Minions
        if (TRACKED_DROPS.contains(id)) return true;

        // Match keywords for custom variants of Gabagools or Peppers
        if (id.contains("GABAGOOL") && !id.contains("FUEL_BLOCK")) return true;
        if (id.contains("PEPPER")) return true;
        if (id.contains("VERTEX") || id.contains("APEX")) return true;

        return false;
    }

    /**
     * True when the custom data carries a fuel_item or inferno_fuel key, at the top level or
     * inside an ExtraAttributes compound, or when the SkyBlock id is the fuel id.
     */
    public static boolean isFuelItem(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return false;
        // Check custom data tags (fuel_item / inferno_fuel flags)
        try {
            CustomData cd = stack.get(DataComponents.CUSTOM_DATA);
            if (cd != null) {
                CompoundTag tag = cd.copyTag();
                if (tag.contains("fuel_item") || tag.contains("inferno_fuel")) return true;
                if (tag.contains("ExtraAttributes")) {
                    CompoundTag ea = tag.getCompound("ExtraAttributes").orElse(null);
                    if (ea != null && (ea.contains("fuel_item") || ea.contains("inferno_fuel"))) return true;
                }
            }
        } catch (Throwable ignored) {}

        // Or generic skyblock id match
        String id = SkyblockUtils.getSkyblockId(stack);
        return HYPERGOLIC_FUEL_ID.equalsIgnoreCase(id);
    }

    /**
     * Precedence is a top-level "uuid", then a "uuid" inside ExtraAttributes, then a "timestamp"
     * turned into an id prefixed "ts_"; anything else, or any read error, gives null.
     */
    public static String extractFuelUuid(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return null;
        try {
            CustomData cd = stack.get(DataComponents.CUSTOM_DATA);
            if (cd == null) return null;
            CompoundTag tag = cd.copyTag();
            if (tag.contains("uuid")) return tag.getString("uuid").orElse(null);
            if (tag.contains("ExtraAttributes")) {
                CompoundTag ea = tag.getCompound("ExtraAttributes").orElse(null);
                if (ea != null && ea.contains("uuid")) return ea.getString("uuid").orElse(null);
            }
            if (tag.contains("timestamp")) return "ts_" + tag.getLong("timestamp").orElse(0L);
        } catch (Throwable ignored) {}
        return null;
    }

    /**
     * A positive cached price wins; otherwise the fixed table applies, and any id not listed gets
     * 1,000 coins.
     */
    public static long getDropUnitPrice(String skyblockId) {
        if (skyblockId == null || skyblockId.isEmpty()) return 0;
        long p = LowestBinManager.getCachedPrice(skyblockId);
        if (p <= 0) {
            // Static fallback approximations if no cached price is available
            return switch (skyblockId) {
                case "CRUDE_GABAGOOL" -> 450L;
                case "VERY_CRUDE_GABAGOOL" -> 7_200L;
                case "CHILI_PEPPER" -> 145_000L;
                case "INFERNO_VERTEX" -> 4_500_000L;
                case "INFERNO_APEX" -> 125_000_000L;
                case "REAPER_PEPPER" -> 25_000_000L;
                default -> 1_000L;
            };
        }
        return p;
    }

    /**
     * Examples: 4,320,000 gives "4.32M", -1,500 gives "-1.5K", and 999 stays "999". Locale.ROOT
     * keeps a dot as the decimal mark.
     */
    public static String formatCoins(long c) {
        boolean neg = c < 0;
        long abs = Math.abs(c);
        String s;
        if (abs >= 1_000_000_000) s = String.format(Locale.ROOT, "%.2fB", abs / 1_000_000_000.0);
        else if (abs >= 1_000_000) s = String.format(Locale.ROOT, "%.2fM", abs / 1_000_000.0);
        else if (abs >= 1_000) s = String.format(Locale.ROOT, "%.1fK", abs / 1_000.0);
        else s = String.valueOf(abs);
        return (neg ? "-" : "") + s;
    }

    /**
     * Known ids map to fixed names; any other id is lower-cased, split on underscores and spaces,
     * and each word capitalised.
     */
    public static String formatDropName(String id) {
        if (id == null) return "Unknown";
        return switch (id) {
            case "CRUDE_GABAGOOL" -> "Crude Gabagool";
            case "VERY_CRUDE_GABAGOOL" -> "Very Crude Gabagool";
            case "FUEL_GABAGOOL" -> "Fuel Gabagool";
            case "HEAVY_GABAGOOL" -> "Heavy Gabagool";
            case "HYPERGOLIC_GABAGOOL" -> "Hypergolic Gabagool";
            case "CHILI_PEPPER" -> "Chili Pepper";
            case "ENCHANTED_CHILI_PEPPER" -> "Enchanted Chili Pepper";
            case "INFERNO_VERTEX" -> "Inferno Vertex";
            case "INFERNO_APEX" -> "Inferno Apex";
            case "REAPER_PEPPER" -> "Reaper Pepper";
            case "GABAGOOL_THE_FISH" -> "Gabagool the Fish";
            case "INFERNO_HYPERGOLIC_CRUDE_GABAGOOL" -> "Hypergolic Crude Gabagool";
            default -> {
                // Default words capitalization conversion
                String[] words = id.toLowerCase(Locale.ROOT).replace("_", " ").split("\\s+");
                StringBuilder sb = new StringBuilder();
                for (String w : words) {
                    // Skips empty pieces, such as the leading one that split leaves when the text
                    // starts with a space.
                    if (w.isEmpty()) continue;
                    if (sb.length() > 0) sb.append(" ");
                    sb.append(Character.toUpperCase(w.charAt(0))).append(w.substring(1));
                }
                yield sb.toString();
            }
        };
    }
}
