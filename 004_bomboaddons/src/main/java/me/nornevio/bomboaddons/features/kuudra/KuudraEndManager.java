package me.nornevio.bomboaddons.features.kuudra;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import me.nornevio.bomboaddons.NornevioConfig;
import me.nornevio.bomboaddons.kuudra.pearls.KuudraUtils;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;

/**
 * Auto-requeue after a run ends and a HUD session profit tracker.
 */
public class KuudraEndManager {

    private static int sessionRuns = 0;
    private static long sessionProfitCoins = 0;
    /**
     * Set at class load, so the hourly rate counts from then, not from the first run.
     */
    private static long sessionStartTime = System.currentTimeMillis();
    private static final Set<String> initialPartyMembers = new HashSet<>();
    private static boolean runActive = false;

    public static void onRunStart(Set<String> partyMembers) {
        runActive = true;
        // Replaces any members from a previous run instead of merging with them.
        initialPartyMembers.clear();
        if (partyMembers != null) initialPartyMembers.addAll(partyMembers);
    }

    public static void onRunEnd(long profitCoins) {
        // The runActive flag makes duplicate end signals count once and ignores an end with no
        // matching start.
        if (!runActive) return;
        runActive = false;
        sessionRuns++;
        // Totals are updated before the config check, so they count even when settings are
        // missing.
        sessionProfitCoins += profitCoins;

        NornevioConfig.Settings s = NornevioConfig.get();
        if (s == null) return;

        if (s.kuudraAutoRequeue) {
            handleAutoRequeue(s);
        }
    }

    private static void handleAutoRequeue(NornevioConfig.Settings s) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;

        if (s.kuudraRequeuePartyCheck) {
        }

        int tier = KuudraUtils.getKuudraTier();
        // An unknown or out-of-range tier falls back to 5, the infernal instance.
        if (tier < 1 || tier > 5) tier = 5;

        // A final copy is needed so the lambda can capture it.
        final int finalTier = tier;
        // Requeue after a short delay, back on the client thread.
        new Thread(() -> {
            try {
                // The wait happens on a separate thread, and the command is queued onto the client
                // thread. The player is rechecked there because it may have left during the 1.5 s
                // delay.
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

    public static void renderHUD(GuiGraphicsExtractor g, Font font, int screenW, int screenH) {
        NornevioConfig.Settings s = NornevioConfig.get();
        if (s == null || !s.kuudraProfitTracker) return;
        // Optionally hidden while a run is in progress.
        if (s.kuudraProfitHideInRun && runActive) return;

        int boxW = 160;
        int boxH = 46;
        int boxX = 16;
        int boxY = 80;

        boolean noBg = s.hudNoBackground;
        if (!noBg) {
            g.fill(boxX, boxY, boxX + boxW, boxY + boxH, 0xD0090D16);
            g.outline(boxX, boxY, boxW, boxH, 0x6038BDF8);
        }

        // At least 1 second, which avoids division by zero right at start. Example: 2,000,000
        // coins over 1800 s gives 4,000,000 per hour.
        long elapsedSec = Math.max(1, (System.currentTimeMillis() - sessionStartTime) / 1000);
        long hourlyProfit = (long) ((sessionProfitCoins / (double) elapsedSec) * 3600.0);

        g.text(font, "§6§lKUUDRA PROFIT", boxX + 8, boxY + 5, 0xFFFFFFFF, false);
        g.text(font, "§7Runs: §b" + sessionRuns + " §8| §7Profit: §a" + formatCoins(sessionProfitCoins),
            boxX + 8, boxY + 18, 0xFFCBD5E1, false);
        g.text(font, "§7Rate: §e" + formatCoins(hourlyProfit) + "§7/hr",
            boxX + 8, boxY + 30, 0xFF94A3B8, false);
    }

    private static String formatCoins(long c) {
        // Example: 1,234,567 gives "1.23M" and 999 stays "999". Negative totals fall through to
        // the plain number.
        if (c >= 1_000_000_000L) return String.format(Locale.ROOT, "%.2fB", c / 1e9);
        if (c >= 1_000_000L) return String.format(Locale.ROOT, "%.2fM", c / 1e6);
        if (c >= 1_000L) return String.format(Locale.ROOT, "%.1fk", c / 1e3);
        return String.valueOf(c);
    }

    public static int getSessionRuns() { return sessionRuns; }
    public static long getSessionProfitCoins() { return sessionProfitCoins; }
}
