/*
 * Draws a dashboard of InfernoMinionTracker's state: four metric cards, five scrollable tabs,
 * header buttons, and two overlays, one for the passkey editor and one for a session's details.
 * extractRenderState lays everything out from the screen size each frame. mouseClicked recomputes
 * the same positions to hit-test, so sizes and offsets repeat between the two. The render pass
 * also writes maxScroll and detailModalMaxScroll, which mouseScrolled uses to clamp the offsets.
 * Activity sessions are rebuilt from the raw action list by groupActions on every frame and click.
 */
package me.nornevio.bomboaddons.gui;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import me.nornevio.bomboaddons.LowestBinManager;
import me.nornevio.bomboaddons.SkyblockUtils;
import me.nornevio.bomboaddons.features.inferno.InfernoFuelCraftHelper;
import me.nornevio.bomboaddons.features.inferno.InfernoMinionTracker;
import me.nornevio.bomboaddons.features.inferno.SacksHelper;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * Inferno Minion resource and action tracker dashboard.
 * Coop passkey synchronization is visual and interactive.
 * Tracker screen with four tabs, header buttons and a passkey modal. Layout is computed twice, in
 * extractRenderState for drawing and in mouseClicked for hit-testing, so both must use the same
 * constants or clicks miss the drawn buttons.
 */
public class InfernoTrackerScreen extends Screen {
    private final Screen parent;
    /**
     * Indexes TAB_NAMES. Tabs 1 and 3 also have click handling inside the content area.
     * Indexes TAB_NAMES and selects the case in the render switch. A value outside 0..3 renders no
     * tab content.
     */
    private int currentTab = 0;
    /**
     * Pixel offset of the tab content, kept between 0 and maxScroll. Switching tabs and the Reset
     * callback set it back to 0.
     */
    private double scrollAmount = 0;
    /**
     * Written by the render pass, so mouseScrolled clamps against the height measured in the last
     * drawn frame.
     */
    private double maxScroll = 0;
    private boolean isDraggingScrollbar = false;
    private boolean isSyncing = false;
    
    /**
     * One session of actions: consecutive entries with the same type and player, each within 3
     * minutes of the session's latest time. minionCount counts actions rather than distinct
     * minions. itemCount sums claimed drops, or counts one per fuel action. The LinkedHashMap
     * keeps drops in first-seen order for the row preview and the detail list.
     */
    public static class ActivityGroup {
        public String player = "Unknown";
        public String type = "CLAIM";
        public long startTime = 0;
        /**
         * Latest timestamp in the group. The 3-minute merge test measures from it, so the window
         * moves forward with each merged entry.
         */
        public long endTime = 0;
        public int minionCount = 0;
        public int itemCount = 0;
        public long totalRevenue = 0;
        public long totalCost = 0;
        public Map<String, Integer> drops = new LinkedHashMap<>();
        public List<InfernoMinionTracker.ActionEntry> subActions = new ArrayList<>();
    }

