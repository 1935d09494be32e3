/*
 * Draws a pinned panel over the game HUD listing the active shards plan's direct buys: a title
 * line, then one line per buy with quantity, name and estimated cost. The registered layer draws
 * at the configured position only when the toggle is on, a plan exists, the hide-GUI key is up,
 * and either no screen or HudMoveScreen is open. drawHud, getHudWidth and getHudHeight each
 * rebuild the lines from ShardsShoppingManager's current plan, so the reported size matches what
 * is drawn.
 */
package me.nornevio.bomboaddons.features.shards;

import java.util.ArrayList;
import java.util.List;

import me.nornevio.bomboaddons.HudMoveScreen;
import me.nornevio.bomboaddons.NornevioConfig;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;

/** The pinned shards shopping list: the active plan's buys, while the shards screen's pin is on. */
public class ShardsShoppingHud {
    public static void init() {
        // Added last, so this layer is drawn after the other registered HUD elements.
        HudElementRegistry.addLast(
            Identifier.fromNamespaceAndPath("bomboaddons", "shards_shopping_hud"),
            (gfx, tickDeltaTracker) -> render(gfx, tickDeltaTracker)
        );
    }

    private static void render(GuiGraphicsExtractor g, DeltaTracker tickDelta) {
        NornevioConfig.Settings s = NornevioConfig.get();
        // With no settings object there is no toggle or position to read, so nothing is drawn.
        if (s == null || !s.shardsShoppingHud || !ShardsShoppingManager.hasPlan()) return;

        Minecraft mc = Minecraft.getInstance();
        if (mc.options.keyToggleGui.isDown()) return;
        // HudMoveScreen is the only screen that still draws the HUD.
        if (mc.gui.screen() != null && !(mc.gui.screen() instanceof HudMoveScreen)) return;
        drawHud(g, mc.font, s.shardsHudX, s.shardsHudY);
    }

    public static void drawHud(GuiGraphicsExtractor g, Font font, int x, int y) {
        List<String> lines = lines();
        // Height is 10 px per line plus 4. A title and three buys make 4 lines and 44 px. Text
        // starts 3 px down and 4 px in.
        g.fill(x, y, x + width(lines, font), y + lines.size() * 10 + 4, 0x88000000);
        int curY = y + 3;
        for (String line : lines) {
            g.text(font, line, x + 4, curY, 0xFFFFFFFF, true);
            curY += 10;
        }
    }

    /** A title, then one line a buy: quantity, name and cost. */
    private static List<String> lines() {
        List<String> lines = new ArrayList<>();
        lines.add("§6§l📌 Shards Shopping");
        ShardsShoppingManager.PlanData plan = ShardsShoppingManager.getActivePlan();
        // Without a plan or buys the list still holds two lines, so the panel never has zero
        // height.
        if (plan == null || plan.directBuys.isEmpty()) {
            lines.add("§7• §8Nothing to buy");
            return lines;
        }
        for (ShardsShoppingManager.DirectBuyItem item : plan.directBuys) {
            lines.add("§7• §e" + item.quantity + "x §f" + item.name + " §7~" + ShardsShoppingManager.formatCoins(item.estimatedCost));
        }
        return lines;
    }

    public static int getHudWidth() {
        return width(lines(), Minecraft.getInstance().font);
    }

    private static int width(List<String> lines, Font font) {
        int w = 0;
        for (String line : lines) w = Math.max(w, font.width(line));
        // The extra 8 px leaves 4 px on each side of the widest line.
        return w + 8;
    }

    public static int getHudHeight() {
        return lines().size() * 10 + 4;
    }
}
