package me.nornevio.bomboaddons.render;

import com.mojang.blaze3d.PrimitiveTopology;
import com.mojang.blaze3d.pipeline.BlendFunction;
import com.mojang.blaze3d.pipeline.ColorTargetState;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;

import java.util.Optional;

import net.minecraft.client.renderer.RenderPipelines;

/**
 * Each pipeline is registered once, when this class is first initialised.
 */
public class CustomRenderPipelines {
    private CustomRenderPipelines() {
    }

    /**
     * An empty depth-stencil state turns off depth testing, so these draws show through nearer
     * geometry.
     */
    public static final RenderPipeline ENTITY_TRANSLUCENT_ESP = RenderPipelines.register(RenderPipeline.builder(RenderPipelines.ENTITY_SNIPPET)
            .withDepthStencilState(Optional.empty())
            .withLocation("nornevio/entity_translucent_esp")
            .withShaderDefine("ALPHA_CUTOUT", 0.1F)
            .withShaderDefine("PER_FACE_LIGHTING")
            .withColorTargetState(new ColorTargetState(BlendFunction.TRANSLUCENT))
            .withVertexBinding(0, DefaultVertexFormat.ENTITY)
            .withPrimitiveTopology(PrimitiveTopology.QUADS)
            .withCull(false)
            .build());

    public static final RenderPipeline BEACON_BEAM_ESP = RenderPipelines.register(RenderPipeline.builder(RenderPipelines.BEACON_BEAM_SNIPPET)
            .withDepthStencilState(Optional.empty())
            .withLocation("nornevio/beacon_beam_esp")
            .withColorTargetState(new ColorTargetState(BlendFunction.TRANSLUCENT))
            .build());

    public static final RenderPipeline PRIMITIVE_QUADS_NO_DEPTH = RenderPipelines.register(RenderPipeline.builder(RenderPipelines.DEBUG_FILLED_SNIPPET)
            .withDepthStencilState(Optional.empty())
            .withLocation("nornevio/primitive_quads_no_depth")
            .build());

    public static final RenderPipeline PRIMITIVE_LINES_NO_DEPTH = RenderPipelines.register(RenderPipeline.builder(RenderPipelines.LINES_SNIPPET)
            .withDepthStencilState(Optional.empty())
            .withLocation("nornevio/primitive_lines_no_depth")
            .build());
}
