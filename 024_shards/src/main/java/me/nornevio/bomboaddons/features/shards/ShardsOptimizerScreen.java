package me.nornevio.bomboaddons.features.shards;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import me.nornevio.bomboaddons.NornevioConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Util;

/**
 * Attribute Shards Optimizer budget input modal.
 * Features interactive Class pickers, Quick Budget shortcut tabs, a scrolling results browser,
 * Bazaar BUY buttons for direct buys, and fusion helpers.
 */
public class ShardsOptimizerScreen extends Screen {
  /**
   * Stored lowercase because the class pills compare against lowercase keys, and the same value is
   * sent with Calculate and in the web link.
   */
  private String selectedClass = "archer";
  private EditBox budgetBox;
  private int scrollOffset = 0;
  private int maxScroll = 0;
  private Button pinHudButton;

  /**
   * Hit rectangle for a button drawn inside the scrolling list. Edges are inclusive on both ends,
   * matching the checks in mouseClicked.
   */
  private static class ClickableButtonArea {
    int minX;
    int minY;
    int maxX;
    int maxY;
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
   * Rebuilt on every frame while the list is drawn, so clicks act on the rectangles from the last
   * rendered frame. Access is synchronized because both rendering and click handling touch it.
   */
  private final List<ClickableButtonArea> rowButtons = new ArrayList<>();

  public ShardsOptimizerScreen() {
    super(Component.literal("Attribute Shards Optimizer"));
  }

  public ShardsOptimizerScreen(String initialClass, String initialBudget) {
    super(Component.literal("Attribute Shards Optimizer"));
    if (initialClass != null && !initialClass.isEmpty()) {
      // Only the class is taken from the arguments. The budget box starts from the value set in
      // init.
      this.selectedClass = initialClass.toLowerCase();
    }
  }

  @Override
  protected void init() {
    super.init();
    // init runs again when the window is resized, so stale row areas are dropped here.
    this.rowButtons.clear();
    // The modal is 520x360 at most and keeps a 10px margin on each side. The same four lines
    // appear in mouseClicked and extractRenderState and must stay identical, or hit tests drift
    // away from what is drawn.
    int modalW = Math.min(520, width - 20);
    int modalH = Math.min(360, height - 20);
    int modalX = (width - modalW) / 2;
    int modalY = (height - modalH) / 2;

    // Keeps the typed budget across a re-init. Only the very first init uses "100m".
    String currentBudgetText = budgetBox != null ? budgetBox.getValue() : "100m";
    this.budgetBox = new EditBox(font, modalX + 70, modalY + 54, 90, 18, Component.literal("Budget"));
    this.budgetBox.setValue(currentBudgetText);
    addRenderableWidget(budgetBox);

    // Button: Calculate Optimization
    addRenderableWidget(Button.builder(Component.literal("§6§l⚡ Calculate"), b -> {
      String bVal = budgetBox.getValue().trim();
      // Falls back to "me" when no player is loaded, for example outside a world.
      String player = Minecraft.getInstance().player != null
          ? Minecraft.getInstance().player.getScoreboardName()
          : "me";
      ShardsShoppingManager.fetchPlanAsync(player, selectedClass, bVal, err -> {
      });
    }).bounds(modalX + modalW - 130, modalY + 53, 120, 20).build());

    // Button: Pin to HUD
    boolean hudActive = NornevioConfig.get().shardsShoppingHud;
    this.pinHudButton = Button.builder(Component.literal(hudActive ? "§a§l📌 HUD: ON" : "§7📌 HUD: OFF"), b -> {
      NornevioConfig.Settings s = NornevioConfig.get();
      // The new value is saved straight away and the button label is updated in place, so the
      // button is not rebuilt.
      s.shardsShoppingHud = !s.shardsShoppingHud;
      NornevioConfig.save();
      b.setMessage(Component.literal(s.shardsShoppingHud ? "§a§l📌 HUD: ON" : "§7📌 HUD: OFF"));
    }).bounds(modalX + modalW - 250, modalY + 53, 115, 20).build();
    addRenderableWidget(pinHudButton);
  }

  @Override
  public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
    if (verticalAmount != 0) {
      // Each scroll notch moves 24px. Scrolling up gives a positive amount and lowers the offset.
      // The result is clamped to [0, maxScroll]. maxScroll is only computed during rendering, so
      // it stays 0 until a plan has been drawn.
      scrollOffset = (int) Math.max(0, Math.min(maxScroll, scrollOffset - verticalAmount * 24));
      return true;
    }
    return super.mouseScrolled(mouseX, mouseY, horizontalAmount, verticalAmount);
  }

