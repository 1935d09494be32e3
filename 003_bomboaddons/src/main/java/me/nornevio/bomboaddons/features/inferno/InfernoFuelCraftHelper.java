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

public class InfernoFuelCraftHelper {

    public static final int BAZAAR_ORDER_LIMIT = 71680;
    public static int targetFuels = 32;

    public static class CraftItem {
        public String id;
        public String name;
        public String icon;
        public String bzCommand;
        /**
         * Raw materials carry toBuy and a cost. Intermediates carry toCraft, with toBuy left at 0.
         */
        public boolean isRawMaterial; // If true, it is a raw material to buy. If false, it is an intermediate to craft.
        public int needed;
        public int haveInv;
        public int havePersonalSacks;
        public int haveCoopSacks;
        public int toBuy;
        public int toCraft;
        public long unitPrice;
        public long totalCost;

        public int getTotalHave() {
            return haveInv + havePersonalSacks + haveCoopSacks;
        }

        public int getPersonalHave() {
            return haveInv + havePersonalSacks;
        }
    }

    public static class CraftPlan {
        public int targetFuels;
        public List<CraftItem> rawMaterials = new ArrayList<>();
        public List<CraftItem> intermediates = new ArrayList<>();
        public long totalEstimatedBuyCost = 0;
        public int totalMissingRawTypes = 0;
        public int totalReadyRawTypes = 0;
    }

    public static CraftPlan computePlan() {
        CraftPlan plan = new CraftPlan();
        // The field is clamped again here because it is public and can be set without going
        // through setTargetFuels.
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

        // 2. Compute Intermediate Demands
        int neededHypergolic = N;
        int craftHypergolic = Math.max(0, neededHypergolic - haveHypergolic);

        // Each stage subtracts stock already held before the next multiplier, so held Heavy
        // Gabagool also cancels its Fuel Gabagool and coal demand. With N=32 and nothing held: 384
        // Heavy, 9216 Fuel Gabagool, 1152 Very Crude.
        int neededHeavy = craftHypergolic * 12;
        int craftHeavy = Math.max(0, neededHeavy - haveHeavy);

        int neededFuelGabagool = craftHeavy * 24;
        int craftFuelGabagool = Math.max(0, neededFuelGabagool - haveFuelGabagool);

        // Fuel Gabagool is crafted in batches of 8 from one Very Crude each, so 9 to craft needs
        // 2.
        int neededVeryCrude = (int) Math.ceil(craftFuelGabagool / 8.0) * 1;
        int toBuyVeryCrude = Math.max(0, neededVeryCrude - haveVeryCrude);

        // Sulphuric Coal is 1 per Hypergolic craft, 1 per Heavy craft and 8 per batch of 8 Fuel
        // Gabagool. With N=32 and nothing held: 32 + 384 + 9216 = 9632.
        int totalSulphuricCoal = craftHypergolic * 1 + craftHeavy * 1 + (int) Math.ceil(craftFuelGabagool / 8.0) * 8;
        int craftSulphuricCoal = Math.max(0, totalSulphuricCoal - haveSulphuricCoal);

        // Compute Enchanted Coal and Sulphur needed to craft new Sulphuric Coal batches
        int sulphurBatches = (int) Math.ceil(craftSulphuricCoal / 4.0);
        int neededEnchantedCoal = sulphurBatches * 16;
        int neededEnchantedSulphur = sulphurBatches * 1;

        int toBuyEnchantedCoal = Math.max(0, neededEnchantedCoal - haveEnchantedCoal);
        int toBuyEnchantedSulphur = Math.max(0, neededEnchantedSulphur - haveEnchantedSulphur);

        // Final blocks
        int neededDistillate = N * 6;
        int toBuyDistillate = Math.max(0, neededDistillate - haveDistillate);
        int neededFuelBlock = N * 2;
        int toBuyFuelBlock = Math.max(0, neededFuelBlock - haveFuelBlock);

        // 3. Create raw materials items
        CraftItem distillate = createItem("CRUDE_GABAGOOL_DISTILLATE", "Crude Gabagool Distillate", "🧪", "crude gabagool distillate", true, neededDistillate, toBuyDistillate, 0);
        CraftItem fuelBlock = createItem("INFERNO_FUEL_BLOCK", "Inferno Fuel Block", "🧱", "inferno fuel block", true, neededFuelBlock, toBuyFuelBlock, 0);
        CraftItem veryCrude = createItem("VERY_CRUDE_GABAGOOL", "Very Crude Gabagool", "🍖", "very crude gabagool", true, neededVeryCrude, toBuyVeryCrude, 0);
        CraftItem enchCoal = createItem("ENCHANTED_COAL", "Enchanted Coal", "⚫", "enchanted coal", true, neededEnchantedCoal, toBuyEnchantedCoal, 0);
        CraftItem enchSulphur = createItem("ENCHANTED_SULPHUR", "Enchanted Sulphur", "🟡", "enchanted sulphur", true, neededEnchantedSulphur, toBuyEnchantedSulphur, 0);

        plan.rawMaterials.add(distillate);
        plan.rawMaterials.add(fuelBlock);
        plan.rawMaterials.add(veryCrude);
        plan.rawMaterials.add(enchCoal);
        plan.rawMaterials.add(enchSulphur);

        // 4. Create Intermediate items
        CraftItem sulphCoal = createItem("SULPHURIC_COAL", "Sulphuric Coal", "🔥", "sulphuric coal", false, totalSulphuricCoal, 0, craftSulphuricCoal);
        CraftItem fuelGab = createItem("FUEL_GABAGOOL", "Fuel Gabagool", "⛽", "fuel gabagool", false, neededFuelGabagool, 0, craftFuelGabagool);
        CraftItem heavyGab = createItem("HEAVY_GABAGOOL", "Heavy Gabagool", "📦", "heavy gabagool", false, neededHeavy, 0, craftHeavy);
        CraftItem hyperGab = createItem("HYPERGOLIC_GABAGOOL", "Hypergolic Gabagool", "⚡", "hypergolic gabagool", false, neededHypergolic, 0, craftHypergolic);

        plan.intermediates.add(sulphCoal);
        plan.intermediates.add(fuelGab);
        plan.intermediates.add(heavyGab);
        plan.intermediates.add(hyperGab);

        // Compute stats
        for (CraftItem r : plan.rawMaterials) {
            plan.totalEstimatedBuyCost += r.totalCost;
            // A raw material with nothing to buy counts as ready, even when its need is 0.
            if (r.toBuy > 0) {
                plan.totalMissingRawTypes++;
            } else {
                plan.totalReadyRawTypes++;
            }
        }

        return plan;
    }

