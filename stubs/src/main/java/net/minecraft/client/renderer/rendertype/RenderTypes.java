// Stand-in for Minecraft: not the real thing.
package net.minecraft.client.renderer.rendertype;

import com.mojang.blaze3d.PrimitiveTopology;
import com.mojang.blaze3d.pipeline.RenderPipeline;

public final class RenderTypes {
    private static final RenderType LINES_TRANSLUCENT = RenderType.create("lines_translucent",
            RenderSetup.builder(RenderPipeline.builder(new RenderPipeline.Snippet("lines", PrimitiveTopology.LINES)).withLocation("lines_translucent").build()).createRenderSetup());

    private RenderTypes() {
    }

    public static RenderType linesTranslucent() {
        return LINES_TRANSLUCENT;
    }
}
