package me.nornevio.bomboaddons.features.inferno;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import me.nornevio.bomboaddons.NornevioConfig;
import me.nornevio.bomboaddons.LowestBinManager;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/**
 * Helper to compute Inferno fuel dependency chain craft plans.
 */
public class InfernoFuelCraftHelper {

    public static class CraftItem {
        public String id;
        public String name;
        public String icon;
        public String bzCommand;   // like "hypergolic_gabagool"
        public boolean isRawMaterial; // false for intermediates (Sulphuric Coal, Fuel Gabagool, etc.)
        public int needed;          // Total needed for target
        public int haveInv;         // In physical inventory
        public int havePersonalSacks; // In personal sacks
        public int haveCoopSacks;    // In coop sacks
        public int toBuy;           // Amount missing
        public int toCraft;         // Amount to craft yourself in-game
        
        /**
         * Raw materials carry toBuy and a cost. Intermediates carry toCraft, with toBuy left at 0.
         */
        public long unitPrice;
        public long totalCost;

        public int getTotalHave() { return haveInv + havePersonalSacks + haveCoopSacks; }
        public int getPersonalHave() { return haveInv + havePersonalSacks; }
    }

    public static class CraftPlan {
        public int targetFuels;
        public List<CraftItem> rawMaterials = new ArrayList<>();
        public List<CraftItem> intermediates = new ArrayList<>();
        public long totalEstimatedBuyCost = 0;
        public int totalMissingRawTypes = 0;
        public int totalReadyRawTypes = 0;
    }

    public static final int BAZAAR_ORDER_LIMIT = 71680; // Maximum quantity per bazaar order
    /**
     * Current target in memory, starting from the saved one; setTargetFuels copies it to the config.
     */
    public static int targetFuels = NornevioConfig.get() != null ? NornevioConfig.get().infernoTargetCraftFuels : 32;

    /**
     * Clamps to at least 1. A failing config save is swallowed, so the in-memory target still
     * changes.
     */
    public static void setTargetFuels(int amount) {
        targetFuels = Math.max(1, amount);
        try {
            NornevioConfig.get().infernoTargetCraftFuels = targetFuels;
            NornevioConfig.save();
        } catch (Throwable ignored) {}
    }

    public static void refreshSacks() {
        SacksHelper.refreshAllCoopSacks();
    }

