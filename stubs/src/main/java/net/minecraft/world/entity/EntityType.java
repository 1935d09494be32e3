// Stand-in for Minecraft: not the real thing.
package net.minecraft.world.entity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The kind of an entity, named by its registry id. */
public final class EntityType<T extends Entity> {
    private static final Map<String, EntityType<?>> BY_ID = new ConcurrentHashMap<>();

    public static final EntityType<net.minecraft.world.entity.decoration.ArmorStand> ARMOR_STAND = byId("armor_stand");
    public static final EntityType<net.minecraft.world.entity.monster.cubemob.MagmaCube> MAGMA_CUBE = byId("magma_cube");
    public static final EntityType<net.minecraft.world.entity.player.Player> PLAYER = byId("player");

    private final String id;

    private EntityType(String id) {
        this.id = id;
    }

    /**
     * Any id gives a type here, made on first use, unlike the game, which knows only registered
     * types.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Entity> EntityType<T> byId(String id) {
        return (EntityType<T>) BY_ID.computeIfAbsent(id, EntityType::new);
    }

    public String getId() {
        return id;
    }

    public String getDescriptionId() {
        return "entity.minecraft." + id;
    }

    @Override
    public String toString() {
        return getDescriptionId();
    }
}
