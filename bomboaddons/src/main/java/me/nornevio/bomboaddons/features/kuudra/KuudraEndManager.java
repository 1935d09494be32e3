package me.nornevio.bomboaddons.features.kuudra;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.nornevio.bomboaddons.BomboaddonsClient;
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
 * Kuudra run cycle manager:
 * 1. Auto-joins the next instance after a run
 * 2. Reads key cost and chest loot value from the reward chests
 * 3. Drives the session profit tracker HUD
 */
public class KuudraEndManager {
    private static final Pattern ESSENCE_PATTERN = Pattern.compile("(?i)(\\w+) Essence x(\\d+)");
    private static final Pattern SHARD_PATTERN = Pattern.compile("(?i)(.+?) Shard x(\\d+)");

    // Session Tracking Parameters (Ephemeral)
    private static int sessionRuns = 0;
    private static int sessionChests = 0;
    private static long sessionProfitCoins = 0;
    private static long sessionChestCosts = 0;
    private static long sessionEssence = 0;
    /**
     * Set when the class loads, so the session clock and hourly rate start from then, not from the
     * first run.
     */
    private static long sessionStartTime = System.currentTimeMillis();

    // Run State Tracking
    private static final Set<String> initialPartyMembers = new HashSet<>();
    private static final Set<String> recordedChestsThisRun = new HashSet<>();
    private static boolean runActive = false;

    // Chest scan throttle to avoid rescanning the same chest every tick
    private static String lastScannedChestTitle = "";
    private static long lastChestScanTime = 0;

    // ─────────────────────────── run lifecycle ───────────────────────────
    /**
     * Starts a run and resets the per-run chest record; a null party set leaves the member set
     * empty.
     */
    public static void onRunStart(Set<String> partyMembers) {
        runActive = true;
        // Replaces any members from a previous run instead of merging with them.
        initialPartyMembers.clear();
        recordedChestsThisRun.clear();
        if (partyMembers != null) {
            initialPartyMembers.addAll(partyMembers);
        }
    }

    /** Marks the run as ended; positive profit is added to the session, then auto-requeue runs if enabled. */
    public static void onRunEnd(long profitCoins) {
        // Without an active run this returns early, so repeated calls count no extra runs and
        // trigger no extra requeues.
        if (!runActive) return;
        runActive = false;

        sessionRuns++;
        if (profitCoins > 0) {
            // Totals are updated before the config check, so they count even when settings are
            // missing.
            // Negative run profit is dropped here. Chest net profit, which can be negative, is added
            // separately in evaluateChestLoot.
            sessionProfitCoins += profitCoins;
        }

        NornevioConfig.Settings s = NornevioConfig.get();
        // With no settings the run is still counted, but no requeue happens.
        if (s == null) return;

        if (s.kuudraAutoRequeue) {
            handleAutoRequeue(s);
        }
    }

