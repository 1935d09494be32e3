package me.nornevio.bomboaddons.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import me.nornevio.bomboaddons.features.inferno.InfernoMinionTracker;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Dashboard screen showing Inferno Minion tracker analytics.
 */
public class InfernoTrackerScreen extends Screen {
    private final net.minecraft.client.gui.screens.Screen parent;

    /**
     * Indexes TAB_NAMES. Tabs 1 and 3 also have click handling inside the content area.
     */
    private int currentTab = 0;
    private double scrollAmount = 0;
    private double maxScroll = 0;
    private boolean isDraggingScrollbar = false;
    private boolean isSyncing = false;
    private String syncStatus = null;
    
    private boolean editingPasskey = false;
    private EditBox passkeyEditBox = null;

    /**
     * Represents a contiguous block of tracking events from a player in coop.
     */
    public static class ActivityGroup {
        /**
         * Defaults apply only until groupActions fills a new group, which always sets type, player
         * and both times.
         */
        public String player = "Unknown";
        public String type = "CLAIM";
        public long startTime = 0L;
        public long endTime = 0L;
        public int minionCount = 0;
        public int itemCount = 0;
        public long totalRevenue = 0L;
        public long totalCost = 0L;
        public java.util.Map<String, Integer> drops = new java.util.LinkedHashMap<>();
        public java.util.List<me.nornevio.bomboaddons.features.inferno.InfernoMinionTracker.ActionEntry> subActions = new java.util.ArrayList<>();
    }

    /**
     * Non-null means the detail modal is open. It holds a group built at click time and is not
     * rebuilt while the modal stays open.
     */
    private ActivityGroup selectedActivity = null;
    private double detailModalScroll = 0;
    private double detailModalMaxScroll = 0;
    private static final java.text.SimpleDateFormat DETAIL_TIME_FMT = new java.text.SimpleDateFormat("yyyy/MM/dd HH:mm:ss", java.util.Locale.ROOT);

    private static final String[] TAB_NAMES = {
            "📦 Drops & Revenue",
            "⛽ Fuel & Costs",
            "🤖 Tracked Minions",
            "📜 Activity Log"
    };

    private static final java.text.SimpleDateFormat TIME_FMT = new java.text.SimpleDateFormat("MM/dd HH:mm", java.util.Locale.ROOT);

