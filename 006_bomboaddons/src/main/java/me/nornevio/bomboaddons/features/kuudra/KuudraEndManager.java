package me.nornevio.bomboaddons.features.kuudra;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.nornevio.bomboaddons.NornevioConfig;
import me.nornevio.bomboaddons.LowestBinManager;
import me.nornevio.bomboaddons.SkyblockUtils;
import me.nornevio.bomboaddons.kuudra.pearls.KuudraUtils;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemLore;

/**
 * End-of-run logic for Kuudra: the session profit ledger and its HUD, per-chest loot
 * evaluation, and auto-requeue after a run ends.
 */
public class KuudraEndManager {

    // Session state
    private static int sessionRuns = 0;
    private static int sessionChests = 0;
    private static long sessionProfitCoins = 0;
    private static long sessionChestCosts = 0;
    private static long sessionEssence = 0;
    /**
     * Session timing starts when this class is initialized.
     */
    private static long sessionStartTime = System.currentTimeMillis();

    // Run tracking
    private static final Set<String> initialPartyMembers = new HashSet<>();
    private static final Set<String> recordedChestsThisRun = new HashSet<>();
    private static boolean runActive = false;

    private static final Pattern ESSENCE_PATTERN = Pattern.compile("(?i)(\\w+) Essence x(\\d+)");
    private static final Pattern SHARD_PATTERN = Pattern.compile("(?i)(.+?) Shard x(\\d+)");

    // ─────────────────────────── run lifecycle ───────────────────────────

    /** Marks a run as started and snapshots the party members. */
    public static void onRunStart(Set<String> partyMembers) {
        runActive = true;
        initialPartyMembers.clear();
        recordedChestsThisRun.clear();
        if (partyMembers != null) initialPartyMembers.addAll(partyMembers);
    }

    /** Marks the run as ended; positive profit is added to the session, then auto-requeue runs if enabled. */
    public static void onRunEnd(long profitCoins) {
        // Without an active run this returns early, so repeated calls count no extra runs and
        // trigger no extra requeues.
        if (!runActive) return;
        runActive = false;
        sessionRuns++;
        // Negative run profit is dropped here. Chest net profit, which can be negative, is added
        // separately in evaluateChestLoot.
        if (profitCoins > 0) sessionProfitCoins += profitCoins;

        NornevioConfig.Settings s = NornevioConfig.get();
        if (s == null) return;
        if (s.kuudraAutoRequeue) handleAutoRequeue(s);
    }

    // ─────────────────────────── chest tracking ───────────────────────────

    private static String lastScannedChestTitle = "";
    private static long lastChestScanTime = 0L;

    /**
     * Passive chest scanner: evaluates a Kuudra chest once its loot grid has loaded.
     * The same chest title is not rescanned within 3 seconds.
     */
    public static void onContainerTick(net.minecraft.client.gui.screens.inventory.AbstractContainerScreen<?> screen) {
        if (screen == null) return;
        NornevioConfig.Settings s = NornevioConfig.get();
        if (s == null || !s.kuudraProfitTracker) return;

        String title = screen.getTitle().getString();
        if (!title.contains("Paid Chest") && !title.contains("Free Chest") && !title.contains("Kuudra Chest")) return;

        long now = System.currentTimeMillis();
        // The same title is skipped for 3000 ms after a scan. A different title is scanned
        // immediately.
        if (title.equals(lastScannedChestTitle) && now - lastChestScanTime < 3000) return;

        // At least 54 slots are needed before slots 9–17 and 31 are read.
        if (screen.getMenu().slots.size() < 54) return;

        boolean hasLoadedLoot = false;
        // Slots 9–17 are the loot row. Glass, barrier, chest or air there means the loot has not
        // loaded yet.
        for (int i = 9; i <= 17; i++) {
            var slot = screen.getMenu().slots.get(i);
            if (slot.hasItem()) {
                ItemStack st = slot.getItem();
                // Any item whose id text contains "glass" is treated as filler.
                String key = st.getItem().toString().toLowerCase(Locale.ROOT);
                if (st.getItem() != Items.AIR && !key.contains("glass") && st.getItem() != Items.BARRIER && st.getItem() != Items.CHEST) {
                    hasLoadedLoot = true;
                    break;
                }
            }
        }
        if (!hasLoadedLoot) return;

        evaluateChestLoot(screen, title);
    }

    /** Evaluates the chest when the player clicks the center button (slot 31). */
    public static void onSlotClicked(Slot slot, AbstractContainerScreen<?> screen) {
        if (slot == null || screen == null) return;
        String title = screen.getTitle().getString();
        if (!title.contains("Paid Chest") && !title.contains("Free Chest") && !title.contains("Kuudra Chest")) return;
        // Unlike the tick scan, this path checks neither the profit-tracker setting nor the
        // 3-second debounce.
        if (slot.index == 31) evaluateChestLoot(screen, title);
    }

