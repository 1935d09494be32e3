/*
 * Creates render types for the mod's drawing and hands them out through static members. The
 * beacon-beam layer is built once per texture and then reused from a cache. The two primitive
 * layers are fixed and hold no texture. Every layer wraps a pipeline from CustomRenderPipelines.
 */
package me.nornevio.bomboaddons.render;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.renderer.rendertype.RenderSetup;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.resources.Identifier;

public class CustomRenderLayer {
    /**
     * The map is keyed by texture, so every request for the same texture gets one shared
     * RenderType, and the concurrent map lets threads read it safely.
     */
    private static final Map<Identifier, RenderType> BEACON_BEAM_ESP_CACHE = new ConcurrentHashMap<>();

    private CustomRenderLayer() {
    }

    public static RenderType beaconBeamEsp(Identifier texture) {
        // computeIfAbsent runs the factory only on the first request for a texture, and later
        // calls return the cached layer.
        return BEACON_BEAM_ESP_CACHE.computeIfAbsent(texture, CustomRenderLayer::createBeaconBeamEsp);
    }

    private static RenderType createBeaconBeamEsp(Identifier texture) {
        return createTexturedEspLayer("nornevio_beacon_beam_esp", CustomRenderPipelines.BEACON_BEAM_ESP, texture);
    }

    /**
     * The texture is bound to the "Sampler0" slot, and the layer asks for sorting on upload.
     */
    private static RenderType createTexturedEspLayer(String name, RenderPipeline pipeline, Identifier texture) {
        return RenderType.create(
                name,
                RenderSetup.builder(pipeline)
                        .withTexture("Sampler0", texture)
                        .sortOnUpload()
                        .createRenderSetup()
        );
    }

    /**
     * This layer is built once when the class loads and has no texture binding.
     */
    public static final RenderType PRIMITIVE_QUADS_NO_DEPTH = RenderType.create(
            "nornevio_primitive_quads_no_depth",
            RenderSetup.builder(CustomRenderPipelines.PRIMITIVE_QUADS_NO_DEPTH).createRenderSetup()
    );

    public static final RenderType PRIMITIVE_LINES_NO_DEPTH = RenderType.create(
            "nornevio_primitive_lines_no_depth",
            RenderSetup.builder(CustomRenderPipelines.PRIMITIVE_LINES_NO_DEPTH).createRenderSetup()
    );
}
