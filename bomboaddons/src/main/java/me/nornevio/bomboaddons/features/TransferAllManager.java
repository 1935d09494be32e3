/*
 * Moves every eligible stack between an open container and the player's inventory in one action,
 * and edits the rules that decide eligibility through a chat command. handleTransferAll picks the
 * direction from the clicked slot, filters the menu's slots through QuickTransferManager's
 * decorative and protection checks and then isExcluded, and sends one quick-move click per
 * remaining slot. isExcluded combines the fixed ninth hotbar slot, configured slots and names, and
 * keyword tests for weapons, armor and tools. handleCommand changes the same NornevioConfig
 * settings that isExcluded reads. The static lastTransferTime enforces a 200 ms gap between
 * transfers.
 */
package me.nornevio.bomboaddons.features;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import me.nornevio.bomboaddons.NornevioConfig;
import me.nornevio.bomboaddons.SkyblockUtils;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class TransferAllManager {
	/**
	 * Set only when at least one slot is queued, so an attempt that finds nothing eligible does
	 * not start the cooldown.
	 */
	private static long lastTransferTime = 0L;

	/**
	 * Returns true only when clicks were sent. It returns false when the screen, player, game
	 * mode, menu or settings are missing, when called within 200 ms of the last transfer, or when
	 * nothing qualifies.
	 */
	public static boolean handleTransferAll(AbstractContainerScreen<?> screen, Slot clickedSlot) {
		if (screen == null) return false;

		Minecraft mc = Minecraft.getInstance();
		if (mc.player == null || mc.gameMode == null) return false;

		long now = System.currentTimeMillis();
		// Example: last transfer at 1000 ms, now 1150 ms gives 150 < 200, so the call is ignored.
		// At 1200 ms it proceeds.
		if (now - lastTransferTime < 200L) return false;

		AbstractContainerMenu menu = screen.getMenu();
		if (menu == null) return false;

		NornevioConfig.Settings s = NornevioConfig.get();
		if (s == null) return false;

		// Clicking a player inventory slot dumps the inventory into the container
		boolean isDeposit = true;
		// A null slot or null container leaves isDeposit true, so the default direction is from
		// the player inventory into the container.
		if (clickedSlot != null) {
			Container container = clickedSlot.container;
			if (container != null) {
				isDeposit = container instanceof Inventory;
			}
		}

		// Formatting codes are stripped so isSlotProtected receives the plain title.
		String guiTitle = ChatFormatting.stripFormatting(screen.getTitle().getString());

		// Eligibility is judged for all slots before any click is sent, so every decision uses the
		// menu as it was before items start moving.
		List<Slot> slotsToMove = new ArrayList<>();
		for (Slot slot : menu.slots) {
			if (slot != null && slot.hasItem() && slot.mayPickup(mc.player)) {
				Container container = slot.container;
				boolean isPlayerSlot = container instanceof Inventory;

				// Keeps only source-side slots: a deposit takes from player Inventory slots, a
				// withdrawal takes from the container's slots.
				if (isDeposit && !isPlayerSlot) continue;
				if (!isDeposit && isPlayerSlot) continue;

				ItemStack stack = slot.getItem();
				if (stack == null || stack.isEmpty()) continue;
				if (QuickTransferManager.isDecorative(stack)) continue;
				if (QuickTransferManager.isSlotProtected(slot, guiTitle, s)) continue;

				if (!isExcluded(slot, stack, s)) {
					slotsToMove.add(slot);
				}
			}
		}

		if (slotsToMove.isEmpty()) {
			// Also reached when the source side simply holds no items.
			if (mc.player != null) mc.player.sendSystemMessage(Component.literal("§8[§bNornevio§8] §7No eligible items to transfer (all matching exceptions)."));
			return false;
		}

		// Stamped before the clicks, so the cooldown starts even though the server's response is
		// not awaited.
		lastTransferTime = now;
		int movedCount = 0;
		for (Slot slot : slotsToMove) {
			// Button 0 with QUICK_MOVE acts as a shift-click on the menu index (slot.index, not
			// the container slot). movedCount counts clicks sent, not stacks confirmed as moved.
			mc.gameMode.handleContainerInput(menu.containerId, slot.index, 0, ContainerInput.QUICK_MOVE, mc.player);
			movedCount++;
		}

		// Any failure while playing the sound is swallowed so the summary message is still sent.
		try {
			mc.player.playSound(SoundEvents.ITEM_PICKUP, 0.4F, 1.2F);
		} catch (Throwable ignored) {
		}

		if (mc.player != null) {
			mc.player.sendSystemMessage(Component.literal("§8[§bNornevio§8] §aTransferred §e" + movedCount + " §astacks " + (isDeposit ? "to container." : "to inventory.")));
		}
		return true;
	}

	/**
	 * A null or empty stack counts as excluded. Otherwise the checks run in order: the player
	 * inventory slot, then the menu item, then the custom names, then the category toggles. The
	 * first match wins.
	 */
	public static boolean isExcluded(Slot slot, ItemStack stack, NornevioConfig.Settings s) {
		if (stack == null || stack.isEmpty()) return true;

		if (slot != null) {
			Container container = slot.container;
			if (container instanceof Inventory) {
				// getContainerSlot is the index inside the player Inventory, where 0 to 8 is the
				// hotbar. Index 8, the ninth hotbar slot, is excluded whatever the config says.
				int containerSlot = slot.getContainerSlot();
				if (containerSlot == 8) return true;
				if (s.transferExcludedSlots != null && s.transferExcludedSlots.contains(containerSlot)) {
					return true;
				}
			}
		}

		// The name and ID are both lowercased with Locale.ROOT. A missing SkyBlock ID becomes ""
		// so later substring tests need no null checks and never match a non-blank entry.
		String itemName = ChatFormatting.stripFormatting(stack.getHoverName().getString()).toLowerCase(Locale.ROOT);
		String sbId = SkyblockUtils.getSkyblockId(stack);
		String cleanSbId = sbId != null ? sbId.toLowerCase(Locale.ROOT) : "";

		// Every nether star is excluded, whatever its name.
		if (itemName.contains("skyblock menu") || cleanSbId.contains("skyblock_menu") ||
			stack.getItem() == Items.NETHER_STAR) {
			return true;
		}

		if (s.transferExcludedItems != null) {
			for (String exc : s.transferExcludedItems) {
				if (exc != null && !exc.trim().isEmpty()) {
					String cleanExc = exc.trim().toLowerCase(Locale.ROOT);
					// Entries match as substrings of the lowercased display name or ID. Example:
					// the entry " Pearl " becomes "pearl" and excludes an item named "Ender
					// Pearl". Blank entries are skipped.
					if (itemName.contains(cleanExc) || cleanSbId.equalsIgnoreCase(cleanExc) || cleanSbId.contains(cleanExc)) {
						return true;
					}
				}
			}
		}

		// Category tests run only when their toggle is on.
		if (s.transferExcludeWeapons && isWeapon(stack, cleanSbId)) return true;
		if (s.transferExcludeArmor && isArmor(stack, cleanSbId)) return true;
		if (s.transferExcludeTools && isTool(stack, cleanSbId)) return true;

		return false;
	}

	/**
	 * Checks the vanilla registry path first, then SkyBlock ID keywords. "bow" counts only without
	 * "bowl", so a bowl's path "bowl" is rejected while "bow" matches.
	 */
	public static boolean isWeapon(ItemStack stack, String cleanSbId) {
		String regName = BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath().toLowerCase(Locale.ROOT);
		if (regName.contains("sword") || (regName.contains("bow") && !regName.contains("bowl")) || regName.contains("crossbow") || regName.contains("trident") || regName.contains("mace")) {
			return true;
		}

		// Callers may pass null or an empty ID, in which case only the registry test applies.
		if (cleanSbId != null && !cleanSbId.isEmpty()) {
			if (cleanSbId.contains("sword") || cleanSbId.contains("blade") || (cleanSbId.contains("bow") && !cleanSbId.contains("bowl")) || cleanSbId.contains("katana") ||
				cleanSbId.contains("scythe") || cleanSbId.contains("hyperion") || cleanSbId.contains("valkyrie") ||
				cleanSbId.contains("astraea") || cleanSbId.contains("scylla") || cleanSbId.contains("terminator") ||
				cleanSbId.contains("juju") || cleanSbId.contains("shortbow") || cleanSbId.contains("wand") ||
				cleanSbId.contains("staff") || cleanSbId.contains("spoon") || cleanSbId.contains("dagger")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Same two-stage test as isWeapon: armor piece names and elytra or turtle_scute in the
	 * registry path, then SkyBlock ID keywords that also cover accessory-like pieces.
	 */
	public static boolean isArmor(ItemStack stack, String cleanSbId) {
		String regName = BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath().toLowerCase(Locale.ROOT);
		if (regName.contains("helmet") || regName.contains("chestplate") || regName.contains("leggings") || regName.contains("boots") || regName.contains("elytra") || regName.contains("turtle_scute")) {
			return true;
		}

		if (cleanSbId != null && !cleanSbId.isEmpty()) {
			if (cleanSbId.contains("helmet") || cleanSbId.contains("chestplate") || cleanSbId.contains("leggings") || cleanSbId.contains("boots") ||
				cleanSbId.contains("crown") || cleanSbId.contains("fedora") || cleanSbId.contains("goggles") || cleanSbId.contains("cloak") ||
				cleanSbId.contains("belt") || cleanSbId.contains("bracelet") || cleanSbId.contains("necklace") || cleanSbId.contains("gloves")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The "axe" substring also matches every pickaxe path, so the pickaxe test only adds clarity.
	 * In IDs, "rod" counts unless the ID contains "blaze_rod".
	 */
	public static boolean isTool(ItemStack stack, String cleanSbId) {
		String regName = BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath().toLowerCase(Locale.ROOT);
		if (regName.contains("pickaxe") || regName.contains("axe") || regName.contains("shovel") || regName.contains("hoe") || regName.contains("fishing_rod") || regName.contains("shears") || regName.contains("flint_and_steel") || regName.contains("lead") || regName.contains("brush")) {
			return true;
		}

		if (cleanSbId != null && !cleanSbId.isEmpty()) {
			if (cleanSbId.contains("pickaxe") || cleanSbId.contains("drill") || cleanSbId.contains("axe") ||
				cleanSbId.contains("shovel") || cleanSbId.contains("hoe") || (cleanSbId.contains("rod") && !cleanSbId.contains("blaze_rod")) ||
				cleanSbId.contains("gauntlet") || cleanSbId.contains("shears")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * trimmed is the whole command line. The action is the token after the first "transfer".
	 * Example: "/b transfer slot 3" splits into ["/b","transfer","slot","3"], so startIdx is 2,
	 * the action is "slot" and its argument is "3". If there is no "transfer" token, startIdx
	 * stays 1.
	 */
	public static void handleCommand(String trimmed) {
		Minecraft mc = Minecraft.getInstance();
		if (mc.player == null) return;
		NornevioConfig.Settings s = NornevioConfig.get();
		if (s == null) return;

		String[] parts = trimmed.split("\\s+");
		int startIdx = 1;
		for (int i = 0; i < parts.length; i++) {
			if (parts[i].equalsIgnoreCase("transfer")) {
				startIdx = i + 1;
				break;
			}
		}

		// No action after "transfer" prints the current settings instead of changing anything.
		if (startIdx >= parts.length) {
			mc.player.sendSystemMessage(Component.literal("§8[§bNornevio§8] §6=== Transfer All Settings ==="));
			mc.player.sendSystemMessage(Component.literal("§7Hotkeys: §e" + (s.transferAllInventoryKey != null ? s.transferAllInventoryKey : "NONE") + " §7(Dump All) / §e" + (s.quickTransferAllKey != null ? s.quickTransferAllKey : "LEFT_ALT") + " §7(Same Item)"));
			mc.player.sendSystemMessage(Component.literal("§7Exclude Weapons: " + (s.transferExcludeWeapons ? "§aENABLED" : "§cDISABLED") + " §8(/b transfer weapons)"));
			mc.player.sendSystemMessage(Component.literal("§7Exclude Armor: " + (s.transferExcludeArmor ? "§aENABLED" : "§cDISABLED") + " §8(/b transfer armor)"));
			mc.player.sendSystemMessage(Component.literal("§7Exclude Tools: " + (s.transferExcludeTools ? "§aENABLED" : "§cDISABLED") + " §8(/b transfer tools)"));

			StringBuilder slotsStr = new StringBuilder();
			// Hotbar indices 0 to 8 are shown 1-based. Index 8 is always listed, matching the
			// fixed rule in isExcluded. Example: a set of {2} prints "3, 9 (Menu)".
			for (int i = 0; i < 9; i++) {
				if (i == 8 || (s.transferExcludedSlots != null && s.transferExcludedSlots.contains(i))) {
					if (slotsStr.length() > 0) slotsStr.append(", ");
					slotsStr.append(i + 1).append((i == 8) ? " (Menu)" : "");
				}
			}
			mc.player.sendSystemMessage(Component.literal("§7Excluded Hotbar Slots: §e" + slotsStr + " §8(/b transfer slot <1-8>)"));

			int customCount = s.transferExcludedItems != null ? s.transferExcludedItems.size() : 0;
			mc.player.sendSystemMessage(Component.literal("§7Custom Excluded Items: §e" + customCount + " items §8(/b transfer list / add / remove)"));

			mc.player.sendSystemMessage(Component.literal("§7Usage: §f/b transfer [weapons|armor|tools|slot <1-8>|add <name>|remove <name>|list|reset]"));
			return;
		}

		String action = parts[startIdx].toLowerCase(Locale.ROOT);
		switch (action) {
			case "weapons":
			case "weapon":
				// Each toggle flips the flag and saves immediately, so isExcluded sees the change
				// on the next transfer.
				s.transferExcludeWeapons = !s.transferExcludeWeapons;
				NornevioConfig.save();
				mc.player.sendSystemMessage(Component.literal("§8[§bNornevio§8] §7Exclude Weapons: " + (s.transferExcludeWeapons ? "§aENABLED" : "§cDISABLED")));
				break;
			case "armor":
				s.transferExcludeArmor = !s.transferExcludeArmor;
				NornevioConfig.save();
				mc.player.sendSystemMessage(Component.literal("§8[§bNornevio§8] §7Exclude Armor: " + (s.transferExcludeArmor ? "§aENABLED" : "§cDISABLED")));
				break;
			case "tools":
			case "tool":
				s.transferExcludeTools = !s.transferExcludeTools;
				NornevioConfig.save();
				mc.player.sendSystemMessage(Component.literal("§8[§bNornevio§8] §7Exclude Tools: " + (s.transferExcludeTools ? "§aENABLED" : "§cDISABLED")));
				break;
			case "slot":
				if (startIdx + 1 < parts.length) {
					try {
						int slotNum = Integer.parseInt(parts[startIdx + 1]);
						// Users give 1-based numbers. 9 is refused because index 8 is excluded
						// unconditionally, so adding or removing it would have no effect.
						if (slotNum < 1 || slotNum > 9) {
							mc.player.sendSystemMessage(Component.literal("§8[§bNornevio§8] §cSlot must be between 1 and 9!"));
							return;
						}
						if (slotNum == 9) {
							mc.player.sendSystemMessage(Component.literal("§8[§bNornevio§8] §eHotbar Slot 9 (SkyBlock Menu) is permanently protected!"));
							return;
						}
						int slotIdx = slotNum - 1;
						// The set is created on demand, then membership of slotNum - 1 is toggled.
						// Example: "slot 3" adds or removes index 2.
						if (s.transferExcludedSlots == null) s.transferExcludedSlots = new HashSet<>();
						if (s.transferExcludedSlots.contains(slotIdx)) {
							s.transferExcludedSlots.remove(slotIdx);
							mc.player.sendSystemMessage(Component.literal("§8[§bNornevio§8] §aHotbar Slot " + slotNum + " is now §eINCLUDED §ain transfers."));
						} else {
							s.transferExcludedSlots.add(slotIdx);
							mc.player.sendSystemMessage(Component.literal("§8[§bNornevio§8] §cHotbar Slot " + slotNum + " is now §eEXCLUDED §cfrom transfers."));
						}
						NornevioConfig.save();
					} catch (NumberFormatException e) {
						mc.player.sendSystemMessage(Component.literal("§8[§bNornevio§8] §cInvalid slot number! Usage: /b transfer slot <1-8>"));
					}
				} else {
					mc.player.sendSystemMessage(Component.literal("§8[§bNornevio§8] §cUsage: /b transfer slot <1-8>"));
				}
				break;
			case "add":
				if (startIdx + 1 < parts.length) {
					// Remaining tokens are rejoined with single spaces so multi-word names become
					// one entry. Text is stored as typed, and duplicates are not checked.
					// isExcluded lowercases entries when matching.
					StringBuilder sb = new StringBuilder();
					for (int i = startIdx + 1; i < parts.length; i++) {
						if (sb.length() > 0) sb.append(" ");
						sb.append(parts[i]);
					}
					String item = sb.toString().trim();
					if (!item.isEmpty()) {
						if (s.transferExcludedItems == null) s.transferExcludedItems = new ArrayList<>();
						s.transferExcludedItems.add(item);
						NornevioConfig.save();
						mc.player.sendSystemMessage(Component.literal("§8[§bNornevio§8] §aAdded §e\"" + item + "\" §ato transfer exclusion list."));
					}
				} else {
					mc.player.sendSystemMessage(Component.literal("§8[§bNornevio§8] §cUsage: /b transfer add <item name or ID>"));
				}
				break;
			case "remove":
			case "del":
			case "delete":
				if (startIdx + 1 < parts.length) {
					StringBuilder sb = new StringBuilder();
					for (int i = startIdx + 1; i < parts.length; i++) {
						if (sb.length() > 0) sb.append(" ");
						sb.append(parts[i]);
					}
					String item = sb.toString().trim();
					// removeIf drops every entry equal ignoring case. Success is reported only if
					// at least one entry was removed, and only then is the config saved.
					if (s.transferExcludedItems != null && s.transferExcludedItems.removeIf(sItem -> sItem.equalsIgnoreCase(item))) {
						NornevioConfig.save();
						mc.player.sendSystemMessage(Component.literal("§8[§bNornevio§8] §aRemoved §e\"" + item + "\" §afrom transfer exclusion list."));
					} else {
						mc.player.sendSystemMessage(Component.literal("§8[§bNornevio§8] §cItem \"" + item + "\" not found in exclusion list."));
					}
				} else {
					mc.player.sendSystemMessage(Component.literal("§8[§bNornevio§8] §cUsage: /b transfer remove <item name or ID>"));
				}
				break;
			case "list":
				mc.player.sendSystemMessage(Component.literal("§8[§bNornevio§8] §6=== Custom Excluded Items ==="));
				if (s.transferExcludedItems == null || s.transferExcludedItems.isEmpty()) {
					mc.player.sendSystemMessage(Component.literal("§7(No custom excluded items)"));
				} else {
					for (int i = 0; i < s.transferExcludedItems.size(); i++) {
						mc.player.sendSystemMessage(Component.literal(" §7" + (i + 1) + ". §e" + s.transferExcludedItems.get(i)));
					}
				}
				break;
			case "reset":
				// Restores all three category toggles, a slot set holding only index 8, and the
				// two default names.
				s.transferExcludeWeapons = true;
				s.transferExcludeArmor = true;
				s.transferExcludeTools = true;
				s.transferExcludedSlots = new HashSet<>(List.of(8));
				s.transferExcludedItems = new ArrayList<>(List.of("skyblock menu", "nether star"));
				NornevioConfig.save();
				mc.player.sendSystemMessage(Component.literal("§8[§bNornevio§8] §aReset transfer settings and exclusions to defaults."));
				break;
			default:
				// The unknown action is echoed in lowercase, as it was normalised before the
				// switch.
				mc.player.sendSystemMessage(Component.literal("§8[§bNornevio§8] §cUnknown option: " + action + ". Usage: /b transfer [weapons|armor|tools|slot <1-8>|add <name>|remove <name>|list|reset]"));
				break;
		}
	}
}
