/*
 * Keeps a short queue of timed Kuudra alerts and draws them as stacked, centred boxes on the HUD.
 * Each helper checks its own setting and then calls post, which checks the master setting and
 * whether the player is in Kuudra, drops expired entries, appends the new alert, caps the queue at
 * three and may play a chime. renderHUD prunes expired entries again and draws the rest top-down
 * from a quarter of the screen height. All methods share the one static deque, and clear empties
 * it.
 */
package me.nornevio.bomboaddons.features.kuudra;

import java.util.ArrayDeque;
import java.util.Deque;

import me.nornevio.bomboaddons.NornevioConfig;
import me.nornevio.bomboaddons.SkyblockUtils;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.sounds.SoundEvents;

/**
 * HUD Notification Manager for NornevioAddons.
 * Renders stacked alerts with color-accented borders.
 */
public class KuudraNotifications {

    /**
     * One alert whose expiry is fixed as a wall-clock time when it is built, e.g. durationMs 4000
     * created at time T expires at T+4000.
     */
    public static class ActiveNotification {
        public final String title;
        public final String subtitle;
        public final int color;
        public final long expiryTime;

        public ActiveNotification(String title, String subtitle, int color, long durationMs) {
            this.title = title;
            this.subtitle = subtitle;
            this.color = color;
            this.expiryTime = System.currentTimeMillis() + durationMs;
        }

        public boolean isExpired() {
            // Strictly greater, so an alert is still shown at exactly its expiry millisecond.
            return System.currentTimeMillis() > expiryTime;
        }
    }

    /**
     * Oldest alert at the head, newest at the tail; iteration order is the top-to-bottom draw
     * order.
     */
    private static final Deque<ActiveNotification> activeNotifs = new ArrayDeque<>();

    /**
     * Streams an on-screen notification.
     */
    public static void post(String title, String subtitle, int color, long durationMs, boolean playDing) {
        NornevioConfig.Settings s = NornevioConfig.get(); if (s == null || !s.kuudraNotifications) return;
        if (!SkyblockUtils.isInKuudra()) return;

        // Filter and clear expired notifications
        activeNotifs.removeIf(ActiveNotification::isExpired);
        // Expired alerts are pruned first so they do not count toward the cap of three.
        activeNotifs.addLast(new ActiveNotification(title, subtitle, color, durationMs));

        // Limit active notifications to max 3 to avoid vertical screen-clutter
        while (activeNotifs.size() > 3) {
            // With three live alerts and a fourth posted, the size reaches 4 and the oldest is
            // dropped before its time runs out.
            activeNotifs.removeFirst();
        }

        // The alert is still queued when the sound is suppressed; only the chime depends on both
        // flags.
        if (playDing && s.kuudraNotifSound) {
            playNotificationSound();
        }
    }

    // ==========================================
    // NOTIFICATION HELPERS
    // ==========================================

    /** Missing pre error */
    public static void notifyNoPre(String spotName) {
        // Each helper has its own toggle, and post also checks the master toggle, so both must be
        // on for an alert to appear.
        NornevioConfig.Settings s = NornevioConfig.get(); if (s == null || !s.kuudraNotifNoPre) return;
        post("§c§lNO PRE! §7(" + spotName + ")", "§eCheck backup crate!", 0xFFFF3333, 4000L, true);
    }

    /** Priority crate next routing */
    public static void notifyCratePriority(String nextSpot) {
        NornevioConfig.Settings s = NornevioConfig.get(); if (s == null || !s.kuudraNotifCratePrio) return;
        post("§b§lNEXT CRATE: §e" + nextSpot, "§7Priority routing", 0xFF38BDF8, 3500L, true);
    }

    /** Someone dropped a crate */
    public static void notifyDroppedChest(String who) {
        NornevioConfig.Settings s = NornevioConfig.get(); if (s == null || !s.kuudraNotifDropped) return;
        post("§c§lCHEST DROPPED!", "§7" + who + " dropped a crate!", 0xFFFF4444, 3000L, true);
    }

    /** Grabbing a supply crate */
    public static void notifyGrabbing(String spot) {
        NornevioConfig.Settings s = NornevioConfig.get(); if (s == null || !s.kuudraNotifGrabbing) return;
        // Of the helpers, only this one passes false for playDing.
        post("§6§lGRABBING CRATE", "§7Spot: §e" + spot, 0xFFF59E0B, 2000L, false);
    }