    /**
     * Works top-down. Stock on hand at each tier is subtracted before multiplying into the tier
     * below, so owned higher items cut every lower need. Example with 32 fuels, 30 Hypergolic and
     * nothing else owned: craft 2 Hypergolic, 24 Heavy, and 576 Fuel Gabagool in 72 batches. That
     * needs 72 Very Crude and 602 Sulphuric Coal, which is 151 batches using 2416 Enchanted Coal
     * and 151 Enchanted Sulphur.
     */
    public static CraftPlan computePlan() {
        CraftPlan plan = new CraftPlan();
        // Clamped again because targetFuels is a public field that can be set without the setter.
        plan.targetFuels = Math.max(1, targetFuels);
        // There is no upper bound on N, and the multipliers below run in int. Very large targets
        // can overflow before the max(0, ...) clamps.
        int N = plan.targetFuels;

        // 1. Get real-time complete haves across Physical, Personal Sacks, and Coop Sacks
        int haveHypergolic = getCombinedHave("HYPERGOLIC_GABAGOOL");
        int haveHeavy = getCombinedHave("HEAVY_GABAGOOL");
        int haveFuelGabagool = getCombinedHave("FUEL_GABAGOOL");
        int haveVeryCrude = getCombinedHave("VERY_CRUDE_GABAGOOL");
        int haveSulphuricCoal = getCombinedHave("SULPHURIC_COAL");
        int haveEnchantedCoal = getCombinedHave("ENCHANTED_COAL");
        int haveEnchantedSulphur = getCombinedHave("ENCHANTED_SULPHUR");
        int haveDistillate = getCombinedHave("CRUDE_GABAGOOL_DISTILLATE");
        int haveFuelBlock = getCombinedHave("INFERNO_FUEL_BLOCK");

        // 2. Compute required intermediate units top-down
        int neededHypergolic = N; // N Fuels = N Hypergolic
        int craftHypergolic = Math.max(0, neededHypergolic - haveHypergolic);

        // Each stage subtracts stock already held before the next multiplier, so held Heavy
        // Gabagool also cancels its Fuel Gabagool and coal demand. With N=32 and nothing held: 384
        // Heavy, 9216 Fuel Gabagool, 1152 Very Crude.
        // 2. Compute Intermediate Demands
        int neededHeavy = craftHypergolic * 12;
        int craftHeavy = Math.max(0, neededHeavy - haveHeavy);

        int neededFuelGabagool = craftHeavy * 24;
        int craftFuelGabagool = Math.max(0, neededFuelGabagool - haveFuelGabagool);

        // 8 Fuel Gabagool per craft; 1 Very Crude per craft
        int fuelBatches = (craftFuelGabagool + 7) / 8;
        int neededVeryCrude = fuelBatches * 1;
        // Fuel Gabagool is crafted in batches of 8 from one Very Crude each, so 9 to craft needs
        // 2.
        int toBuyVeryCrude = Math.max(0, neededVeryCrude - haveVeryCrude);

        // Sulphuric Coal is 1 per Hypergolic craft, 1 per Heavy craft and 8 per batch of 8 Fuel
        // Gabagool. With N=32 and nothing held: 32 + 384 + 9216 = 9632.
        int totalSulphuricCoal = craftHypergolic * 1 + craftHeavy * 1 + fuelBatches * 8;
        int craftSulphuricCoal = Math.max(0, totalSulphuricCoal - haveSulphuricCoal);

        // 1 craft of 4 Sulphuric Coal = (16 Enchanted Coal + 1 Enchanted Sulphur)
        // Compute Enchanted Coal and Sulphur needed to craft new Sulphuric Coal batches
        int sulphurBatches = (craftSulphuricCoal + 3) / 4;
        int neededEnchantedCoal = sulphurBatches * 16;
        int neededEnchantedSulphur = sulphurBatches * 1;
        int toBuyEnchantedCoal = Math.max(0, neededEnchantedCoal - haveEnchantedCoal);
        int toBuyEnchantedSulphur = Math.max(0, neededEnchantedSulphur - haveEnchantedSulphur);

        // 3. Fixed Bazaar/Orderable stocks (6 Distillates = 1 Fuel, 2 Fuel Blocks = 1 Fuel)
        int neededDistillate = N * 6;
        int toBuyDistillate = Math.max(0, neededDistillate - haveDistillate);

        int neededFuelBlock = N * 2;
        int toBuyFuelBlock = Math.max(0, neededFuelBlock - haveFuelBlock);

        // 4. Construct Plan Results
        // RAW MATERIALS (To Buy on Bazaar)
        CraftItem cDistillate = createItem("CRUDE_GABAGOOL_DISTILLATE", "Crude Gabagool Distillate", "🧪", "crude_gabagool_distillate",
                true, neededDistillate, toBuyDistillate, 0);
        CraftItem cFuelBlock = createItem("INFERNO_FUEL_BLOCK", "Inferno Fuel Block", "🧱", "inferno_fuel_block",
                true, neededFuelBlock, toBuyFuelBlock, 0);
        CraftItem cVeryCrude = createItem("VERY_CRUDE_GABAGOOL", "Very Crude Gabagool", "🍖", "very_crude_gabagool",
                true, neededVeryCrude, toBuyVeryCrude, 0);
        CraftItem cEnchCoal = createItem("ENCHANTED_COAL", "Enchanted Coal", "⚫", "enchanted_coal",
                true, neededEnchantedCoal, toBuyEnchantedCoal, 0);
        CraftItem cEnchSulphur = createItem("ENCHANTED_SULPHUR", "Enchanted Sulphur", "🟡", "enchanted_sulphur",
                true, neededEnchantedSulphur, toBuyEnchantedSulphur, 0);

        plan.rawMaterials.add(cDistillate);
        plan.rawMaterials.add(cFuelBlock);
        plan.rawMaterials.add(cVeryCrude);
        plan.rawMaterials.add(cEnchCoal);
        plan.rawMaterials.add(cEnchSulphur);

        // INTERMEDIATES (To Craft in-game inside container)
        CraftItem cSulphCoal = createItem("SULPHURIC_COAL", "Sulphuric Coal", "🔥", "sulphuric_coal",
                false, totalSulphuricCoal, 0, craftSulphuricCoal);
        CraftItem cFuelGab = createItem("FUEL_GABAGOOL", "Fuel Gabagool", "⛽", "fuel_gabagool",
                false, neededFuelGabagool, 0, craftFuelGabagool);
        CraftItem cHeavyGab = createItem("HEAVY_GABAGOOL", "Heavy Gabagool", "📦", "heavy_gabagool",
                false, neededHeavy, 0, craftHeavy);
        CraftItem cHyperGab = createItem("HYPERGOLIC_GABAGOOL", "Hypergolic Gabagool", "⚡", "hypergolic_gabagool",
                false, neededHypergolic, 0, craftHypergolic);

        plan.intermediates.add(cSulphCoal);
        plan.intermediates.add(cFuelGab);
        plan.intermediates.add(cHeavyGab);
        plan.intermediates.add(cHyperGab);

        // Tally up prices
        for (CraftItem r : plan.rawMaterials) {
            plan.totalEstimatedBuyCost += r.totalCost;
            if (r.toBuy > 0) plan.totalMissingRawTypes++;
            else plan.totalReadyRawTypes++;
        }

        return plan;
    }

