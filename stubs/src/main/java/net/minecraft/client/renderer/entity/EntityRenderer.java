// Stand-in for Minecraft: not the real thing.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

/** Draws one entity: whether to draw it, whether its name tag shows, and at what scale. */
public class EntityRenderer {
    public boolean shouldRender(Entity entity, double camX, double camY, double camZ) {
        // The camera position is ignored, whereas Minecraft also culls by distance and by the view
        // frustum.
        return !entity.isRemoved();
    }

    protected boolean shouldShowName(Entity entity, double distanceToCameraSq) {
        return entity instanceof Player || entity.hasCustomName();
    }

    protected void scale(Entity entity, PoseStack poseStack) {
    }

    /** What was drawn: the entity, its name tag or none, and its scale. */
    public String render(Entity entity, double distanceToCameraSq) {
        PoseStack poseStack = new PoseStack();
        scale(entity, poseStack);
        float scale = poseStack.last().pose().m11();
        String tag = shouldShowName(entity, distanceToCameraSq) ? "\"" + entity.getDisplayName().getString() + "\"" : "none";
        return String.format(java.util.Locale.ROOT, "entity %s#%d tag=%s scale=%.2f", entity.getType().getId(), entity.getId(), tag, scale);
    }
}
