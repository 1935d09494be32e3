/*
 * Tracks the Kuudra boss during a Kuudra run. onClientTick polls the boss entity from KuudraUtils,
 * caches its position, a colored health string and a health percent in static fields, and in tier
 * 5 near the final-phase threshold posts a retreat-direction notification. renderHUD draws the
 * cached values as a text line or a panel with a bar, plus a distance arrow, and renderWorld
 * outlines the boss's bounding box. The render methods only read the static state, so they show
 * whatever the last tick stored, or the initial full-health placeholders before any tick.
 */
package me.nornevio.bomboaddons.features.kuudra;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Locale;

import me.nornevio.bomboaddons.NornevioConfig;
import me.nornevio.bomboaddons.NornevioRenderUtils;
import me.nornevio.bomboaddons.OrderedSubmitNodeCollector;
import me.nornevio.bomboaddons.SkyblockUtils;
import me.nornevio.bomboaddons.kuudra.pearls.KuudraUtils;

import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.monster.cubemob.MagmaCube;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Kuudra Boss Tracker — tracks Kuudra's position and health, announces its
 * retreat direction, and renders the health HUD and world highlight.
 * Tracks Kuudra boss health %, displays a HUD with a health bar, and shows a
 * directional arrow pointing to the boss.
 *
 * Polls the tracked MagmaCube entity's health via
 * LivingEntity.getHealth() / getMaxHealth() on each client tick.
 */
public class KuudraBossTracker {

    // ==========================================
    // Kuudra Direction
    // ==========================================
    public enum Dir {
        /**
         * The display strings carry formatting codes for the notification title; color is an ARGB
         * value passed along with it.
         */
        RIGHT("§c§lRIGHT →", 0xFFFF3333),
        LEFT ("§a§l← LEFT",  0xFF22C55E),
        FRONT("§2§lFRONT ↑", 0xFF15803D),
        BACK ("§4§lBACK ↓",  0xFFDC2626),
        NONE ("",             0xFFFFFFFF);

        public final String display;
        public final int color;
        Dir(String display, int color) { this.display = display; this.color = color; }
    }

    /**
     * These placeholders are what the HUD and getters return until a tick has seen a live boss.
     */
    private static double lastKuudraHealthPercent = 100.0;
    private static String lastKuudraHealthText = "§a100,000§7/§a100,000§c❤";
    private static Vec3 kuudraPos = new Vec3(-100, 10, -100);

    /**
     * Counts down only on ticks inside the direction window; after a post it is 15, so the same
     * direction is reposted only after 15 such ticks, while a different direction posts at once.
     */
    private static int dirCooldown = 0;
    private static Dir lastShownDir = Dir.NONE;

    // ==========================================
    // Tick: position + direction detection
    // ==========================================
    // ─────────────────────────── tick ───────────────────────────
    public static void onClientTick() {
        // Leaving Kuudra clears the direction state, so the first direction of the next run always
        // posts.
        if (!SkyblockUtils.isInKuudra()) {
            lastShownDir = Dir.NONE;
            dirCooldown = 0;
            return;
        }
        NornevioConfig.Settings s = NornevioConfig.get();
        if (s == null) return;

        MagmaCube kuudra = KuudraUtils.getKuudra();
        if (kuudra == null || !kuudra.isAlive()) return;

        kuudraPos = kuudra.position();
        float hp = kuudra.getHealth();
        int tier = KuudraUtils.getKuudraTier();
        // In tier 5, health at or below 25,000 is treated as the final phase with its own scale;
        // otherwise health is clamped to the 100,000 scale.
        boolean t5Final = tier == 5 && hp <= 25_000f;
        if (!t5Final && hp > 100_000f) hp = 100_000f;
        // Tiers outside 1-5 fall back to the entity's own max health instead of the fixed scales.
        if (tier < 1 || tier > 5) {
            updateFromMaxHealth(kuudra);
            return;
        }

        // Compute health text + percent
        int maxHp = t5Final ? 25000 : 100000;
        // Formatted HP text
        String color = hpColor(hp);
        if (t5Final) {
            // The factor maps 25,000 HP to 240,000,000, matching the "240M" maximum; for example
            // 12,500 HP shows as "120.00M".
            lastKuudraHealthText = color + parseToShorthandNumber(hp * 9600.0) + "§7/§a240M§c❤";
        } else {
            int cur = Math.max(0, Math.round(hp));
            lastKuudraHealthText = color + fastComma(cur) + "§7/§a100,000§c❤";
        }
        // Example: 62,345 HP on the normal scale gives round(62.345) = 62; 24,950 HP in the final
        // phase gives 99.8, rounded to 100.
        int pct = maxHp > 0 ? Math.min(100, Math.max(0, Math.round((hp / maxHp) * 100f))) : 0;
        lastKuudraHealthPercent = pct;

        // Direction detection while Kuudra sits just below the final-phase threshold
        if (s.kuudraDirection && tier == 5 && hp <= 25000f && hp >= 24900f) {
            Vec3 pos = kuudra.position();
            if (dirCooldown > 0) dirCooldown--;
            Dir dir = determineDir(pos);
            // NONE never posts.
            if (dir != Dir.NONE && (dir != lastShownDir || dirCooldown == 0)) {
                lastShownDir = dir;
                dirCooldown = 15;
                KuudraNotifications.post(dir.display, "§7Kuudra retreat position", dir.color, 3000L, true);
            }
        }
    }