    /**
     * Inventory counts are read again per source for display. totalCost multiplies an int by a
     * long, so it is computed in long.
     */
    private static CraftItem createItem(String id, String name, String icon, String bzCmd, boolean isRaw,
                                        int needed, int toBuy, int toCraft) {
        CraftItem item = new CraftItem();
        item.id = id;
        item.name = name;
        item.icon = icon;
        item.bzCommand = bzCmd != null ? bzCmd.replace("_", " ").trim() : "";
        item.isRawMaterial = isRaw;
        item.needed = needed;
        
        // Stock is read again here for display only. toBuy and toCraft come from the caller's
        // combined counts.
        item.haveInv = SacksHelper.getPhysicalInventoryCount(id);
        item.havePersonalSacks = SacksHelper.getPersonalSackCount(id);
        item.haveCoopSacks = SacksHelper.getCoopSackCount(id, false);
        
        item.toBuy = toBuy;
        item.toCraft = toCraft;
        
        item.unitPrice = getBazaarPrice(id);
        // The long unitPrice promotes the multiplication, so the cost does not overflow int.
        item.totalCost = toBuy * item.unitPrice;
        
        return item;
    }

    /**
     * Owned count is inventory plus personal sacks plus coop sacks.
     */
    private static int getCombinedHave(String id) {
        return SacksHelper.getPhysicalInventoryCount(id)
             + SacksHelper.getPersonalSackCount(id)
             + SacksHelper.getCoopSackCount(id, false);
    }

    /**
     * A cached price is used only when positive. Otherwise a fixed fallback applies, with 1000 for
     * unknown ids.
     */
    public static long getBazaarPrice(String id) {
        long price = LowestBinManager.getCachedPrice(id);
        if (price > 0) return price;

        // Fallback static prices if no cached price is available
        return switch (id) {
            case "ENCHANTED_COAL" -> 1300L;
            case "ENCHANTED_SULPHUR" -> 12000L;
            case "CRUDE_GABAGOOL_DISTILLATE" -> 18000L;
            case "INFERNO_FUEL_BLOCK" -> 145000L;
            case "VERY_CRUDE_GABAGOOL" -> 1608L;
            case "FUEL_GABAGOOL" -> 14500L;
            case "HEAVY_GABAGOOL" -> 350000L;
            case "SULPHURIC_COAL" -> 6500L;
            case "HYPERGOLIC_GABAGOOL" -> 4350000L;
            default -> 1000L;
        };
    }

