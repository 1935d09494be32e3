/*
 * Watches on-screen titles during the supplies phase and fires one grabbing notification each time
 * the pick-up percentage starts over. lastPercent keeps the previous reading between calls and
 * returns to -1 at 100%, so the reading after that counts as a new pick-up.
 */
package me.nornevio.bomboaddons.kuudra.pearls;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.nornevio.bomboaddons.features.kuudra.KuudraNotifications;
import me.nornevio.bomboaddons.features.kuudra.KuudraSplitsManager;
import me.nornevio.bomboaddons.features.kuudra.KuudraSuppliesHelper;

import net.minecraft.ChatFormatting;

/**
 * Follows the supply pick-up progress titles ("... 45%") of the supplies phase: when a new pick-up
 * starts, the grabbing notification names the nearest supply spot.
 */
public class Pearls {
    /**
     * Takes the first number of one to three digits followed by %, so Integer.parseInt cannot
     * overflow.
     */
    private static final Pattern PERCENT = Pattern.compile("(\\d{1,3})%");
    private static int lastPercent = -1;

    public static void onTitleReceived(String title) {
        if (title == null || !KuudraUtils.inKuudra()) return;
        if (KuudraSplitsManager.getCurrentPhase() != KuudraSplitsManager.Phase.SUPPLIES) return;
        Matcher m = PERCENT.matcher(ChatFormatting.stripFormatting(title));
        if (!m.find()) return;
        int percent = Integer.parseInt(m.group(1));
        // A lower reading than the last one means another pick-up began.
        if (lastPercent < 0 || percent < lastPercent) {
            // When no unplaced target exists, the notification uses the plain name "Supply".
            String spot = "Supply";
            double best = Double.MAX_VALUE;
            for (KuudraSuppliesHelper.SupplyTarget t : KuudraSuppliesHelper.getActiveSupplies()) {
                if (!t.isPlaced && t.distance < best) {
                    best = t.distance;
                    spot = t.name;
                }
            }
            KuudraNotifications.notifyGrabbing(spot);
        }
        // For example, the readings 45, 100, 10: the 100 resets the state to -1, so 10 notifies as
        // a new pick-up.
        lastPercent = percent >= 100 ? -1 : percent;
    }
}
