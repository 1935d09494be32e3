/*
 * Shows one player's sack contents in a centred window. On first init it asks SacksHelper for an
 * item-ID-to-count map in the background, then groups the result by sack category on the client
 * thread. The same shared state drives two views: a three-column grid of category cards when
 * selectedCategory is null, and a table of one category's items sorted by count otherwise. The
 * search query filters both views. Rendering, clicking and scrolling each recompute the same
 * window geometry from the screen size, so the layout in extractRenderState and its helpers must
 * match the hit tests in mouseClicked. The render pass also stores maxScroll, which mouseScrolled
 * uses to clamp the offset.
 */
package me.nornevio.bomboaddons.gui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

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

import org.lwjgl.glfw.GLFW;

public class SacksBrowserScreen extends Screen {

    /**
     * Screen restored by onClose; when null, closing falls back to the default Screen behaviour.
     */
    private final Screen parent;

    /**
     * Name passed to the sacks fetch and shown in the header, already trimmed or replaced by a
     * fallback in the constructor.
     */
    private final String targetUser;
    /**
     * Stays true until the async fetch completes, whether it succeeds or fails. init only starts a
     * fetch while this is true, so an init after the data or an error has arrived does not fetch
     * again.
     */
    private boolean loading = true;
    /**
     * Set when the fetch fails or returns nothing; while non-null, the body shows only this
     * message.
     */
    private String errorMessage = null;
    /**
     * Raw ID-to-count map from the fetch, used for the whole-bag totals in the overview header.
     */
    private Map<String, Integer> userSacks = new LinkedHashMap<>();
    /**
     * The same entries grouped by SacksHelper.getSackCategory. Each inner map is a TreeMap, so
     * items start in ID order before the drilldown re-sorts them by count.
     */
    private final Map<SacksHelper.SackCategory, Map<String, Integer>> categorizedSacks = new EnumMap<>(SacksHelper.SackCategory.class);

    /**
     * null shows the category grid; a value shows that category's item table.
     */
    private SacksHelper.SackCategory selectedCategory = null;
    private EditBox searchBox = null;
    /**
     * Trimmed, lower-cased copy of the search box text, where empty means no filter. It lives
     * outside the EditBox so init can restore it after the widgets are rebuilt.
     */
    private String searchQuery = "";

    /**
     * Pixels the body content is shifted upward; mouseScrolled keeps it between 0 and maxScroll.
     */
    private double scrollAmount = 0;
    /**
     * Recomputed on each frame as content height minus visible body height, floored at 0.
     */
    private double maxScroll = 0;
    private boolean isDraggingScrollbar = false;

    public SacksBrowserScreen(Screen parent, String targetUser) {
        super(Component.literal("Sacks - " + targetUser));
        this.parent = parent;
        // Blank or null names fall back to the local player's name, or to "Player" when no player
        // exists; for example "  Foo " becomes "Foo".
        this.targetUser = targetUser != null && !targetUser.trim().isEmpty() ? targetUser.trim() :
                Minecraft.getInstance().player != null ? Minecraft.getInstance().player.getName().getString() : "Player";
    }

    /**
     * No parent here, so closing uses the default Screen.onClose.
     */
    public SacksBrowserScreen(String targetUser) {
        this(null, targetUser);
    }

