/*
 * Draws a Forge timer panel on the HUD from slot data held by ForgeTimerManager: either one line
 * for the closest slot, or a header plus one line per unlocked slot. init registers render as a
 * HUD element, and render checks the config and the open screen before calling drawForgeInfo.
 * drawForgeInfo builds the text lines, sizes a translucent box to the widest line, and draws it at
 * the configured position and scale. While the HUD move screen is open, sample lines are shown
 * when there is no slot data.
 */
package me.nornevio.bomboaddons.features.mining;

import java.util.ArrayList;
import java.util.List;

import me.nornevio.bomboaddons.NornevioConfig;
import me.nornevio.bomboaddons.HudMoveScreen;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.ChatFormatting;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;

public class ForgeTimerHud {
    public static void init() {
        HudElementRegistry.addLast(
            Identifier.fromNamespaceAndPath("bomboaddons", "forge_hud"),
            (gfx, tickDeltaTracker) -> render(gfx, tickDeltaTracker)
        );
    }

    private static void render(GuiGraphicsExtractor g, DeltaTracker tickDelta) {
        NornevioConfig.Settings s = NornevioConfig.get();
        if (s == null || !s.forgeHud) return;

        Minecraft mc = Minecraft.getInstance();
        // The panel is hidden while the GUI-toggle key is held.
        if (mc.options.keyToggleGui.isDown()) return;
        // Any other open screen suppresses the panel, but the HUD move screen lets it show as a
        // preview while it is being positioned.
        if (mc.gui.screen() != null && !(mc.gui.screen() instanceof HudMoveScreen)) return;

        boolean isPreview = mc.gui.screen() instanceof HudMoveScreen;
        drawForgeInfo(g, s.forgeHudX, s.forgeHudY, isPreview);
    }

    public static void drawForgeInfo(GuiGraphicsExtractor g, int x, int y, boolean isPreview) {
        NornevioConfig.Settings s = NornevioConfig.get();
        if (s == null) return;

        Minecraft mc = Minecraft.getInstance();
        Font font = mc.font;
        if (font == null) return;

        List<String> lines = new ArrayList<>();
        if (s.forgeHudClosestOnly) {
            ForgeTimerManager.ForgeSlot closest = ForgeTimerManager.getClosestSlot();
            if (closest != null) {
                // An empty item name falls back to the slot index.
                String name = closest.itemName.isEmpty() ? "Slot #" + closest.slotIndex : closest.itemName;
                lines.add("§6🔨 Forge: §e" + name + " §7- " + closest.getFormattedRemaining());
            } else if (isPreview) {
                lines.add("§6🔨 Forge: §eRefined Diamond §7- §b2h 15m");
            } else {
                lines.add("§6🔨 Forge: §7No active timers");
            }
        } else {
            lines.add("§6§l🔨 The Forge");
            List<ForgeTimerManager.ForgeSlot> slots = ForgeTimerManager.getUnlockedSlots();
            if (slots.isEmpty() && isPreview) {
                lines.add("§7• §eSlot 1: §fRefined Diamond §7- §b2h 15m");
                lines.add("§7• §eSlot 2: §fMithril Drill SX-R326 §7- §aReady!");
                lines.add("§7• §eSlot 3: §8Empty");
            } else if (slots.isEmpty()) {
                lines.add("§7• §8No active slots recorded");
            } else {
                for (ForgeTimerManager.ForgeSlot slot : slots) {
                    String name = slot.itemName.isEmpty() ? "Empty Slot" : slot.itemName;
                    lines.add("§7• §eSlot " + slot.slotIndex + ": §f" + name + " §7- " + slot.getFormattedRemaining());
                }
            }
        }

        int maxW = 0;
        for (String line : lines) {
            // Width is measured with the § codes stripped, because those codes are not drawn.
            int w = font.width(ChatFormatting.stripFormatting(line));
            if (w > maxW) maxW = w;
        }

        // This adds 4px of padding on each side, 10px per line, and 2px above and below; for
        // example, three lines give a height of 34, with text starting at y=3.
        int totalW = maxW + 8;
        int totalH = lines.size() * 10 + 4;

        // The push/pop pair keeps the translate and scale local to this panel. Because scaling
        // comes after translating, the box grows from its top-left corner at (x, y).
        g.pose().pushMatrix();
        g.pose().translate(x, y);
        if (s.forgeHudScale != 1.0f) {
            g.pose().scale(s.forgeHudScale, s.forgeHudScale);
        }

        // An alpha of 0x88 gives a semi-transparent black background.
        g.fill(0, 0, totalW, totalH, 0x88000000);

        int curY = 3;
        for (String line : lines) {
            g.text(font, line, 4, curY, 0xFFFFFFFF, true);
            curY += 10;
        }

        g.pose().popMatrix();
    }

    public static int getWidth() {
        NornevioConfig.Settings s = NornevioConfig.get();
        // These widths are fixed values, not measured from the text.
        if (s != null && s.forgeHudClosestOnly) return 160;
        return 170;
    }

    public static int getHeight() {
        NornevioConfig.Settings s = NornevioConfig.get();
        if (s != null && s.forgeHudClosestOnly) return 16;
        List<ForgeTimerManager.ForgeSlot> slots = ForgeTimerManager.getUnlockedSlots();
        // An empty list counts the header plus the three preview lines as 4. Otherwise the count
        // is the header plus one per slot; for example, 5 slots give 6*10+6 = 66.
        int count = slots.isEmpty() ? 4 : slots.size() + 1;
        return count * 10 + 6;
    }
}
