package me.nornevio.bomboaddons.features.hotbar;

import java.util.Locale;
import java.util.function.Consumer;

import me.nornevio.bomboaddons.SkyblockUtils;

import net.minecraft.client.Minecraft;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemLore;

/**
 * Selects items on the visible hotbar by number (1-9), item-name match, or
 * lore substring search.
 *
 * <p>Argument forms:
 * <ul>
 *   <li>{@code 3} — jump to hotbar slot 3 (1-indexed)</li>
 *   <li>{@code Hyperion} — first hotbar slot whose name or SkyBlock id contains the string</li>
 *   <li>{@code l:Revived} / {@code lore:Revived} — first hotbar slot whose lore-line contains the string</li>
 *   <li>{@code back} — re-select the previous hotbar slot</li>
 *   <li>(empty) — print the current slot + a usage hint</li>
 * </ul>
 */
public class HotbarSlotManager {

    /** Tracks the previously-selected slot so "back" can return to it. */
    private static int previousHotbarSlot = -1;

    /**
     * Execute the slot-select logic for the given argument, reporting the
     * result through {@code feedback}.
     */
    public static void execute(String rawArg, Consumer<Component> feedback) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;

        // A null argument is treated as empty, so it prints the current slot and usage. Trimming
        // happens before the quote check, so spaces outside the quotes never block stripping.
        String arg = rawArg == null ? "" : rawArg.trim();
        // Strip optional surrounding quotes.
        if (arg.startsWith("\"") && arg.endsWith("\"") && arg.length() >= 2) {
            // The length check keeps a lone quote character as the argument. Example: "Aspect of"
            // becomes Aspect of, and the inner text is trimmed again.
            arg = arg.substring(1, arg.length() - 1).trim();
        }

        // Slot indices here are 0-8; every message adds 1 to show 1-9.
        int currentSlot = mc.player.getInventory().getSelectedSlot();

        // Empty → show current slot info + usage hint
        if (arg.isEmpty()) {
            ItemStack held = mc.player.getInventory().getItem(currentSlot);
            String itemDesc = !held.isEmpty() ? " §7(" + held.getHoverName().getString() + ")" : " §7(Empty)";
            feedback.accept(Component.literal(
                "§8[§3Nornevio§8] §aCurrent hotbar slot: §e" + (currentSlot + 1) + itemDesc + " §8| §7Usage: §b/b hotbar <1-9|name|l:lore|back> §7(or §e/b swap§7 for swapper GUI)"));
            return;
        }

        // "back" → return to the previous slot
        if (arg.equalsIgnoreCase("back")) {
            // -1 is the initial value, meaning no switch has been recorded yet; the range check
            // also rejects anything that is not a hotbar index.
            if (previousHotbarSlot < 0 || previousHotbarSlot > 8) {
                feedback.accept(Component.literal("§8[§3Nornevio§8] §cNo previous hotbar slot recorded yet."));
                return;
            }
            int target = previousHotbarSlot;
            // The current slot becomes the new previous one, so repeated "back" toggles between
            // the same two slots.
            previousHotbarSlot = currentSlot;
            mc.player.getInventory().setSelectedSlot(target);
            ItemStack st = mc.player.getInventory().getItem(target);
            String itemDesc = !st.isEmpty() ? " §7(" + st.getHoverName().getString() + ")" : "";
            feedback.accept(Component.literal("§8[§3Nornevio§8] §aSwitched back to hotbar slot §e" + (target + 1) + itemDesc));
            return;
        }

        // Numeric 1-9 (1-indexed in UX, 0-indexed in code)
        try {
            // Numbers outside 1-9, such as "0" or "12", skip this branch and fall through to the
            // name search, so "12" can still match an item name containing 12.
            int num = Integer.parseInt(arg);
            if (num >= 1 && num <= 9) {
                int target = num - 1;
                // Reselecting the slot already held leaves the previous slot unchanged, so "back"
                // still leads somewhere else.
                if (target != currentSlot) previousHotbarSlot = currentSlot;
                mc.player.getInventory().setSelectedSlot(target);
                ItemStack st = mc.player.getInventory().getItem(target);
                String itemDesc = !st.isEmpty() ? " §7(" + st.getHoverName().getString() + ")" : "";
                feedback.accept(Component.literal("§8[§3Nornevio§8] §aSelected hotbar slot §e" + num + itemDesc));
                return;
            }
        } catch (NumberFormatException ignored) {
            // Not a number — fall through to item-name / lore search
        }