    /**
     * With nothing to buy, only a chat message is sent. Otherwise the amount, capped at
     * BAZAAR_ORDER_LIMIT, goes to the clipboard before the bazaar command opens. For example,
     * 100,000 to buy copies 71,680 and reports 28,320 remaining.
     */
    public static void executeBazaarAction(CraftItem item) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;

        // Intermediates always open their recipe. Raw materials open the bazaar only while
        // something is left to buy.
        if (!item.isRawMaterial) {
            // Intermediate: open its recipe
            mc.player.connection.sendCommand("viewrecipe " + item.id);
            mc.player.sendSystemMessage(Component.literal(
                "§8[§6🔥 Craft Helper§8] §aOpened §e/viewrecipe " + item.id + "§a!"
            ));
            return;
        }

        // A raw material with nothing to buy counts as ready, even when its need is 0.
        if (item.toBuy <= 0) {
            // Enough supplies, so open the recipe instead of the bazaar
            mc.player.connection.sendCommand("viewrecipe " + item.id);
            mc.player.sendSystemMessage(Component.literal(
                "§8[§6🔥 Craft Helper§8] §aYou have all needed §f" + item.name + "§a! (§e" + formatNum(item.getTotalHave()) + "§a/§e" + formatNum(item.needed) + "§a) - Opened §e/viewrecipe " + item.id
            ));
            return;
        }

        // Out of stock / missing, so open Bazaar page and copy the amount to clipboard!
        int toCopy = Math.min(item.toBuy, BAZAAR_ORDER_LIMIT);
        mc.keyboardHandler.setClipboard(String.valueOf(toCopy));

        String searchName = item.bzCommand.replace("_", " ").trim();
        mc.player.connection.sendCommand("bz " + searchName);
        
