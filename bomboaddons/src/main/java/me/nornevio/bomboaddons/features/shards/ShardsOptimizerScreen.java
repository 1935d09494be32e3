/*
 * Shows a modal where the player picks a dungeon class and a coin budget, requests a shard plan
 * from ShardsShoppingManager and browses the result in a scrolling panel. Clicks on class pills,
 * quick-budget pills or Calculate each call fetchPlanAsync with the player's scoreboard name (or
 * "me" when there is no player), the class and the budget text. Each frame reads the manager's
 * loading, error and plan state. Rendering rebuilds the Buy-button hit areas that mouseClicked
 * later tests, and render clamps the scroll offset that scroll events change. init, mouseClicked
 * and extractRenderState each recompute the same modal geometry from width and height, so layout
 * changes must be made in all three.
 */
package me.nornevio.bomboaddons.features.shards;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * Attribute Shards Optimizer budget input modal.
 * Features interactive Class pickers, Quick Budget shortcut tabs, a scrolling results browser,
 * Bazaar BUY buttons for direct buys, and fusion helpers.
 */
public class ShardsOptimizerScreen extends Screen {

    /**
     * Kept in lower case; it is sent as the class to the manager and matched case-insensitively in
     * render to highlight one pill.
     */
    private String selectedClass = "archer";
    /**
     * Read only when budgetBox is still null, that is on the first init.
     */
    private String initialBudget = "100m";
    private EditBox budgetBox;
    /**
     * Pixel offset, kept within 0..maxScroll. maxScroll is only computed in render, so before the
     * first frame with a plan it is 0 and scrolling leaves the offset at 0.
     */
    private int scrollOffset = 0;
    private int maxScroll = 0;
    /**
     * Kept as a field so mouseClicked can skip quick-budget pills lying under this button.
     */
    private Button pinHudButton;

    // Interactive Button Bounds Cache
    private static class ClickableButtonArea {
        /**
         * Inclusive screen-space bounds, as mouseClicked tests them with <= and >=.
         */
        int minX, minY, maxX, maxY;
        Runnable action;
        String tooltip;

        ClickableButtonArea(int minX, int minY, int maxX, int maxY, Runnable action, String tooltip) {
            this.minX = minX;
            this.minY = minY;
            this.maxX = maxX;
            this.maxY = maxY;
            this.action = action;
            this.tooltip = tooltip;
        }
    }

    /**
     * Emptied and refilled by render every frame and read by mouseClicked; both sides lock on this
     * list, so a click only sees the areas of one whole frame.
     */
    private final List<ClickableButtonArea> rowButtons = new ArrayList<>();

    /**
     * Uses the field defaults: class "archer" and budget "100m".
     */
    public ShardsOptimizerScreen() {
        super(Component.literal("Attribute Shards Optimizer"));
    }

    public ShardsOptimizerScreen(String initialClass, String initialBudget) {
        super(Component.literal("Attribute Shards Optimizer"));
        if (initialClass != null && !initialClass.isEmpty()) {
            this.selectedClass = initialClass.toLowerCase();
        }
        // The budget box starts from the given budget on the first init.
        if (initialBudget != null) this.initialBudget = initialBudget;
    }

