/*
 * Tracks a single Kuudra run in static fields and shows it as chat output and a HUD panel.
 * onRunStart clears the run and enters SUPPLIES. Each event callback stamps the wall-clock time
 * and moves the phase forward only from the phase before it. onServerTick adds up tick gaps as
 * lag. onKuudraDefeated closes the run, updates the session best and posts the chat summary.
 * renderHUD reads the same fields every frame. reset clears the run but keeps the session best, so
 * the best persists across runs.
 */
package me.nornevio.bomboaddons.features.kuudra;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import me.nornevio.bomboaddons.NornevioConfig;
import me.nornevio.bomboaddons.SkyblockUtils;
import me.nornevio.bomboaddons.kuudra.pearls.KuudraUtils;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

/**
 * Tracks one Kuudra run's phase splits, supply and fresh times, and estimated server lag in static
 * state, so only one run is tracked at a time.
 * Kuudra Splits Manager — tracks per-phase elapsed times and renders them in the HUD.
 */
public class KuudraSplitsManager {

    /**
     * Declaration order matters: renderHUD compares ordinals to decide which split lines to show.
     * Phases only advance in this order. Each transition happens only from the phase before it, so
     * out-of-order events are ignored. NONE holds until onRunStart.
     */
    // Phase enum
    public enum Phase {
        NONE("Waiting"),
        SUPPLIES("Supplies"),
        BUILD("Build"),
        STUN("Fuel / Stun"),
        KILL("Kill"),
        ENDED("Victory");

        public final String displayName;

        Phase(String displayName) {
            this.displayName = displayName;
        }
    }

    private static Phase currentPhase = Phase.NONE;
    /**
     * Stays -1 until onRunStart. onFresh and onServerTick test for a value above 0 before using
     * it.
     */
    private static long runStartTime = -1;

    /**
     * Each end timestamp is -1 while unset, and every reader tests for a value above 0. A phase's
     * split needs both its own end and the previous end (or the run start).
     */
    private static long suppliesEndTime = -1;
    private static long buildEndTime = -1;
    private static long stunEndTime = -1;
    private static long killEndTime = -1;

    /**
     * Here number is the count reported with the placement, not a position in the list. timeMs is
     * milliseconds since the run start.
     */
    public static class SupplyRecord {
        public final int number;
        public final long timeMs;
        public final String playerDisplay;

        public SupplyRecord(int number, String playerDisplay, long timeMs) {
            this.number = number;
            this.playerDisplay = playerDisplay;
            this.timeMs = timeMs;
        }
    }

    /**
     * Holds the last reported count. It is overwritten by each placement, not incremented.
     */
    private static int suppliesPlaced = 0;
    /**
     * Filled alongside supplyRecords. renderHUD reads it only to decide whether the supply list is
     * shown.
     */
    private static final List<Long> supplyTimes = new ArrayList<>();
    private static final List<SupplyRecord> supplyRecords = new ArrayList<>();

    private static final List<Long> freshTimes = new ArrayList<>();

    private static long lastServerTickTime = 0;
    private static long accumulatedServerLagMs = 0;

    /** The session's shortest whole run and its tier; -1 before a run is finished. */
    private static long bestRunMs = -1;
    /**
     * Only meaningful once bestRunMs is 0 or more, because it is written together with it.
     */
    private static int bestRunTier = 5;

    // Public API
    /** Begin active tracking of a run. */
    public static void onRunStart() {
        currentPhase = Phase.SUPPLIES;
        runStartTime = System.currentTimeMillis();
        suppliesEndTime = -1;
        buildEndTime = -1;
        stunEndTime = -1;
        killEndTime = -1;
        suppliesPlaced = 0;
        supplyTimes.clear();
        supplyRecords.clear();
        freshTimes.clear();
        accumulatedServerLagMs = 0;
        // Setting this to now makes the first tick of the run measure from the run start rather
        // than from the previous run's last tick.
        lastServerTickTime = System.currentTimeMillis();
    }

    /** Logged when a supply is placed. */
    public static void onSupplyPlaced(int count) {
        // An empty name makes renderHUD print the record with no player prefix.
        onSupplyPlaced(count, "");
    }