    public InfernoTrackerScreen(Screen parent) {
        super(Component.literal("Inferno Minion Tracker"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        super.init();
        InfernoMinionTracker.ensureLoaded();
        // Sync with the coop server whenever the dashboard is (re)initialised
        InfernoMinionTracker.syncWithServer(null);
        
        // The edit box exists only while editingPasskey is set. It is recreated from the stored
        // passkey on every init, so unsaved typing is lost when the screen is rebuilt.
        if (editingPasskey) {
            int winW = Math.min(this.width - 40, 680);
            int winX = (this.width - winW) / 2;
            int boxY = (this.height - 30) / 2;
            int boxW = 220;
            int boxX = winX + (winW - boxW) / 2;
            
            this.passkeyEditBox = new EditBox(this.font, boxX, boxY, boxW, 20, Component.literal("Coop Passkey"));
            this.passkeyEditBox.setMaxLength(64);
            this.passkeyEditBox.setValue(InfernoMinionTracker.getPasskey());
            // addWidget registers the box for input only. renderPasskeyModal draws it itself so it
            // appears above the modal's overlay.
            this.addWidget(this.passkeyEditBox);
            this.setFocused(this.passkeyEditBox);
        }
    }

    @Override
    public void extractRenderState(net.minecraft.client.gui.GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        // Semi-transparent background overlay
        g.fill(0, 0, this.width, this.height, 0xD00A0D14);

        int winW = Math.min(this.width - 40, 720);
        int winH = Math.min(this.height - 40, 500);
        int winX = (this.width - winW) / 2;
        int winY = (this.height - winH) / 2;

        int bg = 0xF0111827;
        int border = 0xFF374151;
        int cardBg = 0x801F2937;
        Font font = this.font;

        // Main container background
        g.fill(winX, winY, winX + winW, winY + winH, bg);
        g.outline(winX, winY, winW, winH, border);

        // Header with title and coop passkey
        String curPass = InfernoMinionTracker.getPasskey();
        String currentPid = me.nornevio.bomboaddons.SkyblockUtils.currentProfileId != null ? me.nornevio.bomboaddons.SkyblockUtils.currentProfileId.trim() : "";
        // Counts as linked only when a non-empty profile id equals the passkey ignoring case.
        // mouseClicked repeats this check and the label to place the link button.
        boolean isLinkedToPid = !currentPid.isEmpty() && curPass.equalsIgnoreCase(currentPid);

        g.text(font, "§6§l🔥 INFERNO MINION TRACKER", winX + 16, winY + 14, 0xFFFFFFFF, true);
        
        String subLabel = "§7Coop: " + (isLinkedToPid ? "§a[Profile Linked] §e" : "§e") + curPass + " §8[Click to Edit]";
        g.text(font, subLabel, winX + 16, winY + 27, 0xFFA0AEC0, false);
        
        // Add an interactive "Link Profile ID" button next to coop passkey if not currently linked!
        int linkBtnX = winX + 16 + font.width(subLabel) + 6;
        int linkBtnY = winY + 24;
        int linkBtnW = 95;
        int linkBtnH = 14;
        
        // Shown only when a profile id is known and the passkey differs from it.
        if (!currentPid.isEmpty() && !isLinkedToPid) {
            boolean linkHovered = mouseX >= linkBtnX && mouseX <= linkBtnX + linkBtnW && mouseY >= linkBtnY && mouseY <= linkBtnY + linkBtnH;
            g.fill(linkBtnX, linkBtnY, linkBtnX + linkBtnW, linkBtnY + linkBtnH, linkHovered ? 0xFF0284C7 : 0xFF0369A1);
            g.outline(linkBtnX, linkBtnY, linkBtnW, linkBtnH, 0xFF38BDF8);
            g.centeredText(font, "§f⚡ Link Profile ID", linkBtnX + linkBtnW / 2, linkBtnY + 3, 0xFFFFFFFF);
        }

        // Close Button (X)
        int btnY = winY + 12;
        int btnH = 20;
        int closeW = 24;
        int closeX = winX + winW - closeW - 14;
        boolean closeHovered = mouseX >= closeX && mouseX <= closeX + closeW && mouseY >= btnY && mouseY <= btnY + btnH;
        g.fill(closeX, btnY, closeX + closeW, btnY + btnH, closeHovered ? 0xFFEF4444 : 0xFF2D3748);
        g.outline(closeX, btnY, closeW, btnH, 0xFF4A5568);
        g.centeredText(font, "✕", closeX + closeW / 2, btnY + 5, 0xFFFFFFFF);

        // Sync Button
        int syncW = 60;
        int syncX = closeX - syncW - 6;
        boolean syncHovered = mouseX >= syncX && mouseX <= syncX + syncW && mouseY >= btnY && mouseY <= btnY + btnH;
        g.fill(syncX, btnY, syncX + syncW, btnY + btnH, syncHovered ? 0xFF2563EB : 0xFF1E293B);
        g.outline(syncX, btnY, syncW, btnH, 0xFF3B82F6);
        g.centeredText(font, isSyncing ? "§e..." : "§b🔄 Sync", syncX + syncW / 2, btnY + 5, 0xFFFFFFFF);

        // Reset Button
        int resetW = 64;
        int resetX = syncX - resetW - 6;
        boolean resetHovered = mouseX >= resetX && mouseX <= resetX + resetW && mouseY >= btnY && mouseY <= btnY + btnH;
        g.fill(resetX, btnY, resetX + resetW, btnY + btnH, resetHovered ? 0xFFB91C1C : 0xFF1E293B);
        g.outline(resetX, btnY, resetW, btnH, 0xFFEF4444);
        g.centeredText(font, "§c🗑 Reset", resetX + resetW / 2, btnY + 5, 0xFFFFFFFF);

        // Copy Button
        int copyW = 62;
        int copyX = resetX - copyW - 6;
        boolean copyHovered = mouseX >= copyX && mouseX <= copyX + copyW && mouseY >= btnY && mouseY <= btnY + btnH;
        g.fill(copyX, btnY, copyX + copyW, btnY + btnH, copyHovered ? 0xFF374151 : 0xFF1E293B);
        g.outline(copyX, btnY, copyW, btnH, 0xFF4B5563);
        g.centeredText(font, "§7📋 Copy", copyX + copyW / 2, btnY + 5, 0xFFFFFFFF);

        // Dashboard Overview Cards
        InfernoMinionTracker.TrackerState s = InfernoMinionTracker.getState();
        int cardsY = winY + 44;
        int cardH = 46;
        int gap = 8;
        // Four cards with three 8-px gaps across the padded width. At winW 720 each card is (720 -
        // 32 - 24) / 4 = 166 px.
        int cardW = (winW - 32 - gap * 3) / 4;

        // Card 1: Net Profit
        int c1X = winX + 16;
        int profitColor = s.netProfit >= 0 ? 0xFF10B981 : 0xFFEF4444;
        drawMetricCard(g, font, c1X, cardsY, cardW, cardH, "NET PROFIT", (s.netProfit >= 0 ? "+" : "") + InfernoMinionTracker.formatCoins(s.netProfit) + " coins", profitColor, cardBg, border);

        // Card 2: Gross Revenue
        int c2X = c1X + cardW + gap;
        drawMetricCard(g, font, c2X, cardsY, cardW, cardH, "GROSS REVENUE", "+" + InfernoMinionTracker.formatCoins(s.totalRevenue) + " coins", 0xFFFBBF24, cardBg, border);

        // Card 3: Fuel Expenses
        int c3X = c2X + cardW + gap;
        // The minus sign appears only for a positive cost, so zero shows unsigned.
        drawMetricCard(g, font, c3X, cardsY, cardW, cardH, "FUEL EXPENSES", (s.totalCost > 0 ? "-" : "") + InfernoMinionTracker.formatCoins(s.totalCost) + " coins", 0xFFF87171, cardBg, border);

        // Card 4: Fuels Consumed Counter (each fuel lasts 24 hours)
        int c4X = c3X + cardW + gap;
        long fuelsCount = s.fuels.getOrDefault("INFERNO_HYPERGOLIC_CRUDE_GABAGOOL", 0L);
        // Hours assume 24 per fuel, so 3 fuels show as 72h.
        drawMetricCard(g, font, c4X, cardsY, cardW, cardH, "FUELS CONSUMED", fuelsCount + " Hypergolic (" + (fuelsCount * 24) + "h)", 0xFFFB923C, cardBg, border);

        // Custom Tab Selectors
        int tabsY = cardsY + cardH + 10;
        // Each tab slot is a quarter of the padded width, drawn 4 px narrower to leave a gap. At
        // winW 720 the slots are 172 px. mouseClicked uses the same hit boxes.
        int tabW = (winW - 32) / TAB_NAMES.length;

        for (int i = 0; i < TAB_NAMES.length; i++) {
            int tX = winX + 16 + (i * tabW);
            boolean active = (i == currentTab);
            boolean hov = mouseX >= tX && mouseX <= tX + tabW - 4 && mouseY >= tabsY && mouseY <= tabsY + 22;

            int tabBg = active ? 0xFF2563EB : (hov ? 0x60374151 : 0x301F2937);
            g.fill(tX, tabsY, tX + tabW - 4, tabsY + 22, tabBg);
            g.outline(tX, tabsY, tabW - 4, 22, active ? 0xFF60A5FA : 0xFF4B5563);

            g.centeredText(font, (active ? "§f§l" : "§7") + TAB_NAMES[i], tX + (tabW - 4) / 2, tabsY + 6, 0xFFFFFFFF);
        }

        // Main Scrolling Content panel
        int contentX = winX + 16;
        int contentY = tabsY + 28;
        int contentW = winW - 32;
        int contentH = winH - (contentY - winY) - 14;

        g.fill(contentX, contentY, contentX + contentW, contentY + contentH, 0x40111827);
        g.outline(contentX, contentY, contentW, contentH, border);

        // Scissor enabled scroll container
        int totalH = 0;
        g.enableScissor(contentX, contentY, contentX + contentW, contentY + contentH);

        // Each tab draws itself shifted by the scroll amount inside the scissor and returns its
        // full content height, which drives the scrollbar below. Empty tabs return fixed heights.
        switch (currentTab) {
            case 0: totalH = renderDropsTab(g, font, contentX + 8, contentY + 8 - (int) scrollAmount, contentW - 16, s); break;
            case 1: totalH = renderFuelTab(g, font, contentX + 8, contentY + 8 - (int) scrollAmount, contentW - 16, s); break;
            case 2: totalH = renderMinionsTab(g, font, contentX + 8, contentY + 8 - (int) scrollAmount, contentW - 16, s); break;
            case 3: totalH = renderActivityTab(g, font, contentX + 8, contentY + 8 - (int) scrollAmount, contentW - 16, s, mouseX, mouseY); break;
        }

        g.disableScissor();

        // Scrollbar rendering (if content exceeds bounds)
        this.maxScroll = Math.max(0, totalH - contentH + 16);
        if (this.maxScroll > 0) {
            int sbW = 4;
            int sbX = contentX + contentW - sbW - 3;
            // Thumb height is proportional to the visible fraction, with a minimum of 20 px.
            // Example: 300 px visible out of 600 gives 150.
            int thumbH = Math.max(20, (int) ((float) contentH / totalH * contentH));
            int thumbY = contentY + (int) ((scrollAmount / maxScroll) * (contentH - thumbH));

            g.fill(sbX, contentY, sbX + sbW, contentY + contentH, 0x33000000);
            g.fill(sbX, thumbY, sbX + sbW, thumbY + thumbH, 0xFF3B82F6);
        }

        // Modal Overlays (Rendered on top of everything in display order)
        if (editingPasskey) {
            renderPasskeyModal(g, font, winX, winY, winW, winH, mouseX, mouseY);
        }

        if (selectedActivity != null) {
            renderActivityDetailModal(g, font, winX, winY, winW, winH, mouseX, mouseY);
        }
    }

    private void drawMetricCard(net.minecraft.client.gui.GuiGraphicsExtractor g, Font font, int x, int y, int w, int h, String title, String value, int valueColor, int bg, int border) {
        g.fill(x, y, x + w, y + h, bg);
        g.outline(x, y, w, h, border);
        g.text(font, "§8" + title, x + 8, y + 6, 0xFF9CA3AF, false);
        g.text(font, value, x + 8, y + 22, valueColor, true);
    }

    private int renderDropsTab(net.minecraft.client.gui.GuiGraphicsExtractor g, Font font, int x, int y, int w, InfernoMinionTracker.TrackerState s) {
        int curY = y;

        // Table Header
        g.fill(x, curY, x + w, curY + 20, 0xFF1F2937);
        g.outline(x, curY, w, 20, 0xFF374151);
        g.text(font, "§7ITEM DROP", x + 10, curY + 5, 0xFFE5E7EB, false);
        g.text(font, "§7QUANTITY", x + w - 300, curY + 5, 0xFFE5E7EB, false);
        g.text(font, "§7UNIT PRICE", x + w - 190, curY + 5, 0xFFE5E7EB, false);
        g.text(font, "§7TOTAL VALUE", x + w - 85, curY + 5, 0xFFE5E7EB, false);
        curY += 24;

        if (s.drops.isEmpty()) {
            g.centeredText(font, "§7No drops recorded yet. Collect from an Inferno Minion on your island!", x + w / 2, curY + 40, 0xFF9CA3AF);
            // Fixed height so the empty message still gets a scroll extent.
            return 120;
        }

        // Sort drops by highest total revenue value descending
        List<Map.Entry<String, Long>> sorted = new ArrayList<>(s.drops.entrySet());
        sorted.sort((a, b) -> {
            long valA = a.getValue() * InfernoMinionTracker.getDropUnitPrice(a.getKey());
            long valB = b.getValue() * InfernoMinionTracker.getDropUnitPrice(b.getKey());
            return Long.compare(valB, valA); // Descending order
        });

        int rowH = 26;
        for (Map.Entry<String, Long> entry : sorted) {
            String id = entry.getKey();
            long count = entry.getValue();
            long unitPrice = InfernoMinionTracker.getDropUnitPrice(id);
            long totalVal = count * unitPrice;

            // Row base
            boolean rare = id.contains("APEX") || id.contains("VERTEX") || id.contains("PEPPER") || id.contains("FISH");
            int rowBg = rare ? 0x25F59E0B : 0x151F2937;

            g.fill(x, curY, x + w, curY + rowH, rowBg);
            g.outline(x, curY, w, rowH, rare ? 0x60F59E0B : 0x30374151);

            // 1. Item Name (rare drops highlighted)
            String displayName = (rare ? "§6§l★ " : "§f") + InfernoMinionTracker.formatDropName(id);
            g.text(font, displayName, x + 10, curY + 8, 0xFFFFFFFF, false);

            // 2. Quantity mined
            g.text(font, "§e" + String.format(java.util.Locale.ROOT, "%,d", count), x + w - 300, curY + 8, 0xFFFCD34D, false);

            // 3. Unit Price
            g.text(font, "§7" + InfernoMinionTracker.formatCoins(unitPrice), x + w - 190, curY + 8, 0xFF9CA3AF, false);

            // 4. Total Value
            g.text(font, "§6+" + InfernoMinionTracker.formatCoins(totalVal), x + w - 85, curY + 8, 0xFFFBBF24, true);

            curY += rowH + 4;
        }

        return curY - y;
    }

    private int renderFuelTab(net.minecraft.client.gui.GuiGraphicsExtractor g, Font font, int x, int y, int w, InfernoMinionTracker.TrackerState s) {
        int curY = y;

        // Fuel info banner
        long fuelsCount = s.fuels.getOrDefault("INFERNO_HYPERGOLIC_CRUDE_GABAGOOL", 0L);
        long craftCost = me.nornevio.bomboaddons.LowestBinManager.getCraftCostCached("INFERNO_HYPERGOLIC_CRUDE_GABAGOOL");
        // Falls back to a fixed value when the cached cost is zero or negative. The result then
        // prices every fuel shown on this tab.
        if (craftCost <= 0) craftCost = 4_320_000L;

        long totalFuelCost = fuelsCount * craftCost;

        int bannerH = 74;
        g.fill(x, curY, x + w, curY + bannerH, 0x301E3A8A);
        g.outline(x, curY, w, bannerH, 0xFF3B82F6);

        g.text(font, "§b§lHYPERGOLIC CRUDE GABAGOOL FUEL", x + 12, curY + 10, 0xFFFFFFFF, true);
        g.text(font, "§7* Minion Speed: §a20x Multiplier §7| Specialty Production: §eCrude Gabagool (4/5 replacement)", x + 12, curY + 26, 0xFFD1D5DB, false);
        g.text(font, "§7* Rare Drops Enabled: §6Chili Pepper, Inferno Vertex, Inferno Apex, Reaper Pepper", x + 12, curY + 40, 0xFFD1D5DB, false);
        g.text(font, "§7* Single Fuel Duration: §e24 Hours §7| Pricing Mode: §6Raw Craft Cost", x + 12, curY + 54, 0xFFD1D5DB, false);

        curY += bannerH + 12;

        // Stats Bar
        int statH = 36;
        g.fill(x, curY, x + w, curY + statH, 0x201F2937);
        g.outline(x, curY, w, statH, 0xFF374151);
        g.text(font, "§fTotal Fuel Placed: §6" + fuelsCount + "x", x + 12, curY + 13, 0xFFFFFFFF, false);
        g.text(font, "§fCraft Cost per Fuel: §c-" + InfernoMinionTracker.formatCoins(craftCost), x + w / 3, curY + 13, 0xFFFFFFFF, false);
        g.text(font, "§fTotal Expense: §c-" + InfernoMinionTracker.formatCoins(totalFuelCost), x + w * 2 / 3, curY + 13, 0xFFFFFFFF, true);

        curY += statH + 12;

        // Listing of fuel placement UUIDs
        g.text(font, "§7Unique Fuel Instances Tracked (" + s.seenFuelUuids.size() + " registered UUIDs):", x, curY, 0xFF9CA3AF, false);

        // Clear Fuels action
        int resetBtnW = 76;
        int resetBtnH = 16;
        int resetBtnX = x + w - resetBtnW;
        // Placed 3 px above the label line. mouseClicked recomputes this position from the same
        // constants.
        int resetBtnY = curY - 3;
        
        g.fill(resetBtnX, resetBtnY, resetBtnX + resetBtnW, resetBtnY + resetBtnH, 0xFF7F1D1D);
        g.outline(resetBtnX, resetBtnY, resetBtnW, resetBtnH, 0xFFEF4444);
        g.centeredText(font, "§cClear Fuels", resetBtnX + resetBtnW / 2, resetBtnY + 4, 0xFFFFFFFF);

        curY += 18;

        if (s.seenFuelUuids.isEmpty()) {
            g.centeredText(font, "§7No fuels placed yet. Insert Hypergolic Gabagool into slot 19 of an Inferno Minion!", x + w / 2, curY + 30, 0xFF9CA3AF);
            // Adds 60 px so the empty message below the header fits within the scroll extent.
            return curY - y + 60;
        }

        int itemH = 22;
        int idx = 1;
        for (String uuid : s.seenFuelUuids) {
            g.fill(x, curY, x + w, curY + itemH, 0x151F2937);
            g.outline(x, curY, w, itemH, 0x30374151);

            g.text(font, "§8#" + (idx++) + " §6Hypergolic Gabagool §7UUID: §e" + uuid, x + 8, curY + 6, 0xFFE5E7EB, false);
            // Every row shows the current craft cost, the same for every entry, not a price
            // recorded per fuel.
            g.text(font, "§c-" + InfernoMinionTracker.formatCoins(craftCost) + " coins", x + w - 120, curY + 6, 0xFFF87171, true);

            curY += itemH + 3;
        }

        return curY - y;
    }

    private int renderMinionsTab(net.minecraft.client.gui.GuiGraphicsExtractor g, Font font, int x, int y, int w, InfernoMinionTracker.TrackerState s) {
        int curY = y;

        if (s.minions.isEmpty()) {
            g.centeredText(font, "§7No Inferno Minions tracked yet.", x + w / 2, curY + 40, 0xFF9CA3AF);
            g.centeredText(font, "§8Right-click or collect from any Inferno Minion on your Private Island to register it!", x + w / 2, curY + 56, 0xFF6B7280);
            return 120;
        }

        g.text(font, "§7Total Active Minions Tracked: §a" + s.minions.size(), x, curY, 0xFFE5E7EB, false);
        curY += 16;

        int rowH = 40;
        for (InfernoMinionTracker.MinionInfo m : s.minions.values()) {
            g.fill(x, curY, x + w, curY + rowH, 0x201F2937);
            g.outline(x, curY, w, rowH, 0xFF374151);

            String minionTitle = "§6§l" + m.tier + " §7(ID: §e" + m.entityId + "§7)";
            g.text(font, minionTitle, x + 10, curY + 7, 0xFFFFFFFF, false);

            String posStr = "§7Location: §f" + m.x + ", " + m.y + ", " + m.z;
            g.text(font, posStr, x + 10, curY + 22, 0xFF9CA3AF, false);

            String stats = "§aDrops: §e" + m.totalDrops + " §8| §6Fuels: §e" + m.totalFuels;
            g.text(font, stats, x + w - 210, curY + 7, 0xFFD1D5DB, false);

            // A time of zero or less shows as "Never". TIME_FMT has no year, so entries from
            // different years look alike.
            String lastTime = m.lastActionTime > 0 ? "§7Last: §b" + TIME_FMT.format(new java.util.Date(m.lastActionTime)) : "§8Never";
            g.text(font, lastTime, x + w - 210, curY + 22, 0xFF9CA3AF, false);

            curY += rowH + 6;
        }

        return curY - y;
    }

    /**
     * Custom helper to group chronological drop/fuel events into unified Activity Groups.
     */
    public java.util.List<ActivityGroup> groupActions(java.util.List<me.nornevio.bomboaddons.features.inferno.InfernoMinionTracker.ActionEntry> rawActions) {
        // Groups actions into sessions by comparing each entry only with the most recent group. An
        // entry joins that group when its upper-cased type matches, its player matches ignoring
        // case, and its timestamp is within 180,000 ms of the group's current end time. Otherwise
        // it starts a new group, so interleaved players or types always split sessions. Example:
        // claims by one player at 0 s, 120 s and 400 s form two groups, because 400 s is 280 s
        // past the end time of 120 s. A null or empty list returns an empty list.
        java.util.List<ActivityGroup> groups = new java.util.ArrayList<>();
        if (rawActions == null || rawActions.isEmpty()) return groups;

        ActivityGroup currentGroup = null;
        for (me.nornevio.bomboaddons.features.inferno.InfernoMinionTracker.ActionEntry a : rawActions) {
            // Null entries are skipped. A null type counts as CLAIM and a null or empty player as
            // "Player", so such entries can still merge with matching groups.
            if (a == null) continue;
            String type = a.type != null ? a.type.toUpperCase(java.util.Locale.ROOT) : "CLAIM";
            String player = a.player != null && !a.player.isEmpty() ? a.player : "Player";
            long time = a.timestamp;

            boolean canMerge = false;
            if (currentGroup != null && currentGroup.type.equals(type) && currentGroup.player.equalsIgnoreCase(player)) {
                // Merge window 3 minutes (180,000 ms)
                long diff = Math.abs(currentGroup.endTime - time);
                if (diff <= 180_000) {
                    canMerge = true;
                }
            }

            if (!canMerge) {
                currentGroup = new ActivityGroup();
                currentGroup.type = type;
                currentGroup.player = player;
                currentGroup.startTime = time;
                currentGroup.endTime = time;
                groups.add(currentGroup);
            }

            // Update run bounds and stats
            if (time < currentGroup.startTime) currentGroup.startTime = time;
            if (time > currentGroup.endTime) currentGroup.endTime = time;

            // minionCount counts merged actions, so the same minion handled twice in one session
            // counts twice.
            currentGroup.minionCount++;
            currentGroup.totalRevenue += a.revenue;
            currentGroup.totalCost += a.cost;
            currentGroup.subActions.add(a);

            // Item counts depend on type. A CLAIM adds every drop quantity and a FUEL adds one per
            // action. Any other type adds no items but still counts toward minionCount, revenue
            // and cost.
            if ("CLAIM".equals(type) && a.drops != null) {
                for (java.util.Map.Entry<String, Integer> e : a.drops.entrySet()) {
                    // Sums per-item quantities across the session. The LinkedHashMap keeps
                    // first-seen order for the row summary and the modal.
                    currentGroup.drops.put(e.getKey(), currentGroup.drops.getOrDefault(e.getKey(), 0) + e.getValue());
                    currentGroup.itemCount += e.getValue();
                }
            } else if ("FUEL".equals(type)) {
                currentGroup.itemCount += 1;
            }
        }

        return groups;
    }

    private int renderActivityTab(net.minecraft.client.gui.GuiGraphicsExtractor g, Font font, int x, int y, int w, InfernoMinionTracker.TrackerState s, int mouseX, int mouseY) {
        int curY = y;

        java.util.List<ActivityGroup> groups = groupActions(s.actions);
        if (groups.isEmpty()) {
            g.centeredText(font, "§7No coop activity recorded yet.", x + w / 2, curY + 40, 0xFF9CA3AF);
            return 100;
        }

        g.text(font, "§7Recent Activity Sessions (" + groups.size() + " sessions, " + s.actions.size() + " minion actions) §8- Click to inspect:", x, curY, 0xFFE5E7EB, false);
        curY += 16;

        int rowH = 38;
        for (ActivityGroup grp : groups) {
            // Anything other than CLAIM, ignoring case, is drawn as a fuel row.
            boolean isClaim = "CLAIM".equalsIgnoreCase(grp.type);
            boolean isHovered = mouseX >= x && mouseX <= x + w && mouseY >= curY && mouseY <= curY + rowH;

            int rowBg = isClaim ? (isHovered ? 0x2A10B981 : 0x1510B981) : (isHovered ? 0x2AEF4444 : 0x15EF4444);
            int border = isClaim ? (isHovered ? 0x9010B981 : 0x4010B981) : (isHovered ? 0x90EF4444 : 0x40EF4444);

            g.fill(x, curY, x + w, curY + rowH, rowBg);
            g.outline(x, curY, w, rowH, border);

            String badge = isClaim ? "§a[CLAIM]" : "§c[FUEL]";
            // A start time of zero or less leaves the time blank.
            String timeStr = grp.startTime > 0 ? TIME_FMT.format(new java.util.Date(grp.startTime)) : "";

            String minionStr = grp.minionCount == 1 ? "1 minion" : grp.minionCount + " minions";
            String itemStr = grp.itemCount == 1 ? "1 item" : grp.itemCount + " items";

            if (isClaim) {
                g.text(font, badge + " §f" + grp.player + " §7claimed §e" + minionStr + " §7at §f" + timeStr + " §7collecting §e" + itemStr, x + 10, curY + 6, 0xFFFFFFFF, false);
                
                StringBuilder desc = new StringBuilder("§7Collected: ");
                int i = 0;
                // Lists at most four drop types, then a count of the rest. Six drop types show
                // four names and ", +2 more".
                for (java.util.Map.Entry<String, Integer> e : grp.drops.entrySet()) {
                    if (i++ > 0) desc.append(", ");
                    desc.append(e.getValue()).append("x ").append(InfernoMinionTracker.formatDropName(e.getKey()));
                    if (i >= 4 && grp.drops.size() > 4) {
                        desc.append(", +").append(grp.drops.size() - 4).append(" more");
                        break;
                    }
                }
                desc.append(isHovered ? " §b[Click to view full breakdown]" : " §8[Click for details]");
                g.text(font, desc.toString(), x + 10, curY + 21, 0xFFCBD5E1, false);

                g.text(font, "§6+" + InfernoMinionTracker.formatCoins(grp.totalRevenue), x + w - 90, curY + 13, 0xFFFBBF24, true);
            } else {
                g.text(font, badge + " §f" + grp.player + " §7placed §e" + minionStr + " fuels §7at §f" + timeStr, x + 10, curY + 6, 0xFFFFFFFF, false);
                g.text(font, "§7Hypergolic Crude Gabagool (Slot 19)" + (isHovered ? " §b[Click to view full breakdown]" : " §8[Click for details]"), x + 10, curY + 21, 0xFFCBD5E1, false);
                g.text(font, "§c-" + InfernoMinionTracker.formatCoins(grp.totalCost), x + w - 90, curY + 13, 0xFFF87171, true);
            }

            curY += rowH + 4;
        }

        return curY - y;
    }

    private void renderActivityDetailModal(net.minecraft.client.gui.GuiGraphicsExtractor g, Font font, int winX, int winY, int winW, int winH, int mouseX, int mouseY) {
        if (selectedActivity == null) return;
        ActivityGroup grp = selectedActivity;

        // 1. Translucent dimmed background panel overlay
        g.fill(winX, winY, winX + winW, winY + winH, 0xDD000000);

        // 2. Main inner Modal Container
        int modalW = Math.min(520, winW - 30);
        int modalH = Math.min(360, winH - 30);
        int modalX = winX + (winW - modalW) / 2;
        int modalY = winY + (winH - modalH) / 2;

        g.fill(modalX, modalY, modalX + modalW, modalY + modalH, 0xF0111827);
        g.outline(modalX, modalY, modalW, modalH, 0xFF3B82F6);

        // 3. Modal Header & Title
        g.text(font, "§6§l🔥 SESSION DETAILS: §f" + grp.player, modalX + 16, modalY + 14, 0xFFFFFFFF, true);
        // A zero or negative start time shows as "Recent". The detail view uses the format with
        // year and seconds.
        String timeStr = grp.startTime > 0 ? DETAIL_TIME_FMT.format(new java.util.Date(grp.startTime)) : "Recent";
        g.text(font, "§7Time: §e" + timeStr + " §8| §7Type: " + ("CLAIM".equalsIgnoreCase(grp.type) ? "§aMinion Claim" : "§cFuel Insertion"), modalX + 16, modalY + 27, 0xFFA0AEC0, false);

        // Modal Close Button (X)
        int closeBtnW = 20;
        int closeBtnH = 20;
        int closeBtnX = modalX + modalW - closeBtnW - 12;
        int closeBtnY = modalY + 12;
        boolean closeHover = mouseX >= closeBtnX && mouseX <= closeBtnX + closeBtnW && mouseY >= closeBtnY && mouseY <= closeBtnY + closeBtnH;
        g.fill(closeBtnX, closeBtnY, closeBtnX + closeBtnW, closeBtnY + closeBtnH, closeHover ? 0xFFEF4444 : 0xFF1F2937);
        g.outline(closeBtnX, closeBtnY, closeBtnW, closeBtnH, closeHover ? 0xFFF87171 : 0xFF374151);
        g.centeredText(font, "✕", closeBtnX + closeBtnW / 2, closeBtnY + 5, 0xFFFFFFFF);

        // 4. Summary Cards (3 horizontal cells)
        int cardY = modalY + 44;
        int cardH = 34;
        int cardW = (modalW - 32 - 16) / 3;

        // Card 1: Minions count
        int c1X = modalX + 16;
        g.fill(c1X, cardY, c1X + cardW, cardY + cardH, 0x601F2937);
        g.outline(c1X, cardY, cardW, cardH, 0xFF374151);
        g.text(font, "§7MINIONS", c1X + 8, cardY + 5, 0xFF9CA3AF, false);
        g.text(font, "§e" + grp.minionCount + " Minions", c1X + 8, cardY + 18, 0xFFFBBF24, true);

        // Card 2: Items count
        int c2X = c1X + cardW + 8;
        g.fill(c2X, cardY, c2X + cardW, cardY + cardH, 0x601F2937);
        g.outline(c2X, cardY, cardW, cardH, 0xFF374151);
        g.text(font, "§7TOTAL ITEMS", c2X + 8, cardY + 5, 0xFF9CA3AF, false);
        g.text(font, "§b" + grp.itemCount + " Items", c2X + 8, cardY + 18, 0xFF38BDF8, true);

        // Card 3: Financial amount (Revenue or Cost)
        int c3X = c2X + cardW + 8;
        boolean isClaim = "CLAIM".equalsIgnoreCase(grp.type);
        g.fill(c3X, cardY, c3X + cardW, cardY + cardH, 0x601F2937);
        g.outline(c3X, cardY, cardW, cardH, isClaim ? 0xFF10B981 : 0xFFEF4444);
        g.text(font, isClaim ? "§7GROSS VALUE" : "§7FUEL EXPENSE", c3X + 8, cardY + 5, 0xFF9CA3AF, false);
        g.text(font, (isClaim ? "§a+" : "§c-") + InfernoMinionTracker.formatCoins(isClaim ? grp.totalRevenue : grp.totalCost), c3X + 8, cardY + 18, isClaim ? 0xFF10B981 : 0xFFF87171, true);

        // 5. Scrollable Contents Panel
        int innerX = modalX + 16;
        int innerY = cardY + cardH + 12;
        int innerW = modalW - 32;
        int innerH = modalH - (innerY - modalY) - 14;

        g.fill(innerX, innerY, innerX + innerW, innerY + innerH, 0x400A0D14);
        g.outline(innerX, innerY, innerW, innerH, 0xFF1F2937);

        // The scissor is inset one pixel so scrolled content does not paint over the panel
        // outline.
        g.enableScissor(innerX + 1, innerY + 1, innerX + innerW - 1, innerY + innerH - 1);

        int curContentY = innerY + 8 - (int) detailModalScroll;

        // A. Render Drops Breakdown table if present
        if (isClaim && !grp.drops.isEmpty()) {
            g.text(font, "§6§lCOLLECTED DROPS BREAKDOWN:", innerX + 8, curContentY, 0xFFF59E0B, true);
            curContentY += 16;

            for (java.util.Map.Entry<String, Integer> e : grp.drops.entrySet()) {
                String sbId = e.getKey();
                int count = e.getValue();
                long unitPrice = InfernoMinionTracker.getDropUnitPrice(sbId);
                long totalVal = unitPrice * count;

                String dropName = InfernoMinionTracker.formatDropName(sbId);
                g.text(font, "• §f" + count + "x §e" + dropName, innerX + 14, curContentY, 0xFFFFFFFF, false);
                g.text(font, "§7@ §e" + InfernoMinionTracker.formatCoins(unitPrice) + " §7= §6+" + InfernoMinionTracker.formatCoins(totalVal), innerX + innerW - 150, curContentY, 0xFFFBBF24, false);

                curContentY += 14;
            }
            curContentY += 8;
        }

        // B. Render Sub-actions table
        g.text(font, "§3§lMINION LOGS (" + grp.subActions.size() + " actions):", innerX + 8, curContentY, 0xFF06B6D4, true);
        curContentY += 16;

        int actionIdx = 1;
        for (me.nornevio.bomboaddons.features.inferno.InfernoMinionTracker.ActionEntry sub : grp.subActions) {
            String subTime = sub.timestamp > 0 ? TIME_FMT.format(new java.util.Date(sub.timestamp)) : "";
            String pos = sub.pos != null && !sub.pos.isEmpty() ? sub.pos : "Unknown pos";

            g.text(font, "§8#" + (actionIdx++) + " §7Minion at §e(" + pos + ") §8[" + subTime + "]", innerX + 14, curContentY, 0xFFCBD5E1, false);

            if (isClaim) {
                StringBuilder dropSb = new StringBuilder();
                if (sub.drops != null) {
                    int di = 0;
                    for (java.util.Map.Entry<String, Integer> de : sub.drops.entrySet()) {
                        if (di++ > 0) dropSb.append(", ");
                        dropSb.append(de.getValue()).append("x ").append(InfernoMinionTracker.formatDropName(de.getKey()));
                    }
                }
                g.text(font, "   §7Drops: " + dropSb.toString(), innerX + 14, curContentY + 12, 0xFF94A3B8, false);
                g.text(font, "§6+" + InfernoMinionTracker.formatCoins(sub.revenue), innerX + innerW - 80, curContentY + 5, 0xFFFBBF24, true);
                // Each log takes 26 px: the title line plus a detail line 12 px below it.
                curContentY += 26;
            } else {
                g.text(font, "   §7Fuel UUID: §8" + (sub.fuelUuid != null ? sub.fuelUuid : "N/A"), innerX + 14, curContentY + 12, 0xFF94A3B8, false);
                g.text(font, "§c-" + InfernoMinionTracker.formatCoins(sub.cost), innerX + innerW - 80, curContentY + 5, 0xFFF87171, true);
                curContentY += 26;
            }
        }

        g.disableScissor();

        // Handle modal scroll limits
        int totalDetailH = curContentY - (innerY + 8 - (int) detailModalScroll);
        this.detailModalMaxScroll = Math.max(0, totalDetailH - innerH + 16);

        if (detailModalMaxScroll > 0) {
            int sbW = 3;
            int sbX = innerX + innerW - sbW - 2;
            int thumbH = Math.max(16, (int) ((float) innerH / totalDetailH * innerH));
            int thumbY = innerY + (int) ((detailModalScroll / detailModalMaxScroll) * (innerH - thumbH));
            
            g.fill(sbX, innerY, sbX + sbW, innerY + innerH, 0x33000000);
            g.fill(sbX, thumbY, sbX + sbW, thumbY + thumbH, 0xFF3B82F6);
        }
    }

    private void renderPasskeyModal(net.minecraft.client.gui.GuiGraphicsExtractor g, Font font, int winX, int winY, int winW, int winH, int mouseX, int mouseY) {
        g.fill(winX, winY, winX + winW, winY + winH, 0xCC000000);
        
        int modalW = 280;
        int modalH = 130;
        int modalX = winX + (winW - modalW) / 2;
        int modalY = winY + (winH - modalH) / 2;
        
        g.fill(modalX, modalY, modalX + modalW, modalY + modalH, 0xFF1F2937);
        g.outline(modalX, modalY, modalW, modalH, 0xFF3B82F6);
        
        g.centeredText(font, "§f§lCoop Passkey", modalX + modalW / 2, modalY + 14, 0xFFFFFFFF);
        g.centeredText(font, "§7Enter passkey to sync with coop members:", modalX + modalW / 2, modalY + 28, 0xFF9CA3AF);
        
        if (this.passkeyEditBox != null) {
            this.passkeyEditBox.extractRenderState(g, mouseX, mouseY, 0f);
        }
        
        // Save Button
        int saveW = 80;
        int saveH = 20;
        int saveX = modalX + modalW / 2 - saveW - 8;
        int saveY = modalY + modalH - 32;
        boolean saveHover = mouseX >= saveX && mouseX <= saveX + saveW && mouseY >= saveY && mouseY <= saveY + saveH;
        g.fill(saveX, saveY, saveX + saveW, saveY + saveH, saveHover ? 0xFF16A34A : 0xFF15803D);
        g.outline(saveX, saveY, saveW, saveH, 0xFF22C55E);
        g.centeredText(font, "§aSave", saveX + saveW / 2, saveY + 5, 0xFFFFFFFF);
        
        // Cancel Button
        int cancelW = 80;
        int cancelH = 20;
        int cancelX = modalX + modalW / 2 + 8;
        int cancelY = modalY + modalH - 32;
        boolean cancelHover = mouseX >= cancelX && mouseX <= cancelX + cancelW && mouseY >= cancelY && mouseY <= cancelY + cancelH;
        g.fill(cancelX, cancelY, cancelX + cancelW, cancelY + cancelH, cancelHover ? 0xFFEF4444 : 0xFFB91C1C);
        g.outline(cancelX, cancelY, cancelW, cancelH, 0xFFF87171);
        g.centeredText(font, "§cCancel", cancelX + cancelW / 2, cancelY + 5, 0xFFFFFFFF);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // While the detail modal is open, scrolling always goes to it and is consumed, even when
        // it has nothing to scroll. The dashboard list never moves underneath.
        if (selectedActivity != null) {
            if (detailModalMaxScroll > 0) {
                detailModalScroll -= verticalAmount * 24;
                if (detailModalScroll < 0) detailModalScroll = 0;
                if (detailModalScroll > detailModalMaxScroll) detailModalScroll = detailModalMaxScroll;
            }
            return true;
        }
        if (maxScroll > 0) {
            // One wheel notch moves the list 28 px and the modal 24 px. Both are clamped to the
            // range 0 to max scroll.
            scrollAmount -= verticalAmount * 28;
            if (scrollAmount < 0) scrollAmount = 0;
            if (scrollAmount > maxScroll) scrollAmount = maxScroll;
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    @Override
    public boolean mouseClicked(net.minecraft.client.input.MouseButtonEvent event, boolean handled) {
        int winW = Math.min(this.width - 40, 720);
        int winH = Math.min(this.height - 40, 500);
        int winX = (this.width - winW) / 2;
        int winY = (this.height - winH) / 2;

        // 0. Detail Modal interceptor
        if (selectedActivity != null) {
            int modalW = Math.min(520, winW - 30);
            int modalH = Math.min(360, winH - 30);
            int modalX = winX + (winW - modalW) / 2;
            int modalY = winY + (winH - modalH) / 2;

            // close x button
            int closeBtnW = 20;
            int closeBtnH = 20;
            int closeBtnX = modalX + modalW - closeBtnW - 12;
            int closeBtnY = modalY + 12;

            if (event.x() >= closeBtnX && event.x() <= closeBtnX + closeBtnW && event.y() >= closeBtnY && event.y() <= closeBtnY + closeBtnH) {
                selectedActivity = null;
                return true;
            }

            // Clicked outside modal box to close it
            if (event.x() < modalX || event.x() > modalX + modalW || event.y() < modalY || event.y() > modalY + modalH) {
                selectedActivity = null;
                return true;
            }

            return true; // Consume clicks inside the modal
        }

        // 0.5 Passkey Modal interceptor
        if (editingPasskey) {
            int modalW = 280;
            int modalH = 130;
            int modalX = winX + (winW - modalW) / 2;
            int modalY = winY + (winH - modalH) / 2;
            
            int saveW = 80;
            int saveH = 20;
            // The Save and Cancel hit boxes repeat the layout from renderPasskeyModal. Change both
            // together.
            int saveX = modalX + modalW / 2 - saveW - 8;
            int saveY = modalY + modalH - 32;
            if (event.x() >= saveX && event.x() <= saveX + saveW && event.y() >= saveY && event.y() <= saveY + saveH) {
                if (this.passkeyEditBox != null) {
                    InfernoMinionTracker.setPasskey(this.passkeyEditBox.getValue());
                }
                this.editingPasskey = false;
                this.removeWidget(this.passkeyEditBox);
                this.passkeyEditBox = null;
                return true;
            }
            
            int cancelW = 80;
            int cancelH = 20;
            int cancelX = modalX + modalW / 2 + 8;
            int cancelY = modalY + modalH - 32;
            if (event.x() >= cancelX && event.x() <= cancelX + cancelW && event.y() >= cancelY && event.y() <= cancelY + cancelH) {
                this.editingPasskey = false;
                this.removeWidget(this.passkeyEditBox);
                this.passkeyEditBox = null;
                return true;
            }
            
            // Other clicks in passkey mode go to the edit box and are then consumed, even when
            // they fall outside the modal.
            if (this.passkeyEditBox != null) {
                this.passkeyEditBox.mouseClicked(event, handled);
            }
            return true;
        }

        // 1. Check "Link Profile ID" button click
        String curPass = InfernoMinionTracker.getPasskey();
        String currentPid = me.nornevio.bomboaddons.SkyblockUtils.currentProfileId != null ? me.nornevio.bomboaddons.SkyblockUtils.currentProfileId.trim() : "";
        boolean isLinkedToPid = !currentPid.isEmpty() && curPass.equalsIgnoreCase(currentPid);
        
        String subLabel = "§7Coop: " + (isLinkedToPid ? "§a[Profile Linked] §e" : "§e") + curPass + " §8[Click to Edit]";
        int linkBtnX = winX + 16 + this.font.width(subLabel) + 6;
        int linkBtnY = winY + 24;
        int linkBtnW = 95;
        int linkBtnH = 14;
        
        // The link button is tested before the wider passkey header area, which may overlap it, so
        // a click on it links instead of opening the editor.
        if (!currentPid.isEmpty() && !isLinkedToPid && event.x() >= linkBtnX && event.x() <= linkBtnX + linkBtnW && event.y() >= linkBtnY && event.y() <= linkBtnY + linkBtnH) {
            InfernoMinionTracker.setPasskey(currentPid);
            return true;
        }
        
        // 2. Passkey header click trigger (edit passkey on subtitle)
        if (event.x() >= winX + 16 && event.x() <= winX + 280 && event.y() >= winY + 24 && event.y() <= winY + 24 + 14) {
            // Opening the editor goes through init so the edit box gets created.
            this.editingPasskey = true;
            this.init();
            return true;
        }
        
        int btnY = winY + 12;
        int btnH = 20;

        // 1. Close Button
        int closeW = 24;
        int closeX = winX + winW - closeW - 14;
        if (event.x() >= closeX && event.x() <= closeX + closeW && event.y() >= btnY && event.y() <= btnY + btnH) {
            onClose();
            return true;
        }

        // 2. Sync Button
        int syncW = 60;
        int syncX = closeX - syncW - 6;
        if (event.x() >= syncX && event.x() <= syncX + syncW && event.y() >= btnY && event.y() <= btnY + btnH) {
            // isSyncing only changes the Sync label. It is cleared in the completion callback, and
            // the chat summary is sent only when a player exists.
            isSyncing = true;
            InfernoMinionTracker.syncWithServer(() -> {
                isSyncing = false;
                if (net.minecraft.client.Minecraft.getInstance().player != null) {
                    InfernoMinionTracker.TrackerState cur = InfernoMinionTracker.getState();
                    long dropsTotal = cur.drops.values().stream().mapToLong(Long::longValue).sum();
                    long fuelsCount = cur.fuels.getOrDefault("INFERNO_HYPERGOLIC_CRUDE_GABAGOOL", 0L);
                    net.minecraft.client.Minecraft.getInstance().player.sendSystemMessage(Component.literal("§8[§6🔥 Inferno§8] §aCoop synchronized (§e" + InfernoMinionTracker.getPasskey() + "§a): §f" + dropsTotal + " drops§7, §e" + fuelsCount + " fuels§7, §aNet: " + (cur.netProfit >= 0 ? "§a+" : "§c") + InfernoMinionTracker.formatCoins(cur.netProfit)));
                }
            });
            return true;
        }

        // 3. Reset Button
        int resetW = 64;
        int resetX = syncX - resetW - 6;
        if (event.x() >= resetX && event.x() <= resetX + resetW && event.y() >= btnY && event.y() <= btnY + btnH) {
            // Scroll is reset only through the completion callback.
            InfernoMinionTracker.resetData(() -> {
                scrollAmount = 0;
            });
            return true;
        }

        // 4. Copy Button
        int copyW = 62;
        int copyX = resetX - copyW - 6;
        if (event.x() >= copyX && event.x() <= copyX + copyW && event.y() >= btnY && event.y() <= btnY + btnH) {
            copySummaryToClipboard();
            return true;
        }

        // 5. Custom Tab Switches
        int cardsY = winY + 44;
        int cardH = 46;
        int tabsY = cardsY + cardH + 10;
        int tabW = (winW - 32) / TAB_NAMES.length;
        for (int i = 0; i < TAB_NAMES.length; i++) {
            int tX = winX + 16 + (i * tabW);
            if (event.x() >= tX && event.x() <= tX + tabW - 4 && event.y() >= tabsY && event.y() <= tabsY + 22) {
                currentTab = i;
                // Switching tabs returns to the top so the new tab does not start beyond its own
                // content.
                scrollAmount = 0;
                return true;
            }
        }

        // 6. Clear Fuel instances action
        if (currentTab == 1) {
            int contentX = winX + 16;
            int contentY = tabsY + 30;
            int contentW = winW - 32;
            int contentH = winH - (contentY - winY) - 16;

            int fx = contentX + 8;
            int fy = contentY + 8 - (int) scrollAmount;
            int fw = contentW - 16;

            // Follows renderFuelTab: a 74-px banner, a 12-px gap, a 36-px stats bar and a 12-px
            // gap, with the button 3 px above the label line. That puts it at fy + 131.
            int fBtnY = fy + 74 + 12 + 36 + 12 - 3;
            int fBtnX = fx + fw - 76;

            // The extra contentY/contentH bounds ignore clicks on the button while it is scrolled
            // out of the clipped content area.
            if (event.x() >= fBtnX && event.x() <= fBtnX + 76 && event.y() >= fBtnY && event.y() <= fBtnY + 16 && event.y() >= contentY && event.y() <= contentY + contentH) {
                InfernoMinionTracker.resetFuels(null);
                return true;
            }
        }

        // 7. Activity Row Click interceptor (open modal)
        if (currentTab == 3) {
            int contentX = winX + 16;
            int contentY = tabsY + 30;
            int contentW = winW - 32;
            int contentH = winH - (contentY - winY) - 16;

            if (event.x() >= contentX && event.x() <= contentX + contentW && event.y() >= contentY && event.y() <= contentY + contentH) {
                int listX = contentX + 8;
                // These offsets follow renderActivityTab: an 8-px top pad, the 16-px session
                // header, then 38-px rows with 4-px gaps. Example: with no scroll, the second row
                // starts 16 + 42 = 58 px below the padded top. A change to row height or header
                // spacing there must be repeated here.
                int curY = contentY + 8 - (int) scrollAmount + 16; // skip the session count header line
                int listW = contentW - 16;
                int rowH = 38;

                InfernoMinionTracker.TrackerState s = InfernoMinionTracker.getState();
                // Groups are rebuilt with the same grouping the renderer uses, so row positions
                // line up with what was drawn.
                java.util.List<ActivityGroup> groups = groupActions(s.actions);
                for (ActivityGroup grp : groups) {
                    if (event.y() >= curY && event.y() <= curY + rowH && event.x() >= listX && event.x() <= listX + listW) {
                        selectedActivity = grp;
                        detailModalScroll = 0;
                        return true;
                    }
                    curY += rowH + 4;
                }
            }
        }

        return super.mouseClicked(event, handled);
    }

    private void copySummaryToClipboard() {
        InfernoMinionTracker.TrackerState s = InfernoMinionTracker.getState();
        StringBuilder sb = new StringBuilder();
        sb.append("🔥 Inferno Minion Tracker Summary (Coop: ").append(InfernoMinionTracker.getPasskey()).append(")\n");
        sb.append("Net Profit: ").append(s.netProfit >= 0 ? "+" : "").append(InfernoMinionTracker.formatCoins(s.netProfit)).append(" coins\n");
        sb.append("Gross Revenue: +").append(InfernoMinionTracker.formatCoins(s.totalRevenue)).append(" coins\n");
        sb.append("Fuel Expenses: -").append(InfernoMinionTracker.formatCoins(s.totalCost)).append(" coins\n");
        sb.append("Fuels Used: ").append(s.fuels.getOrDefault("INFERNO_HYPERGOLIC_CRUDE_GABAGOOL", 0L)).append("x\n");
        sb.append("Top Drops:\n");
        // Drops are listed in the map's own order, not by value as in the drops tab.
        for (Map.Entry<String, Long> e : s.drops.entrySet()) {
            sb.append(" - ").append(e.getValue()).append("x ").append(InfernoMinionTracker.formatDropName(e.getKey())).append("\n");
        }

        net.minecraft.client.Minecraft.getInstance().keyboardHandler.setClipboard(sb.toString());
        if (net.minecraft.client.Minecraft.getInstance().player != null) {
            net.minecraft.client.Minecraft.getInstance().player.sendSystemMessage(Component.literal("§8[§6🔥 Inferno§8] §aSummary copied to clipboard!"));
        }
    }

    @Override
    public boolean keyPressed(net.minecraft.client.input.KeyEvent event) {
        // Escape first closes the detail modal, then cancels passkey editing without saving, and
        // only otherwise closes the screen.
        if (selectedActivity != null && event.key() == 256) { // GLFW_KEY_ESCAPE
            selectedActivity = null;
            return true;
        }

        if (editingPasskey) {
            if (event.key() == 256) { // GLFW_KEY_ESCAPE
                editingPasskey = false;
                this.removeWidget(this.passkeyEditBox);
                this.passkeyEditBox = null;
                return true;
            }
            // Enter saves like the Save button. Other keys go to the edit box, and any it does not
            // consume fall through to the Escape check and the default handling.
            if (event.key() == 257 || event.key() == 335) { // ENTER or KP ENTER
                if (this.passkeyEditBox != null) {
                    InfernoMinionTracker.setPasskey(this.passkeyEditBox.getValue());
                }
                editingPasskey = false;
                this.removeWidget(this.passkeyEditBox);
                this.passkeyEditBox = null;
                return true;
            }
            if (this.passkeyEditBox != null && this.passkeyEditBox.keyPressed(event)) {
                return true;
            }
        }
        
        if (event.key() == 256) { // GLFW_KEY_ESCAPE
            this.onClose();
            return true;
        }
        return super.keyPressed(event);
    }
}