        if (item.toBuy > BAZAAR_ORDER_LIMIT) {
            int remaining = item.toBuy - toCopy;
            mc.player.sendSystemMessage(Component.literal(
                "§8[§6🔥 Craft Helper§8] §aOpened §e/bz " + searchName + " §aand copied §b" + formatNum(toCopy) + " §ato clipboard! §7(Max order reached, §c" + formatNum(remaining) + " §7remaining)"
            ));
        } else {
            mc.player.sendSystemMessage(Component.literal(
                "§8[§6🔥 Craft Helper§8] §aOpened §e/bz " + searchName + " §aand copied §b" + formatNum(toCopy) + " §ato clipboard!"
            ));
        }
    }

    public static class InGuiBatchInfo {
        public String title;
        public int emptySlots;
        public int totalNeeded;
        public int remainingToCraft;
        public int maxCraftsForInventory;
        public int outputPerCraft;
        public int totalOutputThisBatch;
        public Map<String, Integer> ingredientsNeeded = new LinkedHashMap<>();
    }

    /**
     * Matches the crafting screen by its stripped, lowercased title. Returns null for a null
     * title, no player, or no match. Checks run in order, so a title with several keywords takes
     * the first branch.
     */
    public static InGuiBatchInfo getContainerBatchInfo(String screenTitle) {
        if (screenTitle == null) return null;
        String clean = ChatFormatting.stripFormatting(screenTitle).trim();
        String lower = clean.toLowerCase(Locale.ROOT);

        var mc = Minecraft.getInstance();
        if (mc.player == null) return null;

        // Count empty main inventory slots (0 to 35)
        int emptySlots = 0;
        // Indices 0 to 35 are the hotbar and main inventory; armor and offhand are not counted.
        for (int i = 0; i < 36; i++) {
            ItemStack stack = mc.player.getInventory().getItem(i);
            if (stack == null || stack.isEmpty()) emptySlots++;
        }

        // A fresh plan is computed per call, so the figures follow current stock.
        CraftPlan plan = computePlan();
        InGuiBatchInfo info = new InGuiBatchInfo();
        info.title = clean;
        info.emptySlots = emptySlots;

        // Branch order matters because titles are matched by substring. Sulphuric coal is tested
        // first, and "hypergolic" alone is enough for the last branch.
        if (lower.contains("sulphuric coal") || lower.contains("sulphur coal") || (lower.contains("coal") && lower.contains("sulphur"))) {
            CraftItem sc = findItem(plan.intermediates, "SULPHURIC_COAL");
            if (sc == null) return null;
            info.totalNeeded = sc.needed;
            info.remainingToCraft = sc.toCraft;
            info.outputPerCraft = 4;
            // At least one craft is allowed even with no empty slot. Example: 10 to craft gives 3
            // crafts, 12 output, 48 Enchanted Coal and 3 Enchanted Sulphur.
            // 16 crafts of 4 fill 64 items per empty slot. The floor of 1 still allows one craft
            // with a full inventory, but the min gives 0 when nothing is left to craft.
            int maxBatches = Math.max(1, emptySlots * 16); // cap safety
            int craftsNeeded = (sc.toCraft + 3) / 4;
            int batches = Math.min(craftsNeeded, maxBatches);
            info.maxCraftsForInventory = batches;
            info.totalOutputThisBatch = batches * 4;
            info.ingredientsNeeded.put("Enchanted Coal", batches * 16);
            info.ingredientsNeeded.put("Enchanted Sulphur", batches * 1);
            return info;
        }

        if (lower.contains("fuel gabagool")) {
            CraftItem fg = findItem(plan.intermediates, "FUEL_GABAGOOL");
            if (fg == null) return null;
            info.totalNeeded = fg.needed;
            info.remainingToCraft = fg.toCraft;
            info.outputPerCraft = 8;
            // Uses 1 very crude gabagool + 8 sulphuric coal per craft
            // 8 crafts of 8 fill 64 items per empty slot.
            int maxBatches = Math.max(1, emptySlots * 8);
            int craftsNeeded = (fg.toCraft + 7) / 8;
            int batches = Math.min(craftsNeeded, maxBatches);
            info.maxCraftsForInventory = batches;
            info.totalOutputThisBatch = batches * 8;
            info.ingredientsNeeded.put("Very Crude Gabagool", batches * 1);
            info.ingredientsNeeded.put("Sulphuric Coal", batches * 8);
            return info;
        }

        if (lower.contains("heavy gabagool")) {
            CraftItem hg = findItem(plan.intermediates, "HEAVY_GABAGOOL");
            if (hg == null) return null;
            info.totalNeeded = hg.needed;
            info.remainingToCraft = hg.toCraft;
            info.outputPerCraft = 1;
            // Uses 24 fuel gabagools + 1 sulphuric coal per craft
            // One item per craft, so 64 crafts fill a slot.
            int maxBatches = Math.max(1, emptySlots * 64);
            // One output per craft, so toCraft is already the craft count.
            int batches = Math.min(hg.toCraft, maxBatches);
            info.maxCraftsForInventory = batches;
            info.totalOutputThisBatch = batches * 1;
            info.ingredientsNeeded.put("Fuel Gabagool", batches * 24);
            info.ingredientsNeeded.put("Sulphuric Coal", batches * 1);
            return info;
        }

        if (lower.contains("hypergolic")) {
            CraftItem hyp = findItem(plan.intermediates, "HYPERGOLIC_GABAGOOL");
            if (hyp == null) return null;
            info.totalNeeded = hyp.needed;
            info.remainingToCraft = hyp.toCraft;
            info.outputPerCraft = 1;
            // Uses 12 heavy gabagools + 1 sulphuric coal per craft
            int maxBatches = Math.max(1, emptySlots * 64);
            int batches = Math.min(hyp.toCraft, maxBatches);
            info.maxCraftsForInventory = batches;
            info.totalOutputThisBatch = batches * 1;
            info.ingredientsNeeded.put("Heavy Gabagool", batches * 12);
            info.ingredientsNeeded.put("Sulphuric Coal", batches * 1);
            return info;
        }

        return null;
    }

    private static CraftItem findItem(List<CraftItem> list, String id) {
        for (CraftItem it : list) {
            // The id match ignores case. The result is null when the id is absent, and callers
            // then return null.
            if (it.id.equalsIgnoreCase(id)) return it;
        }
        return null;
    }

    /**
     * Root locale keeps comma grouping, e.g. 1,234,567, whatever the system locale.
     */
    public static String formatNum(long n) {
        return String.format(Locale.ROOT, "%,d", n);
    }
}