    @Override
    protected void init() {
        super.init();
        rowButtons.clear();

        // The modal is at most 520x360 and keeps a 10 px margin on each side; for example, with a
        // width of 400, modalW is 380 and modalX is 10.
        int modalW = Math.min(520, width - 20);
        int modalH = Math.min(360, height - 20);
        int modalX = (width - modalW) / 2;
        int modalY = (height - modalH) / 2;

        // init runs again on every resize. Carrying over the typed text keeps the budget, and
        // the initial budget ("100m" unless given) is used only on the first open.
        String currentBudgetText = budgetBox != null ? budgetBox.getValue() : initialBudget;
        
        // Budget Input EditBox
        budgetBox = new EditBox(this.font, modalX + 70, modalY + 54, 90, 18, Component.literal("Budget"));
        budgetBox.setValue(currentBudgetText);
        this.addRenderableWidget(budgetBox);

        // Calculate Plan Button
        this.addRenderableWidget(Button.builder(Component.literal("§6§l⚡ Calculate"), b -> {
            // The trimmed text is sent as typed, and the error callback passed here does nothing.
            String bVal = budgetBox.getValue().trim();
            String player = net.minecraft.client.Minecraft.getInstance().player != null ? net.minecraft.client.Minecraft.getInstance().player.getScoreboardName() : "me";
            ShardsShoppingManager.fetchPlanAsync(player, selectedClass, bVal, err -> {});
        }).bounds(modalX + modalW - 130, modalY + 53, 120, 20).build());

        // Pin HUD Toggle Button
        boolean hudActive = me.nornevio.bomboaddons.NornevioConfig.get().shardsShoppingHud;
        // The label is taken from the config at init; each press flips the setting, saves the
        // config and relabels this button.
        pinHudButton = Button.builder(Component.literal(hudActive ? "§a§l📌 HUD: ON" : "§7📌 HUD: OFF"), b -> {
            me.nornevio.bomboaddons.NornevioConfig.Settings s = me.nornevio.bomboaddons.NornevioConfig.get();
            s.shardsShoppingHud = !s.shardsShoppingHud;
            me.nornevio.bomboaddons.NornevioConfig.save();
            b.setMessage(Component.literal(s.shardsShoppingHud ? "§a§l📌 HUD: ON" : "§7📌 HUD: OFF"));
        }).bounds(modalX + modalW - 250, modalY + 53, 115, 20).build();
        this.addRenderableWidget(pinHudButton);

        // If no plan is loaded or loading yet, load it automatically on open
        if (!ShardsShoppingManager.hasPlan() && !ShardsShoppingManager.isLoading()) {
            String p = net.minecraft.client.Minecraft.getInstance().player != null ? net.minecraft.client.Minecraft.getInstance().player.getScoreboardName() : "me";
            ShardsShoppingManager.fetchPlanAsync(p, selectedClass, currentBudgetText, null);
        }
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // Each notch moves 24 px, and positive amounts reduce the offset. For example, an offset
        // of 30 and an amount of 1 give 6; an amount of -1 with maxScroll 40 gives 54, which is
        // clamped to 40.
        if (verticalAmount != 0) {
            this.scrollOffset = (int) Math.max(0, Math.min(maxScroll, scrollOffset - verticalAmount * 24));
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        double mouseX = event.x();
        double mouseY = event.y();
        int modalW = Math.min(520, width - 20);
        int modalH = Math.min(360, height - 20);
        int modalX = (width - modalW) / 2;
        int modalY = (height - modalH) / 2;

        // 0A. Check Class selector pill clicks
        String[] classes = {"archer", "berserk", "mage", "healer", "tank", "all"};
        int pillX = modalX + 12;
        int pillY = modalY + 28;
        for (String c : classes) {
            int pW = this.font.width(capitalize(c)) + 12;
            if (mouseX >= pillX && mouseX <= pillX + pW && mouseY >= pillY && mouseY <= pillY + 16) {
                selectedClass = c;
                // "100m" is used only when the box does not exist yet.
                String bVal = budgetBox != null ? budgetBox.getValue().trim() : "100m";
                String player = net.minecraft.client.Minecraft.getInstance().player != null ? net.minecraft.client.Minecraft.getInstance().player.getScoreboardName() : "me";
                ShardsShoppingManager.fetchPlanAsync(player, selectedClass, bVal, null);
                return true;
            }
            pillX += pW + 6;
        }

        // 0B. Check Quick Budget Pill clicks
        String[] quickBudgets = {"10m", "50m", "100m", "250m", "500m"};
        // Quick pills are their upper-cased text width plus 8 wide and 15 high, with 4 px gaps, as
        // drawn in render.
        int qX = modalX + 168;
        int qY = modalY + 55;
        for (String qb : quickBudgets) {
            int qW = this.font.width(qb.toUpperCase()) + 8;
            // The HUD button is drawn over the last pills, so a click on it is left to the button.
            if (mouseX >= qX && mouseX <= qX + qW && mouseY >= qY && mouseY <= qY + 15 && !pinHudButton.isMouseOver(mouseX, mouseY)) {
                // Putting the chosen value into the box means a later Calculate reuses it.
                if (budgetBox != null) budgetBox.setValue(qb);
                String player = net.minecraft.client.Minecraft.getInstance().player != null ? net.minecraft.client.Minecraft.getInstance().player.getScoreboardName() : "me";
                ShardsShoppingManager.fetchPlanAsync(player, selectedClass, qb, null);
                return true;
            }
            qX += qW + 4;
        }

        // 0C. Open Web Dashboard button
        int webBtnX = modalX + modalW - 120;
        int webBtnY = modalY + 8;
        if (mouseX >= webBtnX && mouseX <= webBtnX + 110 && mouseY >= webBtnY && mouseY <= webBtnY + 14) {
            String p = net.minecraft.client.Minecraft.getInstance().player != null ? net.minecraft.client.Minecraft.getInstance().player.getScoreboardName() : "me";
            // The player name and selected class go into the query string, and the platform opener
            // launches the address.
            String url = "https://shards-planner.example/dungeons/shards?player=" + p + "&class=" + selectedClass;
            net.minecraft.util.Util.getPlatform().openUri(java.net.URI.create(url));
            return true;
        }

        // 1. Check custom row buttons (Buy buttons)
        synchronized (rowButtons) {
            for (ClickableButtonArea btn : rowButtons) {
                if (mouseX >= btn.minX && mouseX <= btn.maxX && mouseY >= btn.minY && mouseY <= btn.maxY) {
                    btn.action.run();
                    return true;
                }
            }
        }

        // Clicks outside the custom areas go to the standard widgets (budget box, Calculate and
        // HUD buttons).
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor context, int mouseX, int mouseY, float delta) {
        int modalW = Math.min(520, width - 20);
        int modalH = Math.min(360, height - 20);
        int modalX = (width - modalW) / 2;
        int modalY = (height - modalH) / 2;

        // 1. Dark background & outline
        context.fill(modalX, modalY, modalX + modalW, modalY + modalH, 0xF00D1117);
        context.outline(modalX, modalY, modalW, modalH, 0xFF30363D);
        // A 3 px accent strip runs across the top edge of the modal.
        context.fill(modalX, modalY, modalX + modalW, modalY + 3, 0xFFF59E0B);

        // Title & Buttons top
        context.text(this.font, "§6§lAttribute Shards Optimizer", modalX + 12, modalY + 10, 0xFFFFFFFF, true);
        
        // Web Dashboard button
        context.text(this.font, "§7[🌐 Open Web]", modalX + modalW - 95, modalY + 10, 0xFF00D4FF, false);

        // 2. Class Pills Filters
        String[] classes = {"archer", "berserk", "mage", "healer", "tank", "all"};
        int pillX = modalX + 12;
        int pillY = modalY + 28;
        for (String c : classes) {
            boolean active = c.equalsIgnoreCase(selectedClass);
            String title = capitalize(c);
            int pW = this.font.width(title) + 12;
            int bgCol = active ? 0xFFF59E0B : 0xFF21262D;
            int textCol = active ? 0xFF000000 : 0xFFC9D1D9;
            
            context.fill(pillX, pillY, pillX + pW, pillY + 16, bgCol);
            context.text(this.font, (active ? "§l" : "") + title, pillX + 6, pillY + 4, textCol, false);
            pillX += pW + 6;
        }

        // 3. Budget controls
        context.text(this.font, "§7Budget:", modalX + 12, modalY + 59, 0xFFFFFFFF, true);
        
        // Quick budgets pills
        String[] quickBudgets = {"10m", "50m", "100m", "250m", "500m"};
        int qX = modalX + 168;
        int qY = modalY + 55;
        for (String qb : quickBudgets) {
            int qW = this.font.width(qb.toUpperCase()) + 8;
            context.fill(qX, qY, qX + qW, qY + 15, 0xFF161B22);
            context.outline(qX, qY, qW, 15, 0xFF30363D);
            context.text(this.font, qb.toUpperCase(), qX + 4, qY + 4, 0xFF58A6FF, false);
            qX += qW + 4;
        }

        // 4. Separator above the scrollable content panel
        context.fill(modalX + 10, modalY + 79, modalX + modalW - 10, modalY + 80, 0xFF30363D);

        // Widgets are drawn after the background and pills, so the HUD button covers any pills
        // under it.
        super.extractRenderState(context, mouseX, mouseY, delta); // Widgets rendering

        // Scrollable plan region
        int contentX = modalX + 10;
        // The panel starts 84 px below the modal top and keeps 10 px side margins; with modalH
        // 360, contentH is 266.
        int contentY = modalY + 84;
        int contentW = modalW - 20;
        int contentH = modalH - 94;

        // The scissor hides rows scrolled outside the panel; every early return below turns it off
        // again.
        context.enableScissor(contentX, contentY, contentX + contentW, contentY + contentH);
        
        synchronized (rowButtons) {
            // Cleared before the early returns, so while loading, on error or with no plan, no Buy
            // area can be clicked.
            rowButtons.clear();
        }

        if (ShardsShoppingManager.isLoading()) {
            context.text(this.font, "§e⚡ Calculating optimal shard fusion & bazaar plan...", contentX + 10, contentY + 30, 0xFFFFFFFF, true);
            context.disableScissor();
            return;
        }
        if (ShardsShoppingManager.getLastError() != null) {
            context.text(this.font, "§cError: " + ShardsShoppingManager.getLastError(), contentX + 10, contentY + 30, 0xFFFF5555, true);
            context.disableScissor();
            return;
        }

        ShardsShoppingManager.PlanData plan = ShardsShoppingManager.getActivePlan();
        if (plan == null) {
            context.text(this.font, "§7Enter your budget and click §eCalculate§7 to view the optimal upgrade list.", contentX + 10, contentY + 30, 0xFF8B949E, false);
            context.disableScissor();
            return;
        }

        // Content begins 6 px into the panel and shifts up by the scroll offset.
        int currY = contentY + 6 - scrollOffset;

        // SUMMARY HEADER BOX
        context.fill(contentX, currY, contentX + contentW, currY + 28, 0xFF161B22);
        context.outline(contentX, currY, contentW, 28, 0xFF30363D);
        
        String spentStr = ShardsShoppingManager.formatCoins(plan.spent);
        String budgetTotalStr = ShardsShoppingManager.formatCoins(plan.budget);
        String remainStr = ShardsShoppingManager.formatCoins(plan.remaining);
        
        context.text(this.font, "§6Spent: §f" + spentStr + " §8/ §e" + budgetTotalStr + " §7(Remaining: §a" + remainStr + "§7)", contentX + 8, currY + 6, 0xFFFFFFFF, true);
        context.text(this.font, "§a" + plan.upgrades.size() + " Upgrades Planned §7• §b" + plan.directBuys.size() + " Direct Buys §7• §d" + plan.fusions.size() + " Fusions", contentX + 8, currY + 17, 0xFF8B949E, false);
        // The 28 px header box plus a 6 px gap.
        currY += 34;

        // 1. DIRECT BUYS SECTION
        if (!plan.directBuys.isEmpty()) {
            context.text(this.font, "§a§lDIRECT BUYS §7(Click Buy to open Bazaar with Auto-Fill):", contentX + 2, currY, 0xFF2EA043, true);
            currY += 14;
            for (ShardsShoppingManager.DirectBuyItem item : plan.directBuys) {
                context.fill(contentX, currY, contentX + contentW, currY + 20, 0xFF161B22);
                context.outline(contentX, currY, contentW, 20, 0xFF21262D);
                // The bracketed fusion name is shown only when the item is bought for a fusion.
                String fusionTag = item.forFusion != null ? " §8(" + item.forFusion + ")" : "";
                context.text(this.font, "§f• §b" + item.name + " §ax" + item.quantity + fusionTag, contentX + 6, currY + 6, 0xFFFFFFFF, true);
                context.text(this.font, "§7~" + ShardsShoppingManager.formatCoins(item.estimatedCost), contentX + contentW - 140, currY + 6, 0xFF8B949E, false);
                
                // Draw Buy button
                int btnX = contentX + contentW - 65;
                // The Buy button is 60x16, set 65 px from the panel's right edge and 2 px down
                // inside the 20 px row.
                int btnY = currY + 2;
                int btnW = 60;
                int btnH = 16;
                boolean isHover = mouseX >= btnX && mouseX <= btnX + btnW && mouseY >= btnY && mouseY <= btnY + btnH;
                context.fill(btnX, btnY, btnX + btnW, btnY + btnH, isHover ? 0xFF2EA043 : 0xFF238636);
                context.text(this.font, "🛒 BUY", btnX + 14, btnY + 4, 0xFFFFFFFF, true);

                String sName = item.name;
                int sQty = item.quantity;
                // Captures the name and quantity drawn in this frame, so the click buys exactly
                // what the row shows.
                // The area is cut to the content panel, as the scissor cuts the button, so a
                // scrolled-out button cannot be clicked.
                synchronized (rowButtons) {
                    rowButtons.add(new ClickableButtonArea(btnX, Math.max(btnY, contentY), btnX + btnW, Math.min(btnY + btnH, contentY + contentH), () -> ShardsShoppingManager.buyItem(sName, sQty), "Opens /bz and copies " + sQty));
                }
                // The row is 20 px high plus a 4 px gap.
                currY += 24;
            }
            currY += 8;
        }

        // 2. FUSION CRAFTS SECTION
        if (!plan.fusions.isEmpty()) {
            context.text(this.font, "§d§lFUSION CRAFTS §7(Galatea Shards Fusion Helper):", contentX + 2, currY, 0xFFBC8CFF, true);
            currY += 14;
            for (ShardsShoppingManager.FusionItem f : plan.fusions) {
                context.fill(contentX, currY, contentX + contentW, currY + 28, 0xFF161B22);
                context.outline(contentX, currY, contentW, 28, 0xFF30363D);
                
                // The saving is shown only when it is positive, with one decimal, and the US
                // locale keeps the decimal point a dot.
                String saveTag = f.savingsPercent > 0 ? String.format(java.util.Locale.US, " §a(Save %.1f%%)", f.savingsPercent) : "";
                context.text(this.font, "§6" + f.name + " §fx" + f.quantity + " §7(" + f.craftsCount + " crafts)" + saveTag, contentX + 6, currY + 5, 0xFFFFFFFF, true);
                context.text(this.font, "§7Recipe: §f" + f.input1Qty + " " + f.input1Name + " §8+ §f" + f.input2Qty + " " + f.input2Name, contentX + 6, currY + 16, 0xFF8B949E, false);
                // The row is 28 px high plus a 4 px gap.
                currY += 32;
            }
            currY += 8;
        }

        // 3. STAT UPGRADES SECTION
        if (!plan.upgrades.isEmpty()) {
            context.text(this.font, "§e§lTARGET STAT UPGRADES §7(Strict Priority Descending):", contentX + 2, currY, 0xFFF59E0B, true);
            currY += 14;

            for (int i = 0; i < plan.upgrades.size(); i++) {
                ShardsShoppingManager.PlannedUpgrade u = plan.upgrades.get(i);
                context.fill(contentX, currY, contentX + contentW, currY + 22, 0xFF161B22);
                context.outline(contentX, currY, contentW, 22, 0xFF21262D);
                
                // Stars are clamped to 1..5, so a priority of 0 shows one star and 7 shows five.
                String starStr = "★".repeat(Math.max(1, Math.min(5, u.priority)));
                context.text(this.font, "#" + (i + 1) + " §e" + starStr + " §f" + u.name + " §7(" + u.attrName + ")", contentX + 6, currY + 7, 0xFFFFFFFF, true);
                context.text(this.font, "§bTier " + u.fromTier + " ➔ " + u.toTier + " §7(+" + u.shardsNeeded + ")", contentX + contentW - 200, currY + 7, 0xFF58A6FF, false);
                context.text(this.font, "§6" + ShardsShoppingManager.formatCoins(u.cost), contentX + contentW - 75, currY + 7, 0xFFF59E0B, true);
                
                currY += 26;
            }
        }

        // Compute scroll limit
        int totalContentHeight = currY + scrollOffset - (contentY + 6);
        maxScroll = Math.max(0, totalContentHeight - contentH);
        // A shorter plan lowers the limit, so the offset is pulled back within it.
        scrollOffset = Math.min(scrollOffset, maxScroll);

        context.disableScissor();

        // Draw simple scrollbar on the right if necessary
        if (maxScroll > 0) {
            int scrollbarX = contentX + contentW + 2;
            // The thumb height is contentH squared over the total, with a minimum of 20. With 266
            // and 400 it is 176, and at offset 134 it sits at contentY + 90, ending at the panel
            // bottom. Here maxScroll > 0 guarantees the total is positive.
            int scrollbarH = Math.max(20, (int)((float)contentH * contentH / totalContentHeight));
            int scrollbarY = contentY + (int)(((float)scrollOffset * (contentH - scrollbarH)) / maxScroll);
            context.fill(scrollbarX, contentY, scrollbarX + 3, contentY + contentH, 0xFF161B22);
            context.fill(scrollbarX, scrollbarY, scrollbarX + 3, scrollbarY + scrollbarH, 0xFF58A6FF);
        }
    }

    /**
     * Turns "berserk" into "Berserk". The pill width in both render and mouseClicked comes from
     * this text, so they stay aligned.
     */
    private static String capitalize(String str) {
        if (str == null || str.isEmpty()) return "";
        return str.substring(0, 1).toUpperCase() + str.substring(1).toLowerCase();
    }
}
