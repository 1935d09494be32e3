package me.nornevio.bomboaddons.features.kuudra;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import me.nornevio.bomboaddons.NornevioConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

/**
 * Tracks Kuudra run splits per phase, supply timings, and sends detailed logs.
 */
public class KuudraSplitsManager {

    /**
     * Phases only advance in this order. Each transition happens only from the phase before it, so
     * out-of-order events are ignored. NONE holds until onRunStart.
     */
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
     * -1 means that point was not reached. The overview treats any value of 0 or less as missing.
     */
    private static long runStartTime = -1;
    private static long suppliesEndTime = -1;
    private static long buildEndTime = -1;
    private static long stunEndTime = -1;
    private static long killEndTime = -1;

    private static int suppliesPlaced = 0;
    private static final List<Long> supplyTimes = new ArrayList<>();
    private static final List<Long> freshTimes = new ArrayList<>();

    private static long lastServerTickTime = 0;
    private static long accumulatedServerLagMs = 0;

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
        freshTimes.clear();
        accumulatedServerLagMs = 0;
        lastServerTickTime = System.currentTimeMillis();
    }

    /** Logged when a supply is placed. */
    public static void onSupplyPlaced(int count) {
        // Every placement is recorded, whatever the phase. Reaching 6 or more moves SUPPLIES to
        // BUILD only once.
        suppliesPlaced = count;
        long elapsed = System.currentTimeMillis() - runStartTime;
        supplyTimes.add(elapsed);

        if (count >= 6 && currentPhase == Phase.SUPPLIES) {
            suppliesEndTime = System.currentTimeMillis();
            currentPhase = Phase.BUILD;
        }
    }

    /** Logged when "FRESH!" build speed bonus triggers. */
    public static void onFresh() {
        // Fresh events before a run start are ignored.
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

    /** End run, output stats, trigger detailed log report. */
    public static void onKuudraDefeated() {
        // Only the first defeat of a started run produces a report.
        if (currentPhase == Phase.ENDED || currentPhase == Phase.NONE) return;

        killEndTime = System.currentTimeMillis();
        currentPhase = Phase.ENDED;

        postDetailedOverview();
    }

    /** Clear run parameters. */
    public static void reset() {
        currentPhase = Phase.NONE;
        runStartTime = -1;
        suppliesEndTime = -1;
        buildEndTime = -1;
        stunEndTime = -1;
        killEndTime = -1;
        suppliesPlaced = 0;
        supplyTimes.clear();
        freshTimes.clear();
        accumulatedServerLagMs = 0;
    }

    // ==========================================
    // LAG / TPS SPIKE DETECTION
    // ==========================================

    /** Called once per server tick. */
    public static void onServerTick() {
        // Lag is only counted during an active run.
        if (runStartTime <= 0 || currentPhase == Phase.ENDED || currentPhase == Phase.NONE) return;

        long now = System.currentTimeMillis();
        if (lastServerTickTime > 0) {
            // For example, ticks 120 ms apart add 70 ms, while a 55 ms gap adds nothing. Once over
            // 60 ms, everything above 50 counts.
            long diff = now - lastServerTickTime;
            // Typical server tick delta is 50ms. If > 60ms, we experienced server lag.
            if (diff > 60) {
                accumulatedServerLagMs += (diff - 50);
            }
        }
        lastServerTickTime = now;
    }

    // ==========================================
    // LOGS / CHAT SUMMARY
    // ==========================================

    private static void postDetailedOverview() {
        NornevioConfig.Settings s = NornevioConfig.get(); if (s == null || !s.kuudraShowDetailedOverview) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;

        long totalRun = killEndTime - runStartTime;
        // A phase whose start or end was never recorded shows as 0.0s.
        long p1 = suppliesEndTime > 0 ? suppliesEndTime - runStartTime : 0;
        long p2 = buildEndTime > 0 && suppliesEndTime > 0 ? buildEndTime - suppliesEndTime : 0;
        long p3 = stunEndTime > 0 && buildEndTime > 0 ? stunEndTime - buildEndTime : 0;
        long p4 = killEndTime > 0 && stunEndTime > 0 ? killEndTime - stunEndTime : 0;

        // Fancy chat logging lines
        mc.player.sendSystemMessage(Component.literal("§8§m-----------------------------------------------------"));
        mc.player.sendSystemMessage(Component.literal("§6§l⚡ KUUDRA RUN COMPLETE §8| §bTotal Time: §a" + formatTime(totalRun)));
        mc.player.sendSystemMessage(Component.literal("§7• Phase 1 (Supplies): §e" + formatTime(p1) + " §8(6/6 supplies)"));
        mc.player.sendSystemMessage(Component.literal("§7• Phase 2 (Build): §e" + formatTime(p2) + " §8(Ballista built)"));
        mc.player.sendSystemMessage(Component.literal("§7• Phase 3 (Fuel/Stun): §e" + formatTime(p3)));
        mc.player.sendSystemMessage(Component.literal("§7• Phase 4 (Kill): §e" + formatTime(p4)));

        if (s.kuudraShowLag && accumulatedServerLagMs > 0) {
            // For example, 2345 ms prints as "2.35s". The ROOT locale keeps the decimal point a
            // dot.
            double lagSec = accumulatedServerLagMs / 1000.0;
            mc.player.sendSystemMessage(Component.literal(String.format(java.util.Locale.ROOT, "§7• Server Lag: §c%.2fs", lagSec)));
        }

        if (s.kuudraFreshTimes && !freshTimes.isEmpty()) {
            mc.player.sendSystemMessage(Component.literal("§7• Fresh Times (" + freshTimes.size() + "): §d" + formatFreshList()));
        }

        mc.player.sendSystemMessage(Component.literal("§8§m-----------------------------------------------------"));
    }

    private static String formatFreshList() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < freshTimes.size(); i++) {
            if (i > 0) sb.append("§7, §d");
            sb.append(formatTime(freshTimes.get(i)));
        }
        return sb.toString();
    }

    /**
     * For example, 83456 ms gives "1:23.4s" and 9870 ms gives "9.8s". Tenths are truncated, and
     * zero or negative gives "0.0s".
     */
    public static String formatTime(long ms) {
        if (ms <= 0) return "0.0s";
        long sec = ms / 1000;
        long deciSec = (ms % 1000) / 100;
        if (sec >= 60) {
            long min = sec / 60;
            sec = sec % 60;
            return String.format(java.util.Locale.ROOT, "%d:%02d.%ds", min, sec, deciSec);
        }
        return String.format(java.util.Locale.ROOT, "%d.%ds", sec, deciSec);
    }

    // Getters
    public static Phase getCurrentPhase() { return currentPhase; }
    public static long getRunStartTime() { return runStartTime; }
    public static int getSuppliesPlaced() { return suppliesPlaced; }
    public static long getAccumulatedServerLagMs() { return accumulatedServerLagMs; }
}
