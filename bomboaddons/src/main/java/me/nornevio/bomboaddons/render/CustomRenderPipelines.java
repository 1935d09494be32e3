package me.nornevio.bomboaddons.render;

import com.mojang.blaze3d.PrimitiveTopology;
import com.mojang.blaze3d.pipeline.BlendFunction;
import com.mojang.blaze3d.pipeline.ColorTargetState;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;

import java.util.Optional;

import net.minecraft.client.renderer.BindGroupLayouts;
import net.minecraft.client.renderer.RenderPipelines;

/**
 * Custom render pipelines used by NornevioAddons modules. Each pipeline drops
 * the depth test so its geometry draws on top of the world.
 * Each pipeline is registered once, when this class is first initialised.
 */
public class CustomRenderPipelines {

    /**
     * Holds only constants. Each pipeline is registered in this class's static initializer, so all
     * four are registered together the first time any field is read.
     */
    private CustomRenderPipelines() {}

    /**
     * Mob / player ESP rendered visible through walls. Uses the entity
     * snippet with translucent blending, alpha cutout and no culling, and
     * no depth test.
     */
    public static final RenderPipeline ENTITY_TRANSLUCENT_ESP = RenderPipelines.register(
            RenderPipeline.builder(RenderPipelines.ENTITY_SNIPPET)
                    .withDepthStencilState(Optional.empty())
                    .withLocation("nornevio/entity_translucent_esp")
                    .withShaderDefine("ALPHA_CUTOUT", 0.10F)
                    .withShaderDefine("PER_FACE_LIGHTING")
                    .withBindGroupLayout(BindGroupLayouts.SAMPLER1)
                    .withColorTargetState(new ColorTargetState(BlendFunction.TRANSLUCENT))
                    .withVertexBinding(0, DefaultVertexFormat.ENTITY)
                    .withPrimitiveTopology(PrimitiveTopology.QUADS)
                    .withCull(false)
                    .build()
    );

    /**
     * Beacon beam rendered through walls, with {@code Optional.empty()} for
     * the depth test and translucent blending.
     */
    public static final RenderPipeline BEACON_BEAM_ESP = RenderPipelines.register(
            RenderPipeline.builder(RenderPipelines.BEACON_BEAM_SNIPPET)
                    .withDepthStencilState(Optional.empty())
                    .withLocation("nornevio/beacon_beam_esp")
                    .withColorTargetState(new ColorTargetState(BlendFunction.TRANSLUCENT))
                    .build()
    );

    /**
     * Plain filled quad pipeline with no depth test.
     */
    public static final RenderPipeline PRIMITIVE_QUADS_NO_DEPTH = RenderPipelines.register(
            RenderPipeline.builder(RenderPipelines.DEBUG_FILLED_SNIPPET)
                    .withDepthStencilState(Optional.empty())
                    .withLocation("nornevio/primitive_quads_no_depth")
                    .build()
    );

    /**
     * Plain line pipeline with no depth test.
     */
    public static final RenderPipeline PRIMITIVE_LINES_NO_DEPTH = RenderPipelines.register(
            RenderPipeline.builder(RenderPipelines.LINES_SNIPPET)
                    .withDepthStencilState(Optional.empty())
                    .withLocation("nornevio/primitive_lines_no_depth")
                    .build()
    );
}
