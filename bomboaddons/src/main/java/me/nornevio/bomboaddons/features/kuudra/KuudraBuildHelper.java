/*
 * Tracks how far the Kuudra build phase has progressed and shows it in a HUD box.
 * onBuildPhaseStart zeroes the percentage. While KuudraSplitsManager reports the BUILD phase,
 * onClientTick reads armor-stand name tags and passes the value to updateProgress, and renderHUD
 * draws that same static value. onFreshTriggered posts "Fresh!" to party chat when that option is
 * on and the player is in Kuudra. All state is static, and reset clears it.
 */
package me.nornevio.bomboaddons.features.kuudra;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.nornevio.bomboaddons.NornevioConfig;
import me.nornevio.bomboaddons.SkyblockUtils;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.decoration.ArmorStand;

/**
 * Tracks build phase progress, broadcasts a "Fresh!" party-chat message,
 * and shows a build progress HUD.
 */
public class KuudraBuildHelper {

    /**
     * Any run of non-digits may sit between "Progress" and the number, so "Progress: 45%" gives
     * group 1 as "45"; at most three digits are captured.
     */
    private static final Pattern PROGRESS = Pattern.compile("Progress\\D*(\\d{1,3})%");
    private static int buildProgressPercent = 0;
    private static long buildStartTime = -1;
    /**
     * Maps a teammate name to the wall-clock millisecond time their Fresh ends; a repeated name
     * overwrites the earlier expiry.
     */
    private static final Map<String, Long> teammateFreshExpiries = new HashMap<>();

    public static void onFreshTriggered() {
        NornevioConfig.Settings s = NornevioConfig.get();
        if (s == null) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;

        if (s.kuudraAnnounceFresh && SkyblockUtils.isInKuudra()) {
            // sendCommand takes the command without its slash, so this runs /pc and posts "Fresh!"
            // to party chat.
            mc.player.connection.sendCommand("pc Fresh!");
        }
    }

    public static void onTeammateFresh(String player, long durationMs) {
        teammateFreshExpiries.put(player, System.currentTimeMillis() + durationMs);
    }

    public static void updateProgress(int percent) {
        // Clamps to 0..100, so 150 becomes 100 and -5 becomes 0. Reaching 100 here is what tells
        // the notifications and the splits manager that the build is done.
        buildProgressPercent = Math.max(0, Math.min(100, percent));
        if (buildProgressPercent >= 100) {
            KuudraNotifications.notifyBuildFinished();
            KuudraSplitsManager.onBuildComplete();
        }
    }

    /**
     * During the build, reads the percentage off the name tag the server shows over the ballista
     * ("Building Progress 45%"). The finished build is left to Elle's line, which reports 100.
     */
    public static void onClientTick() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || KuudraSplitsManager.getCurrentPhase() != KuudraSplitsManager.Phase.BUILD) return;
        for (Entity e : mc.level.entitiesForRendering()) {
            if (!(e instanceof ArmorStand) || !e.hasCustomName()) continue;
            Matcher m = PROGRESS.matcher(ChatFormatting.stripFormatting(e.getCustomName().getString()));
            // A named armor stand with no progress text counts as 100 and is skipped. Only the
            // first tag showing under 100 updates the value, and it ends the scan.
            int percent = m.find() ? Integer.parseInt(m.group(1)) : 100;
            if (percent < 100) {
                updateProgress(percent);
                return;
            }
        }
    }

    public static void onBuildPhaseStart() {
        buildStartTime = System.currentTimeMillis();
        buildProgressPercent = 0;
    }

    public static void renderHUD(GuiGraphicsExtractor g, Font font, int screenW, int screenH) {
        NornevioConfig.Settings s = NornevioConfig.get();
        if (s == null || !s.kuudraBuildTimer) return;
        if (!SkyblockUtils.isInKuudra()) return;

        KuudraSplitsManager.Phase phase = KuudraSplitsManager.getCurrentPhase();
        if (phase != KuudraSplitsManager.Phase.BUILD) return;

        int boxW = 140;
        int boxH = 26;
        int boxX = 16;
        int boxY = screenH - 80;

        boolean noBg = s.hudNoBackground;
        if (!noBg) {
            g.fill(boxX, boxY, boxX + boxW, boxY + boxH, 0xD0090D16);
            g.outline(boxX, boxY, boxW, boxH, 0x6038BDF8);
        }

        String label = "§6§lBUILD: §e" + buildProgressPercent + "%";
        g.text(font, label, boxX + 8, boxY + 5, 0xFFFFFFFF, false);

        int barX = boxX + 8;
        int barY = boxY + 16;
        int barW = boxW - 16;
        int barH = 4;
        g.fill(barX, barY, barX + barW, barY + barH, 0xFF1E293B);
        // The bar is 140 - 16 = 124 pixels wide, so at 45% the fill is (int)(0.45 * 124) = 55
        // pixels.
        int fillW = (int) ((buildProgressPercent / 100.0) * barW);
        g.fill(barX, barY, barX + fillW, barY + barH, 0xFFF59E0B);
    }

    public static int getBuildProgressPercent() { return buildProgressPercent; }

    public static void reset() {
        buildProgressPercent = 0;
        buildStartTime = -1;
        teammateFreshExpiries.clear();
    }
}
