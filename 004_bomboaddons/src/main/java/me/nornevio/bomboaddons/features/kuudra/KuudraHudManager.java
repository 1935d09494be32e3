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
 * HUD renderer for Kuudra features.
 */
public class KuudraHudManager {

    /**
     * Registered as the last HUD layer, so it draws after the layers added before it.
     */
    public static void init() {
        HudElementRegistry.addLast(Identifier.fromNamespaceAndPath("bomboaddons", "kuudra_hud"), KuudraHudManager::render);
    }

    private static void render(GuiGraphicsExtractor g, DeltaTracker tickDelta) {
        Minecraft mc = Minecraft.getInstance();
        if (mc == null || mc.player == null) return;
        // Nothing is drawn while HudMoveScreen is open.
        if (mc.gui.screen() instanceof HudMoveScreen) return;
        if (!SkyblockUtils.isInKuudra()) return;

        Font font = mc.font;
        int winW = mc.getWindow().getGuiScaledWidth();
        int winH = mc.getWindow().getGuiScaledHeight();

        // Render all Kuudra HUD elements
        KuudraNotifications.renderHUD(g, font, winW, winH);
        KuudraBossTracker.renderHUD(g, font, winW, winH);
        KuudraBuildHelper.renderHUD(g, font, winW, winH);
        KuudraEndManager.renderHUD(g, font, winW, winH);
    }
}
