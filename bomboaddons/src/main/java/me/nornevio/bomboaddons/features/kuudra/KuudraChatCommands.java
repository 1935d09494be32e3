/*
 * Answers party-chat commands by sending commands back to the server. A tier command joins a
 * Kuudra instance; the others post session runs, profit, best run or chest count from
 * KuudraEndManager and KuudraSplitsManager. The feature as a whole and each command have their own
 * config switch, and the first matching branch sends one command and returns.
 */
package me.nornevio.bomboaddons.features.kuudra;

import java.util.Locale;

import me.nornevio.bomboaddons.NornevioConfig;
import me.nornevio.bomboaddons.kuudra.pearls.KuudraUtils;

import net.minecraft.client.Minecraft;

/**
 * Handles party-chat command triggers for Kuudra management
 * (!start, !profit, !rate, !chests, etc.).
 */
public class KuudraChatCommands {

    public static void onPartyChatMessage(String sender, String message) {
        NornevioConfig.Settings s = NornevioConfig.get();
        if (s == null || !s.kuudraChatCommands) return;

        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;

        // Trimming and lower-casing means " !T3 " matches the same as "!t3".
        String msg = message.trim().toLowerCase(Locale.ROOT);

        if (s.kuudraCmdStart && msg.matches("^!(t[1-5]|start)$")) {
            // "!t5" passes the pattern but has no case of its own, so it and "!start" both reach
            // the default and join kuudra_infernal; "!t2", for example, sends "joininstance
            // kuudra_hot".
            String tier = switch (msg) {
                case "!t1" -> "basic";
                case "!t2" -> "hot";
                case "!t3" -> "burning";
                case "!t4" -> "fiery";
                case "!start" -> "infernal";
                default -> "infernal";
            };
            mc.player.connection.sendCommand("joininstance kuudra_" + tier);
            return;
        }

        // "!profit" and "!rate" are aliases for the same reply, which combines this session's run
        // count and coin profit.
        if (s.kuudraCmdProfit && (msg.equals("!profit") || msg.equals("!rate"))) {
            long profit = KuudraEndManager.getSessionProfitCoins();
            int runs = KuudraEndManager.getSessionRuns();
            mc.player.connection.sendCommand(
                "pc [Nornevio] Session: " + runs + " runs | Profit: " + profit + " coins");
            return;
        }

        if (s.kuudraCmdRuns && msg.equals("!runs")) {
            int runs = KuudraEndManager.getSessionRuns();
            mc.player.connection.sendCommand("pc [Nornevio] Session runs completed: " + runs);
            return;
        }

        if (s.kuudraCmdPb && (msg.equals("!pb") || msg.equals("!personalbest"))) {
            long best = KuudraSplitsManager.getBestRunMs();
            // The best tier is 1-based while TIER_NAMES is indexed from 0; the name is then shown
            // with its first letter upper-cased.
            String tier = KuudraUtils.TIER_NAMES.get(KuudraSplitsManager.getBestRunTier() - 1);
            mc.player.connection.sendCommand(best > 0
                ? "pc [Nornevio] Best Kuudra run: " + KuudraSplitsManager.formatTime(best) + " (" + Character.toUpperCase(tier.charAt(0)) + tier.substring(1) + ")"
                : "pc [Nornevio] No Kuudra run finished this session");
            return;
        }

        if (s.kuudraCmdChests && msg.equals("!chests")) {
            mc.player.connection.sendCommand("pc [Nornevio] Session chests: " + KuudraEndManager.getSessionChests());
            return;
        }
    }
}