  @Override
  public boolean mouseClicked(MouseButtonEvent event, boolean handled) {
    double mouseX = event.x();
    double mouseY = event.y();
    int modalW = Math.min(520, width - 20);
    int modalH = Math.min(360, height - 20);
    int modalX = (width - modalW) / 2;
    int modalY = (height - modalH) / 2;

    String[] classes = { "archer", "berserk", "mage", "healer", "tank", "all" };
    int pillX = modalX + 12;
    int pillY = modalY + 28;
    for (String c : classes) {
      // Width and gap must match the pill layout in extractRenderState: label width + 12, with 6px
      // between pills.
      int pW = font.width(capitalize(c)) + 12;
      if (mouseX >= pillX && mouseX <= pillX + pW && mouseY >= pillY && mouseY <= pillY + 16) {
        selectedClass = c;
        return true;
      }
      pillX += pW + 6;
    }

    // Quick Budget Shortcuts
    String[] quickBudgets = { "10m", "50m", "100m", "250m", "500m" };
    int qX = modalX + 168;
    int qY = modalY + 55;
    for (String qb : quickBudgets) {
      // Must match the rendered shortcut layout: uppercase label width + 8, with 4px between
      // shortcuts.
      int qW = font.width(qb.toUpperCase()) + 8;
      if (mouseX >= qX && mouseX <= qX + qW && mouseY >= qY && mouseY <= qY + 15) {
        budgetBox.setValue(qb);
        return true;
      }
      qX += qW + 4;
    }

    // Web dashboard launcher
    int webBtnX = modalX + modalW - 120;
    int webBtnY = modalY + 8;
    // The clickable area is 110x14 and starts 25px left of the drawn "[Open Web]" label.
    if (mouseX >= webBtnX && mouseX <= webBtnX + 110 && mouseY >= webBtnY && mouseY <= webBtnY + 14) {
      String p = Minecraft.getInstance().player != null
          ? Minecraft.getInstance().player.getScoreboardName()
          : "me";
      String url = "https://shards-planner.example/dungeons/shards?player=" + p + "&class=" + selectedClass;
      Util.getPlatform().openUri(URI.create(url));
      return true;
    }

    // Check row action buttons (BUY buttons, etc)
    synchronized (rowButtons) {
      for (ClickableButtonArea btn : rowButtons) {
        if (mouseX >= btn.minX && mouseX <= btn.maxX && mouseY >= btn.minY && mouseY <= btn.maxY) {
          btn.action.run();
          return true;
        }
      }
    }

    return super.mouseClicked(event, handled);
  }

  @Override
  public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
    super.extractRenderState(g, mouseX, mouseY, partialTick);

    int modalW = Math.min(520, width - 20);
    int modalH = Math.min(360, height - 20);
    int modalX = (width - modalW) / 2;
    int modalY = (height - modalH) / 2;

    // Backdrop panel
    g.fill(modalX, modalY, modalX + modalW, modalY + modalH, 0xF0_0D1117);
    g.outline(modalX, modalY, modalW, modalH, 0xFF_30363D);
    g.fill(modalX, modalY, modalX + modalW, modalY + 3, 0xFF_F59E0B);

    // Header title
    g.text(font, "§6§lAttribute Shards Optimizer", modalX + 12, modalY + 10, 0xFF_FFFFFF, true);

    // Web panel button indicator
    g.text(font, "§7[🌐 Open Web]", modalX + modalW - 95, modalY + 10, 0x00D4FF, false);

    // Class elegant tabs
    String[] classes = { "archer", "berserk", "mage", "healer", "tank", "all" };
    int pillX = modalX + 12;
    int pillY = modalY + 28;
    for (String c : classes) {
      boolean active = c.equalsIgnoreCase(selectedClass);
      String title = capitalize(c);
      int pW = font.width(title) + 12;

      int bgCol = active ? 0xFF_F59E0B : 0xFF_21262D;
      int textCol = active ? 0 : 0xC9D1D9;

      g.fill(pillX, pillY, pillX + pW, pillY + 16, bgCol);
      g.text(font, (active ? "§l" : "") + title, pillX + 6, pillY + 4, textCol, false);
      pillX += pW + 6;
    }

    g.text(font, "§7Budget:", modalX + 12, modalY + 59, 0xFF_FFFFFF, true);

