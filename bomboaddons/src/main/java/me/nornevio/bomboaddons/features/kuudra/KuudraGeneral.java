/*
 * Decides a set of Kuudra client tweaks, each behind its own config flag and an in-Kuudra check:
 * blocking clicks on listed perks, blocking the hotbar slot 8 menu item, hiding level nametags,
 * idle armor stands and dying entities, choosing which mobs get scaled, and turning a bound key or
 * mouse button into a click on a perk or confirm slot. Most public methods only return a decision
 * for their caller to act on; handlePerkKeybind sends the click itself. No state is kept between
 * calls, since every call rereads NornevioConfig.
 */
package me.nornevio.bomboaddons.features.kuudra;

import java.util.Locale;
import java.util.Set;

import me.nornevio.bomboaddons.NornevioConfig;
import me.nornevio.bomboaddons.ClickLogic;
import me.nornevio.bomboaddons.CustomBindsProcessor;
import me.nornevio.bomboaddons.SkyblockUtils;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class KuudraGeneral {

    // ==========================================
    // 1. UNUSED PERK BLOCKER
    // ==========================================
    private static final Set<String> BLOCKED_PERKS = Set.of(
            "steady hands", "bomberman", "mining frenzy", "elle's lava rod", "elle's pickaxe", "auto revive"
    );

    /**
     * Returns true if perk purchase should be cancelled
     */
    public static boolean shouldBlockSlotClick(Screen screen, Slot slot) {
        NornevioConfig.Settings s = NornevioConfig.get();
        if (s == null || !s.blockUselessPerks) return false;
        if (!SkyblockUtils.isInKuudra()) return false;
        // Holding Ctrl lets the click through, so a listed perk can still be bought on purpose.
        if (isCtrlKeyDown()) return false;
        if (screen == null || slot == null) return false;

        String title = screen.getTitle().getString().toLowerCase();
        if (!title.contains("perk") && !title.contains("upgrade")) return false;

        ItemStack stack = slot.getItem();
        if (stack.isEmpty()) return false;

        String name = stack.getHoverName().getString().trim().toLowerCase();
        // Tier numerals are removed before the set lookup, so "bomberman ii" becomes "bomberman"
        // and every tier matches the one entry.
        name = stripRomanSuffix(name);

        return BLOCKED_PERKS.contains(name);
    }

    // 2. SKYBLOCK MENU BLOCKER
    /**
     * Returns true if the selected hotbar slot 8 holds the Skyblock menu
     */
    public static boolean shouldBlockSkyblockMenu() {
        NornevioConfig.Settings s = NornevioConfig.get();
        if (s == null || !s.blockSkyblockMenu) return false;
        if (!SkyblockUtils.isInKuudra()) return false;

        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return false;

        // Only the selected slot 8 is checked; the same item held in any other slot is never
        // blocked.
        if (mc.player.getInventory().getSelectedSlot() == 8) {
            ItemStack stack = mc.player.getInventory().getItem(8);
            if (stack.isEmpty()) return false;

            // Check using SkyblockId first
            String sbId = SkyblockUtils.getSkyblockId(stack);
            // equalsIgnoreCase gives false for a null id, so a stack without a SkyBlock id falls
            // through to the item-type check.
            if ("SKYBLOCK_MENU".equalsIgnoreCase(sbId)) {
                return true;
            }
            // Fallback: also block a Nether Star or Compass
            if (stack.is(Items.NETHER_STAR) || stack.is(Items.COMPASS)) {
                return true;
            }
        }

        return false;
    }

    // 3. HIDE MOB NAMETAGS
    public static boolean shouldHideMobNametag(String name) {
        NornevioConfig.Settings s = NornevioConfig.get();
        if (s == null || !s.hideMobNametags) return false;
        if (!SkyblockUtils.isInKuudra()) return false;
        if (name == null) return false;

        // Mob names usually start with [Lv100] or similar.
        String clean = name.trim();
        // Matches the plain "[Lv" start or the one colour-coded form "§8[§7Lv"; for example
        // "[Lv100] Blaze" is hidden, while a name with other colour codes before the bracket is
        // kept.
        return clean.startsWith("[Lv") || clean.startsWith("§8[§7Lv");
    }

    // 4. HIDE USELESS ARMOR STANDS / ENTITIES
    public static boolean shouldHideArmorStand(ArmorStand stand) {
        NornevioConfig.Settings s = NornevioConfig.get();
        if (s == null || !s.hideUselessArmorStands) return false;
        if (!SkyblockUtils.isInKuudra()) return false;
        if (stand == null) return false;

        // Dying stands are hidden whether or not they are visible.
        if (stand.isDeadOrDying()) return true;

        if (stand.isInvisible()) {
            // Only invisible stands can be hidden from here on; a visible, living stand is always
            // kept.
            if (!stand.hasCustomName()) return true;
            String name = stand.getName().getString().trim();
            if (name.isEmpty() || name.equalsIgnoreCase("Armor Stand")) return true;
            // If it's just a level number like [Lv100] on an invisible armor stand
            if (name.startsWith("[Lv")) return true;
        }

        return false;
    }

    // 5. HIDE DEATH ANIMATIONS
    public static boolean shouldHideDeathAnimation(LivingEntity living) {
        NornevioConfig.Settings s = NornevioConfig.get();
        if (s == null || !s.hideDeathAnimation) return false;
        if (!SkyblockUtils.isInKuudra()) return false;
        // A null entity returns false rather than throwing.
        return living != null && living.isDeadOrDying();
    }

    // 6. SCALE KUUDRA MOBS
    public static boolean shouldScaleKuudraMob(Entity entity) {
        NornevioConfig.Settings s = NornevioConfig.get();
        if (s == null || !s.scaleKuudraMobs) return false;
        if (!SkyblockUtils.isInKuudra()) return false;

        // Matching uses substrings of the entity type's string form. Zombified piglins skip the
        // zombie branch and are scaled without needing armour.
        // Type names are lowercased with Locale.ROOT so the substring checks don't depend on the
        // system locale.
        String typeStr = entity.getType().toString().toLowerCase(Locale.ROOT);

        if (typeStr.contains("zombie") && !typeStr.contains("piglin")) {
            if (entity instanceof LivingEntity living) {
                // An armoured zombie is scaled if it wears anything on its feet, legs or chest;
                // the head slot is not checked, and a zombie-type entity that is not a
                // LivingEntity is never scaled.
                return !living.getItemBySlot(EquipmentSlot.FEET).isEmpty() 
                                || !living.getItemBySlot(EquipmentSlot.LEGS).isEmpty() 
                                || !living.getItemBySlot(EquipmentSlot.CHEST).isEmpty();
            }
            return false;
        }

        // These three types are scaled with no equipment check.
        if (typeStr.contains("zombified_piglin") || typeStr.contains("wither_skeleton") || typeStr.contains("iron_golem")) {
            return true;
        }

        return false;
    }

    public static float getKuudraMobScale() {
        NornevioConfig.Settings s = NornevioConfig.get();
        // A missing config or a size of 0.05 or less falls back to 0.6.
        return (s != null && s.kuudraMobsSize > 0.05f) ? s.kuudraMobsSize : 0.6f;
    }

    // HELPER METHODS
    private static boolean isCtrlKeyDown() {
        Minecraft mc = Minecraft.getInstance();
        return mc != null && mc.hasControlDown();
    }

    private static String stripRomanSuffix(String s) {
        // Strings shorter than 3 characters come back unchanged, and null becomes "".
        if (s == null || s.length() < 3) return s != null ? s : "";

        int i = s.length() - 1;
        while (i >= 0 && isRoman(s.charAt(i))) i--;
        if (i >= 0 && s.charAt(i) == ' ') {
            // A string made only of numerals ends the loop at -1 and is returned unchanged.
            return s.substring(0, i).trim();
        }
        return s;
    }

    private static boolean isRoman(char c) {
        char upper = Character.toUpperCase(c);
        // The check ignores case; only I, V and X count, so numerals with L, C or M are not
        // stripped.
        return upper == 'I' || upper == 'V' || upper == 'X';
    }

    public static boolean handlePerkKeybind(AbstractContainerScreen<?> screen, int keyOrButton, boolean isMouse) {
        NornevioConfig.Settings s = NornevioConfig.get();
        if (s == null || !s.perkMenuClicker) return false;
        if (!SkyblockUtils.isInKuudra()) return false;
        if (screen == null) return false;

        String title = screen.getTitle().getString().trim();
        String lowerTitle = title.toLowerCase(Locale.ROOT);

        boolean isPerkMenu = lowerTitle.contains("perk") || lowerTitle.contains("upgrade");
        // Confirm screens are matched too, but only the ballista bind acts on them.
        boolean isConfirmMenu = lowerTitle.contains("are you sure") || lowerTitle.contains("confirm");

        if (!isPerkMenu && !isConfirmMenu) return false;

        boolean matchesBallista = isKeyOrButtonMatch(s.perkBallistaKey, keyOrButton, isMouse);
        boolean matchesCannonball = isKeyOrButtonMatch(s.perkCannonballKey, keyOrButton, isMouse);

        if (!matchesBallista && !matchesCannonball) return false;

        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.gameMode == null) return false;

        // If no confirm slot is found, a title that also matches the perk menu still gets the perk
        // branch below.
        if (isConfirmMenu && matchesBallista) {
            int confirmSlot = findSlotWithTextOrItem(screen, "confirm", 11);
            if (confirmSlot != -1) {
                // Button 0 with PICKUP is a left click on that slot of the open menu.
                mc.gameMode.handleContainerInput(screen.getMenu().containerId, confirmSlot, 0, ContainerInput.PICKUP, mc.player);
                return true;
            }
        }

        if (isPerkMenu) {
            if (matchesBallista) {
                // Looks for "ballista", then "specialist", then slot 13 if it holds an item.
                int ballistaSlot = findSlotWithTextOrItem(screen, "ballista", 13);
                if (ballistaSlot == -1) ballistaSlot = findSlotWithTextOrItem(screen, "specialist", 13);

                if (ballistaSlot != -1) {
                    mc.gameMode.handleContainerInput(screen.getMenu().containerId, ballistaSlot, 0, ContainerInput.PICKUP, mc.player);
                    return true;
                }
            } else if (matchesCannonball) {
                // Looks for "cannonball", then "human", then slot 25 if it holds an item.
                int cannonSlot = findSlotWithTextOrItem(screen, "cannonball", 25);
                if (cannonSlot == -1) cannonSlot = findSlotWithTextOrItem(screen, "human", 25);

                if (cannonSlot != -1) {
                    mc.gameMode.handleContainerInput(screen.getMenu().containerId, cannonSlot, 0, ContainerInput.PICKUP, mc.player);
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Returns the first slot in menu order whose lowercased name contains the keyword; failing
     * that, the default slot only when it is in range and holds an item, otherwise -1.
     */
    private static int findSlotWithTextOrItem(AbstractContainerScreen<?> screen, String keyword, int defaultSlot) {
        String kw = keyword.toLowerCase(Locale.ROOT);
        for (Slot slot : screen.getMenu().slots) {
            if (slot.hasItem()) {
                String name = slot.getItem().getHoverName().getString().toLowerCase(Locale.ROOT);
                if (name.contains(kw)) return slot.index;
            }
        }
        return (defaultSlot >= 0 && defaultSlot < screen.getMenu().slots.size() && screen.getMenu().slots.get(defaultSlot).hasItem()) ? defaultSlot : -1;
    }

    public static boolean isKeyOrButtonMatch(String keyDef, int keyOrButton, boolean isMouse) {
        // Null, blank or "none" binds never match.
        if (keyDef == null || keyDef.trim().isEmpty() || keyDef.equalsIgnoreCase("none")) return false;

        String clean = keyDef.trim().toLowerCase(Locale.ROOT);

        if (isMouse) {
            // Named buttons map to zero-based GLFW buttons, so mouse1 or left_click matches button
            // 0.
            if (clean.equals("mouse1") || clean.equals("button1") || clean.equals("left_click")) return keyOrButton == 0;
            if (clean.equals("mouse2") || clean.equals("button2") || clean.equals("right_click")) return keyOrButton == 1;
            if (clean.equals("mouse3") || clean.equals("button3") || clean.equals("middle_click")) return keyOrButton == 2;
            if (clean.equals("mouse4") || clean.equals("button4")) return keyOrButton == 3;
            if (clean.equals("mouse5") || clean.equals("button5")) return keyOrButton == 4;

            if (clean.startsWith("mouse") || clean.startsWith("button")) {
                try {
                    // Other mouse or button names keep only their digits, so "mouse7" gives 7 and
                    // matches button 6; a number outside 1 to 8 gives false, and a name with no
                    // digits throws and also gives false.
                    int num = Integer.parseInt(clean.replaceAll("[^0-9]", ""));
                    if (num < 1 || num > 8) return false;
                    return (num - 1) == keyOrButton;
                } catch (Exception e) {
                    return false;
                }
            }
            return false;
        }

        // A mouse bind never matches a keyboard event.
        if (clean.startsWith("mouse") || clean.startsWith("button")) return false;

        int code = CustomBindsProcessor.getGlfwCodeForName(clean);
        // The custom bind table is tried first, and ClickLogic only when it returns -1.
        if (code == -1) code = ClickLogic.getKeyCode(clean);

        return code == keyOrButton;
    }
}