    @Override
    protected void init() {
        super.init();
        // Widgets are cleared before the search box is added, so running init again does not stack
        // duplicate boxes.
        clearWidgets();

        // Leaves a 20 px margin on each side, caps the window at 740x500 and centres it. For
        // example, a 1000x600 screen gives winW 740, winH 500, winX 130 and winY 50; render and
        // mouseClicked repeat this formula.
        int winW = Math.min(this.width - 40, 740);
        int winH = Math.min(this.height - 40, 500);
        int winX = (this.width - winW) / 2;
        int winY = (this.height - winH) / 2;

        // Add search box (positioned in the top right of the header)
        int searchW = 160;
        // Right-aligned with a 12 px inset; with winX 130 and winW 740 this puts the box at x 698.
        int searchX = winX + winW - searchW - 12;
        int searchY = winY + 12;

        searchBox = new EditBox(this.font, searchX, searchY, searchW, 18, Component.literal("Search..."));
        searchBox.setMaxLength(64);
        searchBox.setValue(searchQuery);
        // Typing resets the scroll to the top, because the filtered content can be shorter than
        // the current offset.
        searchBox.setResponder(val -> {
            searchQuery = val.trim().toLowerCase(Locale.ROOT);
            scrollAmount = 0;
        });
        addWidget(searchBox);

        if (loading) {
            // Offload network request to SacksHelper
            SacksHelper.fetchUserSacks(targetUser).thenAccept(sacks -> Minecraft.getInstance().execute(() -> {
                loading = false;
                // A null or empty result is reported as an error rather than shown as an empty
                // bag.
                if (sacks != null && !sacks.isEmpty()) {
                    this.userSacks = sacks;
                    this.categorizedSacks.clear();
                    // Categories are created lazily with computeIfAbsent, so a category with no
                    // items has no entry; every reader uses getOrDefault with an empty map.
                    for (Map.Entry<String, Integer> e : sacks.entrySet()) {
                        SacksHelper.SackCategory cat = SacksHelper.getSackCategory(e.getKey());
                        categorizedSacks.computeIfAbsent(cat, k -> new TreeMap<>()).put(e.getKey(), e.getValue());
                    }
                } else {
                    errorMessage = "No sacks data found or Sacks API is disabled for " + targetUser;
                }
            })).exceptionally(ex -> {
                Minecraft.getInstance().execute(() -> {
                    loading = false;
                    errorMessage = "Failed to load sacks: " + ex.getMessage();
                });
                return null;
            });
        }
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        // Background overlay
        g.fill(0, 0, width, height, 0xD00A0D14);

        int winW = Math.min(width - 40, 740);
        int winH = Math.min(height - 40, 500);
        int winX = (width - winW) / 2;
        int winY = (height - winH) / 2;

        // Window background
        g.fill(winX, winY, winX + winW, winY + winH, 0xF20F172A);
        g.outline(winX, winY, winW, winH, 0xFF334155);

        // Title Navigation Bar
        g.fill(winX, winY, winX + winW, winY + 44, 0xFF1E293B);
        g.outline(winX, winY, winW, 44, 0xFF475569);

        if (selectedCategory == null) {
            g.text(font, "§6§l🎒 Sacks Bag §7- §b" + targetUser, winX + 14, winY + 16, 0xFFFFFFFF, true);
            
            // Item and type counts cover the whole bag. Coin value is each stored count times its
            // bazaar price, summed over every item.
            int totalItems = userSacks.values().stream().mapToInt(Integer::intValue).sum();
            int totalTypes = userSacks.size();
            long totalCoins = 0;
            for (Map.Entry<String, Integer> e : userSacks.entrySet()) {
                totalCoins += e.getValue() * InfernoFuelCraftHelper.getBazaarPrice(e.getKey());
            }
            String stats = "§7Stored: §e" + SacksHelper.formatNumber(totalItems) + " §7items §8| §b" + totalTypes + " §7types §8| §6~" + InfernoMinionTracker.formatCoins(totalCoins) + " coins";
            g.text(font, stats, winX + 220, winY + 17, 0xFFCBD5E1, false);
        } else {
            // Back button
            int backBtnW = 75;
            int backBtnH = 22;
            int backBtnX = winX + 12;
            int backBtnY = winY + 11;

            // Inclusive hover test; mouseClicked tests the same back-button rectangle.
            boolean backHov = mouseX >= backBtnX && mouseX <= backBtnX + backBtnW && mouseY >= backBtnY && mouseY <= backBtnY + backBtnH;
            g.fill(backBtnX, backBtnY, backBtnX + backBtnW, backBtnY + backBtnH, backHov ? 0xFF3B82F6 : 0xFF1E293B);
            g.outline(backBtnX, backBtnY, backBtnW, backBtnH, backHov ? 0xFF60A5FA : 0xFF475569);
            g.centeredText(font, "§f⬅ Back", backBtnX + backBtnW / 2, backBtnY + 6, 0xFFFFFFFF);

            // Sub-header category
            Map<String, Integer> catItems = categorizedSacks.getOrDefault(selectedCategory, Collections.emptyMap());
            int catTotal = catItems.values().stream().mapToInt(Integer::intValue).sum();
            long catValue = 0;
            for (Map.Entry<String, Integer> e : catItems.entrySet()) {
                catValue += e.getValue() * InfernoFuelCraftHelper.getBazaarPrice(e.getKey());
            }
            String title = selectedCategory.displayName + " §7(" + SacksHelper.formatNumber(catTotal) + " items, ~§6" + InfernoMinionTracker.formatCoins(catValue) + "§7)";
            g.text(font, title, winX + 100, winY + 16, 0xFFFFFFFF, true);
        }

        // Render Search EditBox
        if (searchBox != null) {
            searchBox.extractRenderState(g, mouseX, mouseY, partialTick);
        }

        // Body content area
        int bodyX = winX + 12;
        int bodyY = winY + 52;
        int bodyW = winW - 24;
        int bodyH = winH - 62;

        // The loading and error states return before the scissor and scrollbar code, so maxScroll
        // keeps its last value (0 before any data).
        if (loading) {
            g.centeredText(font, "§e⏳ Loading sacks data from Hypixel API...", winX + winW / 2, winY + winH / 2 - 10, 0xFFFCD34D);
            return;
        }

        if (errorMessage != null) {
            g.centeredText(font, "§c" + errorMessage, winX + winW / 2, winY + winH / 2 - 10, 0xFFEF4444);
            return;
        }

        // Enable scissor for vertical scrolling lists
        g.enableScissor(bodyX, bodyY, bodyX + bodyW, bodyY + bodyH);

        int contentHeight;
        if (selectedCategory == null) {
            // Content is drawn at bodyY minus the scroll offset, and each helper returns the total
            // height it used, which sets the scroll range.
            contentHeight = renderCategoriesOverview(g, font, bodyX, bodyY - (int) scrollAmount, bodyW, mouseX, mouseY);
        } else {
            contentHeight = renderCategoryDrilldown(g, font, bodyX, bodyY - (int) scrollAmount, bodyW, mouseX, mouseY);
        }

        g.disableScissor();

        // Calculate custom scrollbar parameters
        maxScroll = Math.max(0, contentHeight - bodyH);
        if (maxScroll > 0) {
            int sbW = 6;
            int sbX = winX + winW - sbW - 4;
            // The thumb is never shorter than 24 px, even for very long content.
            int thumbH = Math.max(24, (int) (((float) bodyH / contentHeight) * bodyH));
            int thumbY = bodyY + (int) ((scrollAmount / maxScroll) * (bodyH - thumbH));

            g.fill(sbX, bodyY, sbX + sbW, bodyY + bodyH, 0x30000000);
            g.fill(sbX, thumbY, sbX + sbW, thumbY + thumbH, 0xFF64748B);
        }
    }

