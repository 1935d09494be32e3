/*
 * Builds a per-call snapshot of the Kuudra supply spots for the local player, pairing each spot's
 * location with its placed state and the player's distance to it. getActiveSupplies reads the
 * supplies from KuudraUtils and the position from the Minecraft client, and returns an empty list
 * outside Kuudra or with no player. The two range checks use the same client player and give
 * yes/no answers for a single crate position.
 */
package me.nornevio.bomboaddons.features.kuudra;

import java.util.ArrayList;
import java.util.List;

import me.nornevio.bomboaddons.SkyblockUtils;
import me.nornevio.bomboaddons.kuudra.pearls.KuudraUtils;
import me.nornevio.bomboaddons.kuudra.pearls.Supply;
import me.nornevio.bomboaddons.kuudra.pearls.SupplySpot;
import me.nornevio.bomboaddons.kuudra.pearls.SupplyStatus;

import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.Vec3;

public class KuudraSuppliesHelper {

    /**
     * Immutable result row: distance and inPickupRange are measured at the moment the snapshot is
     * built and do not update afterwards.
     */
    public static class SupplyTarget {
        public final String name;
        public final Vec3 pos;
        public final boolean isPlaced;
        public final double distance;
        public final boolean inPickupRange;

        public SupplyTarget(String name, Vec3 pos, boolean isPlaced, double distance, boolean inPickupRange) {
            this.name = name;
            this.pos = pos;
            this.isPlaced = isPlaced;
            this.distance = distance;
            this.inPickupRange = inPickupRange;
        }
    }

    public static List<SupplyTarget> getActiveSupplies() {
        List<SupplyTarget> targets = new ArrayList<>();
        // Returning the empty list, rather than null, lets callers loop over the result without a
        // check.
        if (!SkyblockUtils.isInKuudra()) return targets;

        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return targets;
        
        Vec3 playerPos = mc.player.position();

        Supply[] supplies = KuudraUtils.getSupplies();
        if (supplies != null) {
            for (Supply s : supplies) {
                SupplySpot spot = s.getSpot();
                // Supplies without a spot, or whose spot has no location, are skipped, so the list
                // can be shorter than the supplies array.
                Vec3 pos = (spot != null) ? spot.location() : null;
                
                if (pos != null) {
                    // Only the COMPLETED status counts as placed; any other status is reported as
                    // not placed.
                    boolean isPlaced = s.getStatus() == SupplyStatus.COMPLETED;
                    double dist = playerPos.distanceTo(pos);
                    // Same 3.2 limit as isWithinPickupRange, so a row at distance 3.0 is in range
                    // and one at 3.5 is not.
                    boolean inRange = dist <= 3.2;
                    targets.add(new SupplyTarget(spot != null ? spot.name() : "Supply", pos, isPlaced, dist, inRange));
                }
            }
        }

        return targets;
    }
    public static boolean isWithinPickupRange(Vec3 cratePos) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || cratePos == null) return false;
        return mc.player.position().distanceTo(cratePos) <= 3.2;
    }

    /**
     * Uses a wider 5.0 limit than pickup, so a crate 4.0 away fails isWithinPickupRange but passes
     * this check.
     */
    public static boolean isWithinDragLimit(Vec3 cratePos) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || cratePos == null) return false;
        return mc.player.position().distanceTo(cratePos) <= 5.0;
    }
}