    /** Health from the entity's own max health, for a tier outside 1-5. */
    private static void updateFromMaxHealth(MagmaCube kuudra) {
            // Unlike the fixed scales, this health is not clamped, and the percent keeps its
            // fraction.
            float hp = kuudra.getHealth();
            float maxHp = kuudra.getMaxHealth();
            // A max health of zero or less leaves the previous percent and text in place.
            if (maxHp > 0) {
                lastKuudraHealthPercent = (hp / maxHp) * 100.0;
                lastKuudraHealthText = String.format(Locale.ROOT,
                    "%.1f%% §7(§c%.0f§7/§c%.0f§7)", lastKuudraHealthPercent, hp, maxHp);
            }
    }

    /**
     * Axis checks run in order, so x wins over z: a position at x = -130, z = -80 is RIGHT, not
     * FRONT; only a boss inside all four bounds gives NONE.
     */
    private static Dir determineDir(Vec3 pos) {
        if (pos.x < -128) return Dir.RIGHT;
        if (pos.x > -72)  return Dir.LEFT;
        if (pos.z > -84)  return Dir.FRONT;
        if (pos.z < -132) return Dir.BACK;
        return Dir.NONE;
    }

    // ==========================================
    // Health color by HP value
    // ==========================================
    private static String hpColor(float hp) {
        // Thresholds are strict, so exactly 25,000 HP is "§c"; final-phase health therefore always
        // gets "§c" or "§4".
        if (hp > 99000) return "§a";
        if (hp > 75000) return "§2";
        if (hp > 50000) return "§e";
        if (hp > 25000) return "§6";
        if (hp > 10000) return "§c";
        return "§4";
    }

    // ==========================================
    // Helpers
    // ==========================================
    private static String fastComma(int value) {
        // Builds digits right to left into a 13-character buffer, inserting a comma before every
        // fourth digit; 1,234,567 comes out as "1,234,567", and ten digits plus three commas fit
        // the buffer.
        if (value < 0) value = 0;
        if (value < 1000) return Integer.toString(value);
        char[] buf = new char[13];
        int idx = buf.length;
        int group = 0;
        while (value > 0) {
            if (group == 3) { buf[--idx] = ','; group = 0; }
            int digit = value % 10;
            buf[--idx] = (char) ('0' + digit);
            value /= 10;
            group++;
        }
        return new String(buf, idx, buf.length - idx);
    }

    private static String parseToShorthandNumber(double val) {
        // Two decimals for billions and millions, one for thousands, none below that.
        if (val >= 1_000_000_000) return String.format(Locale.ROOT, "%.2fB", val / 1_000_000_000);
        if (val >= 1_000_000)     return String.format(Locale.ROOT, "%.2fM", val / 1_000_000);
        if (val >= 1_000)         return String.format(Locale.ROOT, "%.1fK", val / 1_000);
        return String.format(Locale.ROOT, "%.0f", val);
    }

    // ==========================================
    // HUD render: Health HUD
    // ==========================================
    // ─────────────────────────── hud ───────────────────────────
    public static void renderHUD(GuiGraphicsExtractor g, Font font, int screenW, int screenH) {
        NornevioConfig.Settings s = NornevioConfig.get();
        if (s == null || !s.kuudraHealthHud) return;
        if (!SkyblockUtils.isInKuudra()) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;

        // This width centers only the plain text line; the panel centers its own fixed width.
        int textW = font.width(lastKuudraHealthText);
        int hudX = (screenW - textW) / 2;
        int hudY = 16;

        // The kuudraHealth setting switches from the single text line to the panel with a bar.
        if (s.kuudraHealth) {
            renderHealthPanel(g, font, s, screenW);
        } else {
            if (!s.hudNoBackground) {
                int pad = 4;
                g.fill(hudX - pad, hudY - 2, hudX + textW + pad, hudY + 11, 0x90000000);
            }
            g.text(font, lastKuudraHealthText, hudX, hudY, 0xFFFFFFFF, true);
        }

        if (s.kuudraDirection && kuudraPos != null) {
            renderDirectionArrow(g, font, mc, screenW, screenH);
        }
    }

    private static void renderHealthPanel(GuiGraphicsExtractor g, Font font, NornevioConfig.Settings s, int screenW) {
        int hudW = 160;
        int hudH = 28;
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

        // The fill is clamped to the bar width; 62% of the 140-pixel bar is 86.8, truncated to 86.
        int fillW = (int) Math.max(0, Math.min(barW, (lastKuudraHealthPercent / 100.0) * barW));
        // Green above 50%, amber above 20%, red otherwise.
        int barColor = lastKuudraHealthPercent > 50 ? 0xFF22C55E
                     : lastKuudraHealthPercent > 20 ? 0xFFF59E0B : 0xFFEF4444;
        g.fill(barX, barY, barX + fillW, barY + barH, barColor);
    }

