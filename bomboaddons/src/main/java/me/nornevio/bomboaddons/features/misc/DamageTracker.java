/*
 * Watches newly loaded entities for damage-number armor stands and echoes qualifying numbers into
 * the player's chat. onEntityLoad queues an entity id with age 0, onClientTick polls each queued
 * id on later ticks, and onEntityUnload drops it. All three share pendingStands, which maps entity
 * id to the number of ticks it has been polled. The config is checked on every load and every
 * tick, and the queue is emptied whenever the feature is off, outside the private island when that
 * option is set, or when there is no level.
 */
package me.nornevio.bomboaddons.features.misc;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.nornevio.bomboaddons.NornevioConfig;
import me.nornevio.bomboaddons.SkyblockUtils;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.decoration.ArmorStand;

public class DamageTracker {
    /**
     * Group 1 holds a comma-grouped number wrapped in ✧ or ✯ marks (a crit), and group 2 holds a
     * bare one; each form may end with one extra character.
     */
    private static final Pattern DAMAGE_PATTERN = Pattern.compile("^(?:[✧✯](\\d{1,3}(?:,\\d{3})*)[✧✯].?️?|(\\d{1,3}(?:,\\d{3})*).?️?)$");
    private static final Map<Integer, Integer> pendingStands = new HashMap<>();

    public static void onEntityLoad(int entityId) {
        NornevioConfig.Settings s = NornevioConfig.get();
        if (s == null || !s.damageTrackerEnabled) return;
        if (s.damageTrackerOnlyIsland && !SkyblockUtils.isInPrivateIsland()) return;

        // A repeated load of the same id resets its age to 0.
        pendingStands.put(entityId, 0);
    }

    public static void onEntityUnload(int entityId) {
        pendingStands.remove(entityId);
    }

    public static void onClientTick() {
        NornevioConfig.Settings s = NornevioConfig.get();
        if (s == null || !s.damageTrackerEnabled) {
            pendingStands.clear();
            return;
        }
        if (s.damageTrackerOnlyIsland && !SkyblockUtils.isInPrivateIsland()) {
            pendingStands.clear();
            return;
        }

        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) {
            pendingStands.clear();
            return;
        }

        Iterator<Map.Entry<Integer, Integer>> it = pendingStands.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, Integer> entry = it.next();
            int age = entry.getValue();
            // Age runs 0 to 5: an id is looked up on five ticks, with ages 0 to 4 each bumped and
            // checked, and is removed on the sixth tick if it never resolved.
            if (age >= 5) {
                it.remove();
                continue;
            }
            entry.setValue(age + 1);

            Entity entity = mc.level.getEntity(entry.getKey());
            if (entity instanceof ArmorStand stand) {
                if (processDamageStand(stand, s, mc)) {
                    it.remove();
                }
            } else {
                // Ids that are missing from the level or are not armor stands are dropped at once
                // rather than retried.
                it.remove();
            }
        }
    }

    /**
     * Returns false only when the stand has no name yet, which keeps it queued for a later tick;
     * every other outcome returns true and ends tracking.
     */
    private static boolean processDamageStand(ArmorStand stand, NornevioConfig.Settings s, Minecraft mc) {
        Component customName = stand.getCustomName();
        if (customName == null) return false;

        String raw = customName.getString();
        Matcher matcher = DAMAGE_PATTERN.matcher(raw);
        if (!matcher.matches()) return true;

        boolean isCrit = matcher.group(1) != null;
        if (s.damageTrackerOnlyCrits && !isCrit) return true;

        String numStr = isCrit ? matcher.group(1) : matcher.group(2);
        long damageVal;
        try {
            // Commas are stripped first, so "12,345" parses as 12345; digits too large for a long
            // raise NumberFormatException and are skipped.
            damageVal = Long.parseLong(numStr.replace(",", ""));
        } catch (NumberFormatException e) {
            return true;
        }

        // A value equal to the threshold is still shown; only values strictly below it are
        // dropped.
        if (damageVal < s.damageTrackerThreshold) return true;

        if (mc.player != null) {
            mc.player.sendSystemMessage(Component.literal("§8[§cDamage§8] " + customName.getString()));
        }
        return true;
    }
}
