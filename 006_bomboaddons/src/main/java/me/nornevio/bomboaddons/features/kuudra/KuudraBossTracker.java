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
import net.minecraft.world.entity.monster.cubemob.MagmaCube;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Tracks the Kuudra boss: on-screen HP text, retreat direction notifications
 * and a world-space bounding-box highlight.
 */
public class KuudraBossTracker {

    public enum Dir {
        RIGHT("§c§lRIGHT →", 0xFFFF3333),
        LEFT("§a§l← LEFT",   0xFF22C55E),
        FRONT("§2§lFRONT ↑", 0xFF15803D),
        BACK("§4§lBACK ↓",   0xFFDC2626),
        NONE("", 0xFFFFFFFF);
        public final String display;
        public final int color;
        Dir(String d, int c) { display = d; color = c; }
    }

    private static double lastKuudraHealthPercent = 100.0;
    private static String lastKuudraHealthText = "§a100,000§7/§a100,000§c❤";
    private static Vec3 kuudraPos = new Vec3(-100, 10, -100);

    private static int dirCooldown = 0;
    private static Dir lastShownDir = Dir.NONE;

    // ─────────────────────────── tick ───────────────────────────

    public static void onClientTick() {
        // Clearing the last direction makes the first direction after re-entering post
        // immediately.
        if (!SkyblockUtils.isInKuudra()) {
            lastShownDir = Dir.NONE;
            dirCooldown = 0;
            return;
        }

        NornevioConfig.Settings s = NornevioConfig.get();
        if (s == null) return;

        MagmaCube kuudra = KuudraUtils.getKuudra();
        // With no living boss, the text, percent and position keep their values from the last tick
        // that saw one.
        if (kuudra == null || !kuudra.isAlive()) return;

        kuudraPos = kuudra.position();

        float hp = kuudra.getHealth();
        int tier = KuudraUtils.getKuudraTier();
        // Tier 5 at or below 25,000 HP counts as the final phase. Only outside that phase is HP
        // capped at 100,000, so the display never shows more than the 100,000 maximum.
        boolean t5Final = tier == 5 && hp <= 25_000f;
        if (!t5Final && hp > 100_000f) hp = 100_000f;

        // Formatted HP text
        String color = hpColor(hp);
        if (t5Final) {
            // Final-phase HP is scaled by 9600 to match the 240M maximum. 25,000 gives
            // 240,000,000, shown as "240.00M", and 12,500 gives "120.00M".
            lastKuudraHealthText = color + parseToShorthandNumber(hp * 9600.0) + "§7/§a240M§c❤";
        } else {
            int cur = Math.max(0, Math.round(hp));
            lastKuudraHealthText = color + fastComma(cur) + "§7/§a100,000§c❤";
        }

        // Health percent
        int maxHp = t5Final ? 25_000 : 100_000;
        // Percent is rounded and clamped to 0–100. In the final phase, 12,500 of 25,000 gives 50.
        int pct = maxHp > 0 ? Math.min(100, Math.max(0, Math.round(hp / (float) maxHp * 100f))) : 0;
        lastKuudraHealthPercent = pct;

        // Directional guidance when the T5 boss enters its final phase
        if (s.kuudraDirection && tier == 5 && hp <= 25_000f && hp >= 24_900f) {
            if (dirCooldown > 0) dirCooldown--;
            Dir dir = determineDir(kuudra.position());
            // A new direction posts at once. The same direction reposts once the cooldown reaches
            // zero again, which is every 15 ticks inside the window.
            if (dir != Dir.NONE && (dir != lastShownDir || dirCooldown == 0)) {
                lastShownDir = dir;
                dirCooldown = 15;
                KuudraNotifications.post(dir.display, "§7Kuudra retreat position", dir.color, 3000, true);
            }
        }
    }

    /**
     * Bounds are checked in order, so the x tests win over the z tests. For example, x -130 with z
     * -70 gives RIGHT. A position inside all four bounds gives NONE, and nothing is posted.
     */
    private static Dir determineDir(Vec3 pos) {
        if (pos.x < -128) return Dir.RIGHT;
        else if (pos.x > -72) return Dir.LEFT;
        else if (pos.z > -84) return Dir.FRONT;
        else if (pos.z < -132) return Dir.BACK;
        return Dir.NONE;
    }

