package me.nornevio.bomboaddons.gui;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import me.nornevio.bomboaddons.gui.config.ConfigUITheme;
import me.nornevio.bomboaddons.util.NornevioApiUrl;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

/**
 * Screen showing a player's magical power, upgrade order, missing accessories, talisman chains and
 * rarity breakdown, all loaded from one JSON request on the first init.
 */
public class MagicalPowerScreen extends Screen {
    private final Screen parent;
    private final String targetPlayer;
    
    private double scrollAmount = 0.0;
    private double maxScroll = 0.0;
    
    private volatile boolean loading = true;
    /** Set by the first fetch, so a resize while it is still loading starts no second one. */
    private boolean fetchStarted = false;
    private volatile String errorMessage = null;
    /**
     * Shared by every instance of the screen. Only the connection phase is limited to 6 seconds.
     */
    private static final HttpClient HTTP_CLIENT = HttpClient.newBuilder()
        .connectTimeout(Duration.ofSeconds(6))
        .build();

    // Stats
    private String playerName = "";
    private String profileName = "";
    private int currentMp = 0;
    /**
     * Default ceiling until the server sends ceiling.max; parseData raises it to currentMp once
     * currentMp reaches this value.
     */
    private int maxMp = 2184;
    private String selectedPower = "None";
    private String abicaseBonus = null;
    private String hegemonyBonus = null;
    private String riftPrismBonus = null;
    private int tuningPoints = 0;
    private int bagSlots = 0;
    /**
     * Default maximum until slots.possibleMax is present.
     */
    private int maxBagSlots = 281;
    
    public enum Tab {
        UPGRADES, MISSING, TALISMANS, BREAKDOWN
    }
    private Tab currentTab = Tab.UPGRADES;

    // --- Data Models ---
    public static class UpgradeEntry {
        public final int rank;
        public final String name;
        public final String rarity;
        public final String kind; // "buy", "upgrade" or "missing"
        public final String from;
        public final long cost;
        public final int mpGain;
        public final double coinsPerMp;
        public final boolean purchasable;
        public final String source; // "ah", "bz", "craft", "quest", "kuudra", "dark_auction", "rift"
        public final String recipeText;
        public final JsonObject recipe;
        public final JsonObject craftDetails;

        /**
         * Rarity is upper-cased and defaults to COMMON, source defaults to "ah", and recipe text
         * defaults to empty, so renderers use them without null checks. recipe and craftDetails
         * may be null.
         */
        public UpgradeEntry(int rank, String name, String rarity, String kind, String from, long cost, int mpGain, double coinsPerMp, boolean purchasable, String source, String recipeText, JsonObject recipe, JsonObject craftDetails) {
            this.rank = rank;
            this.name = name;
            // Rarity is stored upper-cased so the color lookup and the case-insensitive search see
            // one spelling. Null rarity becomes "COMMON", null source "ah", null recipe text "".
            this.rarity = rarity != null ? rarity.toUpperCase(Locale.ROOT) : "COMMON";
            this.kind = kind;
            this.from = from;
            this.cost = cost;
            this.mpGain = mpGain;
            this.coinsPerMp = coinsPerMp;
            this.purchasable = purchasable;
            this.source = source != null ? source : "ah";
            this.recipeText = recipeText != null ? recipeText : "";
            this.recipe = recipe;
            this.craftDetails = craftDetails;
        }
    }

    public static class RarityBreakdownEntry {
        public final String rarity;
        public final int count;
        public final int mpEach;
        public final int totalMp;

        public RarityBreakdownEntry(String rarity, int count, int mpEach, int totalMp) {
            this.rarity = rarity;
            this.count = count;
            this.mpEach = mpEach;
            this.totalMp = totalMp;
        }
    }

    public static class TalismanTier {
        public final String id;
        public final String name;
        public final String rarity;
        public final int ap;
        public final long price;
        public final boolean owned;
        public final JsonObject recipe;
        public final JsonObject craftDetails;
        public final long craftCost;

        /**
         * Rarity is normalised the same way as UpgradeEntry; recipe and craftDetails may be null.
         */
        public TalismanTier(String id, String name, String rarity, int ap, long price, boolean owned, JsonObject recipe, JsonObject craftDetails, long craftCost) {
            this.id = id;
            this.name = name;
            this.rarity = rarity != null ? rarity.toUpperCase(Locale.ROOT) : "COMMON";
            this.ap = ap;
            this.price = price;
            this.owned = owned;
            this.recipe = recipe;
            this.craftDetails = craftDetails;
            this.craftCost = craftCost;
        }
    }

    public static class TalismanChain {
        public final String name;
        public final String key;
        public final String wiki;
        public final List<TalismanTier> tiers;

        public TalismanChain(String name, String key, String wiki, List<TalismanTier> tiers) {
            this.name = name;
            this.key = key;
            this.wiki = wiki != null ? wiki : "";
            this.tiers = tiers;
        }
    }

    public static class CraftIngredient {
        public final String id;
        public final String name;
        public final int needed;
        public final int owned;
        public final int missing;
        public final long unitPrice;
        public final boolean hasEnough;

        public CraftIngredient(String id, String name, int needed, int owned, int missing, long unitPrice, boolean hasEnough) {
            this.id = id;
            this.name = name;
            this.needed = needed;
            this.owned = owned;
            this.missing = missing;
            this.unitPrice = unitPrice;
            this.hasEnough = hasEnough;
        }
    }

    /**
     * Mutable holder for the open recipe modal. A non-null activeModal means the modal is drawn
     * and takes all clicks, scrolls and Escape.
     */
    public static class CraftModalState {
        public String itemName;
        public String rarity;
        public JsonObject grid;
        public List<CraftIngredient> ingredients = new ArrayList<>();
        public boolean canCraftNow;
        public List<CraftIngredient> missingToBuy = new ArrayList<>();
        public long totalMissingCost;
    }

    // --- Lists & State ---
    private final List<UpgradeEntry> upgrades = new ArrayList<>();
    private final List<UpgradeEntry> missing = new ArrayList<>();
    private final List<TalismanChain> talismanChains = new ArrayList<>();
    private final List<RarityBreakdownEntry> breakdowns = new ArrayList<>();

    // Recipe Modal State
    private CraftModalState activeModal = null;

    // Search Box
    private EditBox searchBox;
    private String searchFilter = "";

    // Click Shapes for UI interactions
    private static class ClickableAction {
        /**
         * Screen rectangle, inclusive on all edges, paired with the action that a click inside it
         * runs.
         * Bounds are inclusive on both ends, matching the `>=`/`<=` tests in `mouseClicked`.
         */
        int minX, minY, maxX, maxY;
        Runnable action;
        String tooltip;

        ClickableAction(int minX, int minY, int maxX, int maxY, Runnable action, String tooltip) {
            this.minX = minX;
            this.minY = minY;
            this.maxX = maxX;
            this.maxY = maxY;
            this.action = action;
            this.tooltip = tooltip;
        }
    }
    /**
     * Rebuilt during rendering and read in mouseClicked; both lists are accessed inside
     * synchronized blocks.
     */
    private final List<ClickableAction> clickActions = new ArrayList<>();
    private final List<ClickableAction> modalActions = new ArrayList<>();

    public MagicalPowerScreen(Screen parent, String username) {
        this(parent, username, Tab.UPGRADES);
    }

    public MagicalPowerScreen(Screen parent, String username, Tab initialTab) {
        super(Component.literal("Magical Power & Accessories"));
        this.parent = parent;
        Minecraft mc = Minecraft.getInstance();
        
        // Support talisman mode
        boolean isTalismanWord = username != null && (username.equalsIgnoreCase("talisman") || username.equalsIgnoreCase("talismans"));
        // The words talisman and talismans, in any case, stand for the viewer's own data. A null
        // or blank name also means the viewer: the local player's scoreboard name, then the
        // session user name, then the literal "me".
        // Target fallback order is the trimmed argument, then the in-world player's scoreboard
        // name, then the session user name, then the literal "me". A blank argument counts as
        // absent.
        this.targetPlayer = (isTalismanWord || username == null || username.trim().isEmpty()) 
            ? (mc.player != null ? mc.player.getScoreboardName() : mc.getUser() != null ? mc.getUser().getName() : "me")
            : username.trim();

        // A talisman word overrides initialTab, and a null initialTab falls back to UPGRADES.
        this.currentTab = isTalismanWord ? Tab.TALISMANS : (initialTab != null ? initialTab : Tab.UPGRADES);
    }

    @Override
    protected void init() {
        super.init();
        // Drops hit areas laid out for the previous window size; the next frame rebuilds them.
        clickActions.clear();
        modalActions.clear();

        // The window keeps a 12 px margin on each side, is capped at 720x500 and is centred. On an
        // 854x480 screen that gives 720x456 at (67, 12). The same arithmetic is repeated in
        // extractRenderState and mouseClicked and must stay in step.
        // The window keeps a 12 px margin on each side up to a 720 × 500 cap. On an 854-wide
        // screen this gives 720 wide at winX 67. The same math is repeated in render and click
        // code and must stay in sync.
        int winW = Math.min(width - 24, 720);
        int winH = Math.min(height - 24, 500);
        int winX = (width - winW) / 2;
        int winY = (height - winH) / 2;

        // Search box on the right of the tabs bar
        // Keeps the typed search text across the rebuild that follows a resize. The value is set
        // before the responder is attached, so restoring it does not reset the scroll.
        String oldSearch = (searchBox != null) ? searchBox.getValue() : "";
        // The box is recreated on each init, so its previous text is carried into the new widget.
        searchBox = new EditBox(font, winX + winW - 200, winY + 68, 90, 16, Component.literal("Search"));
        searchBox.setValue(oldSearch);
        searchBox.setResponder(val -> {
            // The filter is stored trimmed and lower-cased to match the lower-cased names it is
            // compared with. Scrolling resets because the filtered list may be much shorter.
            searchFilter = val.trim().toLowerCase(Locale.ROOT);
            scrollAmount = 0.0;
        });
        addRenderableWidget(searchBox);

        // init runs again on every resize, so data is fetched only on the first pass. After a load
        // finishes, loading is false; after a failure, errorMessage is set. Either way the guard
        // skips the fetch.
        // `init` runs again on every resize. The fetch starts only when nothing has loaded and no
        // error is pending, so resizing neither refetches nor overwrites a shown error.
        if (!fetchStarted) {
            fetchDataAsync();
        }
    }

