// Stand-in for Fabric API: not the real thing.
package net.fabricmc.fabric.api.client.rendering.v1.level;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.state.LevelRenderState;

/** What a level render listener draws with. */
public interface LevelRenderContext {
    PoseStack poseStack();

    SubmitNodeCollector submitNodeCollector();

    LevelRenderState levelState();
}
