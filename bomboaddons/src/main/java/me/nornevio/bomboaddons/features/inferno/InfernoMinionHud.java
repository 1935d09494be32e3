/*
 * Draws an Inferno minion profit panel on the HUD from the state and passkey held by
 * InfernoMinionTracker. init registers render as a HUD element. render first decides whether to
 * show the panel from config, the hide-GUI key, the open screen and island status. It then moves
 * and scales the pose to the configured spot and calls drawHud at the origin. drawHud lays out a
 * fixed-size box with four text rows.
 */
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

public class InfernoMinionHud {

    /**
     * Must be called once at startup; addLast puts the element after those already registered, so
     * it draws over them.
     */
    public static void init() {
        HudElementRegistry.addLast(
                Identifier.fromNamespaceAndPath("bomboaddons", "inferno_minion_hud"),
                InfernoMinionHud::render
        );
    }

    public static void render(GuiGraphicsExtractor g, DeltaTracker tickDelta) {
        NornevioConfig.Settings s = NornevioConfig.get();
        if (s == null || !s.infernoHudEnabled) return;

        Minecraft mc = Minecraft.getInstance();
        // Holding the hide-GUI key hides the panel too.
        if (mc.options.keyToggleGui.isDown()) return;
        
        // Allow HudMoveScreen to see the HUD even if not on island
        boolean isMoving = mc.gui.screen() instanceof HudMoveScreen;
        
        // While HudMoveScreen is open, the island and screen checks are skipped so the panel stays
        // visible for positioning anywhere.
        if (!isMoving) {
            // Island Check
            if (s.infernoHudOnlyIsland && !SkyblockUtils.isInPrivateIsland()) return;

            // GUI Check: Show in Chat, Inventory, Move Mode, or if no screen is open.
            if (mc.gui.screen() != null && 
                !(mc.gui.screen() instanceof ChatScreen) &&
                !(mc.gui.screen() instanceof AbstractContainerScreen)) {
                return;
            }
        }

        try (PerformanceProfiler.Scope p = PerformanceProfiler.scope("HUD: Inferno Minion")) {
            Font font = mc.font;

            // Absolute coordinate calculation
            float scale = s.infernoHudScale > 0 ? s.infernoHudScale : 1.0f;
            int x = s.infernoHudX;
            int y = s.infernoHudY;
            
            // Translating before scaling keeps x and y in unscaled screen pixels, so scale 2 at
            // (10,10) gives a 350x104 box whose corner stays at (10,10).
            g.pose().pushMatrix();
            g.pose().translate(x, y);
            g.pose().scale(scale, scale);
            
            // The position lives in the matrix, so the panel is drawn at 0,0.
            drawHud(g, font, 0, 0);

            // Restores the pose so later HUD elements are not shifted or scaled.
            g.pose().popMatrix();
        }
    }

    public static void drawHud(GuiGraphicsExtractor g, Font font, int x, int y) {
        InfernoMinionTracker.TrackerState state = InfernoMinionTracker.getState();

        int w = getHudWidth();
        int h = getHudHeight();

        // Background
        g.fill(x, y, x + w, y + h, 0xB00B0F19);
        g.outline(x, y, w, h, 0xFF374151);

        // Title
        String title = "§6§l🔥 Inferno Minions";
        g.text(font, title, x + 6, y + 5, 0xFFFFFFFF, true);

        // Net
        long net = state.netProfit;
        // Zero and above get a green plus; below zero only the colour turns red.
        String netStr = (net >= 0 ? "§a+" : "§c") + InfernoMinionTracker.formatCoins(net) + " coins";
        g.text(font, "§7Net: " + netStr, x + 6, y + 17, 0xFFFFFFFF, false);

        // Revenue + Cost
        long rev = state.totalRevenue;
        long cost = state.totalCost;
        // Only this one fuel key is counted; if it is absent, the row shows 0x.
        long fuels = state.fuels.getOrDefault("INFERNO_HYPERGOLIC_CRUDE_GABAGOOL", 0L);
        g.text(font, "§eRev: §6+" + InfernoMinionTracker.formatCoins(rev) + " §7| §cCost: -" + InfernoMinionTracker.formatCoins(cost), x + 6, y + 28, 0xFFFFFFFF, false);

        // Fuels + Coop
        String passkey = InfernoMinionTracker.getPasskey();
        // Keys longer than 12 characters show their first 10 plus "..", so a 15-character key
        // shows 10; one of exactly 12 shows whole.
        String passDisplay = passkey.length() > 12 ? passkey.substring(0, 10) + ".." : passkey;
        g.text(font, "§7Fuels: §b" + fuels + "x §8| §7Coop: §e" + passDisplay, x + 6, y + 39, 0xFFFFFFFF, false);
    }

    /**
     * Fixed size, not measured from text; the last row at y+39 fits inside height 52.
     */
    public static int getHudWidth() { return 175; }
    public static int getHudHeight() { return 52; }
}
