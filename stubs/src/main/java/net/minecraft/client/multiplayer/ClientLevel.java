// Stand-in for Minecraft: not the real thing.
package net.minecraft.client.multiplayer;

import java.util.List;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientEntityEvents;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

/** The client's copy of the level. */
public class ClientLevel extends Level {
    public Iterable<Entity> entitiesForRendering() {
        return List.copyOf(entities.values());
    }

    public void addEntity(Entity entity) {
        // A replaced entity is not discarded here, whereas Minecraft removes the old one first.
        Entity old = entities.put(entity.getId(), entity);
        if (old != null) ClientEntityEvents.ENTITY_UNLOAD.invoker().onUnload(old, this);
        ClientEntityEvents.ENTITY_LOAD.invoker().onLoad(entity, this);
    }

    public void removeEntity(int id) {
        Entity entity = entities.remove(id);
        if (entity != null) {
            entity.discard();
            ClientEntityEvents.ENTITY_UNLOAD.invoker().onUnload(entity, this);
        }
    }
}
