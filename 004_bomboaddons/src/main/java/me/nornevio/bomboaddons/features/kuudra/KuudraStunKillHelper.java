package me.nornevio.bomboaddons.features.kuudra;

import me.nornevio.bomboaddons.NornevioConfig;
import me.nornevio.bomboaddons.SkyblockUtils;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/**
 * Helpers for the Kuudra stunning and DPS phases.
 *
 * Features:
 *   1. Close the open screen once a human cannonball is purchased
 *   2. Backbone hit announcements/alerts
 */
public class KuudraStunKillHelper {

    // Pod positions on the Kuudra platform
    public static final Vec3 LEFT_POD  = new Vec3(-108.5, 39.0, -114.5);
    /**
     * Fixed world coordinates. The .5 places each point at the centre of its block.
     */
    public static final Vec3 RIGHT_POD = new Vec3(-91.5,  39.0, -114.5);

    public static void onHumanCannonballPurchased() {
        NornevioConfig.Settings s = NornevioConfig.get(); if (s == null || !s.kuudraCloseCannon) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;

        // Close whatever screen is currently open
        if (mc.gui != null && mc.gui.screen() != null) {
            // This runs on the client thread and closes whatever screen is open, not only the
            // cannonball shop.
            mc.execute(() -> mc.player.closeContainer());
        }
    }

    // ==========================================
    // BACKBONE HIT REGISTRATION
    // ==========================================

    /**
     * Logs a backbone hit together with the held item and worn armor.
     */
    public static void onBackboneHit(String targetName) {
        NornevioConfig.Settings s = NornevioConfig.get(); if (s == null) return;
        // Either route enables the log: kuudraBackboneHit inside Kuudra, or backboneOnIsland on a
        // private island.
        boolean allow = (s.kuudraBackboneHit && SkyblockUtils.isInKuudra())
                     || (s.backboneOnIsland && SkyblockUtils.isInPrivateIsland());
        if (!allow) return;

        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;

        // Get equipped components info for debugging log
        ItemStack held = mc.player.getMainHandItem();
        String heldName = !held.isEmpty() ? held.getHoverName().getString() : "Empty";

        // Armor info
        String armorSummary = getArmorSummary(mc.player);

        mc.player.sendSystemMessage(Component.literal("§8[§6Backbone§8] §aHit §e" + targetName + " §8| §7Holding: §f" + heldName + " §8| §7Armor: " + armorSummary));

        if (s.kuudraBackboneSound && mc.getSoundManager() != null) {
            mc.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.ARROW_HIT_PLAYER, 1.2f, 1.0f));
        }
    }

    /**
     * Order is head / chest / legs / feet. Empty slots show "None".
     */
    private static String getArmorSummary(Player p) {
        ItemStack h = p.getItemBySlot(EquipmentSlot.HEAD);
        ItemStack c = p.getItemBySlot(EquipmentSlot.CHEST);
        ItemStack l = p.getItemBySlot(EquipmentSlot.LEGS);
        ItemStack f = p.getItemBySlot(EquipmentSlot.FEET);

        String hStr = !h.isEmpty() ? h.getHoverName().getString() : "None";
        String cStr = !c.isEmpty() ? c.getHoverName().getString() : "None";
        String lStr = !l.isEmpty() ? l.getHoverName().getString() : "None";
        String fStr = !f.isEmpty() ? f.getHoverName().getString() : "None";

        return "§b[" + hStr + " / " + cStr + " / " + lStr + " / " + fStr + "§b]";
    }
}