        // l:<query> or lore:<query> → first hotbar slot whose lore or custom data contains it
        boolean isLoreQuery = arg.toLowerCase(Locale.ROOT).startsWith("l:")
                           || arg.toLowerCase(Locale.ROOT).startsWith("lore:");
        if (isLoreQuery) {
            // The prefix test ignores case, so "L:" and "LORE:" work too. An empty query such as
            // "l:" matches the first slot with any lore line or custom data, because every string
            // contains the empty string.
            String query = arg.toLowerCase(Locale.ROOT).startsWith("lore:")
                ? arg.substring(5).trim().toLowerCase(Locale.ROOT)
                : arg.substring(2).trim().toLowerCase(Locale.ROOT);

            // Only hotbar slots 0-8 are scanned, and the lowest matching index wins.
            for (int i = 0; i < 9; i++) {
                ItemStack st = mc.player.getInventory().getItem(i);
                if (st.isEmpty()) continue;
                if (itemLoreContains(st, query)) {
                    if (i != currentSlot) previousHotbarSlot = currentSlot;
                    mc.player.getInventory().setSelectedSlot(i);
                    feedback.accept(Component.literal("§8[§3Nornevio§8] §aSelected slot §e" + (i + 1)
                        + " §7(" + st.getHoverName().getString() + ") matching lore '§e" + query + "§7'"));
                    return;
                }
            }
            // The query shown here is the lower-cased form, not the text the player typed.
            feedback.accept(Component.literal("§8[§3Nornevio§8] §cNo item with lore matching '§e" + query + "§c' found on hotbar."));
            return;
        }

        // Otherwise: item-name search (substring match against hover name + SkyBlock id)
        String query = arg.toLowerCase(Locale.ROOT);
        int matchedSlot = -1;
        ItemStack matchedStack = ItemStack.EMPTY;

        for (int i = 0; i < 9; i++) {
            ItemStack st = mc.player.getInventory().getItem(i);
            if (st.isEmpty()) continue;
            // Both sides are lower-cased, so the match ignores case.
            String name = st.getHoverName().getString().toLowerCase(Locale.ROOT);
            String sbId = SkyblockUtils.getSkyblockId(st);
            String sbIdLower = sbId != null ? sbId.toLowerCase(Locale.ROOT) : "";
            // A missing SkyBlock id becomes "" and is skipped, so only the hover name can match
            // that stack.
            if (name.contains(query) || (!sbIdLower.isEmpty() && sbIdLower.contains(query))) {
                matchedSlot = i;
                matchedStack = st;
                break;
            }
        }

        if (matchedSlot != -1) {
            if (matchedSlot != currentSlot) previousHotbarSlot = currentSlot;
            mc.player.getInventory().setSelectedSlot(matchedSlot);
            feedback.accept(Component.literal("§8[§3Nornevio§8] §aSelected slot §e" + (matchedSlot + 1)
                + " §7(" + matchedStack.getHoverName().getString() + ")"));
            return;
        }

        // This message echoes the unlowered argument, unlike the lore branch.
        feedback.accept(Component.literal("§8[§3Nornevio§8] §cNo item matching '§e" + arg + "§c' found on hotbar."));
    }

    /**
     * True iff any text line of {@code st}'s Lore component, or its custom data
     * tag text, contains {@code query} (lower-case).
     */
    private static boolean itemLoreContains(ItemStack st, String query) {
        // Returns false for null or empty stacks, so callers may pass any slot's contents.
        if (st == null || st.isEmpty()) return false;
        ItemLore loreComp = st.getComponents().get(DataComponents.LORE);
        if (loreComp != null) {
            for (Component line : loreComp.lines()) {
                if (line.getString().toLowerCase(Locale.ROOT).contains(query)) return true;
            }
        }
        CustomData cd = st.getComponents().get(DataComponents.CUSTOM_DATA);
        if (cd != null) {
            // The match runs over the serialized tag text, so key names as well as values can
            // match the query.
            String tagStr = cd.copyTag().toString().toLowerCase(Locale.ROOT);
            if (tagStr.contains(query)) return true;
        }
        return false;
    }

    /** Returns the slot index that was selected before the most recent change (-1 if none). */
    public static int getPreviousSlot() { return previousHotbarSlot; }
}