    /**
     * Every call appends a record, even when the count repeats. The count is absolute, so
     * duplicate events produce extra HUD lines but never push suppliesPlaced past the reported
     * value.
     */
    public static void onSupplyPlaced(int count, String playerDisplay) {
        suppliesPlaced = count;
        long elapsed = System.currentTimeMillis() - runStartTime;

        supplyTimes.add(elapsed);
        supplyRecords.add(new SupplyRecord(count, playerDisplay, elapsed));

        // For counts 1 through 6, only the sixth ends SUPPLIES. A later count of 7 changes
        // nothing, because the phase is already BUILD.
        if (count >= 6 && currentPhase == Phase.SUPPLIES) {
            suppliesEndTime = System.currentTimeMillis();
            currentPhase = Phase.BUILD;
        }
    }

    /** Logged when "FRESH!" build speed bonus triggers. */
    public static void onFresh() {
        // Nothing is recorded before a run starts. Times are still recorded after ENDED, until
        // reset sets runStartTime back to -1.
        if (runStartTime > 0) {
            long elapsed = System.currentTimeMillis() - runStartTime;
            freshTimes.add(elapsed);
        }
    }

    /** Triggered when the Ballista is fully built. */
    public static void onBuildComplete() {
        if (currentPhase == Phase.BUILD) {
            buildEndTime = System.currentTimeMillis();
            currentPhase = Phase.STUN;
        }
    }

    /** Triggered when Kuudra is stunned. */
    public static void onKuudraStunned() {
        if (currentPhase == Phase.STUN) {
            stunEndTime = System.currentTimeMillis();
            currentPhase = Phase.KILL;
        }
    }

    /**
     * Ends the run from any active phase, even if earlier phases never ended. Splits without both
     * bounds then show as 0.0s.
     * End run, output stats, trigger detailed log report.
     */
    public static void onKuudraDefeated() {
        if (currentPhase != Phase.ENDED && currentPhase != Phase.NONE) {
            killEndTime = System.currentTimeMillis();
            currentPhase = Phase.ENDED;
            // The first finished run always becomes the best. After that, a run replaces it only
            // if it is strictly shorter. For example, with a best of 300000, a run of 280000
            // replaces it and its tier is read at that moment.
            if (bestRunMs < 0 || killEndTime - runStartTime < bestRunMs) {
                bestRunMs = killEndTime - runStartTime;
                bestRunTier = KuudraUtils.getKuudraTier();
            }

            // Runs after killEndTime and ENDED are set, so the summary's total and kill split use
            // this run's end.
            postDetailedOverview();
        }
    }

    /** Clear run parameters. */
    public static void reset() {
        // Unlike onRunStart, this leaves lastServerTickTime, bestRunMs and bestRunTier untouched.
        // The next onRunStart refreshes the tick time.
        currentPhase = Phase.NONE;
        runStartTime = -1;
        suppliesEndTime = -1;
        buildEndTime = -1;
        stunEndTime = -1;
        killEndTime = -1;
        suppliesPlaced = 0;
        supplyTimes.clear();
        supplyRecords.clear();
        freshTimes.clear();
        accumulatedServerLagMs = 0;
    }

    // ==========================================
    // LAG / TPS SPIKE DETECTION
    // ==========================================
    /** Called once per server tick. */
    public static void onServerTick() {
        // Lag is counted only during an active phase, so ticks while waiting or after victory add
        // nothing.
        if (runStartTime > 0 && currentPhase != Phase.ENDED && currentPhase != Phase.NONE) {
            long now = System.currentTimeMillis();
            if (lastServerTickTime > 0) {
                long diff = now - lastServerTickTime;
                // A tick is expected every 50 ms, and gaps of up to 60 ms are tolerated. Beyond
                // that, the excess over 50 is added. For example, a 130 ms gap adds 80 ms, a 61 ms
                // gap adds 11 ms, and a 55 ms gap adds nothing.
                if (diff > 60) {
                    accumulatedServerLagMs += (diff - 50);
                }
            }
            // Updated on every counted tick, so each gap is measured from the tick immediately
            // before it.
            lastServerTickTime = now;
        }
    }