    private static CraftItem createItem(String id, String name, String icon, String bzCmd, boolean isRaw, int needed, int toBuy, int toCraft) {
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

    private static int getCombinedHave(String id) {
        return SacksHelper.getPhysicalInventoryCount(id)
             + SacksHelper.getPersonalSackCount(id)
             + SacksHelper.getCoopSackCount(id, false);
    }

    public static long getBazaarPrice(String id) {
        // A cached price is used only when positive. Otherwise a fixed fallback applies, and
        // unknown ids cost 1000.
        long p = LowestBinManager.getCachedPrice(id);
        if (p > 0) return p;

        switch (id) {
            case "ENCHANTED_COAL": return 1300L;
            case "ENCHANTED_SULPHUR": return 12000L;
            case "CRUDE_GABAGOOL_DISTILLATE": return 18000L;
            case "INFERNO_FUEL_BLOCK": return 145000L;
            case "VERY_CRUDE_GABAGOOL": return 1608L;
            case "FUEL_GABAGOOL": return 14500L;
            case "HEAVY_GABAGOOL": return 350000L;
            case "SULPHURIC_COAL": return 6500L;
            case "HYPERGOLIC_GABAGOOL": return 4350000L;
            default: return 1000L;
        }
    }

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

    public static void setTargetFuels(int amount) {
        // Values below 1 become 1. If saving the config fails, the error is ignored and the
        // in-memory target still changes.
        targetFuels = Math.max(1, amount);
        try {
            NornevioConfig.get().infernoTargetCraftFuels = targetFuels;
            NornevioConfig.save();
        } catch (Throwable ignored) {}
    }

    public static void refreshSacks() {
        SacksHelper.refreshAllCoopSacks();
    }

    public static InGuiBatchInfo getContainerBatchInfo(String screenTitle) {
        if (screenTitle == null) return null;
        String clean = ChatFormatting.stripFormatting(screenTitle).trim();
        String lower = clean.toLowerCase(Locale.ROOT);

        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return null;

        // Compute number of empty inventory slots
        int emptySlots = 0;
        // Slots 0 to 35 are the player's main inventory and hotbar. Armor and offhand are not
        // counted.
        for (int i = 0; i < 36; i++) {
            ItemStack st = mc.player.getInventory().getItem(i);
            if (st == null || st.isEmpty()) emptySlots++;
        }

        // The whole plan is recomputed from current stock on every call.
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
            // 16 crafts of 4 fill 64 items per empty slot. The floor of 1 still allows one craft
            // with a full inventory, but the min gives 0 when nothing is left to craft.
            int maxC = Math.max(1, emptySlots * 16);
            int craftsNeeded = (int) Math.ceil(sc.toCraft / 4.0);
            int canCraft = Math.min(craftsNeeded, maxC);
            info.maxCraftsForInventory = canCraft;
            info.totalOutputThisBatch = canCraft * 4;
            info.ingredientsNeeded.put("Enchanted Coal", canCraft * 16);
            info.ingredientsNeeded.put("Enchanted Sulphur", canCraft * 1);
            return info;
        } else if (lower.contains("fuel gabagool")) {
            CraftItem fg = findItem(plan.intermediates, "FUEL_GABAGOOL");
            if (fg == null) return null;
            info.totalNeeded = fg.needed;
            info.remainingToCraft = fg.toCraft;
            info.outputPerCraft = 8;
            // 8 crafts of 8 fill 64 items per empty slot.
            int maxC = Math.max(1, emptySlots * 8);
            int craftsNeeded = (int) Math.ceil(fg.toCraft / 8.0);
            int canCraft = Math.min(craftsNeeded, maxC);
            info.maxCraftsForInventory = canCraft;
            info.totalOutputThisBatch = canCraft * 8;
            info.ingredientsNeeded.put("Very Crude Gabagool", canCraft * 1);
            info.ingredientsNeeded.put("Sulphuric Coal", canCraft * 8);
            return info;
        } else if (lower.contains("heavy gabagool")) {
            CraftItem hg = findItem(plan.intermediates, "HEAVY_GABAGOOL");
            if (hg == null) return null;
            info.totalNeeded = hg.needed;
            info.remainingToCraft = hg.toCraft;
            info.outputPerCraft = 1;
            // One item per craft, so 64 crafts fill a slot.
            int maxC = Math.max(1, emptySlots * 64);
            int canCraft = Math.min(hg.toCraft, maxC);
            info.maxCraftsForInventory = canCraft;
            info.totalOutputThisBatch = canCraft * 1;
            info.ingredientsNeeded.put("Fuel Gabagool", canCraft * 24);
            info.ingredientsNeeded.put("Sulphuric Coal", canCraft * 1);
            return info;
        } else if (lower.contains("hypergolic")) {
            CraftItem hyp = findItem(plan.intermediates, "HYPERGOLIC_GABAGOOL");
            if (hyp == null) return null;
            info.totalNeeded = hyp.needed;
            info.remainingToCraft = hyp.toCraft;
            info.outputPerCraft = 1;
            int maxC = Math.max(1, emptySlots * 64);
            int canCraft = Math.min(hyp.toCraft, maxC);
            info.maxCraftsForInventory = canCraft;
            info.totalOutputThisBatch = canCraft * 1;
            info.ingredientsNeeded.put("Heavy Gabagool", canCraft * 12);
            info.ingredientsNeeded.put("Sulphuric Coal", canCraft * 1);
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

    public static String formatNum(long n) {
        // Locale.ROOT keeps comma grouping independent of the system locale, so 71680 becomes
        // "71,680".
        return String.format(Locale.ROOT, "%,d", n);
    }
}
