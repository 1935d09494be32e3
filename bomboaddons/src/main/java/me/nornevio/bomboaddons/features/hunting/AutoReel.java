package me.nornevio.bomboaddons.features.hunting;

import java.util.Random;

import me.nornevio.bomboaddons.NornevioConfig;
import me.nornevio.bomboaddons.SkyblockUtils;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;

public class AutoReel {

    private static long lastReelTime = 0L;
    private static int lastReeledEntityId = -1;
    private static long scheduledReelTime = 0L;
    private static int pendingEntityId = -1;
    private static final Random random = new Random();

    public static boolean isLasso(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return false;

        String itemId = SkyblockUtils.getSkyblockId(stack);
        if (itemId != null) {
            if (itemId.contains("LASSO") || itemId.endsWith("_LASSO")) return true;
        }

        String name = ChatFormatting.stripFormatting(stack.getHoverName().getString()).toLowerCase();
        if (name.contains("lasso")) return true;

        return false;
    }

    public static void onClientTick(Minecraft mc) {
        if (mc.player == null || mc.level == null || mc.gameMode == null) {
            return;
        }

        // Nothing fires while any screen is open, so the lasso is never used behind a menu.
        if (mc.gui.screen() != null) {
            return;
        }

        NornevioConfig.Settings s = NornevioConfig.get();
        if (s == null || !s.autoReel) {
            return;
        }

        ItemStack main = mc.player.getMainHandItem();
        ItemStack off = mc.player.getOffhandItem();

        // The main hand wins when both hands hold a lasso.
        InteractionHand hand = null;
        if (isLasso(main)) {
            hand = InteractionHand.MAIN_HAND;
        } else if (isLasso(off)) {
            hand = InteractionHand.OFF_HAND;
        }
        if (hand == null) return;

        long now = System.currentTimeMillis();

        Entity targetEntity = null;
        // Scan entities within 7 blocks
        for (Entity entity : mc.level.entitiesForRendering()) {
            if (entity == null || entity == mc.player) continue;
            double distSq = entity.distanceToSqr(mc.player);
            // Squared distance avoids a square root: 7 * 7 = 49.
            if (distSq > 49.0) continue;

            String customName = entity.getCustomName() != null ? entity.getCustomName().getString() : null;
            String displayName = entity.getDisplayName() != null ? entity.getDisplayName().getString() : null;
            String name = entity.getName() != null ? entity.getName().getString() : null;

            // Any one of the three names is enough to fire.
            boolean hasReel = checkReelText(customName)
                    || checkReelText(displayName)
                    || checkReelText(name);

            if (hasReel) {
                targetEntity = entity;
                // The first match in render order wins.
                // At most one use per tick, even if several entities match.
                break;
            }
        }

        // Losing the target clears the schedule, so a prompt that comes back gets a new delay.
        if (targetEntity == null) {
            scheduledReelTime = 0L;
            pendingEntityId = -1;
            return;
        }

        // The same entity is not reeled again within 800 ms, so a prompt that stays visible across
        // ticks fires only once per window.
        if (targetEntity.getId() == lastReeledEntityId && now - lastReelTime < 800L) {
            return;
        }

        // The delay is drawn once per target and kept across ticks until it fires or the target
        // changes.
        if (pendingEntityId != targetEntity.getId() || scheduledReelTime == 0L) {
            pendingEntityId = targetEntity.getId();
            // Delays have a 10 ms floor. A max below min is raised to min, so nextInt never gets a
            // bound below 1.
            int min = Math.max(10, s.autoReelMinDelayMs);
            int max = Math.max(min, s.autoReelMaxDelayMs);
            // Both ends are inclusive. For example, min 100 and max 300 give 100 to 300 ms.
            int delay = min + (max > min ? random.nextInt((max - min) + 1) : 0);
            scheduledReelTime = now + delay;
        }

        if (now >= scheduledReelTime) {
            lastReelTime = now;
            lastReeledEntityId = targetEntity.getId();
            scheduledReelTime = 0L;
            pendingEntityId = -1;

            mc.gameMode.useItem(mc.player, hand);
            mc.player.swing(hand);
        }
    }

    private static boolean checkReelText(String text) {
        if (text == null) return false;
        // Formatting codes are stripped first. The match ignores case and accepts "REEL" anywhere
        // in the text.
        String clean = ChatFormatting.stripFormatting(text).trim().toUpperCase();
        // Any text containing REEL matches, for example "REELING".
        return clean.equals("REEL") || clean.contains("REEL");
    }
}
