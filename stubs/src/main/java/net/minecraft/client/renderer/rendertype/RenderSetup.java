// Stand-in for Minecraft: not the real thing.
package net.minecraft.client.renderer.rendertype;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import net.minecraft.resources.Identifier;

/** The pipeline and textures a render type draws with. */
public record RenderSetup(RenderPipeline pipeline) {
    public static Builder builder(RenderPipeline pipeline) {
        return new Builder(pipeline);
    }

    public static final class Builder {
        private final RenderPipeline pipeline;

        Builder(RenderPipeline pipeline) {
            this.pipeline = pipeline;
        }

        /**
         * The texture and sorting calls are dropped here, whereas Minecraft's builder records
         * them.
         */
        public Builder withTexture(String sampler, Identifier texture) {
            return this;
        }

        public Builder sortOnUpload() {
            return this;
        }

        public RenderSetup createRenderSetup() {
            return new RenderSetup(pipeline);
        }
    }
}