    private void fetchDataAsync() {
        fetchStarted = true;
        loading = true;
        errorMessage = null;

        // Runs off the render thread. Results reach the screen only through the fields set here,
        // which the render loop reads every frame.
        // loading is volatile and cleared last, so a frame that sees it false sees the whole parse.
        CompletableFuture.runAsync(() -> {
            try {
                // The player name is URL-encoded so names with spaces or symbols form a valid path
                // segment.
                String url = NornevioApiUrl.getApiUrl("/accessories/" + URLEncoder.encode(targetPlayer, StandardCharsets.UTF_8) + "?format=json");
                HttpRequest request = NornevioApiUrl.attachApiKey(HttpRequest.newBuilder()
                    .uri(URI.create(url))
                    .header("Accept", "application/json")
                    .GET()).build();
                HttpResponse<String> response = HTTP_CLIENT.send(request, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
                // Any status other than 200 is shown as "HTTP <code>", and the body is not parsed.
                if (response.statusCode() != 200) {
                    errorMessage = "HTTP " + response.statusCode();
                    loading = false;
                    return;
                }
                JsonObject root = JsonParser.parseString(response.body()).getAsJsonObject();
                parseData(root);
                loading = false;
            } catch (Exception e) {
                // Some exceptions carry no message, so the exception's string form is used to keep
                // the error text non-null.
                errorMessage = (e.getMessage() != null) ? e.getMessage() : e.toString();
                loading = false;
            }
        });
    }

    /**
     * The opt helpers return the default when the object is null, the key is absent, the value is
     * JSON null or the wrong kind, or the conversion throws; optObject and optArray return null
     * instead. For example, optInt on "abc" gives def, while optString on a number returns its
     * text.
     */
    private static String optString(JsonObject obj, String key, String def) {
        if (obj == null || !obj.has(key)) return def;
        JsonElement el = obj.get(key);
        if (el == null || el.isJsonNull() || !el.isJsonPrimitive()) return def;
        try { return el.getAsString(); } catch (Exception ignored) { return def; }
    }

    private static int optInt(JsonObject obj, String key, int def) {
        if (obj == null || !obj.has(key)) return def;
        JsonElement el = obj.get(key);
        if (el == null || el.isJsonNull() || !el.isJsonPrimitive()) return def;
        try { return el.getAsInt(); } catch (Exception ignored) { return def; }
    }

    private static long optLong(JsonObject obj, String key, long def) {
        if (obj == null || !obj.has(key)) return def;
        JsonElement el = obj.get(key);
        if (el == null || el.isJsonNull() || !el.isJsonPrimitive()) return def;
        try { return el.getAsLong(); } catch (Exception ignored) { return def; }
    }

    private static double optDouble(JsonObject obj, String key, double def) {
        if (obj == null || !obj.has(key)) return def;
        JsonElement el = obj.get(key);
        if (el == null || el.isJsonNull() || !el.isJsonPrimitive()) return def;
        try { return el.getAsDouble(); } catch (Exception ignored) { return def; }
    }

    private static boolean optBoolean(JsonObject obj, String key, boolean def) {
        if (obj == null || !obj.has(key)) return def;
        JsonElement el = obj.get(key);
        if (el == null || el.isJsonNull() || !el.isJsonPrimitive()) return def;
        try { return el.getAsBoolean(); } catch (Exception ignored) { return def; }
    }

    private static JsonObject optObject(JsonObject obj, String key) {
        if (obj == null || !obj.has(key)) return null;
        JsonElement el = obj.get(key);
        return (el != null && el.isJsonObject()) ? el.getAsJsonObject() : null;
    }

    private static JsonArray optArray(JsonObject obj, String key) {
        if (obj == null || !obj.has(key)) return null;
        JsonElement el = obj.get(key);
        return (el != null && el.isJsonArray()) ? el.getAsJsonArray() : null;
    }

    /**
     * The lists are cleared first so a retry replaces earlier results. Scalar stats are
     * overwritten only when their keys are present; otherwise they keep their earlier or initial
     * values.
     */
    private void parseData(JsonObject root) {
        // All lists are emptied before parsing, so a retry or a second fetch replaces entries
        // instead of appending duplicates.
        upgrades.clear();
        missing.clear();
        talismanChains.clear();
        breakdowns.clear();

        // 1. Player & Profile details
        JsonObject pl = optObject(root, "player");
        if (pl != null) {
            playerName = optString(pl, "name", targetPlayer);
            // profile may be an object holding a name or a bare string; any other shape clears the
            // profile name. Without the key the profile name is left unchanged.
            if (pl.has("profile")) {
                JsonElement profEl = pl.get("profile");
                if (profEl != null && profEl.isJsonObject()) {
                    profileName = optString(profEl.getAsJsonObject(), "name", "");
                } else if (profEl != null && profEl.isJsonPrimitive()) {
                    profileName = profEl.getAsString();
                } else {
                    profileName = "";
                }
            }
        } else {
            playerName = targetPlayer;
        }

        // 2. Magical Power & Max Ceiling
        JsonObject c = optObject(root, "ceiling");
        JsonObject mpo = optObject(root, "magicalPower");
        JsonObject mpObj = optObject(root, "mp");

        // Sources are tried in the order ceiling, magicalPower, mp, then total_magical_power. Only
        // ceiling supplies a maximum, so the other forms keep the current maxMp.
        // Fallback order is `ceiling.current`, then `ceiling.reported`, then `mp.reported`,
        // then `mp.computed`, then `total_magical_power`. `maxMp` is only read from `ceiling`,
        // so the other shapes keep its previous value.
        if (c != null) {
            // Inside each object a missing first key falls back to the second key, then to 0.
            currentMp = optInt(c, "current", optInt(c, "reported", 0));
            maxMp = optInt(c, "max", 2184);
        } else if (mpo != null) {
            currentMp = optInt(mpo, "reported", optInt(mpo, "computed", 0));
        } else if (mpObj != null) {
            currentMp = optInt(mpObj, "reported", optInt(mpObj, "computed", 0));
        } else if (root.has("total_magical_power")) {
            currentMp = optInt(root, "total_magical_power", 0);
        }

        // Once current MP reaches the default ceiling, the cap follows it, so the card never shows
        // a current value above its maximum. The hero card switches to "(MAX)" at the same
        // threshold.
        if (currentMp >= 2184) {
            maxMp = currentMp; // Lock max cap to their current max
        }

        // 3. Tuning & Selected Power
        JsonObject t = optObject(root, "tuning");
        if (t != null) {
            tuningPoints = optInt(t, "points", 0);
        }

        // The selected power is looked up at the root under two spellings, then under bag and
        // accessories; the first non-null string wins.
        String p1 = optString(root, "selectedPower", null);
        if (p1 == null) p1 = optString(root, "selected_power", null);
        if (p1 == null) {
            JsonObject bg = optObject(root, "bag");
            if (bg != null) {
                p1 = optString(bg, "selectedPower", null);
            }
        }
        if (p1 == null) {
            JsonObject acc = optObject(root, "accessories");
            if (acc != null) {
                p1 = optString(acc, "selectedPower", null);
            }
        }
        // A missing or blank value, or "none" in any case, is shown as Fortuitous.
        selectedPower = (p1 != null && !p1.trim().isEmpty() && !p1.equalsIgnoreCase("none")) ? p1 : "Fortuitous";

        // 4. Bag Slots
        JsonObject sl = optObject(root, "slots");
        if (sl != null) {
            // floor is preferred over confirmed; without either, the slot count shows 0.
            bagSlots = optInt(sl, "floor", optInt(sl, "confirmed", 0));
            maxBagSlots = optInt(sl, "possibleMax", 281);
        }

        // 5. Cheapest Upgrades (buyOrder)
        JsonArray buyArr = optArray(root, "buyOrder");
        if (buyArr != null) {
            // Ranks are 1-based and count only accepted objects, so skipped non-object entries
            // leave no gap in the numbering.
            // The rank counts only object elements, since non-objects are skipped before `rank++`.
            // Ranks therefore stay gap-free, e.g. 1, 2, 3 even if the array holds a stray string.
            int rank = 1;
            for (JsonElement el : buyArr) {
                if (el == null || !el.isJsonObject()) continue;
                JsonObject o = el.getAsJsonObject();
                String name = optString(o, "name", "Unknown");
                String rarity = optString(o, "rarity", "COMMON");
                String kind = optString(o, "kind", "buy");
                String from = optString(o, "from", "");
                long cost = optLong(o, "cost", 0L);
                // mpGain is preferred, with gain as the fallback key.
                int gain = optInt(o, "mpGain", optInt(o, "gain", 0));
                // When the server omits coinsPerMp it is derived from cost and gain: 5,000,000
                // coins for 10 MP gives 500,000. With zero gain the fallback is 0 rather than an
                // infinite value.
                // Without `coinsPerMp` the value is derived from cost over gain, e.g. 1,200,000 /
                // 12 = 100,000 per MP. A gain of 0 gives 0.0 instead of dividing by zero.
                double coinsPerMp = optDouble(o, "coinsPerMp", gain > 0 ? (double) cost / gain : 0);
                // An absent flag counts as purchasable.
                boolean purchasable = optBoolean(o, "purchasable", true);
                String source = optString(o, "source", "ah");

                // Names are upper-cased once so the keyword checks below match whatever case the
                // server used.
                String uName = name.toUpperCase(Locale.ROOT);
                JsonObject recipe = optObject(o, "recipe");
                JsonObject craftDetails = optObject(o, "craftDetails");

                // Automatically flag special items if not already flagged
                // Source is inferred only when it is "ah", either explicitly or by default.
                // Keyword groups are tested in order and the first match wins, so a name with both
                // "BURNING" and "PRISM" becomes "kuudra". "craft" applies only when no keyword
                // matched and a non-null `recipe` exists.
                // Same inference as in the buy-order loop. Both copies must stay identical or the
                // two tabs will show different buttons for the same item.
                if (source.equals("ah")) {
                    // Only entries still on the default "ah" source are re-tagged, and the first
                    // matching branch wins. A name containing BURNING becomes "kuudra" even when a
                    // recipe is present, and "craft" is assigned only when no name keyword
                    // matched.
                    if (uName.contains("KUUDRA") || uName.contains("BURNING")) source = "kuudra";
                    else if (uName.contains("HEGEMONY") || uName.contains("ENDER ARTIFACT") || uName.contains("DARK AUCTION")) source = "dark_auction";
                    else if (uName.contains("RIFT") || uName.contains("PRISM")) source = "rift";
                    else if (uName.contains("CAMPFIRE") || uName.contains("ROMERO") || uName.contains("SEAL OF")) source = "quest";
                    else if (recipe != null) source = "craft";
                }

                String recipeText = optString(o, "craftText", "");
                upgrades.add(new UpgradeEntry(rank++, name, rarity, kind, from, cost, gain, coinsPerMp, purchasable, source, recipeText, recipe, craftDetails));
            }
        }

        // 6. Missing Accessories
        JsonArray missArr = optArray(root, "missingAccessories");
        if (missArr != null) {
            int rank = 1;
            for (JsonElement el : missArr) {
                if (el == null || !el.isJsonObject()) continue;
                JsonObject o = el.getAsJsonObject();
                String name = optString(o, "name", "Unknown");
                String rarity = optString(o, "rarity", "COMMON");
                long cost = optLong(o, "cost", 0L);
                int gain = optInt(o, "ap", 0);
                String source = optString(o, "source", "ah");

                String uName = name.toUpperCase(Locale.ROOT);
                JsonObject recipe = optObject(o, "recipe");
                JsonObject craftDetails = optObject(o, "craftDetails");

                // Same re-tagging rules and branch order as the buy-order list, so both tabs label
                // an item the same way.
                if (source.equals("ah")) {
                    if (uName.contains("KUUDRA") || uName.contains("BURNING")) source = "kuudra";
                    else if (uName.contains("HEGEMONY") || uName.contains("ENDER ARTIFACT") || uName.contains("DARK AUCTION")) source = "dark_auction";
                    else if (uName.contains("RIFT") || uName.contains("PRISM")) source = "rift";
                    else if (uName.contains("CAMPFIRE") || uName.contains("ROMERO") || uName.contains("SEAL OF")) source = "quest";
                    else if (recipe != null) source = "craft";
                }

                String recipeText = optString(o, "craftText", "");
                // Missing accessories reuse UpgradeEntry with kind "missing", an empty from,
                // coinsPerMp 0 and purchasable true. Their MP gain comes from the ap key.
                missing.add(new UpgradeEntry(rank++, name, rarity, "missing", "", cost, gain, 0, true, source, recipeText, recipe, craftDetails));
            }
        }

        // 7. Parse Talisman Progression Chains
        JsonArray chainArr = optArray(root, "talismanChains");
        if (chainArr != null) {
            for (JsonElement el : chainArr) {
                if (el == null || !el.isJsonObject()) continue;
                JsonObject co = el.getAsJsonObject();
                String cName = optString(co, "name", "Unknown");
                String cKey = optString(co, "key", "");
                String cWiki = optString(co, "wiki", "");

                List<TalismanTier> tiers = new ArrayList<>();
                JsonArray tiersArr = optArray(co, "tiers");
                if (tiersArr != null) {
                    for (JsonElement tel : tiersArr) {
                        if (tel == null || !tel.isJsonObject()) continue;
                        JsonObject to = tel.getAsJsonObject();
                        String tid = optString(to, "id", "");
                        String tname = optString(to, "name", tid);
                        // Rarity falls back to the tier key and then COMMON; the name falls back
                        // to the id.
                        String trarity = optString(to, "rarity", optString(to, "tier", "COMMON"));
                        int tap = optInt(to, "ap", 0);
                        long tprice = optLong(to, "price", 0L);
                        boolean towned = optBoolean(to, "owned", false);

                        JsonObject trecipe = optObject(to, "recipe");
                        JsonObject tcraftDetails = optObject(to, "craftDetails");
                        long tcraftCost = optLong(to, "craftCost", 0L);

                        tiers.add(new TalismanTier(tid, tname, trarity, tap, tprice, towned, trecipe, tcraftDetails, tcraftCost));
                    }
                }
                // Chains with no usable tiers are dropped, so every shown chain has at least one
                // pill.
                if (!tiers.isEmpty()) {
                    talismanChains.add(new TalismanChain(cName, cKey, cWiki, tiers));
                }
            }
        }

        // 8. Bag Breakdown
        JsonObject bb = optObject(root, "bagBreakdown");
        if (bb != null) {
            // This array fixes the display order, highest rarity first; keys not listed here are
            // ignored.
            // Fixed order from highest to lowest rarity decides the display order. Keys not listed
            // here are ignored.
            String[] rarities = {"VERY_SPECIAL", "SPECIAL", "MYTHIC", "LEGENDARY", "EPIC", "RARE", "UNCOMMON", "COMMON"};
            for (String r : rarities) {
                JsonObject ro = optObject(bb, r);
                if (ro != null) {
                    int count = optInt(ro, "count", 0);
                    int mpEach = optInt(ro, "mpEach", 0);
                    // totalMp defaults to count × mpEach; for example, 12 items at 8 MP each give
                    // 96. Rarities with count 0 are left out.
                    int tot = optInt(ro, "totalMp", count * mpEach);
                    // Without `totalMp` the total is count × each, e.g. 12 × 8 = 96.
                    // Rarities with a count of zero or less are left out of the breakdown.
                    if (count > 0) {
                        breakdowns.add(new RarityBreakdownEntry(r, count, mpEach, tot));
                    }
                }
            }
        }
    }

    /** Opens the craft modal; an entry without recipe data falls back to the /recipe command. */
    private void openCraftOrRecipe(String itemName, String itemRarity, JsonObject rec, JsonObject cd, String recipe) {
        if (rec != null || cd != null) {
            openCraftModal(itemName, itemRarity, rec, cd);
            return;
        }
        // The clipboard gets the slash form for pasting into chat, while `sendCommand`
        // takes the command text without a leading slash.
        Minecraft.getInstance().keyboardHandler.setClipboard("/recipe " + itemName);
        if (Minecraft.getInstance().player != null) {
            Minecraft.getInstance().player.connection.sendCommand("recipe " + itemName);
            Minecraft.getInstance().player.sendSystemMessage(Component.literal("§8[§3Nornevio§8] §eRecipe: §f" + itemName + (recipe.isEmpty() ? "" : " §7(" + recipe + ")")));
        }
    }

    // --- Modal open ---
    public void openCraftModal(String itemName, String rarity, JsonObject recipe, JsonObject craftDetails) {
        // With neither object there is nothing to show, so any modal already open is left as it
        // is.
        if (recipe == null && craftDetails == null) return;

        CraftModalState modal = new CraftModalState();
        modal.itemName = itemName;
        modal.rarity = rarity;

        // Parse 3x3 Grid structure
        JsonObject gObj = optObject(craftDetails, "grid");
        // A grid inside craftDetails wins; otherwise the recipe object itself is treated as the
        // A1–C3 grid.
        if (gObj != null) {
            modal.grid = gObj;
        } else {
            modal.grid = recipe;
        }

        // Parse ingredient checks
        if (craftDetails != null) {
            modal.canCraftNow = optBoolean(craftDetails, "canCraftNow", false);
            modal.totalMissingCost = optLong(craftDetails, "totalMissingCost", 0L);

            JsonArray ingArr = optArray(craftDetails, "ingredients");
            if (ingArr != null) {
                for (JsonElement el : ingArr) {
                    if (el == null || !el.isJsonObject()) continue;
                    JsonObject io = el.getAsJsonObject();
                    String id = optString(io, "id", "");
                    String name = optString(io, "name", id);
                    // needed defaults to 1 so an ingredient without a count still reads as
                    // required.
                    int needed = optInt(io, "needed", 1);
                    int owned = optInt(io, "owned", 0);
                    int missing = optInt(io, "missing", 0);
                    long unitPrice = optLong(io, "unitPrice", 0L);
                    boolean hasEnough = optBoolean(io, "hasEnough", false);

                    modal.ingredients.add(new CraftIngredient(id, name, needed, owned, missing, unitPrice, hasEnough));
                }
            }

            JsonArray missArr = optArray(craftDetails, "missingToBuy");
            if (missArr != null) {
                for (JsonElement el : missArr) {
                    if (el == null || !el.isJsonObject()) continue;
                    JsonObject io = el.getAsJsonObject();
                    String id = optString(io, "id", "");
                    String name = optString(io, "name", id);
                    int needed = optInt(io, "needed", 1);
                    long unitPrice = optLong(io, "unitPrice", 0L);

                    // Entries to buy carry no owned count, so owned is 0 and missing equals
                    // needed.
                    modal.missingToBuy.add(new CraftIngredient(id, name, needed, 0, needed, unitPrice, false));
                }
            }
        } else if (modal.grid != null) {
            // Fall back: compile list of ingredients from grid items
            Map<String, Integer> counts = new LinkedHashMap<>();
            // Without craft details, ingredients are totalled per id across the grid, in the
            // grid's key order. An id in three slots with count 1 gives needed 3. Slots without an
            // id are skipped, and owned, price and hasEnough stay at zero or false.
            for (String key : modal.grid.keySet()) {
                JsonElement gel = modal.grid.get(key);
                if (gel == null || !gel.isJsonObject()) continue;
                JsonObject go = gel.getAsJsonObject();
                String gid = optString(go, "id", "");
                int gcnt = optInt(go, "count", 1);
                if (gid.isEmpty()) continue;
                counts.put(gid, counts.getOrDefault(gid, 0) + gcnt);
            }
            for (Map.Entry<String, Integer> entry : counts.entrySet()) {
                modal.ingredients.add(new CraftIngredient(entry.getKey(), entry.getKey(), entry.getValue(), 0, entry.getValue(), 0L, false));
            }
            // Without craft details, we can't know if it can be crafted, but let's assume not
            modal.canCraftNow = false;
        }

        activeModal = modal;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        int winW = Math.min(width - 24, 720);
        int winH = Math.min(height - 24, 500);
        int winX = (width - winW) / 2;
        int winY = (height - winH) / 2;

        int bg = ConfigUITheme.getMainWindowBg();
        int border = ConfigUITheme.getBorderColor();
        int accent = 0xFFC084FC; // Magical power Purple/Orchid

        // Main Window background & border
        g.fill(winX, winY, winX + winW, winY + winH, bg);
        g.outline(winX, winY, winW, winH, border);
        
        // Stylish top header bar
        // Header
        g.fill(winX, winY, winX + winW, winY + 3, accent);

        Font font = Minecraft.getInstance().font;
        
        // --- Title ---
        g.text(font, "§d§lMagical Power & Accessories", winX + 16, winY + 12, 0xFFFFFFFF, true);
        String sub = "§7Player: §f" + (playerName.isEmpty() ? targetPlayer : playerName) + (profileName.isEmpty() ? "" : " §8| §7Profile: §b" + profileName);
        g.text(font, sub, winX + 16, winY + 25, 0xFFA0AEC0, false);

        // Open Web Button
        int webBtnW = 85;
        // The web button ends 40 px from the window's right edge, leaving 10 px before the 18 px
        // close button at winW − 30.
        int webBtnX = winX + winW - webBtnW - 40;
        int webBtnY = winY + 10;
        boolean webHov = mouseX >= webBtnX && mouseX <= webBtnX + webBtnW && mouseY >= webBtnY && mouseY <= webBtnY + 16;
        g.fill(webBtnX, webBtnY, webBtnX + webBtnW, webBtnY + 16, webHov ? 0xFF38BDF8 : 0xFF1E293B);
        g.outline(webBtnX, webBtnY, webBtnW, 16, 0xFF0284C7);
        g.centeredText(font, "§f🌐 Open Web", webBtnX + webBtnW / 2, webBtnY + 4, 0xFFFFFFFF);

        // Close Button
        int closeX = winX + winW - 30;
        int closeY = winY + 10;
        boolean closeHov = mouseX >= closeX && mouseX <= closeX + 18 && mouseY >= closeY && mouseY <= closeY + 16;
        g.fill(closeX, closeY, closeX + 18, closeY + 16, closeHov ? 0xFFEF4444 : 0xFF334155);
        g.outline(closeX, closeY, 18, 16, 0xFF64748B);
        g.centeredText(font, "✕", closeX + 9, closeY + 4, 0xFFFFFFFF);

        // --- Hero Card Stats (4 columns) ---
        int heroY = winY + 40;
        // Four cards sit inside 16 px padding with three 6 px gaps. For winW 720 each card is (720
        // - 32 - 18) / 4 = 167 px.
        // Four cards share the width minus 16 px side padding each and three 6 px gaps. With winW
        // 720 that is (720 − 32 − 18) / 4 = 167.
        int statW = (winW - 32 - 18) / 4;
        
        // 1. MAGICAL POWER
        String mpVal = (currentMp >= 2184) 
            ? "§d§l✨ " + formatInt(currentMp) + " §a(MAX)" 
            : "§d§l✨ " + formatInt(currentMp) + " §7/ " + formatInt(maxMp);
        drawStatCard(g, font, winX + 16, heroY, statW, 24, "MAGICAL POWER", mpVal);

        // 2. SELECTED POWER
        drawStatCard(g, font, winX + 16 + statW + 6, heroY, statW, 24, "SELECTED POWER", "§6" + (selectedPower.isEmpty() ? "NONE" : selectedPower.toUpperCase(Locale.ROOT)));

        // 3. TUNING POINTS
        drawStatCard(g, font, winX + 16 + (statW + 6) * 2, heroY, statW, 24, "TUNING POINTS", "§b" + formatInt(tuningPoints) + " §7pts");

        // 4. BAG SLOTS
        drawStatCard(g, font, winX + 16 + (statW + 6) * 3, heroY, statW, 24, "BAG SLOTS", "§a" + formatInt(bagSlots) + " §7/ " + formatInt(maxBagSlots));

        // --- Tabs ---
        int tabY = winY + 68;
        int tabX = winX + 16;
        drawTabPill(g, font, tabX, tabY, "Cheapest Upgrades (" + upgrades.size() + ")", currentTab == Tab.UPGRADES, mouseX, mouseY);
        // Each pill is text width + 14, so stepping by text width + 20 leaves a 6 px gap;
        // mouseClicked reproduces this spacing.
        tabX += font.width("Cheapest Upgrades (" + upgrades.size() + ")") + 20;
        
        drawTabPill(g, font, tabX, tabY, "Missing (" + missing.size() + ")", currentTab == Tab.MISSING, mouseX, mouseY);
        tabX += font.width("Missing (" + missing.size() + ")") + 20;

        drawTabPill(g, font, tabX, tabY, "Talismans (" + talismanChains.size() + ")", currentTab == Tab.TALISMANS, mouseX, mouseY);
        tabX += font.width("Talismans (" + talismanChains.size() + ")") + 20;

        drawTabPill(g, font, tabX, tabY, "Breakdown", currentTab == Tab.BREAKDOWN, mouseX, mouseY);

        // Search label
        g.text(font, "§7Search:", winX + winW - 250, tabY + 4, 0xFF8B949E, false);

        // Divider line under header
        // Divider line under tabs
        g.fill(winX + 12, winY + 88, winX + winW - 12, winY + 89, border);

        // Widgets, including the search box, are drawn after the header background so the box sits
        // on top of it.
        // Widgets, including the search box, are drawn here before the scissor is set, so they are
        // never clipped by the content area.
        super.extractRenderState(g, mouseX, mouseY, partialTick);

        // --- Scrollable List Container ---
        // Main content list rendering area (y=94 down to 12px above the window bottom)
        int contentX = winX + 16;
        int contentY = winY + 94;
        int contentW = winW - 32;
        // The list area starts below the divider at winY + 89 and leaves 12 px at the bottom, so
        // for winH 456 it is 350 px high.
        // The content area starts 94 px below the window top and stops 12 px above its bottom, so
        // 94 + 12 = 106.
        int contentH = winH - 106;

        // Every return after this point must call `disableScissor`, or clipping would carry over
        // to the rest of the frame.
        g.enableScissor(contentX, contentY, contentX + contentW, contentY + contentH);

        // List click areas are rebuilt every frame by the list renderers, so a click always tests
        // against the rows last drawn. While loading or showing an error the list stays empty, and
        // only the header buttons, tabs and retry respond.
        synchronized (clickActions) {
            // Click targets are rebuilt every frame from the rows actually drawn. Clearing here,
            // before the loading and error early returns, means no buttons from an earlier frame
            // stay clickable while those states show.
            clickActions.clear();
        }

        if (loading) {
            g.centeredText(font, "§e⚡ Loading accessories & magical power...", winX + winW / 2, winY + winH / 2, 0xFFFFFFFF);
            // The scissor is released on each early return so that later drawing is not clipped to
            // the list area.
            g.disableScissor();
            return;
        }
        // In the error state no row buttons exist, so any click that reaches here restarts the
        // fetch. This is what the "Click anywhere to retry" hint relies on.
        if (errorMessage != null) {
            g.centeredText(font, "§cFailed to load: §f" + errorMessage, winX + winW / 2, winY + winH / 2 - 10, 0xFFFF5555);
            g.centeredText(font, "§7Click anywhere to retry or verify the username.", winX + winW / 2, winY + winH / 2 + 10, 0xFF888888);
            g.disableScissor();
            return;
        }
        if (currentTab == Tab.UPGRADES) {
            renderUpgradesList(g, font, contentX, contentY, contentW, contentH, mouseX, mouseY);
        } else if (currentTab == Tab.MISSING) {
            renderMissingList(g, font, contentX, contentY, contentW, contentH, mouseX, mouseY);
        } else if (currentTab == Tab.TALISMANS) {
            renderTalismansTab(g, font, contentX, contentY, contentW, contentH, mouseX, mouseY);
        } else if (currentTab == Tab.BREAKDOWN) {
            renderBreakdownTab(g, font, contentX, contentY, contentW, contentH, mouseX, mouseY);
        }

        g.disableScissor();

        // Render Scrollbar if needed
        if (maxScroll > 0) {
            int sbW = 4;
            int sbX = winX + winW - sbW - 6;
            int sbH = contentH;
            // Thumb height is the visible share of the content, at least 24 px. For contentH 350
            // and maxScroll 850 it is 350 / 1200 * 350 ≈ 102 px, and thumbY moves it over the
            // remaining 248 px in proportion to scrollAmount.
            // The thumb height is the visible fraction of the content, with a floor of 24 px. For
            // example, contentH 394 and maxScroll 394 give 394 / 788 × 394 = 197.
            // The thumb moves over contentH − thumbH, so at full scroll its bottom meets the
            // bottom of the content area.
            int thumbH = Math.max(24, (int) ((float) contentH / (contentH + maxScroll) * contentH));
            int thumbY = contentY + (int) ((scrollAmount / maxScroll) * (contentH - thumbH));
            g.fill(sbX, contentY, sbX + sbW, contentY + sbH, 0x33000000);
            g.fill(sbX, thumbY, sbX + sbW, thumbY + thumbH, accent);
        }

        // --- Render Recipe Crafting Modal Overlay ---
        if (activeModal != null) {
            renderCraftModal(g, font, mouseX, mouseY);
        }
    }

    private void renderUpgradesList(GuiGraphicsExtractor g, Font font, int x, int y, int w, int h, int mouseX, int mouseY) {
        List<UpgradeEntry> filtered = new ArrayList<>();
        for (UpgradeEntry u : upgrades) {
            if (searchFilter.isEmpty() || u.name.toLowerCase(Locale.ROOT).contains(searchFilter) || u.rarity.toLowerCase(Locale.ROOT).contains(searchFilter)) {
                filtered.add(u);
            }
        }

        // The filter is already trimmed and lower-cased by the search responder. An entry
        // matches on a substring of either its name or its rarity.
        if (filtered.isEmpty()) {
            g.centeredText(font, upgrades.isEmpty() ? "§a🎉 All available accessories owned!" : "§7No upgrades matching filter '§f" + searchFilter + "§7'", x + w / 2, y + 40, 0xFFA0AEC0);
            // Zeroing `maxScroll` hides the scrollbar and lets wheel events pass to the parent
            // handler.
            // This tab never scrolls. Content taller than the area is clipped.
            maxScroll = 0;
            return;
        }

        int itemH = 26;
        // Each row takes 26 px plus a 4 px gap, so 40 rows need 1200 px. With a 350 px viewport,
        // maxScroll is 850. Whichever tab renders rewrites maxScroll, and mouseScrolled clamps
        // against that value.
        int totalH = filtered.size() * (itemH + 4);
        // Each row takes 26 px plus a 4 px gap. Twenty rows make 600 px, so scrolling starts once
        // that exceeds the area height.
        maxScroll = Math.max(0, totalH - h);

        int curY = y - (int) scrollAmount;
        for (UpgradeEntry u : filtered) {
            // Rows fully outside the viewport still advance curY but register no click area, so
            // off-screen buttons cannot be clicked through the scissor.
            // Rows fully outside the viewport still advance `curY` but draw nothing and register
            // no button. Partly visible rows are drawn and clipped by the scissor.
            if (curY + itemH < y || curY > y + h) {
                curY += itemH + 4;
                continue;
            }

            // Hover and click bounds are inclusive on both edges. The row stops 10 px short of the
            // right side to leave room for the scrollbar.
            boolean hovered = mouseX >= x && mouseX <= x + w - 10 && mouseY >= curY && mouseY <= curY + itemH;
            int rowBg = hovered ? 0xFF1F2937 : 0xFF111827;
            int rowBorder = hovered ? 0xFF4B5563 : 0xFF1F2937;

            g.fill(x, curY, x + w - 10, curY + itemH, rowBg);
            g.outline(x, curY, w - 10, itemH, rowBorder);

            // Rank badge
            g.fill(x + 4, curY + 4, x + 26, curY + itemH - 4, 0xFF374151);
            g.centeredText(font, "§7#" + u.rank, x + 15, curY + 9, 0xFFE5E7EB);

            // Item Name & Kind label
            // Item name & Rarity color
            int nameColor = getRarityColor(u.rarity);
            g.text(font, u.name, x + 32, curY + 5, nameColor, true);
            
            // Only kind "upgrade" names the item it replaces, falling back to "previous" when from
            // is empty; every other kind reads as a direct buy or craft.
            // Kind sub-title
            String kindLabel = u.kind.equalsIgnoreCase("upgrade") ? "§eUpgrade from " + (u.from.isEmpty() ? "previous" : u.from) : "§aDirect Buy / Craft";
            g.text(font, kindLabel, x + 32, curY + 15, 0xFF9CA3AF, false);

            // MP Gain
            // Column splits
            String gainStr = "§d+" + u.mpGain + " MP";
            g.text(font, gainStr, x + w - 240, curY + 9, 0xFFF472B6, true);

            // Coins per MP
            String effStr = "§7(" + formatCoins(u.coinsPerMp) + "/MP)";
            g.text(font, effStr, x + w - 195, curY + 9, 0xFF9CA3AF, false);

            // Cost
            String costStr = "§6" + formatCoins(u.cost);
            g.text(font, costStr, x + w - 125, curY + 9, 0xFFFBBF24, true);

            // --- Contextual Action Button ---
            int btnW = 54;
            // Smart Action Button
            int btnH = 18;
            int btnX = x + w - 70;
            int btnY = curY + 4;

            boolean btnHov = mouseX >= btnX && mouseX <= btnX + btnW && mouseY >= btnY && mouseY <= btnY + btnH;
            
            // Assign colors & actions based on source
            String btnText;
            int btnBg;
            int btnBorder;
            Runnable action;
            String actionTitle;

            String itemName = u.name;
            String itemRarity = u.rarity;
            JsonObject rec = u.recipe;
            JsonObject cd = u.craftDetails;

            // A recipe or craft details on the entry take priority over source, so an item that
            // name matching tagged as "kuudra" or "quest" still gets the Craft button when the
            // server sent a recipe. The "quest" and "rift" sources share the wiki button.
            if ("craft".equalsIgnoreCase(u.source) || rec != null || cd != null) {
                btnText = "§e🔨 Craft";
                btnBg = btnHov ? 0xFFB45309 : 0xFF78350F;
                btnBorder = 0xFFD97706;
                action = () -> openCraftOrRecipe(itemName, itemRarity, rec, cd, u.recipeText);
                actionTitle = "View 3x3 Recipe & Crafting Queue for " + itemName;
            } else if ("bz".equalsIgnoreCase(u.source)) {
                btnText = "§f⚡ /bz";
                btnBg = btnHov ? 0xFF10B981 : 0xFF065F46;
                btnBorder = 0xFF047857;
                action = () -> triggerBazaarSearch(itemName);
                actionTitle = "Open Bazaar for " + itemName;
            } else if ("kuudra".equalsIgnoreCase(u.source)) {
                btnText = "§6🔥 Kuudra";
                btnBg = btnHov ? 0xFFEA580C : 0xFF9A3412;
                btnBorder = 0xFFF97316;
                action = () -> triggerAhSearch(itemName);
                actionTitle = "Kuudra Drop — Search AH for " + itemName;
            } else if ("dark_auction".equalsIgnoreCase(u.source)) {
                btnText = "§d👑 DA/AH";
                btnBg = btnHov ? 0xFF9333EA : 0xFF6B21A8;
                btnBorder = 0xFFA855F7;
                action = () -> triggerAhSearch(itemName);
                actionTitle = "Dark Auction — Search AH for " + itemName;
            } else if ("quest".equalsIgnoreCase(u.source) || "rift".equalsIgnoreCase(u.source)) {
                btnText = "§b📍 Quest";
                btnBg = btnHov ? 0xFF0284C7 : 0xFF075985;
                btnBorder = 0xFF0EA5E9;
                // Spaces become underscores to form the wiki page name; other characters pass
                // through unchanged.
                // Spaces become underscores to form the wiki page title.
                action = () -> net.minecraft.util.Util.getPlatform().openUri("https://hypixelskyblock.minecraft.wiki/w/" + itemName.replace(" ", "_"));
                actionTitle = "Special Item — Open Wiki Guide for " + itemName;
            } else {
                // Default to ah
                btnText = "§b⚡ /ah";
                btnBg = btnHov ? 0xFF2563EB : 0xFF1E40AF;
                btnBorder = 0xFF3B82F6;
                action = () -> triggerAhSearch(itemName);
                actionTitle = "Open Auction House for " + itemName;
            }

            g.fill(btnX, btnY, btnX + btnW, btnY + btnH, btnBg);
            g.outline(btnX, btnY, btnW, btnH, btnBorder);
            g.centeredText(font, btnText, btnX + btnW / 2, btnY + 5, 0xFFFFFFFF);

            synchronized (clickActions) {
                clickActions.add(new ClickableAction(btnX, Math.max(btnY, y), btnX + btnW, Math.min(btnY + btnH, y + h), action, actionTitle));
            }

            curY += itemH + 4;
        }
    }

    private void renderMissingList(GuiGraphicsExtractor g, Font font, int x, int y, int w, int h, int mouseX, int mouseY) {
        List<UpgradeEntry> filtered = new ArrayList<>();
        for (UpgradeEntry u : missing) {
            if (searchFilter.isEmpty() || u.name.toLowerCase(Locale.ROOT).contains(searchFilter) || u.rarity.toLowerCase(Locale.ROOT).contains(searchFilter)) {
                filtered.add(u);
            }
        }

        if (filtered.isEmpty()) {
            g.centeredText(font, missing.isEmpty() ? "§a🎉 No missing accessories recorded!" : "§7No items matching filter '§f" + searchFilter + "§7'", x + w / 2, y + 40, 0xFFA0AEC0);
            maxScroll = 0;
            return;
        }

        // Missing rows are 2 px shorter than upgrade rows, so they step by 28 px.
        int itemH = 24;
        int totalH = filtered.size() * (itemH + 4);
        maxScroll = Math.max(0, totalH - h);

        int curY = y - (int) scrollAmount;
        for (UpgradeEntry u : filtered) {
            if (curY + itemH < y || curY > y + h) {
                curY += itemH + 4;
                continue;
            }

            boolean hovered = mouseX >= x && mouseX <= x + w - 10 && mouseY >= curY && mouseY <= curY + itemH;
            int rowBg = hovered ? 0xFF1F2937 : 0xFF111827;
            g.fill(x, curY, x + w - 10, curY + itemH, rowBg);
            g.outline(x, curY, w - 10, itemH, hovered ? 0xFF4B5563 : 0xFF1F2937);

            // Rarity color name
            int nameColor = getRarityColor(u.rarity);
            g.text(font, u.name, x + 12, curY + 7, nameColor, true);
            
            // Rarity tag
            // The rarity tag starts 8 px after the measured width of the name, so long names push
            // it right.
            g.text(font, "§8[" + u.rarity + "]", x + 12 + font.width(u.name) + 8, curY + 7, 0xFF6B7280, false);

            // MP gain
            // Gain is shown only when positive, since entries without an `ap` value have 0.
            if (u.mpGain > 0) {
                g.text(font, "§d+" + u.mpGain + " MP", x + w - 180, curY + 7, 0xFFF472B6, false);
            }

            // Contextual Button
            int btnW = 54;
            // Button
            int btnH = 16;
            int btnX = x + w - 70;
            int btnY = curY + 4;

            boolean btnHov = mouseX >= btnX && mouseX <= btnX + btnW && mouseY >= btnY && mouseY <= btnY + btnH;

            String btnText;
            int btnBg;
            int btnBorder;
            Runnable action;
            String actionTitle;

            String itemName = u.name;
            String itemRarity = u.rarity;
            JsonObject rec = u.recipe;
            JsonObject cd = u.craftDetails;

            // Same button rules and order as the upgrades list, so recipe data again takes
            // priority over source.
            if ("craft".equalsIgnoreCase(u.source) || rec != null || cd != null) {
                btnText = "§e🔨 Craft";
                btnBg = btnHov ? 0xFFB45309 : 0xFF78350F;
                btnBorder = 0xFFD97706;
                action = () -> openCraftOrRecipe(itemName, itemRarity, rec, cd, u.recipeText);
                actionTitle = "View Craft Recipe for " + itemName;
            } else if ("bz".equalsIgnoreCase(u.source)) {
                btnText = "§f⚡ /bz";
                btnBg = btnHov ? 0xFF10B981 : 0xFF065F46;
                btnBorder = 0xFF047857;
                action = () -> triggerBazaarSearch(itemName);
                actionTitle = "Open Bazaar for " + itemName;
            } else if ("kuudra".equalsIgnoreCase(u.source)) {
                btnText = "§6🔥 Kuudra";
                btnBg = btnHov ? 0xFFEA580C : 0xFF9A3412;
                btnBorder = 0xFFF97316;
                action = () -> triggerAhSearch(itemName);
                actionTitle = "Kuudra Drop — Search AH for " + itemName;
            } else if ("dark_auction".equalsIgnoreCase(u.source)) {
                btnText = "§d👑 DA/AH";
                btnBg = btnHov ? 0xFF9333EA : 0xFF6B21A8;
                btnBorder = 0xFFA855F7;
                action = () -> triggerAhSearch(itemName);
                actionTitle = "Dark Auction — Search AH for " + itemName;
            } else if ("quest".equalsIgnoreCase(u.source) || "rift".equalsIgnoreCase(u.source)) {
                btnText = "§b📍 Quest";
                btnBg = btnHov ? 0xFF0284C7 : 0xFF075985;
                btnBorder = 0xFF0EA5E9;
                action = () -> net.minecraft.util.Util.getPlatform().openUri("https://hypixelskyblock.minecraft.wiki/w/" + itemName.replace(" ", "_"));
                actionTitle = "Special Item — Open Wiki Guide for " + itemName;
            } else {
                btnText = "§b⚡ /ah";
                btnBg = btnHov ? 0xFF2563EB : 0xFF1E40AF;
                btnBorder = 0xFF3B82F6;
                action = () -> triggerAhSearch(itemName);
                actionTitle = "Open Auction House for " + itemName;
            }

            g.fill(btnX, btnY, btnX + btnW, btnY + btnH, btnBg);
            g.outline(btnX, btnY, btnW, btnH, btnBorder);
            g.centeredText(font, btnText, btnX + btnW / 2, btnY + 4, 0xFFFFFFFF);

            synchronized (clickActions) {
                clickActions.add(new ClickableAction(btnX, Math.max(btnY, y), btnX + btnW, Math.min(btnY + btnH, y + h), action, actionTitle));
            }

            curY += itemH + 4;
        }
    }

    private void renderTalismansTab(GuiGraphicsExtractor g, Font font, int x, int y, int w, int h, int mouseX, int mouseY) {
        List<TalismanChain> filtered = new ArrayList<>();
        for (TalismanChain c : talismanChains) {
            // A chain stays visible when its name matches, or when any tier's name or rarity
            // matches. The whole chain is then shown, not just the matching tiers.
            if (searchFilter.isEmpty() || c.name.toLowerCase(Locale.ROOT).contains(searchFilter)) {
                filtered.add(c);
            } else {
                // Check if any tiers matched
                boolean matchTier = false;
                for (TalismanTier t : c.tiers) {
                    if (t.name.toLowerCase(Locale.ROOT).contains(searchFilter) || t.rarity.toLowerCase(Locale.ROOT).contains(searchFilter)) {
                        matchTier = true;
                        break;
                    }
                }
                if (matchTier) filtered.add(c);
            }
        }

        if (filtered.isEmpty()) {
            g.centeredText(font, talismanChains.isEmpty() ? "§eLoading talisman progression tree..." : "§7No talisman chains matching '§f" + searchFilter + "§7'", x + w / 2, y + 40, 0xFFA0AEC0);
            maxScroll = 0;
            return;
        }

        // Each chain card is 34 px with a 6 px gap, so 10 chains take 400 px of content height.
        int chainH = 34;
        int totalH = filtered.size() * (chainH + 6);
        maxScroll = Math.max(0, totalH - h);

        int curY = y - (int) scrollAmount;
        for (TalismanChain c : filtered) {
            if (curY + chainH < y || curY > y + h) {
                curY += chainH + 6;
                continue;
            }

            g.fill(x, curY, x + w - 10, curY + chainH, 0xFF111827);
            g.outline(x, curY, w - 10, chainH, 0xFF1F2937);

            // Chain name
            g.text(font, c.name, x + 8, curY + 6, 0xFFFFFFFF, true);
            g.text(font, "§8" + c.tiers.size() + " tiers", x + 8, curY + 18, 0xFF6B7280, false);

            // Draw Tiers left-to-right inside the chain card
            int pillX = x + 130;
            for (int i = 0; i < c.tiers.size(); i++) {
                TalismanTier t = c.tiers.get(i);
                // Pills are at least 88 px wide and grow with the tier name. Consecutive tiers are
                // 4 px apart plus 14 px for the arrow, which is not drawn after the last tier.
                int pillW = Math.max(88, font.width(t.name) + 16);
                int pillH = 22;
                int pillY = curY + 6;

                boolean pillHov = mouseX >= pillX && mouseX <= pillX + pillW && mouseY >= pillY && mouseY <= pillY + pillH;
                
                int pBg = t.owned ? (pillHov ? 0xFF065F46 : 0xFF064E3B) : (pillHov ? 0xFF334155 : 0xFF1E293B);
                int pBorder = t.owned ? (pillHov ? 0xFF34D399 : 0xFF059669) : (pillHov ? 0xFF60A5FA : 0xFF334155);

                g.fill(pillX, pillY, pillX + pillW, pillY + pillH, pBg);
                g.outline(pillX, pillY, pillW, pillH, pBorder);

                // Tier name
                int col = getRarityColor(t.rarity);
                String topLabel = (t.owned ? "§a✔ " : "§7") + t.name;
                g.text(font, topLabel, pillX + 6, pillY + 3, col, false);

                // Bottom sub label: coin cost or ownership
                String botLabel = t.owned ? "§aOWNED §8(+" + t.ap + " MP)" : "§6" + formatCoins(t.price) + " §8(+" + t.ap + ")";
                g.text(font, botLabel, pillX + 6, pillY + 12, 0xFFD1D5DB, false);

                // Talisman specific tier action
                String tierName = t.name;
                String tierRarity = t.rarity;
                JsonObject tierRec = t.recipe;
                JsonObject tierCd = t.craftDetails;
                long tierPrice = t.price;
                
                // Click priority: recipe data opens the modal, then a positive price searches the
                // auction house, otherwise the wiki page opens.
                Runnable tierAction = () -> {
                    if (tierRec != null || tierCd != null) {
                        openCraftModal(tierName, tierRarity, tierRec, tierCd);
                    } else if (tierPrice > 0) {
                        triggerAhSearch(tierName);
                    } else {
                        net.minecraft.util.Util.getPlatform().openUri("https://hypixelskyblock.minecraft.wiki/w/" + tierName.replace(" ", "_"));
                    }
                };

                synchronized (clickActions) {
                    clickActions.add(new ClickableAction(pillX, Math.max(pillY, y), pillX + pillW, Math.min(pillY + pillH, y + h), tierAction, "Click to view " + tierName + " Recipe & Price"));
                }

                pillX += pillW + 4;
                if (i < c.tiers.size() - 1) {
                    g.text(font, "§7➔", pillX, curY + 12, 0xFF6B7280, false);
                    pillX += 14;
                }
            }

            curY += chainH + 6;
        }
    }

    private void renderBreakdownTab(GuiGraphicsExtractor g, Font font, int x, int y, int w, int h, int mouseX, int mouseY) {
        // This tab does not scroll; resetting maxScroll stops the previous tab's value from
        // enabling the scrollbar.
        maxScroll = 0;
        int curY = y + 10;
        
        g.text(font, "§f§lAccessories by Rarity", x + 10, curY, 0xFFFFFFFF, true);
        curY += 18;

        for (RarityBreakdownEntry b : breakdowns) {
            // Draw rarity card
            int cardW = w - 20;
            int cardH = 22;
            
            int color = getRarityColor(b.rarity);
            g.fill(x + 10, curY, x + 10 + cardW, curY + cardH, 0xFF111827);
            g.outline(x + 10, curY, cardW, cardH, 0xFF1F2937);

            g.text(font, b.rarity, x + 20, curY + 6, color, true);
            g.text(font, "§7Count: §f" + b.count + " items", x + 160, curY + 6, 0xFFD1D5DB, false);
            g.text(font, "§7Value: §f" + b.mpEach + " MP each", x + 280, curY + 6, 0xFF9CA3AF, false);
            g.text(font, "§d§l" + b.totalMp + " MP total", x + cardW - 70, curY + 6, 0xFFF472B6, true);

            curY += cardH + 6;
        }

        curY += 10;
        // The bonus rows below are fixed text and are drawn the same for every player.
        g.text(font, "§f§lPermanent Account MP Bonuses", x + 10, curY, 0xFFFFFFFF, true);
        curY += 16;

        // Abicase bonus
        drawBonusRow(g, font, x + 10, curY, w - 20, "Rezar® Abicase", "+42 MP (Max 85 Contacts)", abicaseBonus != null ? abicaseBonus : "§aACTIVE");
        curY += 24;

        // Hegemony bonus
        drawBonusRow(g, font, x + 10, curY, w - 20, "Hegemony Artifact", "+22 MP (Doubles Highest Rarity)", hegemonyBonus != null ? hegemonyBonus : "§aACTIVE");
        curY += 24;

        // Rift bonus
        drawBonusRow(g, font, x + 10, curY, w - 20, "Rift Prism Imbuement", "+11 MP (Jacquelle's Rift Cats)", riftPrismBonus != null ? riftPrismBonus : "§aACTIVE");
    }

    private void renderCraftModal(GuiGraphicsExtractor g, Font font, int mouseX, int mouseY) {
        synchronized (modalActions) {
            modalActions.clear();
        }

        // Dims the whole screen behind the panel.
        g.fill(0, 0, width, height, 0xA0000000);
        
        int mW = 400;
        int mH = 265;
        int mX = (width - mW) / 2;
        int mY = (height - mH) / 2;

        g.fill(mX, mY, mX + mW, mY + mH, 0xFF0F172A);
        g.outline(mX, mY, mW, mH, 0xFF3B82F6);
        g.fill(mX, mY, mX + mW, mY + 3, 0xFF60A5FA);

        int rColor = getRarityColor(activeModal.rarity);
        g.text(font, "§e🔨 Crafting Recipe: §r" + activeModal.itemName, mX + 14, mY + 12, rColor, true);

        // Close X
        int closeX = mX + mW - 24;
        int closeY = mY + 10;
        boolean closeHov = mouseX >= closeX && mouseX <= closeX + 16 && mouseY >= closeY && mouseY <= closeY + 14;
        g.fill(closeX, closeY, closeX + 16, closeY + 14, closeHov ? 0xFFEF4444 : 0xFF334155);
        g.outline(closeX, closeY, 16, 14, 0xFF64748B);
        g.centeredText(font, "✕", closeX + 8, closeY + 3, 0xFFFFFFFF);

        // Modal hit areas are rebuilt every frame after the clear above. mouseClicked runs the
        // first match, so overlapping areas resolve in insertion order.
        modalActions.add(new ClickableAction(closeX, closeY, closeX + 16, closeY + 14, () -> activeModal = null, "Close Recipe"));

        // --- Draw 3x3 Crafting Matrix ---
        int gx = mX + 16;
        int gy = mY + 34;
        int slotSize = 28;

        String[] rowKeys = {"A", "B", "C"};
        String[] colKeys = {"1", "2", "3"};

        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 3; c++) {
                int sx = gx + c * (slotSize + 3);
                int sy = gy + r * (slotSize + 3);

                // Grid keys are a row letter A–C followed by a column digit 1–3: A1 is top left
                // and C3 is bottom right. Keys outside that pattern are never drawn.
                String slotKey = rowKeys[r] + colKeys[c];
                JsonObject slotItem = null;
                if (activeModal.grid != null && activeModal.grid.has(slotKey) && activeModal.grid.get(slotKey).isJsonObject()) {
                    slotItem = activeModal.grid.getAsJsonObject(slotKey);
                }

                boolean slotHov = mouseX >= sx && mouseX <= sx + slotSize && mouseY >= sy && mouseY <= sy + slotSize;
                g.fill(sx, sy, sx + slotSize, sy + slotSize, slotHov ? 0xFF1E293B : 0xFF090D16);
                g.outline(sx, sy, slotSize, slotSize, slotHov ? 0xFF60A5FA : 0xFF334155);

                if (slotItem != null) {
                    // A slot without id or count draws as empty text with count 1.
                    String id = slotItem.has("id") ? slotItem.get("id").getAsString() : "";
                    int count = slotItem.has("count") ? slotItem.get("count").getAsInt() : 1;
                    
                    // draw small text of ID or name inside slot
                    String abbrev = id.length() > 4 ? id.substring(0, 4) : id;
                    g.centeredText(font, "§f" + abbrev, sx + slotSize / 2, sy + 6, 0xFFFFFFFF);
                    if (count > 1) {
                        g.text(font, "§e" + count, sx + slotSize - font.width(String.valueOf(count)) - 2, sy + slotSize - 9, 0xFFFDE047, false);
                    }
                }
            }
        }