    /**
     * Passive chest scanner: evaluates a Kuudra chest once its loot grid has loaded.
     * The same chest title is not rescanned within 3 seconds.
     */
    public static void onContainerTick(AbstractContainerScreen<?> screen) {
        if (screen == null) return;
        NornevioConfig.Settings s = NornevioConfig.get();
        if (s == null || !s.kuudraProfitTracker) return;

        String title = screen.getTitle().getString();
        boolean isPaidChest = title.contains("Paid Chest");
        boolean isFreeChest = title.contains("Free Chest");
        boolean isStandardChest = title.contains("Kuudra Chest");
        if (!isPaidChest && !isFreeChest && !isStandardChest) return;

        long now = System.currentTimeMillis();
        // The same title is skipped for 3000 ms after a scan. A different title is scanned
        // immediately.
        if (title.equals(lastScannedChestTitle) && now - lastChestScanTime < 3000L) {
            return; // Throttle scan of the same chest
        }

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
        // Set once the loot row holds an item, so a scan made before the loot arrived records nothing.
        boolean lootLoaded = false;

        // Scan the loot row (slots 9-17)
        for (Slot slot : screen.getMenu().slots) {
            if (slot.index >= 9 && slot.index <= 17) {
                if (!slot.hasItem()) continue;
                ItemStack stack = slot.getItem();
                
                // Filler in the loot row (any glass item, barriers, chests) has no value, so it is
                // skipped before any name matching.
                String itemKey = stack.getItem().toString().toLowerCase(Locale.ROOT);
                if (itemKey.contains("glass") || stack.getItem() == Items.BARRIER || stack.getItem() == Items.CHEST || stack.getItem() == Items.AIR) {
                    continue;
                }
                lootLoaded = true;

                String name = stack.getHoverName().getString();
                // Essence
                Matcher essM = ESSENCE_PATTERN.matcher(name);
                // Every essence match is priced with the crimson essence entry whatever type group
                // 1 captured; 12 essence with no cached price adds 12 × 7,500 = 90,000.
                // Essence is matched first, so such names never reach the shard or id lookup.
                if (essM.find()) {
                    int count = Integer.parseInt(essM.group(2));
                    essenceCount += count;
                    long price = LowestBinManager.getCachedPrice("ESSENCE_CRIMSON");
                    if (price <= 0) price = 7500L; // Default fallback crimson essence price
                    lootValue += price * count;
                    continue;
                }

                // Shard
                Matcher shardM = SHARD_PATTERN.matcher(name);
                if (shardM.find()) {
                    // The shard type is upper-cased with spaces turned to underscores. "Foo
                    // Bar Shard x3" tries SHARD_FOO_BAR, then FOO_BAR_SHARD, then falls back
                    // to 50,000 each, which gives 150,000.
                    String type = shardM.group(1).trim().toUpperCase(Locale.ROOT).replace(" ", "_");
                    int count = Integer.parseInt(shardM.group(2));
                    long price = LowestBinManager.getCachedPrice("SHARD_" + type);
                    if (price <= 0) {
                        price = LowestBinManager.getCachedPrice(type + "_SHARD");
                    }
                    if (price <= 0) price = 50_000L; // Default fallback shard price
                    lootValue += price * count;
                    continue;
                }

                // Normal items
                String sbId = SkyblockUtils.getSkyblockId(stack);
                if (sbId != null && !sbId.isEmpty()) {
                    long est = LowestBinManager.calculateEstimatedValue(stack, sbId);
                    if (est <= 0) {
                        est = LowestBinManager.getCachedPrice(sbId);
                    }
                    if (est > 0) {
                        // The value is per item, so it is multiplied by the stack size, counted as
                        // at least 1.
                        // Stack count is counted as at least 1. Items with no SkyBlock id or
                        // no price add nothing.
                        lootValue += est * Math.max(1, stack.getCount());
                    }
                }
            } 
            // Scan buy button lore in slot 31 for key cost and opened state
            else if (slot.index == 31) {
                if (!slot.hasItem()) continue;
                ItemStack buyStack = slot.getItem();
                
                ItemLore lore = buyStack.get(DataComponents.LORE);
                if (lore != null) {
                    for (Component line : lore.lines()) {
                        String str = line.getString();
                        if (str.contains("Already opened")) {
                            alreadyOpened = true;
                        } else if (str.contains("Infernal Kuudra Key")) {
                            long p = LowestBinManager.getCachedPrice("KUUDRA_INFERNAL_TIER_KEY");
                            keyCost = p > 0 ? p : 8_500_000L;
                        } else if (str.contains("Fiery Kuudra Key")) {
                            long p = LowestBinManager.getCachedPrice("KUUDRA_FIERY_TIER_KEY");
                            keyCost = p > 0 ? p : 3_200_000L;
                        } else if (str.contains("Burning Kuudra Key")) {
                            long p = LowestBinManager.getCachedPrice("KUUDRA_BURNING_TIER_KEY");
                            keyCost = p > 0 ? p : 1_400_000L;
                        } else if (str.contains("Hot Kuudra Key")) {
                            long p = LowestBinManager.getCachedPrice("KUUDRA_HOT_TIER_KEY");
                            keyCost = p > 0 ? p : 550_000L;
                        } else if (str.contains("Kuudra Key")) {
                            long p = LowestBinManager.getCachedPrice("KUUDRA_TIER_KEY");
                            keyCost = p > 0 ? p : 200_000L;
                        }
                    }
                }
            }
        }

        if (isFree) {
            // This overrides any key named in the buy button lore, since the title alone marks the
            // chest as free.
            keyCost = 0;
        }

        long netProfit = lootValue - keyCost;
        
        // Real-time message into the chat
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null) {
            String profitColor = netProfit >= 0L ? "§a+" : "§c";
            String msg = "§8[§bNornevio§8] §6" + title + ": §7Loot: §e" + formatCoins(lootValue) +
                    (keyCost > 0 ? " §7(Key: §c-" + formatCoins(keyCost) + "§7)" : "") +
                    " §8| §7Profit: " + profitColor + formatCoins(netProfit);
            
            // Client-side log update for tracker
            mc.player.sendSystemMessage(Component.literal(msg));
        }

        // Session stats: each chest is counted once per run
        if (!recordedChestsThisRun.contains(title) && (isFree || alreadyOpened) && lootLoaded) {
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

        if (s.kuudraRequeuePartyCheck) {
            // A player of the run-start snapshot who is gone from the level stops the requeue.
            Set<String> left = new TreeSet<>(initialPartyMembers);
            left.removeAll(BomboaddonsClient.playersInLevel());
            if (!left.isEmpty()) {
                mc.player.sendSystemMessage(Component.literal("§8[§3Nornevio§8] §cAuto-requeue cancelled: §e" + String.join(", ", left) + " §cleft the party."));
                return;
            }
        }

        // Use the detected kuudra tier, defaulting to Infernal (Tier 5) when out of range
        int tier = KuudraUtils.getKuudraTier();
        if (tier < 1 || tier > 5) tier = 5;

        // A final copy is needed so the lambda can capture it.
        final int finalTier = tier;

        // The 1.5 s wait runs on its own thread so the client thread is not blocked. The command
        // is then sent on the client thread, and the player is re-checked first because it may be
        // gone by then.
        new Thread(() -> {
            try {
                Thread.sleep(1500L);
                mc.execute(() -> {
                    // The player can disconnect during the 1.5 second wait, so it is checked again
                    // here.
                    if (mc.player != null) {
                        String tierName = switch (finalTier) {
                            case 1 -> "basic";
                            case 2 -> "hot";
                            case 3 -> "burning";
                            case 4 -> "fiery";
                            case 5 -> "infernal";
                            default -> "infernal";
                        };
                        mc.player.connection.sendCommand("joininstance kuudra_" + tierName);
                    }
                });
            } catch (InterruptedException ignored) {
            }
        }).start();
    }