    // Quick Budget Shortcut Pills
    String[] quickBudgets = { "10m", "50m", "100m", "250m", "500m" };
    int qX = modalX + 168;
    int qY = modalY + 55;
    for (String qb : quickBudgets) {
      int qW = font.width(qb.toUpperCase()) + 8;
      g.fill(qX, qY, qX + qW, qY + 15, 0xFF_161B22);
      g.outline(qX, qY, qW, 15, 0xFF_30363D);
      g.text(font, qb.toUpperCase(), qX + 4, qY + 4, 0x58A6FF, false);
      qX += qW + 4;
    }

    // Seamless separator
    g.fill(modalX + 10, modalY + 79, modalX + modalW - 10, modalY + 80, 0xFF_30363D);

    // Scissor scroll region area
    int contentX = modalX + 10;
    int contentY = modalY + 84;
    int contentW = modalW - 20;
    int contentH = modalH - 94;

    g.enableScissor(contentX, contentY, contentX + contentW, contentY + contentH);

    // Cleared before the early returns below, so the loading, error and empty states leave no row
    // buttons to click.
    synchronized (rowButtons) {
      rowButtons.clear();
    }

    if (ShardsShoppingManager.isLoading()) {
      g.text(font, "§e⚡ Calculating optimal shard fusion & bazaar plan...", contentX + 10, contentY + 30, 0xFF_FFFFFF, true);
      g.disableScissor();
      return;
    }

    if (ShardsShoppingManager.getLastError() != null) {
      g.text(font, "§cError: " + ShardsShoppingManager.getLastError(), contentX + 10, contentY + 30, 0xFF5555, true);
      g.disableScissor();
      return;
    }

    ShardsShoppingManager.PlanData plan = ShardsShoppingManager.getActivePlan();
    if (plan == null) {
      g.text(font, "§7Enter your budget and click §eCalculate§7 to view the optimal upgrade list.", contentX + 10, contentY + 30, 0x8B949E, false);
      g.disableScissor();
      return;
    }

    // All rows are placed relative to this running y, which is shifted up by the scroll offset.
    // The scissor hides whatever falls outside the content area.
    int currY = contentY + 6 - scrollOffset;

    // Render Budget & Fused Summary Card
    g.fill(contentX, currY, contentX + contentW, currY + 28, 0xFF_161B22);
    g.outline(contentX, currY, contentW, 28, 0xFF_30363D);
    String spentStr = ShardsShoppingManager.formatCoins(plan.spent);
    String budgetTotalStr = ShardsShoppingManager.formatCoins(plan.budget);
    String remainStr = ShardsShoppingManager.formatCoins(plan.remaining);
    
    g.text(font, "§6Spent: §f" + spentStr + " §8/ §e" + budgetTotalStr + " §7(Remaining: §a" + remainStr + "§7)", contentX + 8, currY + 6, 0xFF_FFFFFF, true);
    g.text(font, "§a" + plan.upgrades.size() + " Upgrades Planned §7• §b" + plan.directBuys.size() + " Direct Buys §7• §d" + plan.fusions.size() + " Fusions", contentX + 8, currY + 17, 0x8B949E, false);

    // 28px summary card plus a 6px gap.
    currY += 34;

    // Render Direct Buys
    if (!plan.directBuys.isEmpty()) {
      g.text(font, "§a§lDIRECT BUYS §7(Click Buy to open Bazaar with Auto-Fill):", contentX + 2, currY, 0x2EA043, true);
      currY += 14;
      for (ShardsShoppingManager.DirectBuyItem item : plan.directBuys) {
        g.fill(contentX, currY, contentX + contentW, currY + 20, 0xFF_161B22);
        g.outline(contentX, currY, contentW, 20, 0xFF_21262D);
        
        String fusionTag = item.forFusion != null ? " §8(" + item.forFusion + ")" : "";
        g.text(font, "§f• §b" + item.name + " §ax" + item.quantity + fusionTag, contentX + 6, currY + 6, 0xFF_FFFFFF, true);
        g.text(font, "§7~" + ShardsShoppingManager.formatCoins(item.estimatedCost), contentX + contentW - 140, currY + 6, 0x8B949E, false);
        
        // Draw "Buy" Button
        int btnX = contentX + contentW - 65;
        int btnY = currY + 2;
        int btnW = 60;
        int btnH = 16;
        
        boolean isHover = mouseX >= btnX && mouseX <= btnX + btnW && mouseY >= btnY && mouseY <= btnY + btnH;
        g.fill(btnX, btnY, btnX + btnW, btnY + btnH, isHover ? 0xFF_2EA043 : 0xFF_238636);
        g.text(font, "🛒 BUY", btnX + 14, btnY + 4, 0xFF_FFFFFF, true);
        
        // The BUY action reuses the name and quantity from the row drawn on this frame.
        String sName = item.name;
        int sQty = item.quantity;
        synchronized (rowButtons) {
          rowButtons.add(new ClickableButtonArea(btnX, btnY, btnX + btnW, btnY + btnH, () -> ShardsShoppingManager.buyItem(sName, sQty), "Opens /bz and copies " + sQty));
        }
        currY += 24;
      }
      currY += 8;
    }

