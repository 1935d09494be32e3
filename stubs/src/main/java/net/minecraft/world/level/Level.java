// Stand-in for Minecraft: not the real thing.
package net.minecraft.world.level;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.entity.Entity;

/** The entities of the world, by id. */
public class Level {
    protected final Map<Integer, Entity> entities = new LinkedHashMap<>();

    /**
     * Abstract in Minecraft; here a map lookup.
     */
    public Entity getEntity(int id) {
        return entities.get(id);
    }
}