    /**
     * Shared per-chest evaluation: prices the loot grid and the required key, posts a chat
     * message and updates the session profit ledger. Session stats are counted once per chest
     * title per run; the chat line repeats on each re-scan.
     */
    private static void evaluateChestLoot(AbstractContainerScreen<?> screen, String title) {
        lastScannedChestTitle = title;
        lastChestScanTime = System.currentTimeMillis();

        long lootValue = 0;
        int essenceCount = 0;
        long keyCost = 0;
        boolean isFree = title.contains("Free Chest");
        boolean alreadyOpened = false;

        for (var slot : screen.getMenu().slots) {
            if (slot.index >= 9 && slot.index <= 17) {
                if (slot.hasItem()) {
                    ItemStack stack = slot.getItem();
                    String itemKey = stack.getItem().toString().toLowerCase(Locale.ROOT);
                    if (itemKey.contains("glass") || stack.getItem() == Items.BARRIER || stack.getItem() == Items.CHEST || stack.getItem() == Items.AIR) {
                        continue;
                    }

                    String name = stack.getHoverName().getString();
                    Matcher essM = ESSENCE_PATTERN.matcher(name);
                    Matcher shardM = SHARD_PATTERN.matcher(name);
                    // Essence is matched first, so such names never reach the shard or id lookup.
                    // Every essence is priced as ESSENCE_CRIMSON whatever type the name captures.
                    // With no cached price, "Crimson Essence x800" adds 800 × 7,500 = 6,000,000.
                    if (essM.find()) {
                        int count = Integer.parseInt(essM.group(2));
                        essenceCount += count;
                        long price = LowestBinManager.getCachedPrice("ESSENCE_CRIMSON");
                        if (price <= 0) price = 7500;
                        lootValue += price * count;
                    } else if (shardM.find()) {
                        // The shard type is upper-cased with spaces turned to underscores. "Foo
                        // Bar Shard x3" tries SHARD_FOO_BAR, then FOO_BAR_SHARD, then falls back
                        // to 50,000 each, which gives 150,000.
                        String type = shardM.group(1).trim().toUpperCase(Locale.ROOT).replace(" ", "_");
                        int count = Integer.parseInt(shardM.group(2));
                        long price = LowestBinManager.getCachedPrice("SHARD_" + type);
                        if (price <= 0)
                            price = LowestBinManager.getCachedPrice(type + "_SHARD");
                        if (price <= 0) price = 50000;
                        lootValue += price * count;
                    } else {
                        String sbId = SkyblockUtils.getSkyblockId(stack);
                        if (sbId != null && !sbId.isEmpty()) {
                            long est = LowestBinManager.calculateEstimatedValue(stack, sbId);
                            if (est <= 0) est = LowestBinManager.getCachedPrice(sbId);
                            // Stack count is counted as at least 1. Items with no SkyBlock id or
                            // no price add nothing.
                            if (est > 0) lootValue += est * Math.max(1, stack.getCount());
                        }
                    }
                }
            } else if (slot.index == 31 && slot.hasItem()) {
                ItemStack buyStack = slot.getItem();
                ItemLore lore = buyStack.get(DataComponents.LORE);
                if (lore != null) {
                    for (Component line : lore.lines()) {
                        String str = line.getString();
                        if (str.contains("Already opened")) {
                            alreadyOpened = true;
                        } else if (str.contains("Infernal Kuudra Key")) {
                            long p = LowestBinManager.getCachedPrice("KUUDRA_INFERNAL_TIER_KEY");
                            keyCost = p > 0 ? p : 8500000;
                        } else if (str.contains("Fiery Kuudra Key")) {
                            long p = LowestBinManager.getCachedPrice("KUUDRA_FIERY_TIER_KEY");
                            keyCost = p > 0 ? p : 3200000;
                        } else if (str.contains("Burning Kuudra Key")) {
                            long p = LowestBinManager.getCachedPrice("KUUDRA_BURNING_TIER_KEY");
                            keyCost = p > 0 ? p : 1400000;
                        } else if (str.contains("Hot Kuudra Key")) {
                            long p = LowestBinManager.getCachedPrice("KUUDRA_HOT_TIER_KEY");
                            keyCost = p > 0 ? p : 550000;
                        } else if (str.contains("Kuudra Key")) {
                            long p = LowestBinManager.getCachedPrice("KUUDRA_TIER_KEY");
                            keyCost = p > 0 ? p : 200000;
                        }
                    }
                }
            }
        }

        // A free chest never charges a key, even if its lore names one.
        if (isFree) keyCost = 0;
        long netProfit = lootValue - keyCost;

        // Real-time message into the chat
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null) {
            String profitColor = netProfit >= 0 ? "§a+" : "§c";
            String msg = "§8[§bNornevio§8] §6" + title + ": §7Loot: §e" + formatCoins(lootValue)
                + (keyCost > 0 ? " §7(Key: §c-" + formatCoins(keyCost) + "§7)" : "")
                + " §8| §7Profit: " + profitColor + formatCoins(netProfit);
            mc.player.sendSystemMessage(Component.literal(msg));
        }