    // LOGS / CHAT SUMMARY
    private static void postDetailedOverview() {
        NornevioConfig.Settings s = NornevioConfig.get();
        // Posts nothing when the config is missing, the overview is off, or there is no local
        // player.
        if (s == null || !s.kuudraShowDetailedOverview) return;

        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;

        long totalRun = killEndTime - runStartTime;
        // A split whose bounds are not both set is 0, which formatTime prints as 0.0s. For
        // example, a start of 1000 and a supplies end of 61000 give p1 = 60000, shown as 1:00.0s.
        long p1 = suppliesEndTime > 0 ? suppliesEndTime - runStartTime : 0;
        long p2 = buildEndTime > 0 && suppliesEndTime > 0 ? buildEndTime - suppliesEndTime : 0;
        long p3 = stunEndTime > 0 && buildEndTime > 0 ? stunEndTime - buildEndTime : 0;
        long p4 = killEndTime > 0 && stunEndTime > 0 ? killEndTime - stunEndTime : 0;

        // Fancy chat logging lines
        mc.player.sendSystemMessage(Component.literal("§8§m-----------------------------------------------------"));
        mc.player.sendSystemMessage(Component.literal("§6§l⚡ KUUDRA RUN COMPLETE §8| §bTotal Time: §a" + formatTime(totalRun)));
        // The 6/6 and Ballista notes are fixed text, printed even when that split is 0.
        mc.player.sendSystemMessage(Component.literal("§7• Phase 1 (Supplies): §e" + formatTime(p1) + " §8(6/6 supplies)"));
        mc.player.sendSystemMessage(Component.literal("§7• Phase 2 (Build): §e" + formatTime(p2) + " §8(Ballista built)"));
        mc.player.sendSystemMessage(Component.literal("§7• Phase 3 (Fuel/Stun): §e" + formatTime(p3)));
        mc.player.sendSystemMessage(Component.literal("§7• Phase 4 (Kill): §e" + formatTime(p4)));

        if (s.kuudraShowLag && accumulatedServerLagMs > 0) {
            // Converted to seconds and printed with two decimals, so 1234 ms shows as 1.23s.
            double lagSec = accumulatedServerLagMs / 1000.0;
            mc.player.sendSystemMessage(Component.literal(String.format(Locale.ROOT, "§7• Server Lag: §c%.2fs", lagSec)));
        }

        if (s.kuudraFreshTimes && !freshTimes.isEmpty()) {
            mc.player.sendSystemMessage(Component.literal("§7• Fresh Times (" + freshTimes.size() + "): §d" + formatFreshList()));
        }
        mc.player.sendSystemMessage(Component.literal("§8§m-----------------------------------------------------"));
    }