    private static String hpColor(float hp) {
        if (hp > 99_000f) return "§a";
        if (hp > 75_000f) return "§2";
        if (hp > 50_000f) return "§e";
        if (hp > 25_000f) return "§6";
        if (hp > 10_000f) return "§c";
        return "§4";
    }

    private static String fastComma(int l) {
        if (l < 0) l = 0;
        if (l < 1000) return Integer.toString(l);
        // 13 chars fit the 10 digits of the largest int plus 3 commas.
        char[] buf = new char[13];
        int i = buf.length, n = 0, d;
        while (true) {
            // A comma goes before every fourth digit counted from the right, so 1234567 becomes
            // "1,234,567".
            if (n == 3) { buf[--i] = ','; n = 0; }
            d = l % 10;
            buf[--i] = (char) ('0' + d);
            l /= 10;
            if (l == 0) break;
            n++;
        }
        return new String(buf, i, buf.length - i);
    }

    private static String parseToShorthandNumber(double val) {
        // Locale.ROOT keeps '.' as the decimal separator whatever the system locale is.
        if (val >= 1_000_000_000) return String.format(Locale.ROOT, "%.2fB", val / 1_000_000_000);
        if (val >= 1_000_000)     return String.format(Locale.ROOT, "%.2fM", val / 1_000_000);
        if (val >= 1_000)         return String.format(Locale.ROOT, "%.1fK", val / 1_000);
        return String.format(Locale.ROOT, "%.0f", val);
    }

    // ─────────────────────────── hud ───────────────────────────

    public static void renderHUD(GuiGraphicsExtractor g, Font font, int screenW, int screenH) {
        NornevioConfig.Settings s = NornevioConfig.get();
        if (s == null || !s.kuudraHealthHud) return;
        if (!SkyblockUtils.isInKuudra()) return;

        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;

        int textW = font.width(lastKuudraHealthText);
        // Centers the text horizontally at a fixed height of 16.
        int hudX = (screenW - textW) / 2;
        int hudY = 16;
        if (!s.hudNoBackground) {
            int pad = 4;
            g.fill(hudX - pad, hudY - 2, hudX + textW + pad, hudY + 11, 0x90000000);
        }
        g.text(font, lastKuudraHealthText, hudX, hudY, 0xFFFFFFFF, true);
    }

    // ─────────────────────────── world render ───────────────────────────

    public static void renderWorld(LevelRenderContext context) {
        NornevioConfig.Settings s = NornevioConfig.get();
        if (s == null) return;
        if (!s.kuudraHighlight && !s.kuudraHealth) return;
        if (!SkyblockUtils.isInKuudra()) return;

        MagmaCube kuudra = KuudraUtils.getKuudra();
        if (kuudra == null || !kuudra.isAlive()) return;

        Minecraft mc = Minecraft.getInstance();
        Vec3 camPos = mc.gameRenderer.mainCamera().position();
        PoseStack poseStack = context.poseStack();
        var collector = new OrderedSubmitNodeCollector(context.submitNodeCollector());

        // User-colored bounding-box outline
        if (s.kuudraHighlight) {
            {
                AABB bb = kuudra.getBoundingBox();
                // The box is offset by the camera position so it is drawn camera-relative.
                AABB relBox = new AABB(bb.minX - camPos.x, bb.minY - camPos.y, bb.minZ - camPos.z,
                                       bb.maxX - camPos.x, bb.maxY - camPos.y, bb.maxZ - camPos.z);
                int hexColor = 0xFFFF0018;
                try {
                    if (s.kuudraHighlightColor != null && !s.kuudraHighlightColor.isEmpty()) {
                        // A leading '#' is stripped and the alpha is forced opaque. An empty or
                        // unparsable value keeps the default color.
                        hexColor = (int) Long.parseLong(s.kuudraHighlightColor.replace("#", ""), 16) | 0xFF000000;
                    }
                } catch (Exception ignored) {}

                float r = ((hexColor >> 16) & 0xFF) / 255f;
                float g = ((hexColor >> 8) & 0xFF) / 255f;
                float b = (hexColor & 0xFF) / 255f;

                collector.submitCustomGeometry(poseStack, RenderTypes.linesTranslucent(), (pose, vertexConsumer) ->
                    NornevioRenderUtils.drawBox(pose.pose(), vertexConsumer, relBox, r, g, b, 1.0f, 2.5f));
            }
        }
    }

    public static Vec3 getKuudraPos() { return kuudraPos; }
    public static String getLastKuudraHealthText() { return lastKuudraHealthText; }
}
