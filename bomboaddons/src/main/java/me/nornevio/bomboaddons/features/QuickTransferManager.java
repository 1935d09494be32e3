/*
 * Quick-moves every stack of the clicked item's type out of the clicked slot's container in one
 * click, after checking a cooldown, the configured protection rules and decorative filler.
 * handleSlotClick gathers the matching slots with isSameType, isDecorative and isSlotProtected,
 * then sends one QUICK_MOVE per slot through the game mode. lastTransferTime is the only shared
 * state. Protection rules are config definitions matched against the item name or Skyblock ID, the
 * GUI title and the current area.
 */
package me.nornevio.bomboaddons.features;

import java.util.ArrayList;
import java.util.List;

import me.nornevio.bomboaddons.NornevioConfig;
import me.nornevio.bomboaddons.BomboaddonsClient;
import me.nornevio.bomboaddons.ClickLogic;
import me.nornevio.bomboaddons.SkyblockUtils;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.Container;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.lwjgl.glfw.GLFW;

public class QuickTransferManager {
    /**
     * Millis of the last bulk transfer that sent at least one move; static, so the cooldown spans
     * all screens.
     */
    private static long lastTransferTime = 0;

    public static boolean handleSlotClick(AbstractContainerScreen<?> screen, Slot clickedSlot) {
        if (screen == null) return false;
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.gameMode == null) return false;

        // Short cooldown between bulk transfers
        long now = System.currentTimeMillis();
        // Example: a last transfer at 1000 and now at 1100 gives 100 < 150, so the click is
        // rejected; at 1150 it proceeds.
        if (now - lastTransferTime < 150L) return false;

        AbstractContainerMenu menu = screen.getMenu();
        if (menu == null) return false;

        if (clickedSlot == null || !clickedSlot.hasItem()) return false;

        ItemStack referenceStack = clickedSlot.getItem();
        if (referenceStack == null || referenceStack.isEmpty()) return false;
        if (isDecorative(referenceStack)) return false;

        Container sourceContainer = clickedSlot.container;
        if (sourceContainer == null) return false;

        NornevioConfig.Settings s = NornevioConfig.get();
        String guiTitle = ChatFormatting.stripFormatting(screen.getTitle().getString());

        // The clicked slot is checked first so the player gets a message; protected matches found
        // in the loop below are skipped silently.
        if (isSlotProtected(clickedSlot, guiTitle, s)) {
            mc.player.sendSystemMessage(Component.literal("§8[§bNornevio§8] §cCannot transfer locked/protected item."));
            return false;
        }

        // Collect every slot of the same container holding the same item type
        List<Slot> matchingSlots = new ArrayList<>();
        for (Slot slot : menu.slots) {
            // Comparing against sourceContainer keeps the transfer to one side: a click in the
            // player inventory moves only player-inventory stacks.
            if (slot == null || !slot.hasItem() || slot.container != sourceContainer) continue;
            if (!slot.mayPickup(mc.player)) continue;
            if (isSlotProtected(slot, guiTitle, s)) continue;
            ItemStack stack = slot.getItem();
            if (!isDecorative(stack) && isSameType(referenceStack, stack)) {
                matchingSlots.add(slot);
            }
        }

        if (matchingSlots.isEmpty()) return false;

        // Set only once there is something to move, so rejected clicks do not restart the cooldown
        // window.
        lastTransferTime = now;
        for (Slot slot : matchingSlots) {
            // Each move targets the slot's menu index with button 0, as a shift-click would.
            mc.gameMode.handleContainerInput(menu.containerId, slot.index, 0, ContainerInput.QUICK_MOVE, mc.player);
        }

        // A sound failure is swallowed so it cannot turn a completed transfer into an exception.
        try { mc.player.playSound(SoundEvents.ITEM_PICKUP, 0.4f, 1.4f); } catch (Throwable ignored) {}
        return true;
    }

    /**
     * Skyblock IDs decide when both stacks have one, compared case-insensitively. With neither,
     * vanilla item identity decides. If only one has an ID they never match, so a plain diamond
     * never groups with an ID-tagged diamond.
     */
    public static boolean isSameType(ItemStack a, ItemStack b) {
        if (a == null || b == null || a.isEmpty() || b.isEmpty()) return false;

        String idA = SkyblockUtils.getSkyblockId(a);
        String idB = SkyblockUtils.getSkyblockId(b);
        if (idA != null && !idA.isEmpty() && idB != null && !idB.isEmpty()) {
            return idA.equalsIgnoreCase(idB);
        }
        if ((idA == null || idA.isEmpty()) && (idB == null || idB.isEmpty())) {
            return a.getItem() == b.getItem();
        }
        return false;
    }

    /**
     * Null or empty stacks count as decorative so callers reject them. Only stained glass panes
     * with a blank stripped name are filler; a named pane is a real item.
     */
    public static boolean isDecorative(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return true;
        String name = stack.getItem().toString().toLowerCase();
        if (name.contains("stained_glass_pane")) {
            String hover = ChatFormatting.stripFormatting(stack.getHoverName().getString()).trim();
            return hover.isEmpty();
        }
        return false;
    }

    public static boolean isSlotProtected(Slot slot, String guiTitle, NornevioConfig.Settings s) {
        if (slot == null || !slot.hasItem()) return false;
        if (s == null || s.blockedSlots == null || s.blockedSlots.isEmpty()) return false;

        // Holding the bypass key disables the protection
        int bypassKey = ClickLogic.getKeyCode(s.blockedSlotsBypassKey);
        // -1 means no usable key is configured, so protection cannot be bypassed.
        if (bypassKey != -1) {
            Minecraft mc = Minecraft.getInstance();
            if (mc.getWindow() != null && GLFW.glfwGetKey(mc.getWindow().handle(), bypassKey) == GLFW.GLFW_PRESS) {
                return false;
            }
        }

        // Every side is lower-cased, so all matches are case-insensitive. A null title or area
        // becomes empty, which only empty matchers accept.
        String currentGui = guiTitle != null ? guiTitle.toLowerCase() : "";
        String currentArea = BomboaddonsClient.currentArea != null ? BomboaddonsClient.currentArea.toLowerCase() : "";
        ItemStack stack = slot.getItem();
        String itemName = ChatFormatting.stripFormatting(stack.getHoverName().getString()).toLowerCase();
        String sbId = SkyblockUtils.getSkyblockId(stack);
        if (sbId == null) sbId = "";
        sbId = sbId.toLowerCase();

        for (NornevioConfig.BlockedSlotDef def : s.blockedSlots) {
            if (def == null || !def.enabled) continue;

            String im = def.itemMatcher != null ? def.itemMatcher.trim().toLowerCase() : "";
            String gm = def.guiMatcher != null ? def.guiMatcher.trim().toLowerCase() : "";
            String ism = def.islandMatcher != null ? def.islandMatcher.trim().toLowerCase() : "";

            // Empty matchers act as wildcards. A definition with only the GUI matcher "chest"
            // protects every item in any GUI whose title contains "chest". Example: "diamond"
            // matches the name "Enchanted Diamond" by substring, while the ID must match the
            // matcher exactly.
            boolean itemMatch = im.isEmpty() || itemName.contains(im) || sbId.equalsIgnoreCase(im);
            boolean guiMatch = gm.isEmpty() || currentGui.contains(gm);
            boolean islandMatch = ism.isEmpty() || currentArea.contains(ism);

            // A definition with all matchers empty never protects anything
            if (itemMatch && guiMatch && islandMatch) {
                if (!im.isEmpty() || !gm.isEmpty() || !ism.isEmpty()) {
                    return true;
                }
            }
        }
        return false;
    }
}