        // --- Draw Required Ingredients list alongside ---
        int ix = mX + 120;
        int iy = mY + 34;
        int iw = mW - 136;

        g.text(font, "§b§lRequired Ingredients:", ix, iy, 0xFF38BDF8, false);
        iy += 14;

        // Rows are 26 px apart starting at mY + 48, drawn in the order the ingredients were
        // parsed.
        for (CraftIngredient ing : activeModal.ingredients) {
            g.fill(ix, iy, ix + iw, iy + 22, 0xFF1E293B);
            g.outline(ix, iy, iw, 22, ing.hasEnough ? 0xFF059669 : 0xFF475569);

            g.text(font, "§f" + ing.name, ix + 6, iy + 3, 0xFFFFFFFF, false);
            String qtyStr = "§7Need: §e" + ing.needed + " §8| §7Have: " + (ing.hasEnough ? "§a" : "§c") + ing.owned;
            g.text(font, qtyStr, ix + 6, iy + 12, 0xFFCBD5E1, false);

            // Status check
            if (ing.hasEnough) {
                g.text(font, "§a✔ OK", ix + iw - 32, iy + 7, 0xFF10B981, true);
            } else {
                // Shows the missing count as the server reported it, not one computed from needed
                // and owned.
                g.text(font, "§c-" + ing.missing, ix + iw - 32, iy + 7, 0xFFEF4444, true);
            }
            iy += 26;
        }

