package me.nornevio.bomboaddons.features.hunting;

import me.nornevio.bomboaddons.NornevioConfig;
import me.nornevio.bomboaddons.SkyblockUtils;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;

public class AutoReel {
    private static long lastReelTime = 0;

    public static boolean isLasso(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return false;
        String internalId = SkyblockUtils.getInternalId(stack);
        if (internalId != null && (internalId.contains("LASSO") || internalId.endsWith("_LASSO"))) {
            return true;
        }
        String name = ChatFormatting.stripFormatting(stack.getHoverName().getString()).toLowerCase();
        return name.contains("lasso");
    }

    public static void onClientTick(Minecraft mc) {
        // Nothing fires while any screen is open, so the lasso is never used behind a menu.
        if (mc.player == null || mc.level == null || mc.gameMode == null || mc.gui.screen() != null) return;

        NornevioConfig.Settings s = NornevioConfig.get();
        if (s == null || !s.autoReel) return;

        ItemStack mainHand = mc.player.getMainHandItem();
        ItemStack offHand = mc.player.getOffhandItem();

        InteractionHand activeHand = null;
        // When both hands hold a lasso, the main hand wins.
        if (isLasso(mainHand)) {
            activeHand = InteractionHand.MAIN_HAND;
        } else if (isLasso(offHand)) {
            activeHand = InteractionHand.OFF_HAND;
        }

        if (activeHand == null) return;

        long currentTime = System.currentTimeMillis();
        // Uses are at least 200 ms apart, and the timestamp moves only when a use fires.
        if (currentTime - lastReelTime < 200) return; // Prevent spamming rapid clicks

        // Scan entities within 7 blocks
        for (Entity entity : mc.level.entitiesForRendering()) {
            if (entity == null || entity == mc.player) continue;

            double distSq = entity.distanceToSqr(mc.player);
            // Squared distance avoids a square root: 7 * 7 = 49.
            if (distSq > 49) continue; // 7 blocks radius = 49 distance squared

            String customName = entity.getCustomName() != null ? entity.getCustomName().getString() : null;
            String displayName = entity.getDisplayName() != null ? entity.getDisplayName().getString() : null;
            String name = entity.getName() != null ? entity.getName().getString() : null;

            // Any one of the three names is enough to fire.
            if (checkReelText(customName) || checkReelText(displayName) || checkReelText(name)) {
                lastReelTime = currentTime;
                mc.gameMode.useItem(mc.player, activeHand);
                mc.player.swing(activeHand);
                // At most one use per tick, even if several entities match.
                break;
            }
        }
    }

    private static boolean checkReelText(String text) {
        if (text == null) return false;
        // Formatting codes and case are removed, so coloured or lower-case text still matches.
        String clean = ChatFormatting.stripFormatting(text).trim().toUpperCase();
        // Any text containing REEL matches, for example "REELING".
        return clean.equals("REEL") || clean.contains("REEL");
    }
}
