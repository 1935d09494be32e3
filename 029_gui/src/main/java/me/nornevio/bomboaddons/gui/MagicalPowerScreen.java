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
import java.util.List;
import java.util.Locale;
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
import net.minecraft.util.Util;

public class MagicalPowerScreen extends Screen {

    private final Screen parent;
    private final String targetPlayer;
    private double scrollAmount = 0.0;
    private double maxScroll = 0.0;
    private boolean loading = true;
    private String errorMessage = null;

    /**
     * One client is shared by every instance of this screen. Connection attempts give up after 6
     * seconds.
     */
    private static final HttpClient HTTP_CLIENT = HttpClient.newBuilder()
        .connectTimeout(Duration.ofSeconds(6))
        .build();

    // Data fields
    private String playerName = "";
    private String profileName = "";
    private int currentMp = 0;
    private int maxMp = 2248;
    private String selectedPower = "None";
    private int tuningPoints = 0;
    private int bagSlots = 0;
    private int maxBagSlots = 281;
    private String abicaseBonus = null;
    private String hegemonyBonus = null;
    private String riftPrismBonus = null;

    public enum Tab {
        UPGRADES,
        MISSING,
        BREAKDOWN
    }
    private Tab currentTab = Tab.UPGRADES;

    public static class UpgradeEntry {
        public final int rank;
        public final String name;
        public final String rarity;
        public final String kind; // "upgrade", "buy" or "missing"
        public final String from;
        public final long cost;
        public final int mpGain;
        public final double coinsPerMp;
        public final boolean purchasable;
        public final String source; // "ah", "bz", "craft", "kuudra", "dark_auction", "rift", "quest"
        public final String recipeText;