        // --- Total Cost banner at bottom ---
        int bannerY = mY + 168;
        // canCraftNow comes only from craftDetails. Without it, this takes the missing-cost path
        // with totalMissingCost 0.
        if (activeModal.canCraftNow) {
            g.fill(mX + 16, bannerY, mX + mW - 16, bannerY + 24, 0xFF064E3B);
            g.outline(mX + 16, bannerY, mW - 32, 24, 0xFF10B981);
            g.centeredText(font, "§a§l✔ Already have enough mats in bags & sacks to craft!", mX + mW / 2, bannerY + 8, 0xFFFFFFFF);
        } else {
            g.fill(mX + 16, bannerY, mX + mW - 16, bannerY + 24, 0xFF78350F);
            g.outline(mX + 16, bannerY, mW - 32, 24, 0xFFD97706);
            String missingBanner = "§eMissing materials! Est. Cost: §6" + formatCoins(activeModal.totalMissingCost);
            g.centeredText(font, missingBanner, mX + mW / 2, bannerY + 8, 0xFFFFFFFF);
        }

        // --- Action Buttons ---
        int btnY = mY + 204;
        int btnW = 180;
        int btnH = 22;
        int btnX = mX + 16;

        boolean btnHov = mouseX >= btnX && mouseX <= btnX + btnW && mouseY >= btnY && mouseY <= btnY + btnH;
        
