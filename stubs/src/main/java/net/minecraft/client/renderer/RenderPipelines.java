// Stand-in for Minecraft: not the real thing.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.PrimitiveTopology;
import com.mojang.blaze3d.pipeline.RenderPipeline;

public final class RenderPipelines {
    public static final RenderPipeline.Snippet ENTITY_SNIPPET = new RenderPipeline.Snippet("entity", PrimitiveTopology.QUADS);
    public static final RenderPipeline.Snippet BEACON_BEAM_SNIPPET = new RenderPipeline.Snippet("beacon_beam", PrimitiveTopology.QUADS);
    public static final RenderPipeline.Snippet DEBUG_FILLED_SNIPPET = new RenderPipeline.Snippet("debug_filled", PrimitiveTopology.QUADS);
    public static final RenderPipeline.Snippet LINES_SNIPPET = new RenderPipeline.Snippet("lines", PrimitiveTopology.LINES);

    private static final List<RenderPipeline> REGISTERED = new ArrayList<>();

    private RenderPipelines() {
    }

    public static RenderPipeline register(RenderPipeline pipeline) {
        REGISTERED.add(pipeline);
        return pipeline;
    }
}