    /**
     * Non-null while the session detail modal is open. The modal draws over the tab and takes all
     * clicks, scrolls and Escape.
     * Non-null means the detail modal is open. It holds a group built at click time and is not
     * rebuilt while the modal stays open.
     */
    private ActivityGroup selectedActivity = null;
    /**
     * Reset to 0 whenever a row opens the overlay, and clamped to detailModalMaxScroll on each
     * scroll.
     */
    private double detailModalScroll = 0;
    private double detailModalMaxScroll = 0;
    /**
     * Adds year and seconds for the detail overlay. List rows use the shorter TIME_FMT.
     */
    private static final SimpleDateFormat DETAIL_TIME_FMT = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.ROOT);
    private String syncStatus = null;

    // Pass key editing
    private boolean editingPasskey = false;
    /**
     * Exists only while editingPasskey is true, when init builds it. Save, Cancel, Enter and
     * Escape remove the widget and null this field, and clicks and keys go to the passkey overlay
     * before anything else.
     */
    private EditBox passkeyEditBox = null;

    /**
     * Indices into TAB_NAMES, used by the render switch and by the tab-specific click checks.
     */
    public static final int TAB_DROPS = 0;
    public static final int TAB_FUEL = 1;
    public static final int TAB_MINIONS = 2;
    public static final int TAB_ACTIVITY = 3;
    public static final int TAB_CRAFT = 4;

    private static final String[] TAB_NAMES = {
        "📦 Drops & Revenue",
        "⛽ Fuel & Costs",
        "🤖 Tracked Minions",
        "📜 Activity Log",
        "🔨 Fuel Craft"
    };

    /**
     * Locale.ROOT keeps the digits and layout the same in every locale. The time zone is the JVM
     * default.
     * One shared SimpleDateFormat, which is not thread-safe. Here it is only used from the render
     * methods.
     */
    private static final SimpleDateFormat TIME_FMT = new SimpleDateFormat("MM/dd HH:mm", Locale.ROOT);

    public InfernoTrackerScreen(Screen parent) {
        super(Component.literal("Inferno Minion Tracker"));
        this.parent = parent;
    }

    /**
     * Clamps to the tab range: 7 becomes 4 and -1 becomes 0.
     */
    public void setActiveTab(int tab) {
        this.currentTab = Math.max(0, Math.min(tab, TAB_NAMES.length - 1));
    }

    @Override
    protected void init() {
        // init runs when the screen is shown or resized, and also when mouseClicked opens the
        // passkey editor. Each of those calls also starts a server sync and a sack refresh.
        super.init();
        InfernoMinionTracker.ensureLoaded();
        // Sync with the coop server whenever the dashboard is (re)initialised
        InfernoMinionTracker.syncWithServer(null);
        InfernoFuelCraftHelper.refreshSacks();

        if (editingPasskey) {
            // The edit box is placed once here, not each frame. On a 480 by 270 screen the passkey
            // overlay spans y 70 to 200. The box sits at x 130, y 120 to 140, below the prompt at
            // y 98 and above the Save and Cancel row at y 168.
            int winW = Math.min(this.width - 40, 680);
            int winX = (this.width - winW) / 2;
            int winY = (this.height - 30) / 2;
            int boxW = 220;
            int boxX = winX + (winW - boxW) / 2;
            passkeyEditBox = new EditBox(this.font, boxX, winY, boxW, 20, Component.literal("Coop Passkey"));
            passkeyEditBox.setMaxLength(64);
            // Pre-fill with the current passkey
            passkeyEditBox.setValue(InfernoMinionTracker.getPasskey());
            // addWidget registers the box for input only. renderPasskeyModal draws it itself,
            // after the overlay fill.
            this.addWidget(passkeyEditBox);
            this.setFocused(passkeyEditBox);
        }
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        // Semi-transparent background overlay
        g.fill(0, 0, this.width, this.height, 0xD00A0D14);

        // Window panel
        // The window is the screen less 20 px margins on each side, capped at 720×500 and centred.
        int winW = Math.min(this.width - 40, 720);
        // On a 480 by 270 screen winW is 440, winH is 230, and the window starts at (20, 20).
        // Later examples use this window.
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
        String currentPid = SkyblockUtils.currentProfileId != null ? SkyblockUtils.currentProfileId.trim() : "";
        // Linked means the passkey equals the current profile id, ignoring case. With no profile
        // id the linked tag never shows.
        boolean isLinkedToPid = !currentPid.isEmpty() && curPass.equalsIgnoreCase(currentPid);

        // Header Title
        g.text(font, "§6§l🔥 INFERNO MINION TRACKER", winX + 16, winY + 14, 0xFFFFFFFF, true);
        
        // Coop Passkey settings row visual
        String subLabel = "§7Coop: " + (isLinkedToPid ? "§a[Profile Linked] §e" : "§e") + curPass + " §8[Click to Edit]";
        g.text(font, subLabel, winX + 16, winY + 27, 0xFFA0AEC0, false);

        // Add an interactive "Link Profile ID" button next to coop passkey if not currently linked!
        int linkBtnX = winX + 16 + font.width(subLabel) + 6;
        // Check Link Profile ID Button
        int linkBtnY = winY + 24;
        // The link button sits 6 px after the label, so its x moves with the passkey's width.
        // mouseClicked builds the same label string to find it.
        int linkBtnW = 95;
        int linkBtnH = 14;
        // Drawn only when a profile id is known and the passkey is not already that id.
        if (!currentPid.isEmpty() && !isLinkedToPid) {
            boolean linkHovered = mouseX >= linkBtnX && mouseX <= linkBtnX + linkBtnW && mouseY >= linkBtnY && mouseY <= linkBtnY + linkBtnH;
            g.fill(linkBtnX, linkBtnY, linkBtnX + linkBtnW, linkBtnY + linkBtnH, linkHovered ? 0xFF0284C7 : 0xFF0369A1);
            g.outline(linkBtnX, linkBtnY, linkBtnW, linkBtnH, 0xFF38BDF8);
            g.centeredText(font, "§f⚡ Link Profile ID", linkBtnX + linkBtnW / 2, linkBtnY + 3, 0xFFFFFFFF);
        }

        // Window Controls (Close, Reset, Sync, Copy)
        int btnY = winY + 12;
        // Header buttons run right to left from Close with 6 px gaps. In the example window Close
        // starts at x 422, Sync at 356, Reset at 286 and Copy at 218.
        int btnH = 20;

        // 1. Close button
        int closeW = 24;
        int closeX = winX + winW - closeW - 14;
        // Hover tests include both edges, like the click tests in mouseClicked.
        boolean closeHovered = mouseX >= closeX && mouseX <= closeX + closeW && mouseY >= btnY && mouseY <= btnY + btnH;
        g.fill(closeX, btnY, closeX + closeW, btnY + btnH, closeHovered ? 0xFFEF4444 : 0xFF2D3748);
        g.outline(closeX, btnY, closeW, btnH, 0xFF4A5568);
        g.centeredText(font, "✕", closeX + closeW / 2, btnY + 5, 0xFFFFFFFF);

        // 2. Sync button (server synchronization)
        int syncW = 60;
        int syncX = closeX - syncW - 6;
        boolean syncHovered = mouseX >= syncX && mouseX <= syncX + syncW && mouseY >= btnY && mouseY <= btnY + btnH;
        g.fill(syncX, btnY, syncX + syncW, btnY + btnH, syncHovered ? 0xFF2563EB : 0xFF1E293B);
        g.outline(syncX, btnY, syncW, btnH, 0xFF3B82F6);
        g.centeredText(font, isSyncing ? "§e..." : "§b🔄 Sync", syncX + syncW / 2, btnY + 5, 0xFFFFFFFF);

        // 3. Reset button
        int resetW = 64;
        int resetX = syncX - resetW - 6;
        boolean resetHovered = mouseX >= resetX && mouseX <= resetX + resetW && mouseY >= btnY && mouseY <= btnY + btnH;
        g.fill(resetX, btnY, resetX + resetW, btnY + btnH, resetHovered ? 0xFFB91C1C : 0xFF1E293B);
        g.outline(resetX, btnY, resetW, btnH, 0xFFEF4444);
        g.centeredText(font, "§c🗑 Reset", resetX + resetW / 2, btnY + 5, 0xFFFFFFFF);

        // 4. Copy button
        int copyW = 62;
        int copyX = resetX - copyW - 6;
        boolean copyHovered = mouseX >= copyX && mouseX <= copyX + copyW && mouseY >= btnY && mouseY <= btnY + btnH;
        g.fill(copyX, btnY, copyX + copyW, btnY + btnH, copyHovered ? 0xFF374151 : 0xFF1E293B);
        g.outline(copyX, btnY, copyW, btnH, 0xFF4B5563);
        g.centeredText(font, "§7📋 Copy", copyX + copyW / 2, btnY + 5, 0xFFFFFFFF);

        // Main Stat Cards Row
        int cardsY = winY + 44;
        // The card row's 44 px offset and 46 px height are repeated in mouseClicked to place the
        // tabs.
        int cardH = 46;
        int gap = 8;
        // Four cards share the width after 16 px margins and three 8 px gaps: (440 - 32 - 24) / 4
        // = 96 in the example window.
        int cardW = (winW - 32 - gap * 3) / 4;

        // ─── 4 METRIC CARDS ──────────────────────────────────────────
        InfernoMinionTracker.TrackerState s = InfernoMinionTracker.getState();

        // Card 1: Net Profit / Cost
        int c1X = winX + 16;
        int profitColor = s.netProfit >= 0 ? 0xFF10B981 : 0xFFEF4444;
        drawMetricCard(g, font, c1X, cardsY, cardW, cardH, "NET PROFIT", (s.netProfit >= 0 ? "+" : "") + InfernoMinionTracker.formatCoins(s.netProfit) + " coins", profitColor, cardBg, border);

        // Card 2: Gross Revenue
        int c2X = c1X + cardW + gap;
        drawMetricCard(g, font, c2X, cardsY, cardW, cardH, "GROSS REVENUE", "+" + InfernoMinionTracker.formatCoins(s.totalRevenue) + " coins", 0xFFFBBF24, cardBg, border);

        // Card 3: Fuel Expenses
        int c3X = c2X + cardW + gap;
        // Only a positive cost gets a minus sign, so zero is shown unsigned.
        drawMetricCard(g, font, c3X, cardsY, cardW, cardH, "FUEL EXPENSES", (s.totalCost > 0 ? "-" : "") + InfernoMinionTracker.formatCoins(s.totalCost) + " coins", 0xFFF87171, cardBg, border);

        // Card 4: Fuels Consumed Counter (each fuel lasts 24 hours)
        int c4X = c3X + cardW + gap;
        long fuelsCount = s.fuels.getOrDefault("INFERNO_HYPERGOLIC_CRUDE_GABAGOOL", 0L);
        // The hours figure is the count times 24, so 3 fuels show 72h.
        drawMetricCard(g, font, c4X, cardsY, cardW, cardH, "FUELS CONSUMED", fuelsCount + " Hypergolic (" + (fuelsCount * 24L) + "h)", 0xFFFB923C, cardBg, border);

        // Render navigation tabs
        int tabsY = cardsY + cardH + 10;
        // Each tab gets an equal share of the inner width and is drawn 4 px narrower, leaving
        // gaps. Five tabs over 408 px give 81 px slots.
        int tabW = (winW - 32) / TAB_NAMES.length;
        for (int i = 0; i < TAB_NAMES.length; i++) {
            int tX = winX + 16 + i * tabW;
            boolean active = (i == currentTab);
            // The hover box is the drawn tab, tabW - 4 wide, the same box mouseClicked tests.
            boolean hov = (mouseX >= tX && mouseX <= tX + tabW - 4 && mouseY >= tabsY && mouseY <= tabsY + 22);

            int tabBg = active ? 0xFF2563EB : (hov ? 0x60374151 : 0x301F2937);
            g.fill(tX, tabsY, tX + tabW - 4, tabsY + 22, tabBg);
            g.outline(tX, tabsY, tabW - 4, 22, active ? 0xFF60A5FA : 0xFF4B5563);
            g.centeredText(font, (active ? "§f§l" : "§7") + TAB_NAMES[i], tX + (tabW - 4) / 2, tabsY + 6, 0xFFFFFFFF);
        }

        // Content Display area (scissored)
        int contentX = winX + 16;
        int contentY = tabsY + 28;
        int contentW = winW - 32;
        // The content panel starts 128 px below the window top: the 44 px card offset, the 46 px
        // cards, a 10 px gap and the 28 px tab row. It stops 14 px above the bottom, so it is 88
        // px tall in the example.
        int contentH = winH - (contentY - winY) - 14;

        g.fill(contentX, contentY, contentX + contentW, contentY + contentH, 0x40111827);
        g.outline(contentX, contentY, contentW, contentH, border);

        // Render list with dynamic scroll tracking
        int totalH = 0;
        // Each tab method draws at a y shifted up by scrollAmount and returns its full unshifted
        // height. The scissor hides what falls outside the panel.
        g.enableScissor(contentX, contentY, contentX + contentW, contentY + contentH);
        // A currentTab with no case leaves totalH at 0, so maxScroll becomes 0.
        switch (currentTab) {
            case TAB_DROPS:
                totalH = renderDropsTab(g, font, contentX + 8, contentY + 8 - (int) scrollAmount, contentW - 16, s);
                break;
            case TAB_FUEL:
                totalH = renderFuelTab(g, font, contentX + 8, contentY + 8 - (int) scrollAmount, contentW - 16, s);
                break;
            case TAB_MINIONS:
                totalH = renderMinionsTab(g, font, contentX + 8, contentY + 8 - (int) scrollAmount, contentW - 16, s);
                break;
            case TAB_ACTIVITY:
                totalH = renderActivityTab(g, font, contentX + 8, contentY + 8 - (int) scrollAmount, contentW - 16, s, mouseX, mouseY);
                break;
            case TAB_CRAFT:
                totalH = renderFuelCraftTab(g, font, contentX + 8, contentY + 8 - (int) scrollAmount, contentW - 16, mouseX, mouseY);
                break;
        }
        // The scissor is off before the overlays, which draw over the whole window, outside the
        // content panel.
        g.disableScissor();

        // Adds 16 px of room to the measured height. For example, totalH 300 in an 88 px panel
        // gives maxScroll 228.
        maxScroll = Math.max(0, totalH - contentH + 16);
        // Content that shrank, as after Clear Fuels, pulls the offset back within the new limit.
        scrollAmount = Math.min(scrollAmount, maxScroll);
        if (maxScroll > 0) {
            // Draw scrollbar
            int sbW = 4;
            int sbX = contentX + contentW - sbW - 3;
            // The thumb is the visible fraction of the track, at least 20 px: 88 / 300 * 88 gives
            // 25 px. At scrollAmount 114 of 228 it sits halfway down the remaining 63 px, 31 px
            // below the panel top.
            int thumbH = Math.max(20, (int) ((float) contentH / totalH * contentH));
            int thumbY = contentY + (int) ((scrollAmount / maxScroll) * (contentH - thumbH));

            g.fill(sbX, contentY, sbX + sbW, contentY + contentH, 0x33000000);
            g.fill(sbX, thumbY, sbX + sbW, thumbY + thumbH, 0xFF3B82F6);
        }

        // Overriding modal for changing Passkey
        // Drawn last so the modal covers the window and its header buttons.
        if (editingPasskey) {
            renderPasskeyModal(g, font, winX, winY, winW, winH, mouseX, mouseY);
        }

        // Overriding detail modal for specific activity inspection
        if (selectedActivity != null) {
            // Drawn after the passkey overlay, so it would cover that one if both were set.
            renderActivityDetailModal(g, font, winX, winY, winW, winH, mouseX, mouseY);
        }
    }

    private void drawMetricCard(GuiGraphicsExtractor g, Font font, int x, int y, int w, int h, String title, String value, int valueColor, int bg, int border) {
        g.fill(x, y, x + w, y + h, bg);
        g.outline(x, y, w, h, border);
        g.text(font, "§8" + title, x + 8, y + 6, 0xFF9CA3AF, false);
        g.text(font, value, x + 8, y + 22, valueColor, true);
    }

    /**
     * The quantity, unit price and total columns sit at fixed offsets of 300, 190 and 85 px from
     * the right edge, shared by the header and each row.
     */
    private int renderDropsTab(GuiGraphicsExtractor g, Font font, int x, int y, int w, InfernoMinionTracker.TrackerState s) {
        int curY = y;

        // Table Header
        g.fill(x, curY, x + w, curY + 20, 0xFF1F2937);
        g.outline(x, curY, w, 20, 0xFF374151);
        g.text(font, "§7ITEM DROP", x + 10, curY + 5, 0xFFE5E7EB, false);
        g.text(font, "§7QUANTITY", x + w - 300, curY + 5, 0xFFE5E7EB, false);
        g.text(font, "§7UNIT PRICE", x + w - 190, curY + 5, 0xFFE5E7EB, false);
        g.text(font, "§7TOTAL VALUE", x + w - 85, curY + 5, 0xFFE5E7EB, false);
        // The header takes 20 px plus a 4 px gap, so the first row starts 24 px below y.
        curY += 24;

        if (s.drops.isEmpty()) {
            g.centeredText(font, "§7No drops recorded yet. Collect from an Inferno Minion on your island!", x + w / 2, curY + 40, 0xFF9CA3AF);
            // The empty case returns a fixed 120 px height rather than measuring what it drew.
            return 120;
        }

        // Sort drops by highest total revenue value descending
        List<Map.Entry<String, Long>> sorted = new ArrayList<>(s.drops.entrySet());
        // Rows are ordered by count times current unit price, largest first. Prices are looked up
        // again for each comparison.
        sorted.sort((a, b) -> {
            long valA = a.getValue() * InfernoMinionTracker.getDropUnitPrice(a.getKey());
            long valB = b.getValue() * InfernoMinionTracker.getDropUnitPrice(b.getKey());
            return Long.compare(valB, valA);
        });

        int rowH = 26;
        for (Map.Entry<String, Long> entry : sorted) {
            String id = entry.getKey();
            long count = entry.getValue();
            long unitPrice = InfernoMinionTracker.getDropUnitPrice(id);
            long totalVal = count * unitPrice;

            // Rare rows are picked by substring of the item id, so any id containing one of these
            // words is highlighted.
            boolean rare = id.contains("APEX") || id.contains("VERTEX") || id.contains("PEPPER") || id.contains("FISH");
            // Row base
            int rowBg = rare ? 0x25F59E0B : 0x151F2937;
            g.fill(x, curY, x + w, curY + rowH, rowBg);
            g.outline(x, curY, w, rowH, rare ? 0x60F59E0B : 0x30374151);

            // 1. Item Name (rare drops highlighted)
            String displayName = (rare ? "§6§l★ " : "§f") + InfernoMinionTracker.formatDropName(id);
            g.text(font, displayName, x + 10, curY + 8, 0xFFFFFFFF, false);

            // 2. Quantity mined
            g.text(font, "§e" + String.format(Locale.ROOT, "%,d", count), x + w - 300, curY + 8, 0xFFFCD34D, false);

            // 3. Unit Price
            g.text(font, "§7" + InfernoMinionTracker.formatCoins(unitPrice), x + w - 190, curY + 8, 0xFF9CA3AF, false);

            // 4. Total Value
            g.text(font, "§6+" + InfernoMinionTracker.formatCoins(totalVal), x + w - 85, curY + 8, 0xFFFBBF24, true);

            curY += rowH + 4;
        }

        // Rows take 26 px plus a 4 px gap. The returned height runs from the header to past the
        // last gap and feeds maxScroll.
        return curY - y;
    }

    private int renderFuelTab(GuiGraphicsExtractor g, Font font, int x, int y, int w, InfernoMinionTracker.TrackerState s) {
        int curY = y;

        // Fuel info banner
        long fuelsCount = s.fuels.getOrDefault("INFERNO_HYPERGOLIC_CRUDE_GABAGOOL", 0L);
        // The cached craft cost drives both the per-fuel figure and the total here. A value of 0
        // or less falls back to the fixed amount below.
        long craftCost = LowestBinManager.getCraftCostCached("INFERNO_HYPERGOLIC_CRUDE_GABAGOOL");
        if (craftCost <= 0) {
            craftCost = 4320000L;
        }
        // Three fuels at the fallback cost give 12,960,000. This total comes from craftCost, while
        // the Fuel Expenses card shows the tracker's own totalCost.
        long totalFuelCost = fuelsCount * craftCost;

        // Custom info card
        int bannerH = 74;
        // The 74 px banner and the 36 px stats bar, each followed by 12 px, fix where Clear Fuels
        // lands. mouseClicked hard-codes 74 + 12 + 36 + 12 - 3 to find it, so changing these
        // heights needs the same change there.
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
        // The three stats start at 0, one third and two thirds of the width.
        g.text(font, "§fCraft Cost per Fuel: §c-" + InfernoMinionTracker.formatCoins(craftCost), x + w / 3, curY + 13, 0xFFFFFFFF, false);
        g.text(font, "§fTotal Expense: §c-" + InfernoMinionTracker.formatCoins(totalFuelCost), x + w * 2 / 3, curY + 13, 0xFFFFFFFF, true);
        curY += statH + 12;

        // Fuels Inventory Details row
        g.text(font, "§7Unique Fuel Instances Tracked (" + s.seenFuelUuids.size() + " registered UUIDs):", x, curY, 0xFF9CA3AF, false);
        
        // Clear Fuels action
        int resetBtnW = 76;
        int resetBtnH = 16;
        int resetBtnX = x + w - resetBtnW;
        // The button's top is 3 px above the label's y.
        int resetBtnY = curY - 3;
        g.fill(resetBtnX, resetBtnY, resetBtnX + resetBtnW, resetBtnY + resetBtnH, 0xFF7F1D1D);
        g.outline(resetBtnX, resetBtnY, resetBtnW, resetBtnH, 0xFFEF4444);
        g.centeredText(font, "§cClear Fuels", resetBtnX + resetBtnW / 2, resetBtnY + 4, 0xFFFFFFFF);
        
        // List rows start 18 px below the label line.
        curY += 18;

        if (s.seenFuelUuids.isEmpty()) {
            g.centeredText(font, "§7No fuels placed yet. Insert Hypergolic Gabagool into slot 19 of an Inferno Minion!", x + w / 2, curY + 30, 0xFF9CA3AF);
            // When empty, the height counts the rows above plus 60 px for the message.
            return curY - y + 60;
        }

        int itemH = 22;
        int idx = 1;
        // Fuels are numbered from 1 in the iteration order of seenFuelUuids, each row showing the
        // same per-fuel cost.
        for (String uuid : s.seenFuelUuids) {
            g.fill(x, curY, x + w, curY + itemH, 0x151F2937);
            g.outline(x, curY, w, itemH, 0x30374151);
            g.text(font, "§8#" + (idx++) + " §6Hypergolic Gabagool §7UUID: §e" + uuid, x + 8, curY + 6, 0xFFE5E7EB, false);
            g.text(font, "§c-" + InfernoMinionTracker.formatCoins(craftCost) + " coins", x + w - 120, curY + 6, 0xFFF87171, true);
            curY += itemH + 3;
        }

        return curY - y;
    }

    private int renderMinionsTab(GuiGraphicsExtractor g, Font font, int x, int y, int w, InfernoMinionTracker.TrackerState s) {
        int curY = y;

        if (s.minions.isEmpty()) {
            g.centeredText(font, "§7No Inferno Minions tracked yet.", x + w / 2, curY + 40, 0xFF9CA3AF);
            g.centeredText(font, "§8Right-click or collect from any Inferno Minion on your Private Island to register it!", x + w / 2, curY + 56, 0xFF6B7280);
            // A fixed 120 px height for the two-line empty message.
            return 120;
        }

        g.text(font, "§7Total Active Minions Tracked: §a" + s.minions.size(), x, curY, 0xFFE5E7EB, false);
        // The count line takes 16 px before the first card.
        curY += 16;

        int rowH = 40;
        // One 40 px card per minion, in the map's value order.
        for (InfernoMinionTracker.MinionInfo m : s.minions.values()) {
            g.fill(x, curY, x + w, curY + rowH, 0x201F2937);
            g.outline(x, curY, w, rowH, 0xFF374151);

            // Title line
            String minionTitle = "§6§l" + m.tier + " §7(ID: §e" + m.entityId + "§7)";
            g.text(font, minionTitle, x + 10, curY + 7, 0xFFFFFFFF, false);
            
            // Location sub line
            String posStr = "§7Location: §f" + m.x + ", " + m.y + ", " + m.z;
            g.text(font, posStr, x + 10, curY + 22, 0xFF9CA3AF, false);

            // Counted drops/fuels stats
            String stats = "§aDrops: §e" + m.totalDrops + " §8| §6Fuels: §e" + m.totalFuels;
            g.text(font, stats, x + w - 210, curY + 7, 0xFFD1D5DB, false);

            // A lastActionTime of 0 or less reads "Never".
            String lastTime = m.lastActionTime > 0 ? "§7Last: §b" + TIME_FMT.format(new Date(m.lastActionTime)) : "§8Never";
            g.text(font, lastTime, x + w - 210, curY + 22, 0xFF9CA3AF, false);

            // Cards are 6 px apart, a 46 px pitch.
            curY += rowH + 6;
        }

        return curY - y;
    }

    /**
     * Builds sessions in one pass in the given order, comparing each entry only with the group
     * before it. Actions from two players that interleave therefore split: A at 0 s, A at 120 s, B
     * at 130 s and A at 200 s give three groups, and the last A does not rejoin the first. The
     * window moves with each merge, because endTime moves, so entries 2 minutes apart chain into
     * one group however long the run lasts.
     */
    public List<ActivityGroup> groupActions(List<InfernoMinionTracker.ActionEntry> rawActions) {
        List<ActivityGroup> groups = new ArrayList<>();
        // Null or empty input returns a new empty list, never null.
        if (rawActions == null || rawActions.isEmpty()) return groups;

        ActivityGroup currentGroup = null;

        for (InfernoMinionTracker.ActionEntry a : rawActions) {
            // Null entries are skipped. Types are upper-cased, so "claim" groups with "CLAIM". A
            // null type counts as CLAIM, and a null or empty player as "Player".
            if (a == null) continue;
            String type = a.type != null ? a.type.toUpperCase(Locale.ROOT) : "CLAIM";
            String player = a.player != null && !a.player.isEmpty() ? a.player : "Player";
            long time = a.timestamp;

            // Use 3-minute proximity window/rolling group window for contiguous actions
            boolean canMerge = false;
            // Players match ignoring case, so "Steve" and "steve" share a group that keeps the
            // first spelling.
            if (currentGroup != null && currentGroup.type.equals(type) && currentGroup.player.equalsIgnoreCase(player)) {
                // The difference is absolute, so an entry stamped slightly before the group's end
                // still merges; the bound updates below widen startTime or endTime to cover it.
                // Merge window 3 minutes (180,000 ms)
                long diff = Math.abs(currentGroup.endTime - time);
                if (diff <= 180_000L) {
                    canMerge = true;
                }
            }

            // A new group starts with both bounds at this entry's time.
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
            // Counted per action, so two claims from the same minion count as two.
            currentGroup.minionCount++;
            currentGroup.totalRevenue += a.revenue;
            currentGroup.totalCost += a.cost;
            currentGroup.subActions.add(a);

            // Only CLAIM entries add drops. FUEL adds one item per action, and any other type adds
            // revenue and cost but no items.
            if ("CLAIM".equals(type) && a.drops != null) {
                for (Map.Entry<String, Integer> e : a.drops.entrySet()) {
                    currentGroup.drops.put(e.getKey(), currentGroup.drops.getOrDefault(e.getKey(), 0) + e.getValue());
                    currentGroup.itemCount += e.getValue();
                }
            } else if ("FUEL".equals(type)) {
                currentGroup.itemCount++;
            }
        }

        return groups;
    }

    private int renderActivityTab(GuiGraphicsExtractor g, Font font, int x, int y, int w, InfernoMinionTracker.TrackerState s, int mouseX, int mouseY) {
        int curY = y;

        // Groups are rebuilt from the raw actions every frame. mouseClicked rebuilds them the same
        // way and walks the same 16 px header and 42 px pitch, so row order must stay the same in
        // both.
        List<ActivityGroup> groups = groupActions(s.actions);
        if (groups.isEmpty()) {
            g.centeredText(font, "§7No coop activity recorded yet.", x + w / 2, curY + 40, 0xFF9CA3AF);
            // The empty case reports a fixed 100 px height.
            return 100;
        }

        g.text(font, "§7Recent Activity Sessions (" + groups.size() + " sessions, " + s.actions.size() + " minion actions) §8- Click to inspect:", x, curY, 0xFFE5E7EB, false);
        // The summary line takes 16 px; mouseClicked adds the same 16 to reach the first row.
        curY += 16;

        int rowH = 38;
        for (ActivityGroup grp : groups) {
            // Any type other than CLAIM is drawn in the fuel style, with the red cost figure.
            boolean isClaim = "CLAIM".equalsIgnoreCase(grp.type);
            // Hover is tested against the row's on-screen y, which already includes the scroll
            // offset.
            boolean isHovered = mouseX >= x && mouseX <= x + w && mouseY >= curY && mouseY <= curY + rowH;

            // Background style based on type
            int rowBg = isClaim ? (isHovered ? 0x2A10B981 : 0x1510B981) : (isHovered ? 0x2AEF4444 : 0x15EF4444);
            int border = isClaim ? (isHovered ? 0x9010B981 : 0x4010B981) : (isHovered ? 0x90EF4444 : 0x40EF4444);
            
            g.fill(x, curY, x + w, curY + rowH, rowBg);
            g.outline(x, curY, w, rowH, border);

            String badge = isClaim ? "§a[CLAIM]" : "§c[FUEL]";
            // A start time of 0 leaves the time blank.
            String timeStr = grp.startTime > 0 ? TIME_FMT.format(new Date(grp.startTime)) : "";
            // The singular form is used only for exactly one. Zero reads "0 minions".
            String minionStr = grp.minionCount == 1 ? "1 minion" : grp.minionCount + " minions";
            String itemStr = grp.itemCount == 1 ? "1 item" : grp.itemCount + " items";

            if (isClaim) {
                g.text(font, badge + " §f" + grp.player + " §7claimed §e" + minionStr + " §7at §f" + timeStr + " §7collecting §e" + itemStr, x + 10, curY + 6, 0xFFFFFFFF, false);
                
                // Show item drop breakdown (first four entries)
                StringBuilder desc = new StringBuilder("§7Collected: ");
                // Lists at most four drop kinds, then appends the remaining count. Example: 6
                // kinds show four entries and ", +2 more". Exactly four kinds show no suffix.
            // With null drops, the row reads "Collected: " with nothing after it.
                int i = 0;
                for (Map.Entry<String, Integer> e : grp.drops.entrySet()) {
                    if (i++ > 0) desc.append(", ");
                    desc.append(e.getValue()).append("x ").append(InfernoMinionTracker.formatDropName(e.getKey()));
                    if (i >= 4 && grp.drops.size() > 4) {
                        desc.append(", +").append(grp.drops.size() - 4).append(" more");
                        break;
                    }
                }
                desc.append(isHovered ? " §b[Click to view full breakdown]" : " §8[Click for details]");
                g.text(font, desc.toString(), x + 10, curY + 21, 0xFFCBD5E1, false);
                
                // The revenue figure sits 90 px from the right edge, between the two text lines.
                g.text(font, "§6+" + InfernoMinionTracker.formatCoins(grp.totalRevenue), x + w - 90, curY + 13, 0xFFFBBF24, true);
            } else {
                g.text(font, badge + " §f" + grp.player + " §7placed §e" + minionStr + " fuels §7at §f" + timeStr, x + 10, curY + 6, 0xFFFFFFFF, false);
                g.text(font, "§7Hypergolic Crude Gabagool (Slot 19)" + (isHovered ? " §b[Click to view full breakdown]" : " §8[Click for details]"), x + 10, curY + 21, 0xFFCBD5E1, false);
                
                g.text(font, "§c-" + InfernoMinionTracker.formatCoins(grp.totalCost), x + w - 90, curY + 13, 0xFFF87171, true);
            }

            // Rows are 38 px plus a 4 px gap, the 42 px pitch the click handler walks.
            curY += rowH + 4;
        }

        return curY - y;
    }

    private int renderFuelCraftTab(GuiGraphicsExtractor g, Font font, int x, int y, int w, int mouseX, int mouseY) {
        int curY = y;
        // The plan is recomputed each frame and again on each click, and the click handler assumes
        // both give the same rows.
        InfernoFuelCraftHelper.CraftPlan plan = InfernoFuelCraftHelper.computePlan();

        // Top Controls Banner
        int ctrlH = 34;
        g.fill(x, curY, x + w, curY + ctrlH, 0xFF1F2937);
        g.outline(x, curY, w, ctrlH, 0xFF374151);
        
        g.text(font, "§6§lTarget Hypergolic Fuels: §e" + plan.targetFuels, x + 10, curY + 13, 0xFFFFFFFF, true);
        
        // Target controls (- and + buttons)
        int btnY = curY + 7;
        int btnH = 20;
        
        // - button
        int minusX = x + 185;
        // Minus sits 185 px from the content's left edge, and plus 4 px after it. mouseClicked
        // uses the same offsets from fx.
        int minusW = 22;
        boolean minusHov = mouseX >= minusX && mouseX <= minusX + minusW && mouseY >= btnY && mouseY <= btnY + btnH;
        g.fill(minusX, btnY, minusX + minusW, btnY + btnH, minusHov ? 0xFF374151 : 0xFF111827);
        g.outline(minusX, btnY, minusW, btnH, 0xFF4B5563);
        g.centeredText(font, "§f-", minusX + minusW / 2, btnY + 5, 0xFFFFFFFF);
        
        // + button
        int plusX = minusX + minusW + 4;
        int plusW = 22;
        boolean plusHov = mouseX >= plusX && mouseX <= plusX + plusW && mouseY >= btnY && mouseY <= btnY + btnH;
        g.fill(plusX, btnY, plusX + plusW, btnY + btnH, plusHov ? 0xFF374151 : 0xFF111827);
        g.outline(plusX, btnY, plusW, btnH, 0xFF4B5563);
        g.centeredText(font, "§f+", plusX + plusW / 2, btnY + 5, 0xFFFFFFFF);

        // Quick shortcuts
        int[] presets = {16, 32, 64, 128};
        // Presets are 32 px wide with 4 px gaps, starting 10 px after plus. The one equal to the
        // target is drawn active.
        int pX = plusX + plusW + 10;
        int pW = 32;
        for (int p : presets) {
            boolean active = (plan.targetFuels == p);
            boolean pHov = mouseX >= pX && mouseX <= pX + pW && mouseY >= btnY && mouseY <= btnY + btnH;
            g.fill(pX, btnY, pX + pW, btnY + btnH, active ? 0xFF2563EB : (pHov ? 0xFF374151 : 0xFF111827));
            g.outline(pX, btnY, pW, btnH, active ? 0xFF60A5FA : 0xFF4B5563);
            g.centeredText(font, (active ? "§f§l" : "§7") + p, pX + pW / 2, btnY + 5, 0xFFFFFFFF);
            pX += pW + 4;
        }

        // Estimated buy cost on the right side
        String costStr = "§7Est. Buy Cost: §6" + InfernoMinionTracker.formatCoins(plan.totalEstimatedBuyCost) + " coins";
        // Right-aligned by measuring the string, 10 px from the edge.
        g.text(font, costStr, x + w - font.width(costStr) - 10, curY + 13, 0xFFFCD34D, false);
        // The raw-material header starts 44 px below the tab top, and its rows 24 px after that,
        // at y + 68. mouseClicked rebuilds that offset as 34 + 10 + 24.
        curY += ctrlH + 10;

        // BUY TO BAZAAR TABLE
        g.fill(x, curY, x + w, curY + 20, 0xFF1E293B);
        g.outline(x, curY, w, 20, 0xFF334155);
        g.text(font, "§b§l📦 RAW MATERIALS TO BUY (Click to copy & open /bz)", x + 10, curY + 5, 0xFF38BDF8, false);
        g.text(font, "§7HAVE (INV+SACKS)", x + w - 310, curY + 5, 0xFF94A3B8, false);
        g.text(font, "§7TO BUY", x + w - 190, curY + 5, 0xFF94A3B8, false);
        g.text(font, "§7SUBTOTAL", x + w - 85, curY + 5, 0xFF94A3B8, false);
        curY += 24;

        int rowH = 34;
        for (InfernoFuelCraftHelper.CraftItem item : plan.rawMaterials) {
            boolean hov = mouseX >= x && mouseX <= x + w && mouseY >= curY && mouseY <= curY + rowH;
            // Rows with nothing to buy are tinted green whether hovered or not. Other rows light
            // up on hover.
            int rowBg = item.toBuy == 0 ? 0x1510B981 : (hov ? 0x30374151 : 0x151F2937);
            g.fill(x, curY, x + w, curY + rowH, rowBg);
            g.outline(x, curY, w, rowH, item.toBuy == 0 ? 0x4010B981 : (hov ? 0xFF60A5FA : 0x30374151));

            // Icon & name
            String iconAndName = item.icon + " " + (item.toBuy == 0 ? "§a" : "§f") + item.name + " §7(Need " + InfernoFuelCraftHelper.formatNum(item.needed) + ")";
            g.text(font, iconAndName, x + 10, curY + 6, 0xFFFFFFFF, false);
            
            // sub-line: inventory / sack breakdown
            String haveDetail = "§8Inv: §7" + item.haveInv + " §8| Sacks: §7" + item.havePersonalSacks + (item.haveCoopSacks > 0 ? " §8| Coop: §b" + item.haveCoopSacks : "");
            // The coop count is appended only when it is above zero.
            g.text(font, haveDetail, x + 10, curY + 19, 0xFF9CA3AF, false);

            // have
            g.text(font, (item.getTotalHave() >= item.needed ? "§a" : "§e") + InfernoFuelCraftHelper.formatNum(item.getTotalHave()), x + w - 310, curY + 12, 0xFFFFFFFF, false);
            
            // to buy
            if (item.toBuy == 0) {
                g.text(font, "§a✓ READY", x + w - 190, curY + 12, 0xFF10B981, true);
            } else {
                g.text(font, "§c" + InfernoFuelCraftHelper.formatNum(item.toBuy), x + w - 190, curY + 12, 0xFFEF4444, true);
            }

            // subtotal cost
            g.text(font, "§6" + (item.totalCost > 0 ? InfernoMinionTracker.formatCoins(item.totalCost) : "0"), x + w - 85, curY + 12, 0xFFFBBF24, false);

            // Raw rows are 34 px plus a 4 px gap, the pitch mouseClicked walks.
            curY += rowH + 4;
        }

        // INTERMEDIATE RECIPES STAGES TABLE
        curY += 8;
        // The 8 px space and the 24 px header put the first intermediate row 32 px after the last
        // raw row's gap, the offset mouseClicked adds.
        g.fill(x, curY, x + w, curY + 20, 0xFF1E293B);
        g.outline(x, curY, w, 20, 0xFF334155);
        g.text(font, "§e§l🔨 INTERMEDIATE CRAFTING STAGES", x + 10, curY + 5, 0xFFFCD34D, false);
        g.text(font, "§7POSSESSED", x + w - 310, curY + 5, 0xFF94A3B8, false);
        g.text(font, "§7TO CRAFT", x + w - 190, curY + 5, 0xFF94A3B8, false);
        g.text(font, "§7STATUS", x + w - 85, curY + 5, 0xFF94A3B8, false);
        curY += 24;

        for (InfernoFuelCraftHelper.CraftItem item : plan.intermediates) {
            boolean hov = mouseX >= x && mouseX <= x + w && mouseY >= curY && mouseY <= curY + rowH;
            // Intermediates use toCraft rather than toBuy for the green tint, and hover with a
            // yellow outline.
            int rowBg = item.toCraft == 0 ? 0x1510B981 : (hov ? 0x30374151 : 0x151F2937);
            g.fill(x, curY, x + w, curY + rowH, rowBg);
            g.outline(x, curY, w, rowH, item.toCraft == 0 ? 0x4010B981 : (hov ? 0xFFFBBF24 : 0x30374151));

            String iconAndName = item.icon + " §f" + item.name + " §7(Total Needed: " + InfernoFuelCraftHelper.formatNum(item.needed) + ")";
            g.text(font, iconAndName, x + 10, curY + 6, 0xFFFFFFFF, false);

            String haveDetail = "§8Inv: §7" + item.haveInv + " §8| Sacks: §7" + item.havePersonalSacks + (item.haveCoopSacks > 0 ? " §8| Coop: §b" + item.haveCoopSacks : "");
            g.text(font, haveDetail, x + 10, curY + 19, 0xFF9CA3AF, false);

            // possessed
            g.text(font, (item.getTotalHave() >= item.needed ? "§a" : "§e") + InfernoFuelCraftHelper.formatNum(item.getTotalHave()), x + w - 310, curY + 12, 0xFFFFFFFF, false);

            // to craft
            if (item.toCraft == 0) {
                g.text(font, "§a0 (Sufficient)", x + w - 190, curY + 12, 0xFF10B981, false);
                g.text(font, "§a✓ READY", x + w - 85, curY + 12, 0xFF10B981, true);
            } else {
                g.text(font, "§e" + InfernoFuelCraftHelper.formatNum(item.toCraft), x + w - 190, curY + 12, 0xFFFCD34D, true);
                g.text(font, "§6CRAFT", x + w - 85, curY + 12, 0xFFFB923C, false);
            }

            curY += rowH + 4;
        }

        // Coop sacks overview panel
        curY += 8;
        List<String> coopSacks = SacksHelper.getCoopMembersWithSacks();
        if (!coopSacks.isEmpty()) {
            // The co-op panel is 22 px for its title plus 16 px per member, and appears only when
            // some member has sacks. It comes last, so nothing in the click layout depends on it.
            int coopH = 22 + coopSacks.size() * 16;
            g.fill(x, curY, x + w, curY + coopH, 0x153B82F6);
            g.outline(x, curY, w, coopH, 0x403B82F6);
            
            g.text(font, "§b👥 Co-op Sacks Overview (Shared automatically across co-op)", x + 10, curY + 6, 0xFF60A5FA, false);
            
            int cY = curY + 22;
            for (String member : coopSacks) {
                // Pull the summary string from the helper
                String summary = SacksHelper.getUserFuelSacksSummary(member);
                g.text(font, "§7• §e" + member + "§7: " + summary, x + 16, cY, 0xFFE2E8F0, false);
                cY += 16;
            }
            curY += coopH + 6;
        }

        return curY - y;
    }

    private void renderActivityDetailModal(GuiGraphicsExtractor g, Font font, int winX, int winY, int winW, int winH, int mouseX, int mouseY) {
        if (selectedActivity == null) return;
        ActivityGroup grp = selectedActivity;

        // 1. Translucent dimmed background panel overlay
        g.fill(winX, winY, winX + winW, winY + winH, 0xDD000000);

        // The modal is capped at 520 by 360 but shrinks to leave 15 px on each side of a smaller
        // window. mouseClicked uses the same formulas for the close button and the outside-click
        // test.
        // 2. Main inner Modal Container
        int modalW = Math.min(520, winW - 30);
        // In the 440 by 230 example window the overlay is 410 by 200 at (35, 35). The 520 by 360
        // cap applies only in larger windows.
        int modalH = Math.min(360, winH - 30);
        int modalX = winX + (winW - modalW) / 2;
        int modalY = winY + (winH - modalH) / 2;

        // Modal box
        g.fill(modalX, modalY, modalX + modalW, modalY + modalH, 0xF0111827);
        g.outline(modalX, modalY, modalW, modalH, 0xFF3B82F6);

        // 3. Modal Header & Title
        g.text(font, "§6§l🔥 SESSION DETAILS: §f" + grp.player, modalX + 16, modalY + 14, 0xFFFFFFFF, true);
        // A start time of 0 reads "Recent" here, while the list row leaves it blank.
        String timeStr = grp.startTime > 0 ? DETAIL_TIME_FMT.format(new Date(grp.startTime)) : "Recent";
        g.text(font, "§7Time: §e" + timeStr + " §8| §7Type: " + ("CLAIM".equalsIgnoreCase(grp.type) ? "§aMinion Claim" : "§cFuel Insertion"), modalX + 16, modalY + 27, 0xFFA0AEC0, false);

        // Modal Close Button (X)
        int closeBtnW = 20;
        int closeBtnH = 20;
        int closeBtnX = modalX + modalW - closeBtnW - 12;
        int closeBtnY = modalY + 12;
        // The same close box is tested in mouseClicked.
        boolean closeHover = mouseX >= closeBtnX && mouseX <= closeBtnX + closeBtnW && mouseY >= closeBtnY && mouseY <= closeBtnY + closeBtnH;
        g.fill(closeBtnX, closeBtnY, closeBtnX + closeBtnW, closeBtnY + closeBtnH, closeHover ? 0xFFEF4444 : 0xFF1F2937);
        g.outline(closeBtnX, closeBtnY, closeBtnW, closeBtnH, closeHover ? 0xFFF87171 : 0xFF374151);
        g.centeredText(font, "✕", closeBtnX + closeBtnW / 2, closeBtnY + 5, 0xFFFFFFFF);

        // 4. Summary Cards (3 horizontal cells)
        int cardY = modalY + 44;
        int cardH = 34;
        // Three cards share the inner width with two 8 px gaps: (410 - 48) / 3 = 120.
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
        // The same CLAIM test as the list, ignoring case, so the overlay and its row agree.
        boolean isClaim = "CLAIM".equalsIgnoreCase(grp.type);
        g.fill(c3X, cardY, c3X + cardW, cardY + cardH, 0x601F2937);
        g.outline(c3X, cardY, cardW, cardH, isClaim ? 0xFF10B981 : 0xFFEF4444);
        g.text(font, isClaim ? "§7GROSS VALUE" : "§7FUEL EXPENSE", c3X + 8, cardY + 5, 0xFF9CA3AF, false);
        // Claim sessions show revenue, and all others show cost.
        g.text(font, (isClaim ? "§a+" : "§c-") + InfernoMinionTracker.formatCoins(isClaim ? grp.totalRevenue : grp.totalCost), c3X + 8, cardY + 18, isClaim ? 0xFF10B981 : 0xFFF87171, true);

        // 5. Scrollable Contents Panel
        int innerX = modalX + 16;
        int innerY = cardY + cardH + 12;
        int innerW = modalW - 32;
        // The scroll panel starts 90 px below the overlay top and ends 14 px above its bottom, so
        // it is 96 px tall in a 200 px overlay.
        int innerH = modalH - (innerY - modalY) - 14;

        g.fill(innerX, innerY, innerX + innerW, innerY + innerH, 0x400A0D14);
        g.outline(innerX, innerY, innerW, innerH, 0xFF1F2937);

        // Render a scissored + scrolled list row layout
        // The scissor is inset one pixel so scrolled content does not paint over the panel
        // outline.
        g.enableScissor(innerX + 1, innerY + 1, innerX + innerW - 1, innerY + innerH - 1);

        // Content starts 8 px inside the panel and moves up by the scroll offset.
        int curContentY = innerY + 8 - (int) detailModalScroll;

        // A. Render Drops Breakdown table if present
        if (isClaim && !grp.drops.isEmpty()) {
            // Shown only for claim groups that have drops. Each line's total is the unit price
            // from getDropUnitPrice times the count.
            g.text(font, "§6§lCOLLECTED DROPS BREAKDOWN:", innerX + 8, curContentY, 0xFFF59E0B, true);
            curContentY += 16;
            
            // Show items breakdown
            for (Map.Entry<String, Integer> e : grp.drops.entrySet()) {
                String sbId = e.getKey();
                int count = e.getValue();
                long unitPrice = InfernoMinionTracker.getDropUnitPrice(sbId);
                long totalVal = unitPrice * count;
                String dropName = InfernoMinionTracker.formatDropName(sbId);
                
                g.text(font, "• §f" + count + "x §e" + dropName, innerX + 14, curContentY, 0xFFFFFFFF, false);
                g.text(font, "§7@ §e" + InfernoMinionTracker.formatCoins(unitPrice) + " §7= §6+" + InfernoMinionTracker.formatCoins(totalVal), innerX + innerW - 150, curContentY, 0xFFFBBF24, false);
                curContentY += 14;
            }
            // An 8 px gap separates the drops block from the action log.
            curContentY += 8;
        }

        // B. Render Sub-actions table
        g.text(font, "§3§lMINION LOGS (" + grp.subActions.size() + " actions):", innerX + 8, curContentY, 0xFF06B6D4, true);
        curContentY += 16;
        
        // One 26 px entry per action, in the order the actions were grouped.
        int actionIdx = 1;
        for (InfernoMinionTracker.ActionEntry sub : grp.subActions) {
            String subTime = sub.timestamp > 0 ? TIME_FMT.format(new Date(sub.timestamp)) : "";
            // A missing position reads "Unknown pos", and a missing time leaves the brackets
            // empty.
            String pos = sub.pos != null && !sub.pos.isEmpty() ? sub.pos : "Unknown pos";
            
            g.text(font, "§8#" + (actionIdx++) + " §7Minion at §e(" + pos + ") §8[" + subTime + "]", innerX + 14, curContentY, 0xFFCBD5E1, false);
            if (isClaim) {
                StringBuilder dropSb = new StringBuilder();
                // Unlike the list row, every drop of the action is listed here, with no four-entry
                // limit.
                if (sub.drops != null) {
                    int di = 0;
                    for (Map.Entry<String, Integer> de : sub.drops.entrySet()) {
                        if (di++ > 0) dropSb.append(", ");
                        dropSb.append(de.getValue()).append("x ").append(InfernoMinionTracker.formatDropName(de.getKey()));
                    }
                }
                g.text(font, "   §7Drops: " + dropSb.toString(), innerX + 14, curContentY + 12, 0xFF94A3B8, false);
                g.text(font, "§6+" + InfernoMinionTracker.formatCoins(sub.revenue), innerX + innerW - 80, curContentY + 5, 0xFFFBBF24, true);
                curContentY += 26;
            } else {
                g.text(font, "   §7Fuel UUID: §8" + (sub.fuelUuid != null ? sub.fuelUuid : "N/A"), innerX + 14, curContentY + 12, 0xFF94A3B8, false);
                g.text(font, "§c-" + InfernoMinionTracker.formatCoins(sub.cost), innerX + innerW - 80, curContentY + 5, 0xFFF87171, true);
                curContentY += 26;
            }
        }

        g.disableScissor();

        // Measures the content height without the scroll offset, so the limit stays stable while
        // scrolling. Like the main list, it adds 16 px of padding.
        // Handle modal scroll limits
        int totalDetailH = curContentY - (innerY + 8 - (int) detailModalScroll);
        // A 250 px total in the 96 px panel gives 250 - 96 + 16 = 170.
        detailModalMaxScroll = Math.max(0, totalDetailH - innerH + 16);

        // Draw scrollbar on the detail modal
        if (detailModalMaxScroll > 0) {
            int sbW = 3;
            int sbX = innerX + innerW - sbW - 2;
            // The same proportional thumb as the main list, but 3 px wide and at least 16 px: 96 /
            // 250 * 96 gives 36 px.
            int thumbH = Math.max(16, (int) ((float) innerH / totalDetailH * innerH));
            int thumbY = innerY + (int) ((detailModalScroll / detailModalMaxScroll) * (innerH - thumbH));

            g.fill(sbX, innerY, sbX + sbW, innerY + innerH, 0x33000000);
            g.fill(sbX, thumbY, sbX + sbW, thumbY + thumbH, 0xFF3B82F6);
        }
    }

    private void renderPasskeyModal(GuiGraphicsExtractor g, Font font, int winX, int winY, int winW, int winH, int mouseX, int mouseY) {
        // A fixed 280 by 130 overlay centred in the window. Save and Cancel are 80 by 20, 8 px
        // either side of the centre and 32 px above the bottom, numbers that mouseClicked repeats.
        g.fill(winX, winY, winX + winW, winY + winH, 0xCC000000);
        int modalW = 280;
        int modalH = 130;
        int modalX = winX + (winW - modalW) / 2;
        int modalY = winY + (winH - modalH) / 2;
        g.fill(modalX, modalY, modalX + modalW, modalY + modalH, 0xFF1F2937);
        g.outline(modalX, modalY, modalW, modalH, 0xFF3B82F6);
        g.centeredText(font, "§f§lCoop Passkey", modalX + modalW / 2, modalY + 14, 0xFFFFFFFF);
        g.centeredText(font, "§7Enter passkey to sync with coop members:", modalX + modalW / 2, modalY + 28, 0xFF9CA3AF);
        if (passkeyEditBox != null) {
            // The box is drawn here, over the overlay fill, with partialTick 0.
            passkeyEditBox.extractRenderState(g, mouseX, mouseY, 0);
        }
        // Save Button
        int saveW = 80, saveH = 20;
        // Save ends 8 px left of the centre, and Cancel starts 8 px right of it.
        int saveX = modalX + modalW / 2 - saveW - 8;
        int saveY = modalY + modalH - 32;
        boolean saveHover = mouseX >= saveX && mouseX <= saveX + saveW && mouseY >= saveY && mouseY <= saveY + saveH;
        g.fill(saveX, saveY, saveX + saveW, saveY + saveH, saveHover ? 0xFF16A34A : 0xFF15803D);
        g.outline(saveX, saveY, saveW, saveH, 0xFF22C55E);
        g.centeredText(font, "§aSave", saveX + saveW / 2, saveY + 5, 0xFFFFFFFF);
        int cancelW = 80, cancelH = 20;
        // Cancel Button
        int cancelX = modalX + modalW / 2 + 8;
        int cancelY = modalY + modalH - 32;
        boolean cancelHover = mouseX >= cancelX && mouseX <= cancelX + cancelW && mouseY >= cancelY && mouseY <= cancelY + cancelH;
        g.fill(cancelX, cancelY, cancelX + cancelW, cancelY + cancelH, cancelHover ? 0xFFEF4444 : 0xFFB91C1C);
        g.outline(cancelX, cancelY, cancelW, cancelH, 0xFFF87171);
        g.centeredText(font, "§cCancel", cancelX + cancelW / 2, cancelY + 5, 0xFFFFFFFF);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // While the detail overlay is open every scroll is consumed, even with nothing to scroll,
        // so the list underneath stays put.
        if (selectedActivity != null) {
            if (detailModalMaxScroll > 0) {
                // A positive verticalAmount scrolls up and so lowers the offset. Each notch moves
                // 24 px here and 28 px in the main list.
                detailModalScroll -= verticalAmount * 24.0;
                if (detailModalScroll < 0) detailModalScroll = 0;
                if (detailModalScroll > detailModalMaxScroll) detailModalScroll = detailModalMaxScroll;
                return true;
            }
            return true; // capture events
        }

        // maxScroll comes from the last frame. At 0 the event goes to the base class.
        if (maxScroll > 0) {
            scrollAmount -= verticalAmount * 28.0;
            if (scrollAmount < 0) scrollAmount = 0;
            if (scrollAmount > maxScroll) scrollAmount = maxScroll;
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // The same window formula as extractRenderState. Every hit box below is derived from these
        // four values.
        int winW = Math.min(this.width - 40, 720);
        int winH = Math.min(this.height - 40, 500);
        int winX = (this.width - winW) / 2;
        int winY = (this.height - winH) / 2;

        // 0. Detail Modal interceptor
        if (selectedActivity != null) {
            // Mirrors renderActivityDetailModal's overlay size. A change there must be copied
            // here, or the close button and the outside test drift from what is drawn.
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
            // Clicks inside the overlay but off the close button are consumed and do nothing.
            return true;
        }

        // Modal active checking
        if (editingPasskey) {
            // The same 280 by 130 overlay and button positions as renderPasskeyModal.
            int modalW = 280;
            int modalH = 130;
            int modalX = winX + (winW - modalW) / 2;
            int modalY = winY + (winH - modalH) / 2;

            int saveW = 80, saveH = 20;
            int saveX = modalX + modalW / 2 - saveW - 8;
            int saveY = modalY + modalH - 32;
            // Save writes the text through setPasskey, then closes the editor the same way Cancel
            // does.
            if (event.x() >= saveX && event.x() <= saveX + saveW && event.y() >= saveY && event.y() <= saveY + saveH) {
                if (passkeyEditBox != null) {
                    InfernoMinionTracker.setPasskey(passkeyEditBox.getValue());
                }
                editingPasskey = false;
                // The widget is removed before the field is nulled, so the screen no longer routes
                // input to it.
                removeWidget(passkeyEditBox);
                passkeyEditBox = null;
                return true;
            }

            int cancelW = 80, cancelH = 20;
            int cancelX = modalX + modalW / 2 + 8;
            int cancelY = modalY + modalH - 32;
            if (event.x() >= cancelX && event.x() <= cancelX + cancelW && event.y() >= cancelY && event.y() <= cancelY + cancelH) {
                // Cancel leaves the stored passkey as it was.
                editingPasskey = false;
                removeWidget(passkeyEditBox);
                passkeyEditBox = null;
                return true;
            }

            if (passkeyEditBox != null) {
                // Other clicks in passkey mode go to the edit box and are then consumed, even when
                // they fall outside the modal.
                // The click is passed to the edit box directly because this branch returns before
                // super.mouseClicked could route it.
                passkeyEditBox.mouseClicked(event, doubleClick);
            }
            return true;
        }

        // Header actions
        // 0. Quick Link P-ID badge (hidden if already linked)
        String curPass = InfernoMinionTracker.getPasskey();
        String currentPid = SkyblockUtils.currentProfileId != null ? SkyblockUtils.currentProfileId.trim() : "";
        boolean isLinkedToPid = !currentPid.isEmpty() && curPass.equalsIgnoreCase(currentPid);

        String subLabel = "§7Coop: " + (isLinkedToPid ? "§a[Profile Linked] §e" : "§e") + curPass + " §8[Click to Edit]";
        // Uses the screen's font, as the render pass does, so the x matches the drawn button.
        int linkBtnX = winX + 16 + font.width(subLabel) + 6;
        int linkBtnY = winY + 24;
        int linkBtnW = 95;
        int linkBtnH = 14;
        
        // Checked before the passkey label area because the two overlap. With a label narrower
        // than 258 px the button starts inside the label's 264 px hit area, and this test must
        // win.
        if (!currentPid.isEmpty() && !isLinkedToPid && event.x() >= linkBtnX && event.x() <= linkBtnX + linkBtnW && event.y() >= linkBtnY && event.y() <= linkBtnY + linkBtnH) {
            // The passkey becomes the trimmed profile id, after which the button is no longer
            // drawn.
            InfernoMinionTracker.setPasskey(currentPid);
            return true;
        }

        // 1. Passkey text area open
        // A fixed 264 px hit area from the label's start, independent of the drawn label's width.
        if (event.x() >= winX + 16 && event.x() <= winX + 280 && event.y() >= winY + 24 && event.y() <= winY + 38) {
            // Opening the editor calls init to build the edit box, which also starts another sync
            // and sack refresh.
            editingPasskey = true;
            init();
            return true;
        }

        int btnY = winY + 12;
        int btnH = 20;

        // 2. Close button
        int closeW = 24;
        int closeX = winX + winW - closeW - 14;
        if (event.x() >= closeX && event.x() <= closeX + closeW && event.y() >= btnY && event.y() <= btnY + btnH) {
            this.onClose();
            return true;
        }

        // 3. Sync button
        int syncW = 60;
        int syncX = closeX - syncW - 6;
        if (event.x() >= syncX && event.x() <= syncX + syncW && event.y() >= btnY && event.y() <= btnY + btnH) {
            // Shows "..." on the Sync button until the callback clears the flag. A second click
            // while syncing starts another request.
            // isSyncing only changes the Sync label. It is cleared in the completion callback, and
            // the chat summary is sent only when a player exists.
            isSyncing = true;
            InfernoMinionTracker.syncWithServer(() -> {
                isSyncing = false;
                if (Minecraft.getInstance().player != null) {
                    InfernoMinionTracker.TrackerState cur = InfernoMinionTracker.getState();
                    // Total drops is the sum of all per-item counts.
                    long dropsTotal = cur.drops.values().stream().mapToLong(Long::longValue).sum();
                    long fuelsCount = cur.fuels.getOrDefault("INFERNO_HYPERGOLIC_CRUDE_GABAGOOL", 0L);
                    Minecraft.getInstance().player.sendSystemMessage(Component.literal(
                        "§8[§6🔥 Inferno§8] §aCoop synchronized (§e" + InfernoMinionTracker.getPasskey() + "§a): §f" + dropsTotal + " drops§7, §e" + fuelsCount + " fuels§7, §aNet: " + (cur.netProfit >= 0 ? "§a+" : "§c") + InfernoMinionTracker.formatCoins(cur.netProfit)
                    ));
                }
            });
            return true;
        }

        // 4. Reset button
        int resetW = 64;
        int resetX = syncX - resetW - 6;
        // Reset clears the data through InfernoMinionTracker, and its callback returns the list to
        // the top.
        if (event.x() >= resetX && event.x() <= resetX + resetW && event.y() >= btnY && event.y() <= btnY + btnH) {
            InfernoMinionTracker.resetData(() -> {
                scrollAmount = 0;
            });
            return true;
        }

        // 5. Copy to clipboard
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
        // The tabs' y and width repeat the render pass: 44 + 46 + 10 px below the window top, with
        // one fifth of the inner width each.
        int tabW = (winW - 32) / TAB_NAMES.length;
        for (int i = 0; i < TAB_NAMES.length; i++) {
            int tX = winX + 16 + i * tabW;
            // The same box as the hover test, tabW - 4 wide.
            if (event.x() >= tX && event.x() <= tX + tabW - 4 && event.y() >= tabsY && event.y() <= tabsY + 22) {
                currentTab = i;
                // A tab click returns the list to the top.
                scrollAmount = 0;
                return true;
            }
        }

        // 6. Clear Fuel instances action
        // Clear Fuels is drawn only on the fuel tab, so it is hit-tested only there.
        if (currentTab == TAB_FUEL) {
            // Rebuilds the fuel tab's coordinates. fx and fy are the shifted origin renderFuelTab
            // received.
            int contentX = winX + 16;
            int contentY = tabsY + 28;
            int contentW = winW - 32;
            int contentH = winH - (contentY - winY) - 14;

            int fx = contentX + 8;
            int fy = contentY + 8 - (int) scrollAmount;
            int fw = contentW - 16;

            // At scrollAmount 0 the button's top is fy + 131: the 74 + 12 banner, the 36 + 12
            // stats bar, minus 3.
            int fBtnY = fy + 74 + 12 + 36 + 12 - 3;
            int fBtnX = fx + fw - 76;
            if (event.x() >= fBtnX && event.x() <= fBtnX + 76 && event.y() >= fBtnY && event.y() <= fBtnY + 16) {
                // The button must also be inside the visible panel, so a button scrolled out of
                // view under the cards or tabs ignores clicks.
                if (event.y() >= contentY && event.y() <= contentY + contentH) {
                    // Passes no callback, unlike Reset, so the scroll offset is not reset here.
                    InfernoMinionTracker.resetFuels(null);
                    return true;
                }
            }
        }

        // 7. Activity Row Click interceptor (open modal)
        if (currentTab == TAB_ACTIVITY) {
            int contentX = winX + 16;
            int contentY = tabsY + 28;
            int contentW = winW - 32;
            int contentH = winH - (contentY - winY) - 14;

            if (event.x() >= contentX && event.x() <= contentX + contentW && event.y() >= contentY && event.y() <= contentY + contentH) {
                int listX = contentX + 8;
                // The extra 16 px skips the summary line above the first row.
                int curY = contentY + 8 - (int) scrollAmount + 16;
                int listW = contentW - 16;
                int rowH = 38;

                // Row positions follow groupActions order, so this loop pairs each drawn row with
                // its group by walking the same 42 px pitch.
                List<ActivityGroup> groups = groupActions(InfernoMinionTracker.getState().actions);
                for (ActivityGroup grp : groups) {
                    if (event.y() >= curY && event.y() <= curY + rowH && event.x() >= listX && event.x() <= listX + listW) {
                        selectedActivity = grp;
                        // The overlay always opens at the top of its list.
                        detailModalScroll = 0;
                        return true;
                    }
                    curY += rowH + 4;
                }
            }
        }

        // Fuel Craft Plan Controls
        if (currentTab == TAB_CRAFT) {
            int contentX = winX + 16;
            int contentY = tabsY + 28;
            int contentW = winW - 32;
            int contentH = winH - (contentY - winY) - 14;

            int fx = contentX + 8;
            int fy = contentY + 8 - (int) scrollAmount;
            int fw = contentW - 16;

            int stepY = fy + 7;
            int stepH = 20;
            int minusX = fx + 185;
            int minusW = 22;
            int plusX = minusX + minusW + 4;
            int plusW = 22;

            // Stepper and preset buttons share one row 7 px below the shifted top, and the click
            // must also lie in the visible panel.
            if (event.y() >= stepY && event.y() <= stepY + stepH && event.y() >= contentY && event.y() <= contentY + contentH) {
                if (event.x() >= minusX && event.x() <= minusX + minusW) {
                    // Shift steps by 8. Minus never goes below 1, and plus never above 1000: a
                    // target of 5 with Shift-minus becomes max(1, -3) = 1.
                    int step = event.hasShiftDown() ? 8 : 1;
                    InfernoFuelCraftHelper.setTargetFuels(Math.max(1, InfernoFuelCraftHelper.targetFuels - step));
                    return true;
                }
                if (event.x() >= plusX && event.x() <= plusX + plusW) {
                    int step = event.hasShiftDown() ? 8 : 1;
                    InfernoFuelCraftHelper.setTargetFuels(Math.min(1000, InfernoFuelCraftHelper.targetFuels + step));
                    return true;
                }
                
                // Presets clicking
                int[] presets = {16, 32, 64, 128};
                // Walks the same x positions as the drawn presets. A click in the 4 px gap between
                // two presets matches neither and falls through.
                int pX = plusX + plusW + 10;
                int pW = 32;
                for (int p : presets) {
                    if (event.x() >= pX && event.x() <= pX + pW) {
                        InfernoFuelCraftHelper.setTargetFuels(p);
                        return true;
                    }
                    pX += pW + 4;
                }
            }

            // Rows click for Bazaar actions
            int curY = fy + 34 + 10 + 24; // ctrlH (34) + 10 padding + 24 header
            // Raw and intermediate rows use the same 34 px height as the render pass.
            int rowH = 34;
            
            // Iterate raw materials rows for click
            InfernoFuelCraftHelper.CraftPlan plan = InfernoFuelCraftHelper.computePlan();
            // Every raw-material row is clickable, including rows already marked READY. The check
            // against the visible panel keeps rows scrolled under the tabs from reacting.
            for (InfernoFuelCraftHelper.CraftItem item : plan.rawMaterials) {
                if (event.x() >= fx && event.x() <= fx + fw && event.y() >= curY && event.y() <= curY + rowH) {
                    if (event.y() >= contentY && event.y() <= contentY + contentH) {
                        InfernoFuelCraftHelper.executeBazaarAction(item);
                        return true;
                    }
                }
                // Advances by the drawn 38 px pitch, row height plus 4.
                curY += rowH + 4;
            }

            // Skip intermediate header sizes
            curY += 32; 
            
            // Iterate intermediate rows for click
            for (InfernoFuelCraftHelper.CraftItem item : plan.intermediates) {
                // Intermediate rows start 32 px after the raw rows, matching the 8 px gap and 24
                // px header drawn in renderFuelCraftTab.
                if (event.x() >= fx && event.x() <= fx + fw && event.y() >= curY && event.y() <= curY + rowH) {
                    if (event.y() >= contentY && event.y() <= contentY + contentH) {
                        InfernoFuelCraftHelper.executeBazaarAction(item);
                        return true;
                    }
                }
                curY += rowH + 4;
            }
        }

        // Clicks matched by nothing above go to the base Screen handling.
        return super.mouseClicked(event, doubleClick);
    }

    /**
     * Builds a plain-text summary with the same sign rules as the cards. Every drop is listed in
     * the state's map order, not by value as in the Drops tab.
     */
    private void copySummaryToClipboard() {
        InfernoMinionTracker.TrackerState s = InfernoMinionTracker.getState();
        StringBuilder sb = new StringBuilder();
        sb.append("🔥 Inferno Minion Tracker Summary (Coop: ").append(InfernoMinionTracker.getPasskey()).append(")\n");
        sb.append("Net Profit: ").append(s.netProfit >= 0 ? "+" : "").append(InfernoMinionTracker.formatCoins(s.netProfit)).append(" coins\n");
        sb.append("Gross Revenue: +").append(InfernoMinionTracker.formatCoins(s.totalRevenue)).append(" coins\n");
        sb.append("Fuel Expenses: -").append(InfernoMinionTracker.formatCoins(s.totalCost)).append(" coins\n");
        sb.append("Fuels Used: ").append(s.fuels.getOrDefault("INFERNO_HYPERGOLIC_CRUDE_GABAGOOL", 0L)).append("x\n");
        sb.append("Top Drops:\n");
        for (Map.Entry<String, Long> e : s.drops.entrySet()) {
            sb.append(" - ").append(e.getValue()).append("x ").append(InfernoMinionTracker.formatDropName(e.getKey())).append("\n");
        }
        // The clipboard is always set, and the chat confirmation is sent only when a player
        // exists.
        Minecraft.getInstance().keyboardHandler.setClipboard(sb.toString());
        if (Minecraft.getInstance().player != null) {
            Minecraft.getInstance().player.sendSystemMessage(Component.literal("§8[§6🔥 Inferno§8] §aSummary copied to clipboard!"));
        }
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Escape closes an open overlay first, so one press never closes the whole screen while an
        // overlay is up.
        if (selectedActivity != null) {
            if (event.key() == org.lwjgl.glfw.GLFW.GLFW_KEY_ESCAPE) {
                selectedActivity = null;
                return true;
            }
        }
        if (editingPasskey) {
            if (event.key() == org.lwjgl.glfw.GLFW.GLFW_KEY_ESCAPE) {
                editingPasskey = false;
                removeWidget(passkeyEditBox);
                passkeyEditBox = null;
                return true;
            }
            // Enter and keypad Enter save, the same as the Save button.
            if (event.key() == org.lwjgl.glfw.GLFW.GLFW_KEY_ENTER || event.key() == org.lwjgl.glfw.GLFW.GLFW_KEY_KP_ENTER) {
                if (passkeyEditBox != null) {
                    InfernoMinionTracker.setPasskey(passkeyEditBox.getValue());
                }
                editingPasskey = false;
                removeWidget(passkeyEditBox);
                passkeyEditBox = null;
                return true;
            }
            if (passkeyEditBox != null) {
                // Keys the box does not consume continue below, where Escape is already handled
                // and the rest reach super.keyPressed.
                if (passkeyEditBox.keyPressed(event)) return true;
            }
        }
        // Handled here directly, so Escape always calls onClose without relying on the base class.
        if (event.key() == org.lwjgl.glfw.GLFW.GLFW_KEY_ESCAPE) {
            this.onClose();
            return true;
        }
        return super.keyPressed(event);
    }
}