    private static String formatFreshList() {
        // Times are joined with a grey comma and the pink colour code is reapplied, so each time
        // keeps its colour.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < freshTimes.size(); i++) {
            if (i > 0) sb.append("§7, §d");
            sb.append(formatTime(freshTimes.get(i)));
        }
        return sb.toString();
    }

    public static String formatTime(long ms) {
        // Zero, negative and unset values all print as 0.0s.
        if (ms <= 0) return "0.0s";

        long sec = ms / 1000;
        // Tenths are truncated, not rounded. For example, 75432 ms gives sec 75 and rem 4, which
        // prints as 1:15.4s, and 9999 ms prints as 9.9s.
        long rem = (ms % 1000) / 100;

        if (sec >= 60) {
            long min = sec / 60;
            sec = sec % 60;
            return String.format(Locale.ROOT, "%d:%02d.%ds", min, sec, rem);
        }
        return String.format(Locale.ROOT, "%d.%ds", sec, rem);
    }

    // Getters
    public static Phase getCurrentPhase() { return currentPhase; }
    public static long getRunStartTime() { return runStartTime; }
    public static int getSuppliesPlaced() { return suppliesPlaced; }
    public static long getAccumulatedServerLagMs() { return accumulatedServerLagMs; }
    public static long getBestRunMs() { return bestRunMs; }
    public static int getBestRunTier() { return bestRunTier; }

    // HUD rendering
    public static void renderHUD(GuiGraphicsExtractor g, Font font, int screenW, int screenH) {
        NornevioConfig.Settings s = NornevioConfig.get();
        if (s == null) return;
        // Draws only while SkyblockUtils reports the player is in Kuudra, even if run state
        // remains from an earlier run.
        if (!SkyblockUtils.isInKuudra()) return;

        // The supply and fresh lists can show without splits, as long as they have entries.
        boolean showSplits = s.kuudraSplits && currentPhase != Phase.NONE;
        boolean showSupplyTimes = s.kuudraSupplyTimes && !supplyTimes.isEmpty();
        boolean showFreshTimes = s.kuudraFreshTimes && !freshTimes.isEmpty();

        if (!showSplits && !showSupplyTimes && !showFreshTimes) return;

        int hudX = 16;
        int hudY = 60;
        int lineHeight = 10;
        long now = System.currentTimeMillis();

        List<String> lines = new ArrayList<>();

        if (showSplits) {
            // A finished split is end minus start. The running split is now minus its start, and
            // one whose start or end is unset (a run joined mid-way) shows 0.
            long p1 = suppliesEndTime > 0 && runStartTime > 0 ? suppliesEndTime - runStartTime : (runStartTime > 0 ? now - runStartTime : 0);
            long p2 = buildEndTime > 0 && suppliesEndTime > 0 ? buildEndTime - suppliesEndTime : (suppliesEndTime > 0 ? now - suppliesEndTime : 0);
            long p3 = stunEndTime > 0 && buildEndTime > 0 ? stunEndTime - buildEndTime : (buildEndTime > 0 ? now - buildEndTime : 0);
            long p4 = killEndTime > 0 && stunEndTime > 0 ? killEndTime - stunEndTime : (stunEndTime > 0 ? now - stunEndTime : 0);

            lines.add("§bSupplies: §f" + formatTime(p1));
            // This relies on declaration order. ENDED is the last phase, so a finished run still
            // shows all four split lines.
            if (currentPhase.ordinal() >= Phase.BUILD.ordinal()) lines.add("§6Build: §f" + formatTime(p2));
            if (currentPhase.ordinal() >= Phase.STUN.ordinal()) lines.add("§eFuel / Stun: §f" + formatTime(p3));
            if (currentPhase.ordinal() >= Phase.KILL.ordinal()) lines.add("§cKill: §f" + formatTime(p4));

            if (s.kuudraPace && runStartTime > 0) {
                // Pace counts up live until the kill is recorded, then freezes at the total run
                // time.
                long totalElapsed = killEndTime > 0 ? killEndTime - runStartTime : now - runStartTime;
                lines.add("§dPace: §f" + formatTime(totalElapsed));
            }

            if (s.kuudraShowLag && accumulatedServerLagMs > 0) {
                // The same two-decimal seconds format as the chat summary.
                lines.add("§cLag: §f" + String.format(Locale.ROOT, "%.2fs", accumulatedServerLagMs / 1000.0));
            }
        }

        if (showSupplyTimes) {
            // The empty string acts as a spacer line: it takes up height but nothing is drawn for
            // it.
            if (!lines.isEmpty()) lines.add("");
            // The header count is capped at 6, but every record is still listed below it,
            // including duplicates.
            lines.add("§b§lSupply Times [§a" + Math.min(6, supplyRecords.size()) + "§8/§a6§b§l]");

            for (SupplyRecord rec : supplyRecords) {
                String p = (rec.playerDisplay != null && !rec.playerDisplay.isEmpty()) ? rec.playerDisplay + " " : "";
                lines.add(p + "§8(" + rec.number + "/6) §f" + formatTime(rec.timeMs));
            }
        }

        if (showFreshTimes) {
            if (!lines.isEmpty()) lines.add("");
            lines.add("§b§lFresh Times [§2§l" + freshTimes.size() + "§b§l]");

            for (int i = 0; i < freshTimes.size(); i++) {
                lines.add("§8#" + (i + 1) + " §d" + formatTime(freshTimes.get(i)));
            }
        }

        if (lines.isEmpty()) return;

        int maxW = 0;
        for (String l : lines) {
            maxW = Math.max(maxW, font.width(l));
        }
        // Adds 4 pixels of padding below the last line, on top of 10 pixels per line.
        int totalH = lines.size() * lineHeight + 4;

        if (!s.hudNoBackground) {
            // A translucent black panel, extended 4 pixels left and right and 2 pixels above the
            // first line.
            g.fill(hudX - 4, hudY - 2, hudX + maxW + 4, hudY + totalH, 0x90000000);
        }

        int curY = hudY;
        for (String l : lines) {
            // Skipping the empty spacer lines still advances curY, so the gap between sections
            // remains.
            if (!l.isEmpty()) {
                g.text(font, l, hudX, curY, 0xFFFFFFFF, true);
            }
            curY += lineHeight;
        }
    }
}