        // Session stats: each chest is counted once per run
        if (!recordedChestsThisRun.contains(title) && (isFree || alreadyOpened)) {
            recordedChestsThisRun.add(title);
            sessionChests++;
            sessionProfitCoins += netProfit;
            sessionChestCosts += keyCost;
            sessionEssence += essenceCount;
        }
    }

    // ─────────────────────────── auto-requeue ───────────────────────────

    private static void handleAutoRequeue(NornevioConfig.Settings s) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;

        int tier = KuudraUtils.getKuudraTier();
        // A tier outside 1–5 falls back to 5, which joins "infernal".
        if (tier < 1 || tier > 5) tier = 5;
        final int finalTier = tier;

        // The 1.5 s wait runs on its own thread so the client thread is not blocked. The command
        // is then sent on the client thread, and the player is re-checked first because it may be
        // gone by then.
        new Thread(() -> {
            try {
                Thread.sleep(1500);
                mc.execute(() -> {
                    if (mc.player != null) {
                        String tierName = switch (finalTier) {
                            case 1 -> "basic";
                            case 2 -> "hot";
                            case 3 -> "burning";
                            case 4 -> "fiery";
                            default -> "infernal";
                        };
                        mc.player.connection.sendCommand("joininstance kuudra_" + tierName);
                    }
                });
            } catch (InterruptedException ignored) {}
        }).start();
    }

    // ─────────────────────────── HUD ───────────────────────────

    public static void renderHUD(GuiGraphicsExtractor g, Font font, int screenW, int screenH) {
        NornevioConfig.Settings s = NornevioConfig.get();
        if (s == null || !s.kuudraProfitTracker) return;
        if (s.kuudraProfitHideInRun && runActive) return;

        int boxW = 160, boxH = 92;
        int boxX = 16, boxY = 80;

        boolean noBg = s.hudNoBackground;
        if (!noBg) {
            g.fill(boxX, boxY, boxX + boxW, boxY + boxH, 0xD0090D16);
            g.outline(boxX, boxY, boxW, boxH, 0x6038BDF8);
        }

        // Elapsed time is at least 1 s so the rate never divides by zero. For example, 2,000,000
        // over 1,800 s gives 4,000,000/hr.
        long elapsedSec = Math.max(1, (System.currentTimeMillis() - sessionStartTime) / 1000);
        long hourlyProfit = (long) ((double) sessionProfitCoins / elapsedSec * 3600.0);
        // With no chests counted, the average shows the whole session profit.
        long avgProfitPerChest = sessionChests > 0 ? sessionProfitCoins / sessionChests : sessionProfitCoins;

        int y = boxY + 5;
        String title = "§4§lKuudra Tracker §r§7[§3§lCURRENT§r§7]";
        g.text(font, title, boxX + 8, y, 0xFFFFFFFF, false);
        y += 11;

        int valueColor = 0xFFCBD5E1;
        g.text(font, "§3§lProfit: §r§3" + (sessionProfitCoins >= 0 ? "+" : "") + formatCoins(sessionProfitCoins), boxX + 8, y, valueColor, false); y += 10;
        g.text(font, "§3§lRuns: §r§3" + sessionRuns, boxX + 8, y, valueColor, false); y += 10;
        g.text(font, "§3§lChests: §r§3" + sessionChests + (sessionChestCosts > 0 ? " §7(§c-" + formatCoins(sessionChestCosts) + "§7)" : ""), boxX + 8, y, valueColor, false); y += 10;
        g.text(font, "§3§lAverage: §r§3" + formatCoins(avgProfitPerChest) + "/chest", boxX + 8, y, valueColor, false); y += 10;
        g.text(font, "§3§lRate: §r§3" + formatCoins(hourlyProfit) + "/hr", boxX + 8, y, valueColor, false); y += 10;
        g.text(font, "§3§lEssence: §r§3+" + formatCoins(sessionEssence), boxX + 8, y, valueColor, false); y += 10;
        g.text(font, "§3§lTime: §r§3" + formatTime(elapsedSec), boxX + 8, y, 0xFF94A3B8, false);
    }

    private static String formatTime(long seconds) {
        // 3,725 s gives "1h 2m", and 125 s gives "2m 5s".
        long m = seconds / 60, s = seconds % 60;
        if (m >= 60) {
            long h = m / 60;
            return String.format(Locale.ROOT, "%dh %dm", h, m % 60);
        }
        return String.format(Locale.ROOT, "%dm %ds", m, s);
    }

    public static String formatCoins(long c) {
        // The thresholds are symmetric so losses abbreviate too. -2,500,000 gives "-2.50M", while
        // 999 stays "999".
        if (c >= 1_000_000_000L || c <= -1_000_000_000L) return String.format(Locale.ROOT, "%.2fB", (double) c / 1_000_000_000L);
        if (c >= 1_000_000L || c <= -1_000_000L) return String.format(Locale.ROOT, "%.2fM", (double) c / 1_000_000L);
        if (c >= 1_000L || c <= -1_000L) return String.format(Locale.ROOT, "%.1fk", (double) c / 1_000L);
        return String.valueOf(c);
    }

    public static int getSessionRuns() { return sessionRuns; }
    public static int getSessionChests() { return sessionChests; }
    public static long getSessionProfitCoins() { return sessionProfitCoins; }
    public static long getSessionEssence() { return sessionEssence; }
}