        // Only one of the two action buttons is drawn and registered, chosen by the same flag as
        // the banner.
        if (activeModal.canCraftNow) {
            // Open /recipe in-game
            g.fill(btnX, btnY, btnX + btnW, btnY + btnH, btnHov ? 0xFF059669 : 0xFF047857);
            g.outline(btnX, btnY, btnW, btnH, 0xFF10B981);
            g.centeredText(font, "§f§l⚡ Open /recipe", btnX + btnW / 2, btnY + 7, 0xFFFFFFFF);

            modalActions.add(new ClickableAction(btnX, btnY, btnX + btnW, btnY + btnH, () -> {
                Minecraft mc = Minecraft.getInstance();
                if (mc.player != null) {
                    // The command reads activeModal before it is cleared below, so the null
                    // assignment must stay last.
                    mc.player.connection.sendCommand("recipe " + activeModal.itemName);
                    mc.player.sendSystemMessage(Component.literal("§8[§3Nornevio§8] §aOpened recipe for §e" + activeModal.itemName));
                }
                activeModal = null;
            }, "Open /recipe in-game"));
        } else {
            // Buy missing materials: opens the Bazaar for the first missing ingredient
            g.fill(btnX, btnY, btnX + btnW, btnY + btnH, btnHov ? 0xFFB45309 : 0xFF78350F);
            g.outline(btnX, btnY, btnW, btnH, 0xFFD97706);
            g.centeredText(font, "§f§l🛒 Add to Queue / Buy Missing", btnX + btnW / 2, btnY + 7, 0xFFFFFFFF);

            modalActions.add(new ClickableAction(btnX, btnY, btnX + btnW, btnY + btnH, () -> {
                Minecraft mc = Minecraft.getInstance();
                // Only the first missing ingredient is handled per click. The modal closes
                // afterwards even when nothing was sent, because the list was empty or there is no
                // player.
                if (mc.player != null && !activeModal.missingToBuy.isEmpty()) {
                    CraftIngredient first = activeModal.missingToBuy.get(0);
                    // Copy missing quantity to clipboard to assist!
                    try {
                        // A clipboard failure is ignored so the Bazaar command is still sent.
                        mc.keyboardHandler.setClipboard(String.valueOf(first.needed));
                    } catch (Exception ignored) {}

                    mc.player.connection.sendCommand("bz " + first.name);
                    mc.player.sendSystemMessage(Component.literal("§8[§3Nornevio§8] §aOpened Bazaar for §e" + first.name + "§a. Copied quantity (§b" + first.needed + "§a) to clipboard!"));
                }
                activeModal = null;
            }, "Open Bazaar for first missing ingredient and copy quantity"));
        }