    /**
     * Draws one card per category in enum order, three per row, and skips categories that fail the
     * search. With no search, empty categories still appear with zero counts. Returns the height
     * used.
     */
    private int renderCategoriesOverview(GuiGraphicsExtractor g, Font font, int x, int y, int w, int mouseX, int mouseY) {
        // Three cards plus two 8 px gaps fill the width; for example, w 716 gives cardW 233 and 3
        // * 233 + 16 = 715.
        int cardW = (w - 16) / 3;
        int cardH = 88;
        int gap = 8;
        int curX = x;
        int curY = y;
        int col = 0;

        for (SacksHelper.SackCategory cat : SacksHelper.SackCategory.values()) {
            Map<String, Integer> items = categorizedSacks.getOrDefault(cat, Collections.emptyMap());
            
            int totalItems = items.values().stream().mapToInt(Integer::intValue).sum();
            int typeCount = items.size();
            
            // Filter by search query if present
            if (!searchQuery.isEmpty()) {
                boolean matchesCategory = cat.displayName.toLowerCase(Locale.ROOT).contains(searchQuery);
                boolean matchesAnyItem = items.keySet().stream().anyMatch(id ->
                        id.toLowerCase(Locale.ROOT).contains(searchQuery) ||
                                SacksHelper.formatItemName(id).toLowerCase(Locale.ROOT).contains(searchQuery));
                if (!matchesCategory && !matchesAnyItem) continue;
            }

            long totalValue = 0;
            for (Map.Entry<String, Integer> e : items.entrySet()) {
                totalValue += e.getValue() * InfernoFuelCraftHelper.getBazaarPrice(e.getKey());
            }

            boolean hov = mouseX >= curX && mouseX <= curX + cardW && mouseY >= curY && mouseY <= curY + cardH;
            int bg = hov ? 0xFF1E293B : 0xFF0F172A;
            g.fill(curX, curY, curX + cardW, curY + cardH, bg);
            g.outline(curX, curY, cardW, cardH, hov ? cat.color : 0xFF334155);

            // Category header
            g.text(font, cat.displayName, curX + 10, curY + 10, cat.color, true);
            
            // Info cards content
            String countText = "§f" + SacksHelper.formatNumber(totalItems) + " §7items §8(" + typeCount + " types)";
            g.text(font, countText, curX + 10, curY + 28, 0xFFE2E8F0, false);
            
            String valText = "§7Value: §6~" + InfernoMinionTracker.formatCoins(totalValue) + " coins";
            g.text(font, valText, curX + 10, curY + 44, 0xFFFCD34D, false);

            // Interactive highlight and hint
            String action = hov ? "§bClick to view items ➜" : "§8Click to inspect";
            g.text(font, action, curX + 10, curY + 66, hov ? 0xFF38BDF8 : 0xFF64748B, false);

            // After every third visible card, x returns to the left edge and y moves down one row
            // pitch of 96 px.
            col++;
            if (col >= 3) {
                col = 0;
                curX = x;
                curY += cardH + gap;
            } else {
                curX += cardW + gap;
            }
        }

        // A partly filled last row still counts its height. For example, seven visible cards give
        // three rows and a height of 288; no visible cards give 0.
        if (col != 0) {
            curY += cardH + gap;
        }

        return curY - y;
    }

