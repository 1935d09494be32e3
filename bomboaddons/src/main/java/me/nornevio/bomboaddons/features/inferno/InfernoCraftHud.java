package me.nornevio.bomboaddons.features.inferno;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import me.nornevio.bomboaddons.NornevioConfig;
import me.nornevio.bomboaddons.HudMoveScreen;
import me.nornevio.bomboaddons.PerformanceProfiler;
import me.nornevio.bomboaddons.SkyblockUtils;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class InfernoCraftHud {
    /**
     * Corners are in HUD-local, unscaled coordinates, matching the mouse inversion in
     * onMouseClicked.
     */
    public static class ClickableRegion {
        public int x1, y1, x2, y2;
        public Runnable action;

        public ClickableRegion(int x1, int y1, int x2, int y2, Runnable action) {
            this.x1 = x1;
            this.y1 = y1;
            this.x2 = x2;
            this.y2 = y2;
            this.action = action;
        }
    }

    private static final List<ClickableRegion> CLICK_REGIONS = new ArrayList<>();

    /**
     * Added last, so it is drawn after the HUD elements registered before it.
     */
    public static void init() {
        HudElementRegistry.addLast(
                Identifier.fromNamespaceAndPath("bomboaddons", "inferno_craft_hud"),
                (g, tickDelta) -> render(g, tickDelta)
        );
    }

    public static void render(GuiGraphicsExtractor g, DeltaTracker tickDelta) {
        NornevioConfig.Settings s = NornevioConfig.get();
        if (s == null || !s.infernoCraftHudEnabled)
            return;

        Minecraft mc = Minecraft.getInstance();
        if (mc.options.keyToggleGui.isDown())
            return;
        // Any container screen hides the HUD, including in move mode.
        if (mc.gui.screen() instanceof AbstractContainerScreen)
            return;
        
        // In the move screen the island and open-screen checks are skipped, so the HUD stays
        // visible while being placed. Container screens still hide it, since that check comes
        // first.
        boolean isMoving = mc.gui.screen() instanceof HudMoveScreen;
        if (!isMoving) {
            if (s.infernoCraftHudOnlyIsland && !SkyblockUtils.isInPrivateIsland()) {
                return;
            }
            // With chat open, ChatScreenMixin draws it through renderDirect, which keeps its clicks.
            if (mc.gui.screen() != null) {
                return;
            }
        }

        try (PerformanceProfiler.Scope p = PerformanceProfiler.scope("HUD: Inferno Fuel Craft")) {
            Font font = mc.font;
            // A zero or negative scale would collapse or mirror the panel, so it falls back to
            // 1.0.
            float scale = s.infernoCraftHudScale > 0 ? s.infernoCraftHudScale : 1.0f;
            int x = s.infernoCraftHudX;
            int y = s.infernoCraftHudY;

            g.pose().pushMatrix();
            g.pose().translate(x, y);
            g.pose().scale(scale, scale);
            // Passing -1 as the mouse position means no hover test can pass, since every test
            // needs the mouse at or past x=0.
            drawHud(g, font, 0, 0, -1, -1, false);
            g.pose().popMatrix();
        }
    }

    /**
     * This is the only entry point that records click regions, so clicks work only after a draw
     * through here.
     */
    public static void renderDirect(GuiGraphicsExtractor g, int mouseX, int mouseY) {
        NornevioConfig.Settings s = NornevioConfig.get();
        if (s == null || !s.infernoCraftHudEnabled)
            return;

        Minecraft mc = Minecraft.getInstance();
        if (mc.options.keyToggleGui.isDown())
            return;
        if (s.infernoCraftHudOnlyIsland && !SkyblockUtils.isInPrivateIsland())
            return;

        Font font = mc.font;
        float scale = s.infernoCraftHudScale > 0 ? s.infernoCraftHudScale : 1.0f;
        int x = s.infernoCraftHudX;
        int y = s.infernoCraftHudY;

        g.pose().pushMatrix();
        g.pose().translate(x, y);
        g.pose().scale(scale, scale);
        // Invert the translate-then-scale so hover tests in drawHud run in HUD-local, unscaled
        // units. At x=100 and scale 2, mouse x 140 becomes local x 20.
        double localMouseX = (double) (mouseX - x) / scale;
        double localMouseY = (double) (mouseY - y) / scale;
        drawHud(g, font, 0, 0, (int) localMouseX, (int) localMouseY, true);
        g.pose().popMatrix();
    }

    public static boolean onMouseClicked(double mouseX, double mouseY, int button) {
        if (button != 0)
            return false;
        NornevioConfig.Settings s = NornevioConfig.get();
        if (s == null || !s.infernoCraftHudEnabled)
            return false;

        float scale = s.infernoCraftHudScale > 0 ? s.infernoCraftHudScale : 1.0f;
        int hudX = s.infernoCraftHudX;
        int hudY = s.infernoCraftHudY;
        // Same inversion as renderDirect, because stored regions are in HUD-local, unscaled units.
        // Scale is never zero or negative here, since the scale line above falls back to 1.
        double localX = (mouseX - hudX) / scale;
        double localY = (mouseY - hudY) / scale;

        // The same list is cleared and refilled while drawing and read here, so both sides lock on
        // it.
        synchronized (CLICK_REGIONS) {
            Iterator<ClickableRegion> iterator = CLICK_REGIONS.iterator();
            while (iterator.hasNext()) {
                ClickableRegion r = iterator.next();
                // Bounds are inclusive on all four sides. Regions are tried in the order they were
                // added, and the first hit with an action wins. A hit whose action is null is
                // passed over and the search goes on.
                if (localX >= r.x1 && localX <= r.x2 && localY >= r.y1 && localY <= r.y2) {
                    if (r.action != null) {
                        r.action.run();
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Draws with no hover highlight and no click tracking.
     */
    public static void drawHud(GuiGraphicsExtractor g, Font font, int x, int y) {
        drawHud(g, font, x, y, -1, -1, false);
    }

    /**
     * Starts at 110 so getHudHeight has a value before the first draw. It is measured in unscaled
     * units.
     */
    private static int lastRenderedHeight = 110;

    public static void drawHud(GuiGraphicsExtractor g, Font font, int x, int y, int mouseX, int mouseY, boolean trackClicks) {
        // Regions are rebuilt only on tracked draws, so they always match the last layout drawn
        // with trackClicks set. Untracked draws leave them as they were.
        if (trackClicks) {
            synchronized (CLICK_REGIONS) {
                CLICK_REGIONS.clear();
            }
        }

        // The plan is recomputed on every render call, including its sack and price lookups.
        InfernoFuelCraftHelper.CraftPlan plan = InfernoFuelCraftHelper.computePlan();

        int w = getHudWidth();
        int curY = y;

        int headH = 24;
        boolean headHov = mouseX >= x && mouseX <= x + w && mouseY >= curY && mouseY <= curY + headH;
        g.fill(x, curY, x + w, curY + headH, headHov ? 0xDD1E293B : 0xCC0F172A);
        g.outline(x, curY, w, headH, headHov ? 0xFF60A5FA : 0xFF334155);
        // Line 1: Title
        g.text(font, "§6§l✦ Fuel Craft Helper §8(" + plan.targetFuels + " Fuels)", x + 7, curY + 5, 0xFFFFFFFF, true);

        // Line 2: Summary Status
        String buyStatus = plan.totalMissingRawTypes == 0 ? "§a✔ Ready" : "§e" + plan.totalMissingRawTypes + " to buy";
        g.text(font, buyStatus, x + w - font.width(buyStatus) - 7, curY + 5, 0xFFFFFFFF, false);

        if (trackClicks) {
            // The whole header strip is a click target. It is added before any stage regions, so
            // it wins wherever regions overlap.
            addClickRegion(x, curY, x + w, curY + headH, () -> {
                Minecraft mc = Minecraft.getInstance();
                if (mc.player != null) {
                    mc.player.connection.sendCommand("b inferno craft");
                }
            });
        }
        curY += headH + 4;

        curY = drawCraftStage(g, font, x, curY, w, mouseX, mouseY, trackClicks,
                "SULPHURIC_COAL", "Sulphuric Coal", "🔥", getIntermediateCount(plan, "SULPHURIC_COAL"),
                List.of(
                        new IngredientLine("ENCHANTED_COAL", "Enchanted Coal", "⚫", "enchanted coal", 16, getRawCount(plan, "ENCHANTED_COAL")),
                        new IngredientLine("ENCHANTED_SULPHUR", "Enchanted Sulphur", "🟡", "enchanted sulphur", 1, getRawCount(plan, "ENCHANTED_SULPHUR"))
                ));

        curY = drawCraftStage(g, font, x, curY, w, mouseX, mouseY, trackClicks,
                "FUEL_GABAGOOL", "Fuel Gabagool", "⛽", getIntermediateCount(plan, "FUEL_GABAGOOL"),
                List.of(
                        new IngredientLine("VERY_CRUDE_GABAGOOL", "Very Crude Gabagool", "🍖", "very crude gabagool", 1, getRawCount(plan, "VERY_CRUDE_GABAGOOL")),
                        new IngredientLine("SULPHURIC_COAL", "Sulphuric Coal", "🔥", "sulphuric coal", 8, getIntermediateHave(plan, "SULPHURIC_COAL"))
                ));

        curY = drawCraftStage(g, font, x, curY, w, mouseX, mouseY, trackClicks,
                "HEAVY_GABAGOOL", "Heavy Gabagool", "📦", getIntermediateCount(plan, "HEAVY_GABAGOOL"),
                List.of(
                        new IngredientLine("FUEL_GABAGOOL", "Fuel Gabagool", "⛽", "fuel gabagool", 24, getIntermediateHave(plan, "FUEL_GABAGOOL")),
                        new IngredientLine("SULPHURIC_COAL", "Sulphuric Coal", "🔥", "sulphuric coal", 1, getIntermediateHave(plan, "SULPHURIC_COAL"))
                ));

        curY = drawCraftStage(g, font, x, curY, w, mouseX, mouseY, trackClicks,
                "HYPERGOLIC_GABAGOOL", "Hypergolic Gabagool", "⚡", getIntermediateCount(plan, "HYPERGOLIC_GABAGOOL"),
                List.of(
                        new IngredientLine("HEAVY_GABAGOOL", "Heavy Gabagool", "📦", "heavy gabagool", 12, getIntermediateHave(plan, "HEAVY_GABAGOOL")),
                        new IngredientLine("SULPHURIC_COAL", "Sulphuric Coal", "🔥", "sulphuric coal", 1, getIntermediateHave(plan, "SULPHURIC_COAL"))
                ));

        // The final stage has no intermediate entry, so it uses the fuel target with toCraft 0.
        curY = drawCraftStage(g, font, x, curY, w, mouseX, mouseY, trackClicks,
                "INFERNO_HYPERGOLIC_CRUDE_GABAGOOL", "Hypergolic Fuel", "🔥", new StageAmount(plan.targetFuels, 0),
                List.of(
                        new IngredientLine("HYPERGOLIC_GABAGOOL", "Hypergolic Gabagool", "⚡", "hypergolic gabagool", 1, getIntermediateHave(plan, "HYPERGOLIC_GABAGOOL")),
                        new IngredientLine("INFERNO_FUEL_BLOCK", "Inferno Fuel Block", "🧱", "inferno fuel block", 2, getRawCount(plan, "INFERNO_FUEL_BLOCK")),
                        new IngredientLine("CRUDE_GABAGOOL_DISTILLATE", "Crude Distillate", "🧪", "crude gabagool distillate", 6, getRawCount(plan, "CRUDE_GABAGOOL_DISTILLATE"))
                ));

        // Never reported below 50.
        lastRenderedHeight = Math.max(50, curY - y);
    }

    private static class StageAmount {
        public int totalNeeded, toCraft;

        public StageAmount(int totalNeeded, int toCraft) {
            this.totalNeeded = totalNeeded;
            this.toCraft = toCraft;
        }
    }

    private static class IngredientLine {
        public String id, name, icon, bzCommand;
        public int recipeRatio;
        public InfernoFuelCraftHelper.CraftItem item;

        public IngredientLine(String id, String name, String icon, String bzCmd, int ratio, InfernoFuelCraftHelper.CraftItem item) {
            this.id = id;
            this.name = name;
            this.icon = icon;
            this.bzCommand = bzCmd;
            this.recipeRatio = ratio;
            this.item = item;
        }
    }

    private static int drawCraftStage(GuiGraphicsExtractor g, Font font, int x, int y, int w, int mouseX, int mouseY, boolean trackClicks, String stageId, String stageName, String stageIcon, StageAmount amount, List<IngredientLine> ingredients) {
        // The final fuel stage is always shown as a full card
        boolean isFinished = amount.toCraft <= 0 && !"INFERNO_HYPERGOLIC_CRUDE_GABAGOOL".equals(stageId);

        if (isFinished) {
            int rowH = 18;
            boolean hov = mouseX >= x && mouseX <= x + w && mouseY >= y && mouseY <= y + rowH;
            g.fill(x, y, x + w, y + rowH, hov ? 0x2510B981 : 0x1510B981);
            g.outline(x, y, w, rowH, hov ? 0xFF10B981 : 0x4010B981);
            g.text(font, "§a✔ " + stageName + " §7(Ready)", x + 7, y + 5, 0xFF10B981, false);

            String vr = "§b/viewrecipe";
            g.text(font, vr, x + w - font.width(vr) - 7, y + 5, 0xFF60A5FA, false);

            if (trackClicks) {
                addClickRegion(x, y, x + w, y + rowH, () -> executeViewRecipe(stageId));
            }
            return y + rowH + 3;
        }

        // Layout is 18 for the header, a 4 gap, 16 per ingredient and 18 for the footer. Two
        // ingredients give 72 and three give 88. Rows actually advance by 15, so the footer starts
        // at y+22+15n.
        int cardH = 18 + 4 + (ingredients.size() * 16) + 18;
        boolean cardHov = mouseX >= x && mouseX <= x + w && mouseY >= y && mouseY <= y + cardH;
        g.fill(x, y, x + w, y + cardH, 0xD00F172A);
        int borderLg = cardHov ? 0xFFFBBF24 : 0xFF334155;
        g.outline(x, y, w, cardH, borderLg);

        String header = "§fCraft §9" + stageName + " §8(§e" + InfernoFuelCraftHelper.formatNum(amount.totalNeeded) + "§8)";
        g.text(font, header, x + 7, y + 6, 0xFFFFFFFF, true);

        int vrW = 68;
        int vrH = 14;
        int vrX = x + w - vrW - 6;
        int vrY = y + 4;
        boolean vrHov = mouseX >= vrX && mouseX <= vrX + vrW && mouseY >= vrY && mouseY <= vrY + vrH;
        g.fill(vrX, vrY, vrX + vrW, vrY + vrH, vrHov ? 0xFF2563EB : 0xFF1E293B);
        g.outline(vrX, vrY, vrW, vrH, vrHov ? 0xFF60A5FA : 0xFF475569);
        g.centeredText(font, "§bView Recipe", vrX + vrW / 2, vrY + 3, 0xFFFFFFFF);

        if (trackClicks) {
            addClickRegion(vrX, vrY, vrX + vrW, vrY + vrH, () -> executeViewRecipe(stageId));
        }

        int curY = y + 22;
        boolean allIngredientsReady = true;
        for (IngredientLine ing : ingredients) {
            // With no plan entry, the line falls back to one recipe ratio needed, zero held and
            // the whole ratio to buy.
            int neededForStage = ing.item != null ? ing.item.needed : ing.recipeRatio;
            int have = ing.item != null ? ing.item.getTotalHave() : 0;
            int toBuy = Math.max(0, neededForStage - have);

            if (toBuy > 0) {
                allIngredientsReady = false;
            }

            boolean rowHov = mouseX >= x && mouseX <= x + w && mouseY >= curY && mouseY <= curY + 15;
            if (rowHov) {
                g.fill(x + 4, curY - 1, x + w - 4, curY + 14, 0x30374151);
            }

            String countPrefix = "§7" + InfernoFuelCraftHelper.formatNum(neededForStage) + "x ";
            String nameText = (toBuy == 0 ? "§a" : "§f") + ing.name;

            // Multiply in long so large counts times bazaar price do not overflow int. The cost
            // shown is for the full amount needed, not just what is left to buy.
            long cost = neededForStage * InfernoFuelCraftHelper.getBazaarPrice(ing.id);
            String costText = " §6" + InfernoMinionTracker.formatCoins(cost);

            g.text(font, countPrefix + nameText + costText, x + 10, curY + 2, 0xFFFFFFFF, false);

            // A green tick appears only when toBuy is exactly 0.
            String status = toBuy == 0 ? "§a✔ " + ing.icon : "§c" + InfernoFuelCraftHelper.formatNum(toBuy) + "x " + ing.icon;
            g.text(font, status, x + w - font.width(status) - 8, curY + 2, 0xFFFFFFFF, false);

            if (trackClicks) {
                addClickRegion(x + 4, curY - 1, x + w - 4, curY + 14, () -> {
                    if (ing.item != null) {
                        InfernoFuelCraftHelper.executeBazaarAction(ing.item);
                    } else {
                        // toBuy is captured as it was when this frame was drawn.
                        executeBazaarSearch(ing.bzCommand, toBuy);
                    }
                });
            }
            curY += 15;
        }

        // The footer click region is added only when no ingredient has anything left to buy.
        // Otherwise the footer is just a hint.
        if (allIngredientsReady) {
            g.text(font, "§a✔ Add to craft material collector! §b(Click to craft)", x + 7, curY + 3, 0xFF10B981, false);
            if (trackClicks) {
                addClickRegion(x, curY, x + w, curY + 16, () -> executeViewRecipe(stageId));
            }
        } else {
            g.text(font, "§eClick any material to /bz & copy buy amount", x + 7, curY + 3, 0xFFFCD34D, false);
        }

        return y + cardH + 4;
    }

    private static void executeViewRecipe(String itemId) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null) {
            mc.player.connection.sendCommand("viewrecipe " + itemId);
            mc.player.sendSystemMessage(Component.literal("§8[§6🔥 Craft Helper§8] §aOpened §e/viewrecipe " + itemId + "§a!"));
        }
    }

    private static void executeBazaarSearch(String searchWords, int toBuy) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null)
            return;

        // Underscores become spaces. A null search sends "bz " with an empty query.
        String clean = searchWords != null ? searchWords.replace("_", " ").trim() : "";
        if (toBuy > 0) {
            // The copied amount is capped at 71680, so toBuy 100000 copies 71680. The chat message
            // reports the capped value.
            int toCopy = Math.min(toBuy, InfernoFuelCraftHelper.BAZAAR_ORDER_LIMIT);
            mc.keyboardHandler.setClipboard(String.valueOf(toCopy));
            mc.player.connection.sendCommand("bz " + clean);
            mc.player.sendSystemMessage(Component.literal("§8[§6🔥 Craft Helper§8] §aOpened §e/bz " + clean + " §aand copied §b" + InfernoFuelCraftHelper.formatNum(toCopy) + " §ato clipboard!"));
        } else {
            // With nothing to buy, the clipboard is left untouched and no chat message is sent.
            mc.player.connection.sendCommand("bz " + clean);
        }
    }

    private static void addClickRegion(int x1, int y1, int x2, int y2, Runnable action) {
        synchronized (CLICK_REGIONS) {
            CLICK_REGIONS.add(new ClickableRegion(x1, y1, x2, y2, action));
        }
    }

    private static StageAmount getIntermediateCount(InfernoFuelCraftHelper.CraftPlan plan, String id) {
        for (InfernoFuelCraftHelper.CraftItem it : plan.intermediates) {
            if (it.id.equalsIgnoreCase(id)) {
                return new StageAmount(it.needed, it.toCraft);
            }
        }
        // A missing intermediate reports 1 needed and 1 to craft, so its stage draws as a full
        // card rather than collapsing.
        return new StageAmount(1, 1);
    }

    /**
     * Returns null when the id is absent; drawCraftStage handles null items.
     */
    private static InfernoFuelCraftHelper.CraftItem getIntermediateHave(InfernoFuelCraftHelper.CraftPlan plan, String id) {
        for (InfernoFuelCraftHelper.CraftItem it : plan.intermediates) {
            if (it.id.equalsIgnoreCase(id))
                return it;
        }
        return null;
    }

    /**
     * Ids match case-insensitively. A missing raw material yields null.
     */
    private static InfernoFuelCraftHelper.CraftItem getRawCount(InfernoFuelCraftHelper.CraftPlan plan, String id) {
        for (InfernoFuelCraftHelper.CraftItem it : plan.rawMaterials) {
            if (it.id.equalsIgnoreCase(id))
                return it;
        }
        return null;
    }

    public static int getHudWidth() {
        return 225;
    }

    public static int getHudHeight() {
        return lastRenderedHeight;
    }
}
