// Stand-in for Minecraft: not the real thing.
package net.minecraft.client.renderer.entity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** Walks the level's entities (all but the local player) and draws those their renderer lets through. */
public class EntityRenderDispatcher {
    private final EntityRenderer renderer = new EntityRenderer();

    public List<String> renderAll(Minecraft mc) {
        List<String> out = new ArrayList<>();
        Vec3 cam = mc.gameRenderer.mainCamera().position();
        for (Entity e : mc.level.entitiesForRendering()) {
            if (e == mc.player) continue;
            if (!renderer.shouldRender(e, cam.x, cam.y, cam.z)) continue;
            out.add(renderer.render(e, e.position().distanceToSqr(cam)));
        }
        return out;
    }
}