    /** Supply placed */
    public static void notifyPlaced(int count) {
        NornevioConfig.Settings s = NornevioConfig.get(); if (s == null || !s.kuudraNotifPlaced) return;
        // The denominator is fixed at 6 and count is shown as passed.
        post("§a§lSUPPLY PLACED §8(§e" + count + "§7/§e6§8)", "§7Keep piling!", 0xFF10B981, 2500L, true);
    }

    /** "Fresh" bonus */
    public static void notifyFresh() {
        NornevioConfig.Settings s = NornevioConfig.get(); if (s == null || !s.kuudraNotifFresh) return;
        post("§d§l✨ FRESH! ✨", "§fSpeed & Build boosted!", 0xFFEC4899, 3500L, true);
    }

    /** Last supply placed */
    public static void notifyAllPlaced() {
        NornevioConfig.Settings s = NornevioConfig.get(); if (s == null || !s.kuudraNotifAllPlaced) return;
        post("§a§lALL SUPPLIES PLACED!", "§fHead to ballista!", 0xFF22C55E, 4000L, true);
    }

    /** Ballista completion */
    public static void notifyBuildFinished() {
        NornevioConfig.Settings s = NornevioConfig.get(); if (s == null || !s.kuudraNotifBuildFinished) return;
        post("§6§lBALLISTA COMPLETED!", "§fGet ready to stun!", 0xFFF97316, 4000L, true);
    }

    public static void playNotificationSound() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.getSoundManager() != null) {
            // The null check runs on the calling thread, while play itself is queued to run on the
            // client thread.
            mc.execute(() -> {
                // Passes a fixed pitch of 1.6 and volume of 1.0 as a UI sound.
                mc.getSoundManager().play(SimpleSoundInstance.forUI(
                    SoundEvents.NOTE_BLOCK_PLING.value(), 1.6f, 1.0f));
            });
        }
    }

    // ==========================================
    // HUD RENDERING
    // ==========================================

    public static void renderHUD(GuiGraphicsExtractor g, Font font, int screenW, int screenH) {
        if (activeNotifs.isEmpty()) return;

        // Filter expired notifications
        activeNotifs.removeIf(ActiveNotification::isExpired);
        // Pruning happens before the settings and location checks, so expired alerts are dropped
        // even while hidden, and live ones reappear if drawing is re-enabled.
        if (activeNotifs.isEmpty()) return;

        NornevioConfig.Settings s = NornevioConfig.get();
        if (s == null || !s.kuudraNotifications) return;
        if (!SkyblockUtils.isInKuudra()) return;

        int currentYOffset = screenH / 4; // Start notifications cascading 1/4 from the top center

        for (ActiveNotification notif : activeNotifs) {
            int notificationWidth = font.width(notif.title);
            int subTextWidth = font.width(notif.subtitle);
            // Adds 16 px of padding on each side of the wider line, e.g. title 100 and subtitle 80
            // give a box 132 wide, centred at (screenW - 132) / 2.
            int boxW = Math.max(notificationWidth, subTextWidth) + 32;
            // Fixed height that fits the title at +6 and the subtitle at +18.
            int boxH = 32;

            int boxX = (screenW - boxW) / 2;
            int boxY = currentYOffset;

            // Background unless disabled
            boolean transparentBg = s.hudNoBackground;
            // With hudNoBackground set, only the text is drawn, still in the alert's colour.
            if (!transparentBg) {
                // Dark background fill (0xD0090D16)
                g.fill(boxX, boxY, boxX + boxW, boxY + boxH, 0xD0090D16);
                
                // Color-accented border outline
                g.outline(boxX, boxY, boxW, boxH, notif.color);
            }

            // Title
            g.centeredText(font, notif.title, screenW / 2, boxY + 6, notif.color);

            // Subtitle text description
            g.centeredText(font, notif.subtitle, screenW / 2, boxY + 18, 0xFFCBD5E1);

            // Each box sits 40 px below the previous one, e.g. screenH 480 places boxes at 120,
            // 160 and 200.
            currentYOffset += boxH + 8; // Cascaded margin between stacks
        }
    }

    public static void clear() {
        activeNotifs.clear();
    }
}
