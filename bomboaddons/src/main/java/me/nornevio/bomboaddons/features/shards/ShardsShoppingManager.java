/*
 * Fetches a shards shopping plan from the web API on a background thread and keeps it in volatile
 * statics that render code reads, with a loading flag and the last error. fetchPlanAsync turns the
 * budget text into coins and rejects a non-positive budget before any request. Otherwise it builds
 * the URL and sends a GET. Its completion callback either replaces the stored plan with the parsed
 * body or records an error, and the loading flag is cleared in every case. Static helpers parse
 * and format coin amounts, and buyItem copies a quantity to the clipboard and opens the item's
 * bazaar page through a chat command.
 */
package me.nornevio.bomboaddons.features.shards;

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
import java.util.function.Consumer;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import me.nornevio.bomboaddons.util.NornevioApiUrl;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

/**
 * The attribute shards shopping plan for a class and a budget, fetched from the web API
 * ({@code /mod/shards/plan?player=&class=&budget=}), and the bazaar buy action of its rows.
 */
public class ShardsShoppingManager {
    /**
     * One shared client with a 5 s connect timeout. Each request adds its own 10 s timeout.
     */
    private static final HttpClient HTTP_CLIENT = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(5)).build();
    private static final Gson GSON = new Gson();

    /**
     * Written on the HTTP client's callback thread and read on the render thread, hence volatile.
     * A failed fetch keeps the previous plan.
     */
    private static volatile PlanData activePlan;
    private static volatile boolean loading;
    private static volatile String lastError;

    /** A plan: what to buy, what to fuse and which upgrades that pays for. */
    public static class PlanData {
        public long budget;
        public long spent;
        public long remaining;
        /**
         * Gson fills fields by name. A key missing from the JSON leaves the empty list from this
         * initializer in place.
         */
        public List<DirectBuyItem> directBuys = new ArrayList<>();
        public List<FusionItem> fusions = new ArrayList<>();
        public List<PlannedUpgrade> upgrades = new ArrayList<>();
    }

    public static class DirectBuyItem {
        public String name;
        public int quantity;
        /** The fusion this purchase feeds, or null. */
        public String forFusion;
        public long estimatedCost;
    }

    public static class FusionItem {
        public String name;
        public int quantity;
        public int craftsCount;
        public double savingsPercent;
        public int input1Qty;
        public String input1Name;
        public int input2Qty;
        public String input2Name;
    }

    public static class PlannedUpgrade {
        public String name;
        public String attrName;
        public int fromTier;
        public int toTier;
        public int shardsNeeded;
        public long cost;
        public int priority;
    }

    public static boolean hasPlan() {
        return activePlan != null;
    }

    public static boolean isLoading() {
        return loading;
    }

    public static String getLastError() {
        return lastError;
    }

    public static PlanData getActivePlan() {
        return activePlan;
    }

    /**
     * Fetches the plan in the background. A budget that does not read as coins ("50M", "1.5b",
     * "250k", "1000000") is reported through {@code onError} (may be null) and as the last error.
     */
    public static void fetchPlanAsync(String player, String cls, String budgetText, Consumer<String> onError) {
        long budget = parseCoins(budgetText);
        // parseCoins gives -1 for unreadable text, so unreadable, zero and negative budgets all
        // stop here, without touching loading.
        if (budget <= 0) {
            fail("Invalid budget: " + budgetText, onError);
            return;
        }
        // Set before the request. lastError is cleared so getLastError reports nothing while this
        // fetch runs.
        loading = true;
        lastError = null;
        // Player and class are URL-encoded. The budget goes as the parsed whole number, so "1.5b"
        // is sent as 1500000000.
        String url = NornevioApiUrl.getApiUrl("/mod/shards/plan?player=" + URLEncoder.encode(player, StandardCharsets.UTF_8)
                + "&class=" + URLEncoder.encode(cls, StandardCharsets.UTF_8) + "&budget=" + budget);
        HttpRequest req = NornevioApiUrl.attachApiKey(HttpRequest.newBuilder().uri(URI.create(url))
                .timeout(Duration.ofSeconds(10)).GET()).build();
        // The callback runs on a thread of the HTTP client, not the game thread, and onError is
        // called there as well.
        HTTP_CLIENT.sendAsync(req, HttpResponse.BodyHandlers.ofString()).whenComplete((resp, err) -> {
            try {
                if (err != null) {
                    fail("Could not reach the planner", onError);
                } else if (resp.statusCode() != 200) {
                    fail("HTTP " + resp.statusCode(), onError);
                } else {
                    // Only a 200 response replaces the stored plan. Every other outcome only sets
                    // the error.
                    activePlan = GSON.fromJson(resp.body(), PlanData.class);
                }
            } catch (JsonParseException e) {
                fail("Bad plan data", onError);
            } finally {
                // Runs after success, failure and parse errors alike, so loading does not stay on.
                loading = false;
            }
        });
    }

    private static void fail(String message, Consumer<String> onError) {
        lastError = message;
        if (onError != null) onError.accept(message);
    }

    /** "50M" -> 50,000,000; "1.5b", "250k", plain digits and commas are read too; anything else gives -1. */
    public static long parseCoins(String text) {
        if (text == null) return -1;
        // Commas are dropped and case is folded first, so "1,500K" becomes "1500k".
        String t = text.trim().toLowerCase(Locale.ROOT).replace(",", "");
        if (t.isEmpty()) return -1;
        double mult = 1;
        char last = t.charAt(t.length() - 1);
        if (last == 'k') mult = 1e3;
        else if (last == 'm') mult = 1e6;
        else if (last == 'b') mult = 1e9;
        if (mult > 1) t = t.substring(0, t.length() - 1);
        try {
            // For "1.5b", the suffix b gives 1e9, and 1.5 times 1e9 rounds to 1500000000. A lone
            // "k" leaves an empty string, which fails to parse and returns -1.
            return Math.round(Double.parseDouble(t) * mult);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** 1,234,567 -> "1.23M"; 12,300 -> "12.3k"; below 1,000 the plain number. */
    public static String formatCoins(long coins) {
        // The thresholds test the absolute value, so negatives get the same suffix: -2,500,000
        // gives "-2.50M".
        long abs = Math.abs(coins);
        if (abs >= 1_000_000_000L) return String.format(Locale.ROOT, "%.2fB", coins / 1e9);
        if (abs >= 1_000_000L) return String.format(Locale.ROOT, "%.2fM", coins / 1e6);
        if (abs >= 1_000L) return String.format(Locale.ROOT, "%.1fk", coins / 1e3);
        return Long.toString(coins);
    }

    /** Opens the item's bazaar page and copies the quantity for the order. */
    public static void buyItem(String name, int quantity) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || name == null) return;
        // The quantity is on the clipboard before the command runs, ready to paste into the bazaar
        // order.
        mc.keyboardHandler.setClipboard(String.valueOf(quantity));
        // sendCommand takes the command without its leading slash, so this runs /bz followed by
        // the name.
        mc.player.connection.sendCommand("bz " + name);
        mc.player.sendSystemMessage(Component.literal("§8[§3Nornevio§8] §aOpened §e/bz " + name + " §aand copied §b" + quantity + " §ato clipboard!"));
    }
}
