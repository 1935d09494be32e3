/*
 * Registers one HUD layer with Fabric's HUD registry and, each time it is drawn, hands the
 * graphics context, font and GUI-scaled window size to five Kuudra overlay renderers in a fixed
 * order. Drawing stops early when there is no player, when the HUD-move screen is open, or when
 * the player is outside Kuudra.
 */
package me.nornevio.bomboaddons.features.kuudra;

import me.nornevio.bomboaddons.HudMoveScreen;
import me.nornevio.bomboaddons.SkyblockUtils;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;

/**
 * Kuudra HUD Manager — renders all Kuudra-related HUD overlays.
 * Aggregates rendering from:
 *   - KuudraNotifications
 *   - KuudraBossTracker (health HUD)
 *   - KuudraBuildHelper
 *   - KuudraEndManager
 *   - KuudraSplitsManager (phase timers, pace)
 */
public class KuudraHudManager {

    public static void init() {
        // addLast appends this layer after the already registered HUD elements, so it is drawn
        // after them.
        HudElementRegistry.addLast(
                Identifier.fromNamespaceAndPath("bomboaddons", "kuudra_hud"),
                KuudraHudManager::render
        );
    }

    private static void render(GuiGraphicsExtractor g, DeltaTracker tickDelta) {
        Minecraft mc = Minecraft.getInstance();
        if (mc == null || mc.player == null) return;
        if (mc.gui.screen() instanceof HudMoveScreen) return;
        if (!SkyblockUtils.isInKuudra()) return;

        Font font = mc.font;
        // Width and height are GUI-scaled units rather than raw window pixels, matching the
        // coordinate space the overlays draw in.
        int winW = mc.getWindow().getGuiScaledWidth();
        int winH = mc.getWindow().getGuiScaledHeight();

        // Render each Kuudra overlay manager's HUD portion
        KuudraNotifications.renderHUD(g, font, winW, winH);
        // Later calls draw over earlier ones where they overlap, so the splits overlay ends up on
        // top.
        KuudraBossTracker.renderHUD(g, font, winW, winH);
        KuudraBuildHelper.renderHUD(g, font, winW, winH);
        KuudraEndManager.renderHUD(g, font, winW, winH);
        KuudraSplitsManager.renderHUD(g, font, winW, winH);
    }
}