    private static void renderDirectionArrow(GuiGraphicsExtractor g, Font font, Minecraft mc, int screenW, int screenH) {
        Vec3 playerPos = mc.player.position();

        double dx = kuudraPos.x - playerPos.x;
        double dz = kuudraPos.z - playerPos.z;
        double dist = Math.sqrt(dx * dx + dz * dz);

        // The arrow is hidden within 8 blocks, measured on the horizontal plane only.
        if (dist < 8) return;

        // Subtracting 90 turns the atan2 angle into the game's yaw convention; the difference from
        // the player's yaw is wrapped into -180..180, and positive values select the
        // right-pointing arrows.
        double targetAngle = Math.toDegrees(Math.atan2(dz, dx)) - 90.0;
        double playerYaw = mc.player.getYRot();
        double relativeAngle = Mth.wrapDegrees(targetAngle - playerYaw);

        int centerX = screenW / 2;
        int centerY = screenH / 2 + 50;

        String arrow;
        // Eight 45-degree sectors centered on straight ahead; anything beyond ±157.5 falls through
        // to the down arrow.
        if (relativeAngle > -22.5 && relativeAngle <= 22.5) arrow = "\u25B2";
        else if (relativeAngle > 22.5 && relativeAngle <= 67.5) arrow = "\u25B2 \u25B6";
        else if (relativeAngle > 67.5 && relativeAngle <= 112.5) arrow = "\u25B6";
        else if (relativeAngle > 112.5 && relativeAngle <= 157.5) arrow = "\u25BC \u25B6";
        else if (relativeAngle > -67.5 && relativeAngle <= -22.5) arrow = "\u25C0 \u25B2";
        else if (relativeAngle > -112.5 && relativeAngle <= -67.5) arrow = "\u25C0";
        else if (relativeAngle > -157.5 && relativeAngle <= -112.5) arrow = "\u25C0 \u25BC";
        else arrow = "\u25BC";

        // Distance is truncated to whole blocks.
        String label = "§c" + arrow + " §f" + ((int) dist) + "m";
        int w = font.width(label) + 12;
        g.fill(centerX - w / 2, centerY - 2, centerX + w / 2, centerY + 12, 0x88000000);
        g.centeredText(font, label, centerX, centerY + 1, 0xFFFFFFFF);
    }

    // ==========================================
    // World render: Kuudra highlight
    // ==========================================
    // ─────────────────────────── world render ───────────────────────────
    public static void renderWorld(LevelRenderContext context) {
        NornevioConfig.Settings s = NornevioConfig.get();
        if (s == null) return;
        // Either setting lets the method run past this check, but only kuudraHighlight draws
        // anything.
        if (!s.kuudraHighlight && !s.kuudraHealth) return;
        if (!SkyblockUtils.isInKuudra()) return;

        MagmaCube kuudra = KuudraUtils.getKuudra();
        if (kuudra == null || !kuudra.isAlive()) return;

        Minecraft mc = Minecraft.getInstance();
        Vec3 camPos = mc.gameRenderer.mainCamera().position();
        PoseStack poseStack = context.poseStack();
        OrderedSubmitNodeCollector collector = new OrderedSubmitNodeCollector(context.submitNodeCollector());

        // Kuudra AABB highlight, relative to the camera
        if (s.kuudraHighlight) {
            AABB bb = kuudra.getBoundingBox();
            // The box is shifted by the camera position so it is expressed relative to the camera.
            AABB relBox = new AABB(
                bb.minX - camPos.x, bb.minY - camPos.y, bb.minZ - camPos.z,
                bb.maxX - camPos.x, bb.maxY - camPos.y, bb.maxZ - camPos.z
            );
            int hexColor = 0xFFFF0018;
            try {
                // A leading "#" is stripped and the rest parsed as hex; alpha is forced opaque,
                // and an unparsable value keeps the default red.
                if (s.kuudraHighlightColor != null && !s.kuudraHighlightColor.isEmpty())
                    hexColor = (int) (Long.parseLong(s.kuudraHighlightColor.replace("#", ""), 16) | 0xFF000000L);
            } catch (Exception ignored) {}
            // Channels are scaled from 0-255 to 0-1 for the line renderer.
            float r = ((hexColor >> 16) & 0xFF) / 255f;
            float g = ((hexColor >> 8) & 0xFF) / 255f;
            float b = (hexColor & 0xFF) / 255f;
            collector.submitCustomGeometry(poseStack, RenderTypes.linesTranslucent(),
                (pose, vertexConsumer) -> NornevioRenderUtils.drawBox(
                    pose.pose(), vertexConsumer, relBox, r, g, b, 1.0f, 2.5f
                ));
        }
    }

    /**
     * Both return the values cached by the last tick, not a fresh read of the entity.
     */
    public static Vec3 getKuudraPos() { return kuudraPos; }
    public static String getLastKuudraHealthText() { return lastKuudraHealthText; }
}