    // Render Fusions Needed
    if (!plan.fusions.isEmpty()) {
      g.text(font, "§d§lFUSION CRAFTS §7(Galatea Shards Fusion Helper):", contentX + 2, currY, 0xBC8CFF, true);
      currY += 14;
      for (ShardsShoppingManager.FusionItem f : plan.fusions) {
        g.fill(contentX, currY, contentX + contentW, currY + 28, 0xFF_161B22);
        g.outline(contentX, currY, contentW, 28, 0xFF_30363D);
        
        // Locale.US keeps the decimal point as '.' whatever the client locale is. %% prints a
        // literal percent sign.
        String saveTag = f.savingsPercent > 0 ? String.format(Locale.US, " §a(Save %.1f%%)", f.savingsPercent) : "";
        g.text(font, "§6" + f.name + " §fx" + f.quantity + " §7(" + f.craftsCount + " crafts)" + saveTag, contentX + 6, currY + 5, 0xFF_FFFFFF, true);
        g.text(font, "§7Recipe: §f" + f.input1Qty + " " + f.input1Name + " §8+ §f" + f.input2Qty + " " + f.input2Name, contentX + 6, currY + 16, 0x8B949E, false);
        currY += 32;
      }
      currY += 8;
    }

    // Render exact upgrades list
    if (!plan.upgrades.isEmpty()) {
      g.text(font, "§e§lTARGET STAT UPGRADES §7(Strict Priority Descending):", contentX + 2, currY, 0xF59E0B, true);
      currY += 14;
      for (int i = 0; i < plan.upgrades.size(); i++) {
        ShardsShoppingManager.PlannedUpgrade u = plan.upgrades.get(i);
        g.fill(contentX, currY, contentX + contentW, currY + 22, 0xFF_161B22);
        g.outline(contentX, currY, contentW, 22, 0xFF_21262D);
        
        // Priority is clamped so the row always shows between 1 and 5 stars.
        String starStr = "★".repeat(Math.max(1, Math.min(5, u.priority)));
        g.text(font, "#" + (i + 1) + " §e" + starStr + " §f" + u.name + " §7(" + u.attrName + ")", contentX + 6, currY + 7, 0xFF_FFFFFF, true);
        
        g.text(font, "§bTier " + u.fromTier + " ➔ " + u.toTier + " §7(+" + u.shardsNeeded + ")", contentX + contentW - 200, currY + 7, 0x58A6FF, false);
        g.text(font, "§6" + ShardsShoppingManager.formatCoins(u.cost), contentX + contentW - 75, currY + 7, 0xF59E0B, true);
        currY += 26;
      }
    }

    // Adds the scroll offset back to get the unscrolled height. Example: contentY=100,
    // scrollOffset=50, final currY=500 gives 550-106=444. With contentH=266, maxScroll is 178.
    int totalContentHeight = (currY + scrollOffset) - (contentY + 6);
    maxScroll = Math.max(0, totalContentHeight - contentH);

    g.disableScissor();

    // Custom Scrollbar
    if (maxScroll > 0) {
      int scrollbarX = contentX + contentW + 2;
      // The thumb size is proportional to the visible fraction, with a 20px minimum. With 266
      // visible and 444 total, the thumb is 266*266/444 ≈ 159px. totalContentHeight is positive
      // here because maxScroll > 0.
      int scrollbarH = Math.max(20, (int) ((float) contentH * contentH / totalContentHeight));
      // Maps an offset of 0..maxScroll onto the track from its top to contentH minus the thumb
      // height.
      int scrollbarY = contentY + (int) ((float) scrollOffset * (contentH - scrollbarH) / maxScroll);
      g.fill(scrollbarX, contentY, scrollbarX + 3, contentY + contentH, 0xFF_161B22);
      g.fill(scrollbarX, scrollbarY, scrollbarX + 3, scrollbarY + scrollbarH, 0xFF_58A6FF);
    }
  }

  private static String capitalize(String str) {
    // Null or empty input gives "". Otherwise the first letter is uppercased and the rest
    // lowercased.
    if (str == null || str.isEmpty()) return "";
    return str.substring(0, 1).toUpperCase() + str.substring(1).toLowerCase();
  }
}