    // ─────────────────────────── HUD ───────────────────────────
    public static void renderHUD(GuiGraphicsExtractor g, Font font, int screenW, int screenH) {
        NornevioConfig.Settings s = NornevioConfig.get();
        if (s == null || !s.kuudraProfitTracker) return;

        // Hidden between onRunStart and onRunEnd when the hide-in-run option is on.
        if (s.kuudraProfitHideInRun && runActive) return;

        int boxW = 160;
        int boxH = 92;
        int boxX = 16; // left padding
        int boxY = 80;

        boolean noBg = s.hudNoBackground;
        if (!noBg) {
            g.fill(boxX, boxY, boxX + boxW, boxY + boxH, 0xD0090D16); // dark translucent background
            g.outline(boxX, boxY, boxW, boxH, 0x6038BDF8); // subtle light blue border
        }

        // At least 1 second keeps the rate division away from zero right after load.
        long elapsedSec = Math.max(1, (System.currentTimeMillis() - sessionStartTime) / 1000L);
        // 2,000,000 coins over 1,800 seconds gives 4,000,000/hr.
        long hourlyProfit = (long) ((sessionProfitCoins / (double) elapsedSec) * 3600.0);
        // With no chests yet, the average shows the whole session profit.
        long avgProfitPerChest = sessionChests > 0 ? sessionProfitCoins / sessionChests : sessionProfitCoins;

        // Title Bar
        int y = boxY + 5;
        g.text(font, "§4§lKuudra Tracker §r§7[§3§lCURRENT§r§7]", boxX + 8, y, 0xFFFFFFFF, false);
        
        // Stat items
        y += 11;
        g.text(font, "§3§lProfit: §r§3" + (sessionProfitCoins >= 0 ? "+" : "") + formatCoins(sessionProfitCoins), boxX + 8, y, 0xFFCBD5E1, false);
        y += 10;
        g.text(font, "§3§lRuns: §r§3" + sessionRuns, boxX + 8, y, 0xFFCBD5E1, false);
        y += 10;
        g.text(font, "§3§lChests: §r§3" + sessionChests + (sessionChestCosts > 0 ? " §7(§c-" + formatCoins(sessionChestCosts) + "§7)" : ""), boxX + 8, y, 0xFFCBD5E1, false);
        y += 10;
        g.text(font, "§3§lAverage: §r§3" + formatCoins(avgProfitPerChest) + "/chest", boxX + 8, y, 0xFFCBD5E1, false);
        y += 10;
        g.text(font, "§3§lRate: §r§3" + formatCoins(hourlyProfit) + "/hr", boxX + 8, y, 0xFFCBD5E1, false);
        y += 10;
        g.text(font, "§3§lEssence: §r§3+" + formatCoins(sessionEssence), boxX + 8, y, 0xFFCBD5E1, false);
        y += 10;
        g.text(font, "§3§lTime: §r§3" + formatTime(elapsedSec), boxX + 8, y, 0xFF94A3B8, false);
    }

    /**
     * 3,725 seconds shows "1h 2m" (seconds are dropped past an hour); 125 seconds shows "2m 5s".
     */
    private static String formatTime(long seconds) {
        long m = seconds / 60;
        // 3,725 s gives "1h 2m", and 125 s gives "2m 5s".
        long s = seconds % 60;
        if (m >= 60) {
            long h = m / 60;
            return String.format(Locale.ROOT, "%dh %dm", h, m % 60);
        }
        return String.format(Locale.ROOT, "%dm %ds", m, s);
    }

    /**
     * Negative values keep their sign: 1,234,567 gives "1.23M", -2,500 gives "-2.5k", and values
     * under 1,000 print as plain integers.
     */
    public static String formatCoins(long c) {
        if (c >= 1_000_000_000 || c <= -1_000_000_000) {
            return String.format(Locale.ROOT, "%.2fB", c / 1_000_000_000.0);
        } else if (c >= 1_000_000 || c <= -1_000_000) {
            return String.format(Locale.ROOT, "%.2fM", c / 1_000_000.0);
        } else if (c >= 1_000 || c <= -1_000) {
            return String.format(Locale.ROOT, "%.1fk", c / 1_000.0);
        }
        return String.valueOf(c);
    }

    public static int getSessionRuns() { return sessionRuns; }
    public static int getSessionChests() { return sessionChests; }
    public static long getSessionProfitCoins() { return sessionProfitCoins; }
    public static long getSessionEssence() { return sessionEssence; }
}