        // Cancel button
        int cBtnW = 80;
        int cBtnX = mX + mW - cBtnW - 16;
        boolean cBtnHov = mouseX >= cBtnX && mouseX <= cBtnX + cBtnW && mouseY >= btnY && mouseY <= btnY + btnH;
        g.fill(cBtnX, btnY, cBtnX + cBtnW, btnY + btnH, cBtnHov ? 0xFF475569 : 0xFF334155);
        g.outline(cBtnX, btnY, cBtnW, btnH, 0xFF64748B);
        g.centeredText(font, "Close", cBtnX + cBtnW / 2, btnY + 7, 0xFFFFFFFF);

        modalActions.add(new ClickableAction(cBtnX, btnY, cBtnX + cBtnW, btnY + btnH, () -> activeModal = null, "Close Modal"));
    }

    private void drawBonusRow(GuiGraphicsExtractor g, Font font, int x, int y, int w, String title, String desc, String status) {
        g.fill(x, y, x + w, y + 20, 0xFF111827);
        g.outline(x, y, w, 20, 0xFF1F2937);
        g.text(font, "§b" + title, x + 10, y + 6, 0xFF38BDF8, true);
        g.text(font, "§7" + desc, x + 180, y + 6, 0xFF9CA3AF, false);
        // The status is drawn 60 px from the right edge, so longer status text can run past the
        // row.
        g.text(font, status, x + w - 60, y + 6, 0xFF10B981, true);
    }

    private void drawStatCard(GuiGraphicsExtractor g, Font font, int x, int y, int w, int h, String label, String value) {
        g.fill(x, y, x + w, y + h, 0xFF111827);
        g.outline(x, y, w, h, 0xFF1F2937);
        g.centeredText(font, "§7" + label, x + w / 2, y + 3, 0xFF9CA3AF);
        g.centeredText(font, value, x + w / 2, y + 13, 0xFFFFFFFF);
    }

    private void drawTabPill(GuiGraphicsExtractor g, Font font, int x, int y, String label, boolean active, int mouseX, int mouseY) {
        // The pill is label width plus 8 px of padding on each side and 18 px tall. `mouseClicked`
        // rebuilds the same sizes for its hitboxes.
        int w = font.width(label) + 14;
        int h = 18;
        boolean hov = mouseX >= x && mouseX <= x + w && mouseY >= y && mouseY <= y + h;

        int bg = active ? 0xFFC084FC : (hov ? 0xFF374151 : 0xFF1F2937);
        int textCol = active ? 0xFF000000 : 0xFFE5E7EB;

        g.fill(x, y, x + w, y + h, bg);
        g.outline(x, y, w, h, active ? 0xFFE9D5FF : 0xFF374151);
        g.centeredText(font, (active ? "§l" : "") + label, x + w / 2, y + 5, textCol);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        double mouseX = event.x();
        double mouseY = event.y();

        // 1. Modal interceptions
        if (activeModal != null) {
            // While the modal is open every click is consumed. A modal button runs its action, a
            // click outside the panel closes it, and a click on empty space inside it does
            // nothing.
            synchronized (modalActions) {
                for (ClickableAction action : modalActions) {
                    if (mouseX >= action.minX && mouseX <= action.maxX && mouseY >= action.minY && mouseY <= action.maxY) {
                        action.action.run();
                        return true;
                    }
                }
            }
            // Close modal if cursor is clicked outside of canvas
            int mW = 400;
            int mH = 265;
            int mX = (width - mW) / 2;
            int mY = (height - mH) / 2;
            if (mouseX < mX || mouseX > mX + mW || mouseY < mY || mouseY > mY + mH) {
                activeModal = null;
            }
            return true; // Consume all clicks while modal is open
        }

        int winW = Math.min(width - 24, 720);
        int winH = Math.min(height - 24, 500);
        int winX = (width - winW) / 2;
        int winY = (height - winH) / 2;

        // Close button
        int closeX = winX + winW - 30;
        int closeY = winY + 10;
        if (mouseX >= closeX && mouseX <= closeX + 18 && mouseY >= closeY && mouseY <= closeY + 16) {
        // Key code 256 is Escape in GLFW. It returns to the parent screen instead of closing every
        // screen.
            onClose();
            return true;
        }

        // Open Web button
        int webBtnW = 85;
        int webBtnX = winX + winW - webBtnW - 40;
        int webBtnY = winY + 10;
        if (mouseX >= webBtnX && mouseX <= webBtnX + webBtnW && mouseY >= webBtnY && mouseY <= webBtnY + 16) {
            String p = playerName.isEmpty() ? targetPlayer : playerName;
            // The shown name is URL-encoded before it goes into the profile address.
            // The shown player name is preferred, with the typed target as the fallback. It is
            // URL-encoded into the path.
            String url = "https://profiles.example/pv/" + URLEncoder.encode(p, StandardCharsets.UTF_8);
            net.minecraft.util.Util.getPlatform().openUri(URI.create(url));
            return true;
        }

        // Check tabs
        int tabY = winY + 68;
        int tabX = winX + 16;
        // The widths (text + 14) and the 6 px step reproduce drawTabPill's width and the draw
        // loop's text + 20 advance, so hit areas line up with the drawn pills.
        // Tab 1
        int tab1W = font.width("Cheapest Upgrades (" + upgrades.size() + ")") + 14;
        if (mouseX >= tabX && mouseX <= tabX + tab1W && mouseY >= tabY && mouseY <= tabY + 18) {
            currentTab = Tab.UPGRADES;
            // Switching tab resets scrolling, since each tab has its own content height.
            scrollAmount = 0;
            return true;
        }
        // Each pill is label width + 16 wide and the next starts 8 px later, so this advance is
        // label width + 24, the same step the renderer uses. If either side changes, the hitboxes
        // drift off the drawn pills.
        // Tab 2
        tabX += tab1W + 6;
        int tab2W = font.width("Missing (" + missing.size() + ")") + 14;
        if (mouseX >= tabX && mouseX <= tabX + tab2W && mouseY >= tabY && mouseY <= tabY + 18) {
            currentTab = Tab.MISSING;
            scrollAmount = 0;
            return true;
        }
        tabX += tab2W + 6;
        int tab3W = font.width("Talismans (" + talismanChains.size() + ")") + 14;
        if (mouseX >= tabX && mouseX <= tabX + tab3W && mouseY >= tabY && mouseY <= tabY + 18) {
            currentTab = Tab.TALISMANS;
            scrollAmount = 0;
            return true;
        }
        tabX += tab3W + 6;
        // Tab 3
        int tab4W = font.width("Breakdown") + 14;
        if (mouseX >= tabX && mouseX <= tabX + tab4W && mouseY >= tabY && mouseY <= tabY + 18) {
            currentTab = Tab.BREAKDOWN;
            scrollAmount = 0;
            return true;
        }

        // Check list actions
        synchronized (clickActions) {
            for (ClickableAction action : clickActions) {
                if (mouseX >= action.minX && mouseX <= action.maxX && mouseY >= action.minY && mouseY <= action.maxY) {
                    action.action.run();
                    return true;
                }
            }
        }

        // Reached only when no button or tab was hit. Any other click during an error starts a new
        // fetch, matching the prompt shown on screen.
        if (errorMessage != null) {
            fetchDataAsync();
            return true;
        }

        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        if (activeModal != null) {
            return true; // Prevent scrolling underlying list
        }
        // Each notch moves 24 px, and the result is clamped to [0, maxScroll]. When the current
        // tab fits, the event goes to the parent handler.
        if (maxScroll > 0) {
            scrollAmount -= verticalAmount * 24;
            // One wheel notch scrolls 24 px, and the result is clamped to the range from 0 to
            // `maxScroll`.
            if (scrollAmount < 0) scrollAmount = 0;
            if (scrollAmount > maxScroll) scrollAmount = maxScroll;
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (event.key() == GLFW.GLFW_KEY_ESCAPE) {
            // Escape closes an open modal first; only a second press leaves the screen.
            if (activeModal != null) {
                activeModal = null;
                return true;
            }
            onClose();
            return true;
        }
        return super.keyPressed(event);
    }

    @Override
    public void onClose() {
        // Returns to the screen that opened this one.
        // Going back to the stored parent keeps the screen that opened this one.
        Minecraft.getInstance().setScreenAndShow(parent);
    }

    private void triggerBazaarSearch(String itemName) {
        // Does nothing for an empty name or when there is no player in the world. Unlike
        // triggerAhSearch, it leaves this screen open.
        // These triggers do nothing without a non-empty name or when no player is in a world, e.g.
        // on the title screen.
        if (itemName == null || itemName.isEmpty()) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;

        // A clipboard failure is ignored so the command is still sent.
        try {
            mc.keyboardHandler.setClipboard(itemName);
        } catch (Exception ignored) {}

        mc.player.connection.sendCommand("bz " + itemName);
        mc.player.sendSystemMessage(Component.literal("§8[§3Nornevio§8] §aBazaar: §e" + itemName + " §7(Copied name to clipboard)"));
    }

    private void triggerAhSearch(String itemName) {
        if (itemName == null || itemName.isEmpty()) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;

        try {
            mc.keyboardHandler.setClipboard(itemName);
        } catch (Exception ignored) {}

        mc.player.connection.sendCommand("ah " + itemName);
        mc.player.sendSystemMessage(Component.literal("§8[§3Nornevio§8] §bAuction House: §e" + itemName + " §7(Copied name to clipboard)"));
        // The auction search also closes this screen.
        // Unlike the bazaar trigger, this one closes the screen afterwards.
        onClose();
    }

    private int getRarityColor(String rarity) {
        if (rarity == null) return 0xFFFFFFFF;
        // Matching is case-insensitive, and unknown or missing rarities draw white.
        // Unknown and null rarities fall back to white, the same color as COMMON.
        return switch (rarity.toUpperCase(Locale.ROOT)) {
            case "VERY_SPECIAL", "SPECIAL" -> 0xFFFF5555; // Red
            case "MYTHIC" -> 0xFFFF55FF; // Magenta
            case "LEGENDARY" -> 0xFFFFAA00; // Gold
            case "EPIC" -> 0xFFAA00AA; // Purple
            case "RARE" -> 0xFF5555FF; // Blue
            case "UNCOMMON" -> 0xFF55FF55; // Green
            case "COMMON" -> 0xFFFFFFFF; // White
            default -> 0xFFFFFFFF;
        };
    }

    /**
     * Takes a double so both coin totals and coins-per-MP fit. Examples: 1,234,567 gives "1.23M",
     * 1,500 gives "1.5k" and 999 gives "999".
     * Thresholds are checked from largest down. For example, 1,234,567 becomes "1.23M", 1,500
     * becomes "1.5k" and 999 stays "999". `Locale.ROOT` keeps '.' as the decimal mark.
     */
    private String formatCoins(double coins) {
        if (coins >= 1000000000) {
            return String.format(Locale.ROOT, "%.2fB", coins / 1000000000.0);
        } else if (coins >= 1000000) {
            return String.format(Locale.ROOT, "%.2fM", coins / 1000000.0);
        } else if (coins >= 1000) {
            return String.format(Locale.ROOT, "%.1fk", coins / 1000.0);
        } else {
            return String.format(Locale.ROOT, "%.0f", coins);
        }
    }

    /**
     * Always uses comma grouping regardless of the user's locale: 1840 gives "1,840".
     */
    private String formatInt(int val) {
        // Grouping uses the root locale's comma, e.g. 12345 becomes "12,345".
        return String.format(Locale.ROOT, "%,d", val);
    }
}