        public UpgradeEntry(int rank, String name, String rarity, String kind, String from, long cost, int mpGain, double coinsPerMp, boolean purchasable, String source, String recipeText) {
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

    private final List<UpgradeEntry> upgrades = new ArrayList<>();
    private final List<UpgradeEntry> missing = new ArrayList<>();
    private final List<RarityBreakdownEntry> breakdowns = new ArrayList<>();

    // Search Box
    private EditBox searchBox;
    private String searchFilter = "";

    private static class ClickableAction {
        /**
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
    private final List<ClickableAction> clickActions = new ArrayList<>();

    public MagicalPowerScreen(Screen parent, String username) {
        super(Component.literal("Magical Power & Accessories"));
        this.parent = parent;
        Minecraft mc = Minecraft.getInstance();
        // Target fallback order is the trimmed argument, then the in-world player's scoreboard
        // name, then the session user name, then the literal "me". A blank argument counts as
        // absent.
        this.targetPlayer = (username != null && !username.trim().isEmpty())
            ? username.trim()
            : (mc.player != null ? mc.player.getScoreboardName() : (mc.getUser() != null ? mc.getUser().getName() : "me"));
    }

    @Override
    protected void init() {
        super.init();
        clickActions.clear();
        // The window keeps a 12 px margin on each side up to a 720 × 500 cap. On an 854-wide
        // screen this gives 720 wide at winX 67. The same math is repeated in render and click
        // code and must stay in sync.
        int winW = Math.min(width - 24, 720);
        int winH = Math.min(height - 24, 500);
        int winX = (width - winW) / 2;
        int winY = (height - winH) / 2;

        // Keeps the typed search text across the rebuild that follows a resize. The value is set
        // before the responder is attached, so restoring it does not reset the scroll.
        String oldSearch = searchBox != null ? searchBox.getValue() : "";
        searchBox = new EditBox(this.font, winX + winW - 200, winY + 68, 90, 16, Component.literal("Search"));
        searchBox.setValue(oldSearch);
        searchBox.setResponder(val -> {
            searchFilter = val.trim().toLowerCase(Locale.ROOT);
            scrollAmount = 0.0;
        });
        this.addRenderableWidget(searchBox);

        // `init` runs again on every resize. The fetch starts only when nothing has loaded and no
        // error is pending, so resizing neither refetches nor overwrites a shown error.
        if (loading && upgrades.isEmpty() && breakdowns.isEmpty() && errorMessage == null) {
            fetchDataAsync();
        }
    }

    private void fetchDataAsync() {
        loading = true;
        errorMessage = null;
        CompletableFuture.runAsync(() -> {
            try {
                // The player name is URL-encoded so spaces or symbols cannot break the request
                // path.
                String url = NornevioApiUrl.getApiUrl("/accessories/" + URLEncoder.encode(targetPlayer, StandardCharsets.UTF_8) + "?format=json");
                HttpRequest request = NornevioApiUrl.attachApiKey(
                    HttpRequest.newBuilder()
                        .uri(URI.create(url))
                        .header("Accept", "application/json")
                        .GET()
                ).build();

                HttpResponse<String> response = HTTP_CLIENT.send(request, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
                // Any status other than 200 is shown as "HTTP <code>" and the body is not parsed.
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
                errorMessage = e.getMessage() != null ? e.getMessage() : e.toString();
                loading = false;
            }
        });
    }

    private void parseData(JsonObject root) {
        // All lists are emptied before parsing, so a retry or a second fetch replaces entries
        // instead of appending duplicates.
        upgrades.clear();
        missing.clear();
        breakdowns.clear();

        // Base Info
        if (root.has("player") && root.get("player").isJsonObject()) {
            JsonObject pl = root.getAsJsonObject("player");
            playerName = pl.has("name") ? pl.get("name").getAsString() : targetPlayer;
            if (pl.has("profile") && pl.get("profile").isJsonObject()) {
                profileName = pl.getAsJsonObject("profile").has("name") ? pl.getAsJsonObject("profile").get("name").getAsString() : "";
            }
        } else {
            playerName = targetPlayer;
        }

        // Ceiling stats
        if (root.has("ceiling") && root.get("ceiling").isJsonObject()) {
            JsonObject c = root.getAsJsonObject("ceiling");
            // Fallback order is `ceiling.current`, then `ceiling.reported`, then `mp.reported`,
            // then `mp.computed`, then `total_magical_power`. `maxMp` is only read from `ceiling`,
            // so the other shapes keep its previous value.
            currentMp = c.has("current") ? c.get("current").getAsInt() : (c.has("reported") ? c.get("reported").getAsInt() : 0);
            maxMp = c.has("max") ? c.get("max").getAsInt() : 2248;
        } else if (root.has("mp") && root.get("mp").isJsonObject()) {
            JsonObject mpo = root.getAsJsonObject("mp");
            currentMp = mpo.has("reported") ? mpo.get("reported").getAsInt() : (mpo.has("computed") ? mpo.get("computed").getAsInt() : 0);
        } else if (root.has("total_magical_power")) {
            currentMp = root.get("total_magical_power").getAsInt();
        }
        if (currentMp >= 2184) {
            maxMp = currentMp; // At 2184 MP or more, the current value is shown as the max
        }

        // Tuning
        if (root.has("tuning") && root.get("tuning").isJsonObject()) {
            JsonObject t = root.getAsJsonObject("tuning");
            tuningPoints = t.has("points") ? t.get("points").getAsInt() : 0;
        }

        // Selected power
        if (root.has("selectedPower") && !root.get("selectedPower").isJsonNull()) {
            selectedPower = root.get("selectedPower").getAsString();
        } else if (root.has("selected_power") && !root.get("selected_power").isJsonNull()) {
            selectedPower = root.get("selected_power").getAsString();
        } else if (root.has("bag") && root.get("bag").isJsonObject() && root.getAsJsonObject("bag").has("selectedPower") && !root.getAsJsonObject("bag").get("selectedPower").isJsonNull()) {
            selectedPower = root.getAsJsonObject("bag").get("selectedPower").getAsString();
        } else if (root.has("accessories") && root.get("accessories").isJsonObject()) {
            JsonObject acc = root.getAsJsonObject("accessories");
            selectedPower = (acc.has("selectedPower") && !acc.get("selectedPower").isJsonNull()) ? acc.get("selectedPower").getAsString() : "None";
        }
        // A missing key leaves the earlier value, which starts as "None". Null, blank or "none" in
        // any letter case all end up as "Fortuitous".
        if (selectedPower == null || selectedPower.trim().isEmpty() || selectedPower.equalsIgnoreCase("none")) {
            selectedPower = "Fortuitous";
        }

        // Slots
        if (root.has("slots") && root.get("slots").isJsonObject()) {
            JsonObject sl = root.getAsJsonObject("slots");
            // `floor` is preferred over `confirmed` for the shown slot count.
            bagSlots = sl.has("floor") ? sl.get("floor").getAsInt() : (sl.has("confirmed") ? sl.get("confirmed").getAsInt() : 0);
            maxBagSlots = sl.has("possibleMax") ? sl.get("possibleMax").getAsInt() : 281;
        }

        // Upgrades
        if (root.has("buyOrder") && root.get("buyOrder").isJsonArray()) {
            JsonArray arr = root.getAsJsonArray("buyOrder");
            // The rank counts only object elements, since non-objects are skipped before `rank++`.
            // Ranks therefore stay gap-free, e.g. 1, 2, 3 even if the array holds a stray string.
            int rank = 1;
            for (JsonElement el : arr) {
                if (!el.isJsonObject()) continue;
                JsonObject o = el.getAsJsonObject();
                String name = o.has("name") ? o.get("name").getAsString() : "Unknown";
                String rarity = o.has("rarity") ? o.get("rarity").getAsString() : "COMMON";
                String kind = o.has("kind") ? o.get("kind").getAsString() : "buy";
                String from = o.has("from") ? o.get("from").getAsString() : "";
                long cost = o.has("cost") ? o.get("cost").getAsLong() : 0L;
                // `mpGain` is preferred over `gain`. The missing list reads its gain from `ap`
                // instead.
                int gain = o.has("mpGain") ? o.get("mpGain").getAsInt() : (o.has("gain") ? o.get("gain").getAsInt() : 0);
                // Without `coinsPerMp` the value is derived from cost over gain, e.g. 1,200,000 /
                // 12 = 100,000 per MP. A gain of 0 gives 0.0 instead of dividing by zero.
                double coinsPerMp = o.has("coinsPerMp") ? o.get("coinsPerMp").getAsDouble() : (gain > 0 ? (double) cost / gain : 0.0);
                // An absent flag counts as purchasable.
                boolean purchasable = !o.has("purchasable") || o.get("purchasable").getAsBoolean();
                String source = o.has("source") ? o.get("source").getAsString() : "ah";
                // Names are upper-cased so the keyword checks below ignore case.
                String uName = name.toUpperCase(Locale.ROOT);
                // Source is inferred only when it is "ah", either explicitly or by default.
                // Keyword groups are tested in order and the first match wins, so a name with both
                // "BURNING" and "PRISM" becomes "kuudra". "craft" applies only when no keyword
                // matched and a non-null `recipe` exists.
                if (source.equals("ah")) {
                    if (uName.contains("KUUDRA") || uName.contains("BURNING")) {
                        source = "kuudra";
                    } else if (uName.contains("HEGEMONY") || uName.contains("ENDER ARTIFACT") || uName.contains("DARK AUCTION")) {
                        source = "dark_auction";
                    } else if (uName.contains("RIFT") || uName.contains("PRISM")) {
                        source = "rift";
                    } else if (uName.contains("CAMPFIRE") || uName.contains("ROMERO") || uName.contains("SEAL OF")) {
                        source = "quest";
                    } else if (o.has("recipe") && !o.get("recipe").isJsonNull()) {
                        source = "craft";
                    }
                }
                String recipeText = o.has("craftText") ? o.get("craftText").getAsString() : "";
                upgrades.add(new UpgradeEntry(rank++, name, rarity, kind, from, cost, gain, coinsPerMp, purchasable, source, recipeText));
            }
        }

        // Missing list
        if (root.has("missingAccessories") && root.get("missingAccessories").isJsonArray()) {
            JsonArray arr = root.getAsJsonArray("missingAccessories");
            int rank = 1;
            for (JsonElement el : arr) {
                if (!el.isJsonObject()) continue;
                JsonObject o = el.getAsJsonObject();
                String name = o.has("name") ? o.get("name").getAsString() : "Unknown";
                String rarity = o.has("rarity") ? o.get("rarity").getAsString() : "COMMON";
                long cost = o.has("cost") ? o.get("cost").getAsLong() : 0L;
                int gain = o.has("ap") ? o.get("ap").getAsInt() : 0;
                String source = o.has("source") ? o.get("source").getAsString() : "ah";
                String uName = name.toUpperCase(Locale.ROOT);
                // Same inference as in the buy-order loop. Both copies must stay identical or the
                // two tabs will show different buttons for the same item.
                if (source.equals("ah")) {
                    if (uName.contains("KUUDRA") || uName.contains("BURNING")) {
                        source = "kuudra";
                    } else if (uName.contains("HEGEMONY") || uName.contains("ENDER ARTIFACT") || uName.contains("DARK AUCTION")) {
                        source = "dark_auction";
                    } else if (uName.contains("RIFT") || uName.contains("PRISM")) {
                        source = "rift";
                    } else if (uName.contains("CAMPFIRE") || uName.contains("ROMERO") || uName.contains("SEAL OF")) {
                        source = "quest";
                    } else if (o.has("recipe") && !o.get("recipe").isJsonNull()) {
                        source = "craft";
                    }
                }
                String recipeText = o.has("craftText") ? o.get("craftText").getAsString() : "";
                // Missing entries always get kind "missing", no "from", 0 coins per MP and
                // purchasable true.
                missing.add(new UpgradeEntry(rank++, name, rarity, "missing", "", cost, gain, 0.0, true, source, recipeText));
            }
        }

        // Rarity Breakdown
        if (root.has("bagBreakdown") && root.get("bagBreakdown").isJsonObject()) {
            JsonObject bb = root.getAsJsonObject("bagBreakdown");
            // Fixed order from highest to lowest rarity decides the display order. Keys not listed
            // here are ignored.
            String[] rarities = {"VERY_SPECIAL", "SPECIAL", "MYTHIC", "LEGENDARY", "EPIC", "RARE", "UNCOMMON", "COMMON"};
            for (String r : rarities) {
                if (bb.has(r) && bb.get(r).isJsonObject()) {
                    JsonObject ro = bb.getAsJsonObject(r);
                    int count = ro.has("count") ? ro.get("count").getAsInt() : 0;
                    int mpEach = ro.has("mpEach") ? ro.get("mpEach").getAsInt() : 0;
                    // Without `totalMp` the total is count × each, e.g. 12 × 8 = 96.
                    int tot = ro.has("totalMp") ? ro.get("totalMp").getAsInt() : (count * mpEach);
                    // Rarities with a count of zero or less are left out of the breakdown.
                    if (count > 0) {
                        breakdowns.add(new RarityBreakdownEntry(r, count, mpEach, tot));
                    }
                }
            }
        }
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        int winW = Math.min(width - 24, 720);
        int winH = Math.min(height - 24, 500);
        int winX = (width - winW) / 2;
        int winY = (height - winH) / 2;

        int bg = ConfigUITheme.getMainWindowBg();
        int border = ConfigUITheme.getBorderColor();
        int accent = 0xFFC084FC; // Purple accent

        // Main Window background & border
        g.fill(winX, winY, winX + winW, winY + winH, bg);
        g.outline(winX, winY, winW, winH, border);

        // Header
        g.fill(winX, winY, winX + winW, winY + 3, accent);
        Font font = Minecraft.getInstance().font;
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

        // Hero Stats Row y=40 height=24
        int heroY = winY + 40;
        // Four cards share the width minus 16 px side padding each and three 6 px gaps. With winW
        // 720 that is (720 − 32 − 18) / 4 = 167.
        int statW = (winW - 32 - 18) / 4;

        drawStatCard(g, font, winX + 16, heroY, statW, 24, "MAGICAL POWER", "§d§l✨ " + formatInt(currentMp) + " §7/ " + formatInt(maxMp));
        drawStatCard(g, font, winX + 16 + (statW + 6), heroY, statW, 24, "SELECTED POWER", "§6" + (selectedPower.isEmpty() ? "NONE" : selectedPower.toUpperCase(Locale.ROOT)));
        drawStatCard(g, font, winX + 16 + (statW + 6) * 2, heroY, statW, 24, "TUNING POINTS", "§b" + formatInt(tuningPoints) + " §7pts");
        drawStatCard(g, font, winX + 16 + (statW + 6) * 3, heroY, statW, 24, "BAG SLOTS", "§a" + formatInt(bagSlots) + " §7/ " + formatInt(maxBagSlots));

        // Tab Pills y=68
        int tabY = winY + 68;
        int tabX = winX + 16;

        drawTabPill(g, font, tabX, tabY, "Cheapest Upgrades (" + upgrades.size() + ")", currentTab == Tab.UPGRADES, mouseX, mouseY);
        tabX += font.width("Cheapest Upgrades (" + upgrades.size() + ")") + 24;
        drawTabPill(g, font, tabX, tabY, "Missing (" + missing.size() + ")", currentTab == Tab.MISSING, mouseX, mouseY);
        tabX += font.width("Missing (" + missing.size() + ")") + 24;
        drawTabPill(g, font, tabX, tabY, "Rarity Breakdown", currentTab == Tab.BREAKDOWN, mouseX, mouseY);

        // Search label
        g.text(font, "§7Search:", winX + winW - 250, tabY + 4, 0xFF8B949E, false);

        // Divider line under tabs
        g.fill(winX + 12, winY + 88, winX + winW - 12, winY + 89, border);

        // Widgets, including the search box, are drawn here before the scissor is set, so they are
        // never clipped by the content area.
        super.extractRenderState(g, mouseX, mouseY, partialTick);

        // Main content list rendering area (y=94 down to 12px above the window bottom)
        int contentX = winX + 16;
        int contentY = winY + 94;
        int contentW = winW - 32;
        // The content area starts 94 px below the window top and stops 12 px above its bottom, so
        // 94 + 12 = 106.
        int contentH = winH - 106;

        // Every return after this point must call `disableScissor`, or clipping would carry over
        // to the rest of the frame.
        g.enableScissor(contentX, contentY, contentX + contentW, contentY + contentH);
        synchronized (clickActions) {
            // Click targets are rebuilt every frame from the rows actually drawn. Clearing here,
            // before the loading and error early returns, means no buttons from an earlier frame
            // stay clickable while those states show.
            clickActions.clear();
        }

        if (loading) {
            g.centeredText(font, "§e⚡ Loading accessories & magical power...", winX + winW / 2, winY + winH / 2, 0xFFFFFFFF);
            g.disableScissor();
            return;
        }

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
        } else if (currentTab == Tab.BREAKDOWN) {
            renderBreakdownTab(g, font, contentX, contentY, contentW, contentH, mouseX, mouseY);
        }

        g.disableScissor();

        // Scroll bar if needed
        if (maxScroll > 0) {
            int sbW = 4;
            int sbX = winX + winW - sbW - 6;
            int sbH = contentH;
            // The thumb height is the visible fraction of the content, with a floor of 24 px. For
            // example, contentH 394 and maxScroll 394 give 394 / 788 × 394 = 197.
            int thumbH = Math.max(24, (int)((float) contentH / (contentH + maxScroll) * contentH));
            // The thumb moves over contentH − thumbH, so at full scroll its bottom meets the
            // bottom of the content area.
            int thumbY = contentY + (int)((scrollAmount / maxScroll) * (contentH - thumbH));
            g.fill(sbX, contentY, sbX + sbW, contentY + sbH, 0x33000000);
            g.fill(sbX, thumbY, sbX + sbW, thumbY + thumbH, accent);
        }
    }

    private void renderUpgradesList(GuiGraphicsExtractor g, Font font, int x, int y, int w, int h, int mouseX, int mouseY) {
        List<UpgradeEntry> filtered = new ArrayList<>();
        for (UpgradeEntry u : upgrades) {
            // The filter is already trimmed and lower-cased by the search responder. An entry
            // matches on a substring of either its name or its rarity.
            if (!searchFilter.isEmpty()) {
                if (!u.name.toLowerCase(Locale.ROOT).contains(searchFilter) && !u.rarity.toLowerCase(Locale.ROOT).contains(searchFilter)) {
                    continue;
                }
            }
            filtered.add(u);
        }

        if (filtered.isEmpty()) {
            g.centeredText(font, upgrades.isEmpty() ? "§a🎉 All available accessories owned!" : "§7No upgrades matching filter '§f" + searchFilter + "§7'", x + w / 2, y + 40, 0xFFA0AEC0);
            // Zeroing `maxScroll` hides the scrollbar and lets wheel events pass to the parent
            // handler.
            maxScroll = 0;
            return;
        }

        int itemH = 26;
        int totalH = filtered.size() * (itemH + 4);
        // Each row takes 26 px plus a 4 px gap. Twenty rows make 600 px, so scrolling starts once
        // that exceeds the area height.
        maxScroll = Math.max(0, totalH - h);

        int curY = y - (int) scrollAmount;
        for (UpgradeEntry u : filtered) {
            // Rows fully outside the viewport still advance `curY` but draw nothing and register
            // no button. Partly visible rows are drawn and clipped by the scissor.
            if (curY + itemH < y || curY > y + h) {
                curY += itemH + 4;
                continue;
            }

            boolean hovered = mouseX >= x && mouseX <= x + w - 10 && mouseY >= curY && mouseY <= curY + itemH;
            int rowBg = hovered ? 0xFF1F2937 : 0xFF111827;
            int rowBorder = hovered ? 0xFF4B5563 : 0xFF1F2937;
            g.fill(x, curY, x + w - 10, curY + itemH, rowBg);
            g.outline(x, curY, w - 10, itemH, rowBorder);

            // Rank square
            g.fill(x + 4, curY + 4, x + 26, curY + itemH - 4, 0xFF374151);
            g.centeredText(font, "§7#" + u.rank, x + 15, curY + 9, 0xFFE5E7EB);

            // Item name & Rarity color
            int nameColor = getRarityColor(u.rarity);
            g.text(font, u.name, x + 32, curY + 5, nameColor, true);

            // Kind sub-title
            String kindLabel = u.kind.equalsIgnoreCase("upgrade") ? "§eUpgrade from " + (u.from.isEmpty() ? "previous" : u.from) : "§aDirect Buy / Craft";
            g.text(font, kindLabel, x + 32, curY + 15, 0xFF9CA3AF, false);

            // Column splits
            // MP Gain
            String gainStr = "§d+" + u.mpGain + " MP";
            g.text(font, gainStr, x + w - 240, curY + 9, 0xFFF472B6, true);

            // Eff
            String effStr = "§7(" + formatCoins(u.coinsPerMp) + "/MP)";
            g.text(font, effStr, x + w - 195, curY + 9, 0xFF9CA3AF, false);

            // Cost
            String costStr = "§6" + formatCoins(u.cost);
            g.text(font, costStr, x + w - 125, curY + 9, 0xFFFBBF24, true);

            // Smart Action Button
            int btnW = 52;
            int btnH = 18;
            int btnX = x + w - 70;
            int btnY = curY + 4;
            boolean btnHov = mouseX >= btnX && mouseX <= btnX + btnW && mouseY >= btnY && mouseY <= btnY + btnH;

            String itemName = u.name;
            String recipe = u.recipeText;
            String btnText;
            int btnBg;
            int btnBorder;
            Runnable action;
            String actionTitle;

            if ("craft".equalsIgnoreCase(u.source)) {
                btnText = "§e🔨 Craft";
                btnBg = btnHov ? 0xFFB45309 : 0xFF78350F;
                btnBorder = 0xFFD97706;
                action = () -> {
                    // The clipboard gets the slash form for pasting into chat, while `sendCommand`
                    // takes the command text without a leading slash.
                    Minecraft.getInstance().keyboardHandler.setClipboard("/recipe " + itemName);
                    if (Minecraft.getInstance().player != null) {
                        Minecraft.getInstance().player.connection.sendCommand("recipe " + itemName);
                        Minecraft.getInstance().player.sendSystemMessage(Component.literal("§8[§3Nornevio§8] §eRecipe: §f" + itemName + (recipe.isEmpty() ? "" : " §7(" + recipe + ")")));
                    }
                };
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
                // Spaces become underscores to form the wiki page title.
                action = () -> Util.getPlatform().openUri("https://hypixelskyblock.minecraft.wiki/w/" + itemName.replace(" ", "_"));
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
                clickActions.add(new ClickableAction(btnX, btnY, btnX + btnW, btnY + btnH, action, actionTitle));
            }

            curY += itemH + 4;
        }
    }

    private void renderMissingList(GuiGraphicsExtractor g, Font font, int x, int y, int w, int h, int mouseX, int mouseY) {
        List<UpgradeEntry> filtered = new ArrayList<>();
        for (UpgradeEntry u : missing) {
            if (!searchFilter.isEmpty()) {
                if (!u.name.toLowerCase(Locale.ROOT).contains(searchFilter) && !u.rarity.toLowerCase(Locale.ROOT).contains(searchFilter)) {
                    continue;
                }
            }
            filtered.add(u);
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

            int nameColor = getRarityColor(u.rarity);
            g.text(font, u.name, x + 12, curY + 7, nameColor, true);

            // The rarity tag starts 8 px after the measured width of the name, so long names push
            // it right.
            g.text(font, "§8[" + u.rarity + "]", x + 12 + font.width(u.name) + 8, curY + 7, 0xFF6B7280, false);

            // Gain is shown only when positive, since entries without an `ap` value have 0.
            if (u.mpGain > 0) {
                g.text(font, "§d+" + u.mpGain + " MP", x + w - 180, curY + 7, 0xFFF472B6, false);
            }

            // Button
            int btnW = 52;
            int btnH = 16;
            int btnX = x + w - 70;
            int btnY = curY + 4;
            boolean btnHov = mouseX >= btnX && mouseX <= btnX + btnW && mouseY >= btnY && mouseY <= btnY + btnH;

            String itemName = u.name;
            String recipe = u.recipeText;
            String btnText;
            int btnBg;
            int btnBorder;
            Runnable action;
            String actionTitle;

            if ("craft".equalsIgnoreCase(u.source)) {
                btnText = "§e🔨 Craft";
                btnBg = btnHov ? 0xFFB45309 : 0xFF78350F;
                btnBorder = 0xFFD97706;
                action = () -> {
                    Minecraft.getInstance().keyboardHandler.setClipboard("/recipe " + itemName);
                    if (Minecraft.getInstance().player != null) {
                        Minecraft.getInstance().player.connection.sendCommand("recipe " + itemName);
                        Minecraft.getInstance().player.sendSystemMessage(Component.literal("§8[§3Nornevio§8] §eRecipe: §f" + itemName + (recipe.isEmpty() ? "" : " §7(" + recipe + ")")));
                    }
                };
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
                action = () -> Util.getPlatform().openUri("https://hypixelskyblock.minecraft.wiki/w/" + itemName.replace(" ", "_"));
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
                clickActions.add(new ClickableAction(btnX, btnY, btnX + btnW, btnY + btnH, action, actionTitle));
            }

            curY += itemH + 4;
        }
    }

    private void renderBreakdownTab(GuiGraphicsExtractor g, Font font, int x, int y, int w, int h, int mouseX, int mouseY) {
        // This tab never scrolls. Content taller than the area is clipped.
        maxScroll = 0;
        int curY = y + 10;

        g.text(font, "§f§lAccessories by Rarity", x + 10, curY, 0xFFFFFFFF, true);
        curY += 18;

        for (RarityBreakdownEntry b : breakdowns) {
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
        g.text(font, "§f§lPermanent Account MP Bonuses", x + 10, curY, 0xFFFFFFFF, true);
        curY += 16;

        drawBonusRow(g, font, x + 10, curY, w - 20, "Rezar® Abicase", "+42 MP (Max 85 Contacts)", "§aACTIVE");
        curY += 24;
        drawBonusRow(g, font, x + 10, curY, w - 20, "Hegemony Artifact", "+22 MP (Doubles Highest Rarity)", "§aACTIVE");
        curY += 24;
        drawBonusRow(g, font, x + 10, curY, w - 20, "Rift Prism Imbuement", "+11 MP (Jacquelle's Rift Cats)", "§aACTIVE");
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
        int w = font.width(label) + 16;
        int h = 18;
        boolean hov = mouseX >= x && mouseX <= x + w && mouseY >= y && mouseY <= y + h;
        int bg = active ? 0xFFC084FC : (hov ? 0xFF374151 : 0xFF1F2937);
        int textCol = active ? 0xFF000000 : 0xFFE5E7EB;
        g.fill(x, y, x + w, y + h, bg);
        g.outline(x, y, w, h, active ? 0xFFE9D5FF : 0xFF374151);
        g.centeredText(font, (active ? "§l" : "") + label, x + w / 2, y + 5, textCol);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean handled) {
        double mouseX = event.x();
        double mouseY = event.y();

        int winW = Math.min(width - 24, 720);
        int winH = Math.min(height - 24, 500);
        int winX = (width - winW) / 2;
        int winY = (height - winH) / 2;

        // Close button
        int closeX = winX + winW - 30;
        int closeY = winY + 10;
        if (mouseX >= closeX && mouseX <= closeX + 18 && mouseY >= closeY && mouseY <= closeY + 16) {
            onClose();
            return true;
        }

        // Open web
        int webBtnW = 85;
        int webBtnX = winX + winW - webBtnW - 40;
        int webBtnY = winY + 10;
        if (mouseX >= webBtnX && mouseX <= webBtnX + webBtnW && mouseY >= webBtnY && mouseY <= webBtnY + 16) {
            String p = playerName.isEmpty() ? targetPlayer : playerName;
            // The shown player name is preferred, with the typed target as the fallback. It is
            // URL-encoded into the path.
            String url = "https://profile-viewer.example/pv/" + URLEncoder.encode(p, StandardCharsets.UTF_8);
            Util.getPlatform().openUri(URI.create(url));
            return true;
        }

        // Tabs
        int tabY = winY + 68;
        int tabX = winX + 16;

        // Tab 1
        int tab1W = font.width("Cheapest Upgrades (" + upgrades.size() + ")") + 16;
        if (mouseX >= tabX && mouseX <= tabX + tab1W && mouseY >= tabY && mouseY <= tabY + 18) {
            currentTab = Tab.UPGRADES;
            scrollAmount = 0;
            return true;
        }
        // Each pill is label width + 16 wide and the next starts 8 px later, so this advance is
        // label width + 24, the same step the renderer uses. If either side changes, the hitboxes
        // drift off the drawn pills.
        tabX += tab1W + 8;

        // Tab 2
        int tab2W = font.width("Missing (" + missing.size() + ")") + 16;
        if (mouseX >= tabX && mouseX <= tabX + tab2W && mouseY >= tabY && mouseY <= tabY + 18) {
            currentTab = Tab.MISSING;
            scrollAmount = 0;
            return true;
        }
        tabX += tab2W + 8;

        // Tab 3
        int tab3W = font.width("Rarity Breakdown") + 16;
        if (mouseX >= tabX && mouseX <= tabX + tab3W && mouseY >= tabY && mouseY <= tabY + 18) {
            currentTab = Tab.BREAKDOWN;
            scrollAmount = 0;
            return true;
        }

        // Overlay Button Interactions
        synchronized (clickActions) {
            for (ClickableAction action : clickActions) {
                if (mouseX >= action.minX && mouseX <= action.maxX && mouseY >= action.minY && mouseY <= action.maxY) {
                    action.action.run();
                    return true;
                }
            }
        }

        // In the error state no row buttons exist, so any click that reaches here restarts the
        // fetch. This is what the "Click anywhere to retry" hint relies on.
        if (errorMessage != null) {
            fetchDataAsync();
            return true;
        }

        return super.mouseClicked(event, handled);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        if (maxScroll > 0) {
            // One wheel notch scrolls 24 px, and the result is clamped to the range from 0 to
            // `maxScroll`.
            scrollAmount -= verticalAmount * 24.0;
            if (scrollAmount < 0) scrollAmount = 0;
            if (scrollAmount > maxScroll) scrollAmount = maxScroll;
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Key code 256 is Escape in GLFW. It returns to the parent screen instead of closing every
        // screen.
        if (event.key() == 256) {
            onClose();
            return true;
        }
        return super.keyPressed(event);
    }

    @Override
    public void onClose() {
        // Going back to the stored parent keeps the screen that opened this one.
        Minecraft.getInstance().setScreenAndShow(parent);
    }

    private void triggerBazaarSearch(String itemName) {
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
        // Unlike the bazaar trigger, this one closes the screen afterwards.
        onClose();
    }

    private int getRarityColor(String rarity) {
        if (rarity == null) return 0xFFFFFFFF;
        // Unknown and null rarities fall back to white, the same color as COMMON.
        return switch (rarity.toUpperCase(Locale.ROOT)) {
            case "VERY_SPECIAL", "SPECIAL" -> 0xFFFF5555;
            case "MYTHIC" -> 0xFFFF55FF;
            case "LEGENDARY" -> 0xFFFFAA00;
            case "EPIC" -> 0xFFAA00AA;
            case "RARE" -> 0xFF5555FF;
            case "UNCOMMON" -> 0xFF55FF55;
            case "COMMON" -> 0xFFFFFFFF;
            default -> 0xFFFFFFFF;
        };
    }

    /**
     * Thresholds are checked from largest down. For example, 1,234,567 becomes "1.23M", 1,500
     * becomes "1.5k" and 999 stays "999". `Locale.ROOT` keeps '.' as the decimal mark.
     */
    private String formatCoins(double coins) {
        if (coins >= 1_000_000_000) return String.format(Locale.ROOT, "%.2fB", coins / 1_000_000_000.0);
        if (coins >= 1_000_000) return String.format(Locale.ROOT, "%.2fM", coins / 1_000_000.0);
        if (coins >= 1000) return String.format(Locale.ROOT, "%.1fk", coins / 1000.0);
        return String.format(Locale.ROOT, "%.0f", coins);
    }

    private String formatInt(int val) {
        // Grouping uses the root locale's comma, e.g. 12345 becomes "12,345".
        return String.format(Locale.ROOT, "%,d", val);
    }
}
