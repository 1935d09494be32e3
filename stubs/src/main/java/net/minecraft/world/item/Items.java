// Stand-in for Minecraft: not the real thing.
package net.minecraft.world.item;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.Identifier;

/** The item types. Any other vanilla id is made on first use, so scripts may name any item. */
public final class Items {
    private static final Map<String, Item> BY_ID = new ConcurrentHashMap<>();

    public static final Item AIR = byId("air");
    public static final Item BARRIER = byId("barrier");
    public static final Item CHEST = byId("chest");
    public static final Item COMPASS = byId("compass");
    public static final Item NETHER_STAR = byId("nether_star");
    public static final Item PAPER = byId("paper");
    public static final Item PLAYER_HEAD = byId("player_head");

    private Items() {
    }

    /**
     * Unlike Minecraft's fixed set of registered items, an unknown id here makes a new Item.
     */
    public static Item byId(String id) {
        String path = id.startsWith("minecraft:") ? id.substring(10) : id;
        return BY_ID.computeIfAbsent(path, p -> new Item(Identifier.withDefaultNamespace(p)));
    }
}
