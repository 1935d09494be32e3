package me.nornevio.bomboaddons.features.inferno;

import me.nornevio.bomboaddons.NornevioConfig;
import me.nornevio.bomboaddons.HudMoveScreen;
import me.nornevio.bomboaddons.PerformanceProfiler;
import me.nornevio.bomboaddons.SkyblockUtils;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.resources.Identifier;

public class InfernoCraftHud {

    /**
     * Added last, so it is drawn after the HUD elements registered before it.
     */
    public static void init() {
        HudElementRegistry.addLast(
            Identifier.fromNamespaceAndPath("bomboaddons", "inferno_craft_hud"),
            InfernoCraftHud::render
        );
    }

    /**
     * Shown only while enabled and while the hide-GUI key is not held. While the move screen is
     * open, the island and screen checks are skipped so the panel stays visible for positioning.
     * Otherwise it shows only with no screen, chat, or a container open.
     */
    public static void render(GuiGraphicsExtractor graphics, DeltaTracker tickDelta) {
        NornevioConfig.Settings settings = NornevioConfig.get();
        if (settings == null || !settings.infernoCraftHudEnabled) return;

        var mc = Minecraft.getInstance();
        if (mc.options.keyToggleGui.isDown()) return;

        boolean isMoving = (mc.gui.screen() instanceof HudMoveScreen);
        if (!isMoving) {
            if (settings.infernoCraftHudOnlyIsland && !SkyblockUtils.isInPrivateIsland()) return;
            if (mc.gui.screen() != null 
                && !(mc.gui.screen() instanceof ChatScreen)
                && !(mc.gui.screen() instanceof AbstractContainerScreen)) return;
        }

        try (var scope = PerformanceProfiler.scope("HUD: Inferno Fuel Craft")) {
            Font font = mc.font;
            // A zero or negative scale would collapse or mirror the panel, so it falls back to
            // 1.0.
            float scale = settings.infernoCraftHudScale > 0 ? settings.infernoCraftHudScale : 1.0f;
            int x = settings.infernoCraftHudX;
            int y = settings.infernoCraftHudY;

            // Translate and scale are pushed and popped around the draw so they do not leak into
            // later HUD rendering. drawHud then works at the origin.
            graphics.pose().pushMatrix();
            graphics.pose().translate(x, y);
            graphics.pose().scale(scale, scale);
            drawHud(graphics, font, 0, 0);
            graphics.pose().popMatrix();
        }
    }

    public static void drawHud(GuiGraphicsExtractor g, Font font, int x, int y) {
        // The plan is recomputed on every render call, including its sack and price lookups.
        var plan = InfernoFuelCraftHelper.computePlan();
        int w = getHudWidth();
        int h = getHudHeight();

        // Panel Background
        g.fill(x, y, x + w, y + h, 0xB80B0F19);
        g.outline(x, y, w, h, 0xFF374151);

        // Line 1: Title
        g.text(font, "§6§l✦ Fuel Craft Helper §8(" + plan.targetFuels + " Fuels)", x + 6, y + 5, 0xFFFFFFFF, true);

        // Line 2: Summary Status
        if (plan.totalMissingRawTypes == 0) {
            g.text(font, "§a✔ All raw materials collected!", x + 6, y + 17, 0xFF10B981, false);
        } else {
            g.text(font, "§7To Buy: §e" + plan.totalMissingRawTypes + " items §7(§6" 
                + InfernoMinionTracker.formatCoins(plan.totalEstimatedBuyCost) + "§7)", x + 6, y + 17, 0xFFFBBF24, false);
        }

        // Line 3: Next Action
        String nextStep = getNextStepText(plan);
        g.text(font, nextStep, x + 6, y + 28, 0xFFFFFFFF, false);

        // Line 4: Progress
        int totalRaw = plan.rawMaterials.size();
        g.text(font, "§7Progress: §b" + plan.totalReadyRawTypes + "/" + totalRaw + " ready §8| §e/b inferno craft", 
            x + 6, y + 39, 0xFF9CA3AF, false);
    }

    /**
     * Picks the first raw material still to buy, then the first intermediate still to craft, so
     * list order in the plan sets priority.
     */
    private static String getNextStepText(InfernoFuelCraftHelper.CraftPlan plan) {
        for (var r : plan.rawMaterials) {
            if (r.toBuy > 0) {
                return "§cBuy: §f" + InfernoFuelCraftHelper.formatNum(r.toBuy) + "x " + r.name;
            }
        }
        for (var i : plan.intermediates) {
            if (i.toCraft > 0) {
                return "§eCraft: §a" + InfernoFuelCraftHelper.formatNum(i.toCraft) + "x " + i.name;
            }
        }
        return "§a✔ Ready to place fuels in minions!";
    }

    /**
     * Fixed unscaled size. The four text rows at offsets 5 to 39 must fit within the 52 height.
     */
    public static int getHudWidth() { return 195; }
    public static int getHudHeight() { return 52; }
}
