package me.nornevio.bomboaddons.features.kuudra;

import java.util.Locale;

import me.nornevio.bomboaddons.NornevioConfig;
import me.nornevio.bomboaddons.SkyblockUtils;
import me.nornevio.bomboaddons.kuudra.pearls.KuudraUtils;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.monster.cubemob.MagmaCube;
import net.minecraft.world.phys.Vec3;

/**
 * Tracks Kuudra boss health %, displays a HUD with a health bar, and shows a
 * directional arrow pointing to the boss.
 *
 * Polls the tracked MagmaCube entity's health via
 * LivingEntity.getHealth() / getMaxHealth() on each client tick.
 */
public class KuudraBossTracker {

    /**
     * These start at full health and are only overwritten while a live boss is found, so the HUD
     * keeps the last reading after the boss dies or despawns.
     */
    private static double lastKuudraHealthPercent = 100.0;
    private static String lastKuudraHealthText = "100%";
    /**
     * The arrow uses this position until the boss has been seen once.
     */
    private static Vec3 kuudraPos = new Vec3(-100.0, 10.0, -100.0);

    public static void onClientTick() {
        if (!SkyblockUtils.isInKuudra()) return;

        MagmaCube kuudra = KuudraUtils.getKuudra();
        if (kuudra != null && kuudra.isAlive()) {
            kuudraPos = kuudra.position();
            float hp = kuudra.getHealth();
            float maxHp = kuudra.getMaxHealth();
            // The maxHp guard prevents division by zero; on a zero max the previous values are
            // kept.
            if (maxHp > 0) {
                // Example: 75000 hp of 100000 max gives 75.0, shown as "75.0% (75000/100000)".
                lastKuudraHealthPercent = (hp / maxHp) * 100.0;
                lastKuudraHealthText = String.format(Locale.ROOT,
                    "%.1f%% §7(§c%.0f§7/§c%.0f§7)", lastKuudraHealthPercent, hp, maxHp);
            }
        }
    }

    public static void renderHUD(GuiGraphicsExtractor g, Font font, int screenW, int screenH) {
        NornevioConfig.Settings s = NornevioConfig.get();
        if (s == null || !s.kuudraHealthHud) return;
        if (!SkyblockUtils.isInKuudra()) return;

        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;

        int hudW = 160;
        int hudH = 28;
        // Centres the 160-pixel box horizontally, 16 pixels from the top.
        int hudX = (screenW - hudW) / 2;
        int hudY = 16;

        boolean noBg = s.hudNoBackground;
        if (!noBg) {
            g.fill(hudX, hudY, hudX + hudW, hudY + hudH, 0xD0090D16);
            g.outline(hudX, hudY, hudW, hudH, 0x6038BDF8);
        }

        g.centeredText(font, "\u00A7c\u00A7lKUUDRA \u00A78| " + lastKuudraHealthText,
            hudX + hudW / 2, hudY + 4, 0xFFFFFFFF);

        int barX = hudX + 10;
        int barY = hudY + 16;
        int barW = hudW - 20;
        int barH = 6;

        g.fill(barX, barY, barX + barW, barY + barH, 0xFF1E293B);

        // Clamped to 0..barW. Example: 37.5% of the 140-pixel bar fills 52 pixels.
        int fillW = (int) Math.max(0, Math.min(barW, (lastKuudraHealthPercent / 100.0) * barW));
        // More than 50% uses the first colour, more than 20% up to 50% the second, and 20% or less
        // the last.
        int barColor = lastKuudraHealthPercent > 50 ? 0xFF22C55E
                     : lastKuudraHealthPercent > 20 ? 0xFFF59E0B : 0xFFEF4444;
        g.fill(barX, barY, barX + fillW, barY + barH, barColor);

        if (s.kuudraDirection && kuudraPos != null) {
            renderDirectionArrow(g, font, mc, screenW, screenH);
        }
    }

    private static void renderDirectionArrow(GuiGraphicsExtractor g, Font font, Minecraft mc, int screenW, int screenH) {
        Vec3 playerPos = mc.player.position();

        double dx = kuudraPos.x - playerPos.x;
        double dz = kuudraPos.z - playerPos.z;
        double dist = Math.sqrt(dx * dx + dz * dz);

        // Within 8 blocks horizontally no arrow is drawn; height is ignored.
        if (dist < 8) return;

        // atan2 measures from the +X axis. Subtracting 90 converts this to Minecraft yaw, where 0
        // faces +Z. Example: a target straight along +Z gives atan2 = 90, so the yaw is 0.
        double targetAngle = Math.toDegrees(Math.atan2(dz, dx)) - 90.0;
        double playerYaw = mc.player.getYRot();
        // The result is wrapped to [-180, 180). 0 means straight ahead and positive means to the
        // player's right.
        double relativeAngle = Mth.wrapDegrees(targetAngle - playerYaw);

        int centerX = screenW / 2;
        int centerY = screenH / 2 + 50;

        String arrow;
        // Each arrow covers a 45-degree sector centred on its direction; anything beyond ±157.5
        // falls through to the behind arrow.
        if (relativeAngle > -22.5 && relativeAngle <= 22.5) arrow = "\u25B2";
        else if (relativeAngle > 22.5 && relativeAngle <= 67.5) arrow = "\u25B2 \u25B6";
        else if (relativeAngle > 67.5 && relativeAngle <= 112.5) arrow = "\u25B6";
        else if (relativeAngle > 112.5 && relativeAngle <= 157.5) arrow = "\u25BC \u25B6";
        else if (relativeAngle > -67.5 && relativeAngle <= -22.5) arrow = "\u25C0 \u25B2";
        else if (relativeAngle > -112.5 && relativeAngle <= -67.5) arrow = "\u25C0";
        else if (relativeAngle > -157.5 && relativeAngle <= -112.5) arrow = "\u25C0 \u25BC";
        else arrow = "\u25BC";

        String label = "§c" + arrow + " §f" + ((int) dist) + "m";
        int w = font.width(label) + 12;
        g.fill(centerX - w / 2, centerY - 2, centerX + w / 2, centerY + 12, 0x88000000);
        g.centeredText(font, label, centerX, centerY + 1, 0xFFFFFFFF);
    }

    public static Vec3 getKuudraPos() { return kuudraPos; }
}
