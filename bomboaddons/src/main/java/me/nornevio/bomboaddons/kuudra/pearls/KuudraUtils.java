/*
 * Reads the state of the current Kuudra run from client data. The tier comes from a config
 * override, or else from the last join command that onCommandSent recognised, which is kept in the
 * static joinedTier and stays until another join changes it. The boss and the supply spots are
 * found by rescanning the level's rendered entities on every call. Both scans give null or an
 * empty array when no level is loaded.
 */
package me.nornevio.bomboaddons.kuudra.pearls;

import me.nornevio.bomboaddons.NornevioConfig;
import me.nornevio.bomboaddons.SkyblockUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.monster.cubemob.MagmaCube;

/** The Kuudra instance the player is in: its tier, the boss and the supply spots of the build. */
public class KuudraUtils {

    public static boolean inKuudra() {
        return SkyblockUtils.isInKuudra();
    }

    /** The instance names of tiers 1 to 5, as /joininstance kuudra_<name> takes them. */
    public static final List<String> TIER_NAMES = List.of("basic", "hot", "burning", "fiery", "infernal");
    /**
     * The command must start with joininstance, with no slash, after trimming. \w+ captures the
     * instance name that follows "kuudra_".
     */
    private static final Pattern JOIN_INSTANCE = Pattern.compile("^joininstance kuudra_(\\w+)", Pattern.CASE_INSENSITIVE);
    /**
     * Stays 5 until a recognised join command is seen.
     */
    private static int joinedTier = 5;

    /** The tier /b area simulates, else that of the Kuudra instance last joined; 5 when none. */
    public static int getKuudraTier() {
        NornevioConfig.Settings s = NornevioConfig.get();
        // A null settings object, or a config value outside 1 to 5 (such as 0), falls back to the
        // joined tier.
        return s != null && s.kuudraTiers >= 1 && s.kuudraTiers <= 5 ? s.kuudraTiers : joinedTier;
    }

    /** Every command that leaves the client: a /joininstance kuudra_<tier> sets the joined tier. */
    public static void onCommandSent(String command) {
        Matcher m = JOIN_INSTANCE.matcher(command.trim());
        // "joininstance kuudra_Burning" is lower-cased to "burning", found at index 2, and gives
        // tier 3. An unknown name gives index -1, so tier becomes 0 and is ignored.
        int tier = m.find() ? TIER_NAMES.indexOf(m.group(1).toLowerCase(Locale.ROOT)) + 1 : 0;
        if (tier > 0) joinedTier = tier;
    }

    /** The live boss: the magma cube with 100,000 max health, or null. */
    public static MagmaCube getKuudra() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return null;
        for (Entity e : mc.level.entitiesForRendering()) {
            // The first matching cube in the entity iteration order is returned.
            if (e instanceof MagmaCube cube && cube.isAlive() && cube.getMaxHealth() >= 100_000f) return cube;
        }
        return null;
    }

    /**
     * The supply spots the level shows: the name tags "BRING SUPPLY CHEST HERE" (still open) and
     * "SUPPLIES RECEIVED" (placed), numbered from west to east.
     */
    public static Supply[] getSupplies() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return new Supply[0];
        List<ArmorStand> stands = new ArrayList<>();
        for (Entity e : mc.level.entitiesForRendering()) {
            if (e instanceof ArmorStand stand && stand.hasCustomName()) {
                // Formatting codes are stripped before matching, so coloured name tags still match
                // the plain phrases.
                String name = ChatFormatting.stripFormatting(stand.getCustomName().getString());
                if (name.contains("BRING SUPPLY CHEST HERE") || name.contains("SUPPLIES RECEIVED")) stands.add(stand);
            }
        }
        // Sorting by X and then by Z gives a stable numbering; stands that share the same X are
        // ordered by Z.
        stands.sort(Comparator.comparingDouble(Entity::getX).thenComparingDouble(Entity::getZ));
        Supply[] out = new Supply[stands.size()];
        for (int i = 0; i < out.length; i++) {
            ArmorStand stand = stands.get(i);
            boolean done = stand.getCustomName().getString().contains("SUPPLIES RECEIVED");
            // Spot numbers are one-based and follow the sorted order, so the westmost stand
            // becomes "Supply 1".
            out[i] = new Supply(new SupplySpot("Supply " + (i + 1), stand.position()), done ? SupplyStatus.COMPLETED : SupplyStatus.NOT_COMPLETED);
        }
        return out;
    }
}
