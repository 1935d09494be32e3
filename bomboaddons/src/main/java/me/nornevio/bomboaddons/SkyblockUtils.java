package me.nornevio.bomboaddons;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

/** Where the player is on SkyBlock (the server's area, or the one /b area simulates) and item ids. */
public class SkyblockUtils {
    /** The profile id from the server's "Profile ID: ..." chat line. */
    public static String currentProfileId;

    private static String simulatedArea;
    private static String simulatedSubArea;

    /** The simulated area if one is set, else the server's. */
    public static String getLocation() {
        return simulatedArea != null ? simulatedArea : BomboaddonsClient.currentArea;
    }

    public static String getSubArea() {
        return simulatedSubArea != null ? simulatedSubArea : BomboaddonsClient.currentSubArea;
    }

    public static String getSimulatedArea() {
        return simulatedArea;
    }

    public static void setSimulatedArea(String area) {
        simulatedArea = area;
    }

    public static void setSimulatedSubArea(String subArea) {
        simulatedSubArea = subArea;
    }

    public static boolean isInKuudra() {
        return "Kuudra".equalsIgnoreCase(getLocation());
    }

    public static boolean isInPrivateIsland() {
        return "Private Island".equalsIgnoreCase(getLocation());
    }

    /** The SkyBlock item id, or "" when the item has none. */
    public static String getSkyblockId(ItemStack stack) {
        String id = getStrictSkyblockId(stack);
        return id != null ? id : "";
    }

    /** The SkyBlock item id ({@code id} in the item's custom data), or null when the item has none. */
    public static String getStrictSkyblockId(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return null;
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        if (data == null) return null;
        CompoundTag tag = data.copyTag();
        String id = tag.getString("id").orElse(null);
        if (id == null) id = tag.getCompound("ExtraAttributes").flatMap(ea -> ea.getString("id")).orElse(null);
        return id != null && !id.isEmpty() ? id : null;
    }
}
