package me.nornevio.bomboaddons.features.kuudra;

import java.util.Locale;
import java.util.Set;

import me.nornevio.bomboaddons.NornevioConfig;
import me.nornevio.bomboaddons.SkyblockUtils;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Client-side checks for the Kuudra features. Every check returns false when the config is
 * missing, its toggle is off, or the player is not in Kuudra, so callers can call them without
 * checking first.
 */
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
        // Config and location are checked first, so the Ctrl bypass and screen parsing only matter
        // inside Kuudra with the feature on.
        NornevioConfig.Settings s = NornevioConfig.get(); if (s == null || !s.blockUselessPerks) return false;
        if (!SkyblockUtils.isInKuudra()) return false;

        // Bypass block if holding Control
        if (isCtrlKeyDown()) return false;

        if (screen == null || slot == null) return false;
        String title = screen.getTitle().getString().toLowerCase();
        // Only screens whose title contains "perk" or "upgrade", in any case, are considered.
        if (!title.contains("perk") && !title.contains("upgrade")) return false;

        ItemStack stack = slot.getItem();
        if (stack.isEmpty()) return false;

        // For example, "Steady Hands III" becomes "steady hands iii", then "steady hands", which
        // must match an entry exactly.
        String name = stack.getHoverName().getString().trim().toLowerCase();
        name = stripRomanSuffix(name);

        return BLOCKED_PERKS.contains(name);
    }

    // ==========================================
    // 2. SKYBLOCK MENU BLOCKER
    // ==========================================

    /**
     * Returns true if the selected hotbar slot 8 holds the Skyblock menu
     */
    public static boolean shouldBlockSkyblockMenu() {
        NornevioConfig.Settings s = NornevioConfig.get(); if (s == null || !s.blockSkyblockMenu) return false;
        if (!SkyblockUtils.isInKuudra()) return false;

        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return false;

        // Only block Slot 8
        if (mc.player.getInventory().getSelectedSlot() == 8) {
            ItemStack stack = mc.player.getInventory().getItem(8);
            if (stack.isEmpty()) return false;

            // Check using SkyblockId first
            String sbId = SkyblockUtils.getSkyblockId(stack);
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

    // ==========================================
    // 3. HIDE MOB NAMETAGS
    // ==========================================
    
    public static boolean shouldHideMobNametag(String name) {
        NornevioConfig.Settings s = NornevioConfig.get();
        if (s == null || !s.hideMobNametags) return false;
        if (!SkyblockUtils.isInKuudra()) return false;
        if (name == null) return false;

        // Mob names usually start with [Lv100] or similar.
        String clean = name.trim();
        // The second prefix matches names that still carry § colour codes.
        return clean.startsWith("[Lv") || clean.startsWith("§8[§7Lv"); // Format: [Lv100] ...
    }

    // ==========================================
    // 4. HIDE USELESS ARMOR STANDS / ENTITIES
    // ==========================================
    
    public static boolean shouldHideArmorStand(ArmorStand stand) {
        NornevioConfig.Settings s = NornevioConfig.get(); if (s == null || !s.hideUselessArmorStands) return false;
        if (!SkyblockUtils.isInKuudra()) return false;
        if (stand == null) return false;

        // Dead or dying stands are hidden whether or not they are visible or named.
        if (stand.isDeadOrDying()) return true;

        // If it's invisible and has no custom name, or the name is empty/Armor Stand
        if (stand.isInvisible()) {
             if (!stand.hasCustomName()) return true;
             String name = stand.getName().getString().trim();
             if (name.isEmpty() || name.equalsIgnoreCase("Armor Stand")) return true;
             
             // If it's just a level number like [Lv100] on an invisible armor stand
             if (name.startsWith("[Lv")) return true;
        }
        return false;
    }

    // ==========================================
    // 5. HIDE DEATH ANIMATIONS
    // ==========================================
    
    public static boolean shouldHideDeathAnimation(LivingEntity living) {
        NornevioConfig.Settings s = NornevioConfig.get(); if (s == null || !s.hideDeathAnimation) return false;
        if (!SkyblockUtils.isInKuudra()) return false;
        
        return living != null && living.isDeadOrDying();
    }

    // ==========================================
    // 6. SCALE KUUDRA MOBS
    // ==========================================

    public static boolean shouldScaleKuudraMob(Entity entity) {
        NornevioConfig.Settings s = NornevioConfig.get(); if (s == null || !s.scaleKuudraMobs) return false;
        if (!SkyblockUtils.isInKuudra()) return false;

        // Matching uses substrings of the entity type's string form. Zombified piglins skip the
        // zombie branch and are scaled without needing armour.
        String typeStr = entity.getType().toString().toLowerCase(java.util.Locale.ROOT);
        
        // Match zombies wearing armor
        if (typeStr.contains("zombie") && !typeStr.contains("piglin")) {
            if (entity instanceof LivingEntity living) {
                // Only feet, legs and chest count. A zombie with only a helmet is not scaled.
                boolean hasArmor = !living.getItemBySlot(EquipmentSlot.FEET).isEmpty() 
                                || !living.getItemBySlot(EquipmentSlot.LEGS).isEmpty() 
                                || !living.getItemBySlot(EquipmentSlot.CHEST).isEmpty();
                return hasArmor;
            }
            return false;
        }

        if (typeStr.contains("zombified_piglin") || typeStr.contains("wither_skeleton") || typeStr.contains("iron_golem")) {
            return true;
        }

        return false;
    }

    public static float getKuudraMobScale() {
        NornevioConfig.Settings s = NornevioConfig.get();
        // A size of 0.05 or less, including zero or a negative value, falls back to 0.6, so mobs
        // never shrink to nothing.
        return (s != null && s.kuudraMobsSize > 0.05f) ? s.kuudraMobsSize : 0.6f;
    }

    // ==========================================
    // HELPER METHODS
    // ==========================================

    private static boolean isCtrlKeyDown() {
        Minecraft mc = Minecraft.getInstance();
        return mc != null && mc.hasControlDown();
    }

    /**
     * Removes a trailing word made only of I, V or X, if a space comes before it: "bomberman ii"
     * becomes "bomberman". Strings shorter than 3 characters are returned unchanged, and null
     * gives "". If the whole string is numeral letters, it is returned as is.
     */
    private static String stripRomanSuffix(String s) {
        if (s == null || s.length() < 3) return s != null ? s : "";
        int i = s.length() - 1;
        while (i >= 0 && isRoman(s.charAt(i))) i--;
        if (i >= 0 && s.charAt(i) == ' ') return s.substring(0, i).trim();
        return s;
    }

    /**
     * The check ignores case and recognises only I, V and X.
     */
    private static boolean isRoman(char c) {
        char u = Character.toUpperCase(c);
        return u == 'I' || u == 'V' || u == 'X';
    }
}