    /**
     * Draws a header row and then one row per matching item, sorted by count descending, and
     * returns the height used. An empty category returns a fixed 80 so the message fits.
     */
    private int renderCategoryDrilldown(GuiGraphicsExtractor g, Font font, int x, int y, int w, int mouseX, int mouseY) {
        Map<String, Integer> items = categorizedSacks.getOrDefault(selectedCategory, Collections.emptyMap());
        if (items.isEmpty()) {
            g.centeredText(font, "§7No items stored in this sack.", x + w / 2, y + 40, 0xFF94A3B8);
            return 80;
        }

        // Sort items by count descending
        List<Map.Entry<String, Integer>> list = new ArrayList<>(items.entrySet());
        // Sorts by count, highest first. List.sort is stable, so equal counts keep the TreeMap's
        // ID order.
        list.sort((a, b) -> Integer.compare(b.getValue(), a.getValue()));

        int rowH = 36;
        int curY = y;

        // Draw column headers
        g.fill(x, curY, x + w, curY + 20, 0xFF1E293B);
        g.outline(x, curY, w, 20, 0xFF334155);
        g.text(font, "§7ITEM NAME", x + 10, curY + 6, 0xFF94A3B8, false);
        // The numeric columns are anchored 310, 190 and 85 px from the right edge, so they follow
        // the window width.
        g.text(font, "§7STORED", x + w - 310, curY + 6, 0xFF94A3B8, false);
        g.text(font, "§7UNIT PRICE", x + w - 190, curY + 6, 0xFF94A3B8, false);
        g.text(font, "§7TOTAL VALUE", x + w - 85, curY + 6, 0xFF94A3B8, false);

        // Skips the 20 px header plus a 4 px gap; mouseClicked assumes the same 24 px offset.
        curY += 24;

        for (Map.Entry<String, Integer> entry : list) {
            String id = entry.getKey();
            int count = entry.getValue();
            String name = SacksHelper.formatItemName(id);

            // Items filtered out take no space, so if every item is filtered only the 24 px header
            // height is returned.
            if (!searchQuery.isEmpty() && !id.toLowerCase(Locale.ROOT).contains(searchQuery) && !name.toLowerCase(Locale.ROOT).contains(searchQuery)) {
                continue;
            }

            long unitPrice = InfernoFuelCraftHelper.getBazaarPrice(id);
            long totalValue = count * unitPrice;

            boolean hov = mouseX >= x && mouseX <= x + w && mouseY >= curY && mouseY <= curY + rowH;
            g.fill(x, curY, x + w, curY + rowH, hov ? 0x303B82F6 : 0x151E293B);
            g.outline(x, curY, w, rowH, hov ? 0xFF3B82F6 : 0x30475569);

            // 1. Formatted item name
            g.text(font, "§f§l" + name, x + 10, curY + 6, 0xFFFFFFFF, false);
            
            // 2. Secondary ID (small text)
            g.text(font, "§8ID: §7" + id + (hov ? " §8| §bClick to /bz" : ""), x + 10, curY + 19, 0xFF94A3B8, false);

            // 3. Amount stored
            g.text(font, "§a" + SacksHelper.formatNumber(count), x + w - 310, curY + 12, 0xFF10B981, true);

            // 4. Price per unit
            g.text(font, "§e" + InfernoMinionTracker.formatCoins(unitPrice), x + w - 190, curY + 12, 0xFFFBBF24, false);

            // 5. Total item value
            g.text(font, "§6" + InfernoMinionTracker.formatCoins(totalValue), x + w - 85, curY + 12, 0xFFF59E0B, true);

            // Each row has a 40 px pitch (36 px row plus a 4 px gap), which mouseClicked mirrors.
            curY += rowH + 4;
        }

        return curY - y;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        double mouseX = event.x();
        double mouseY = event.y();

        // Handle search box interactions first
        if (searchBox != null && searchBox.mouseClicked(event, doubleClick)) {
            setFocused(searchBox);
            return true;
        }

        int winW = Math.min(width - 40, 740);
        int winH = Math.min(height - 40, 500);
        int winX = (width - winW) / 2;
        int winY = (height - winH) / 2;

        // Back button interaction
        if (selectedCategory != null) {
            int backBtnW = 75;
            int backBtnH = 22;
            int backBtnX = winX + 12;
            int backBtnY = winY + 11;

            if (mouseX >= backBtnX && mouseX <= backBtnX + backBtnW && mouseY >= backBtnY && mouseY <= backBtnY + backBtnH) {
                selectedCategory = null;
                scrollAmount = 0;
                return true;
            }
        }

        // Body interactions (cards or rows)
        int bodyX = winX + 12;
        int bodyY = winY + 52;
        int bodyW = winW - 24;
        int bodyH = winH - 62;

        // Only clicks inside the visible body are tested, so cards or rows clipped by the scissor
        // cannot be selected.
        if (mouseX >= bodyX && mouseX <= bodyX + bodyW && mouseY >= bodyY && mouseY <= bodyY + bodyH) {
            if (selectedCategory == null) {
                // Category clicking logic - adjusted for scroll amount
                int cardW = (bodyW - 16) / 3;
                int cardH = 88;
                int gap = 8;
                int curX = bodyX;
                int curY = bodyY - (int) scrollAmount;
                int col = 0;

                for (SacksHelper.SackCategory cat : SacksHelper.SackCategory.values()) {
                    Map<String, Integer> items = categorizedSacks.getOrDefault(cat, Collections.emptyMap());

                    if (!searchQuery.isEmpty()) {
                        boolean matchesCategory = cat.displayName.toLowerCase(Locale.ROOT).contains(searchQuery);
                        boolean matchesAnyItem = items.keySet().stream().anyMatch(id -> id.toLowerCase(Locale.ROOT).contains(searchQuery) || SacksHelper.formatItemName(id).toLowerCase(Locale.ROOT).contains(searchQuery));
                        if (!matchesCategory && !matchesAnyItem) continue;
                    }

                    if (mouseX >= curX && mouseX <= curX + cardW && mouseY >= curY && mouseY <= curY + cardH) {
                        selectedCategory = cat;
                        scrollAmount = 0;
                        return true;
                    }

                    col++;
                    if (col >= 3) {
                        col = 0;
                        curX = bodyX;
                        curY += cardH + gap;
                    } else {
                        curX += cardW + gap;
                    }
                }
            } else {
                // Item row clicking logic - run /bz command on click
                Map<String, Integer> items = categorizedSacks.getOrDefault(selectedCategory, Collections.emptyMap());
                List<Map.Entry<String, Integer>> list = new ArrayList<>(items.entrySet());
                list.sort((a, b) -> Integer.compare(b.getValue(), a.getValue()));

                int rowH = 36;
                // The extra 24 px skips the header row, matching the drilldown layout.
                int curY = bodyY - (int) scrollAmount + 24;
                for (Map.Entry<String, Integer> entry : list) {
                    String id = entry.getKey();
                    String name = SacksHelper.formatItemName(id);

                    if (!searchQuery.isEmpty() && !id.toLowerCase(Locale.ROOT).contains(searchQuery) && !name.toLowerCase(Locale.ROOT).contains(searchQuery)) {
                        continue;
                    }

                    // A click on a row sends a bazaar command with the item's formatted name in
                    // lower case, posts a chat notice and then closes the screen. Without a player
                    // the click is still consumed, but nothing else happens.
                    if (mouseX >= bodyX && mouseX <= bodyX + bodyW && mouseY >= curY && mouseY <= curY + rowH) {
                        // Open /bz for this item
                        Minecraft mc = Minecraft.getInstance();
                        if (mc.player != null) {
                            String searchName = name.toLowerCase(Locale.ROOT);
                            mc.player.connection.sendCommand("bz " + searchName);
                            mc.player.sendSystemMessage(Component.literal("§8[§6🔥 Sacks§8] §aOpened §e/bz " + searchName + "§a!"));
                            
                            // Close the screen after opening the bazaar
                            this.onClose();
                        }
                        return true;
                    }
                    curY += rowH + 4;
                }
            }
        }

        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double amountX, double amountY) {
        if (maxScroll > 0) {
            // Each wheel notch moves 26 px, and a positive amountY (wheel up) reduces the offset.
            // For example, from 30 one notch up gives 4, and the next notch clamps at 0.
            scrollAmount = Math.max(0, Math.min(maxScroll, scrollAmount - amountY * 26.0));
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, amountX, amountY);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // The search box handles keys first, so keystrokes it accepts are consumed before the
        // shortcut checks.
        if (searchBox != null && searchBox.keyPressed(event)) {
            return true;
        }
        // Escape leaves the item table for the grid first, and closes the screen only from the
        // grid.
        if (event.key() == GLFW.GLFW_KEY_ESCAPE) {
            if (selectedCategory != null) {
                selectedCategory = null;
                scrollAmount = 0;
                return true;
            }
            this.onClose();
            return true;
        }
        return super.keyPressed(event);
    }

    @Override
    public void onClose() {
        // Returns to the parent screen when one was given; otherwise the default close applies.
        if (parent != null) {
            Minecraft.getInstance().setScreenAndShow(parent);
        } else {
            super.onClose();
        }
    }
}
