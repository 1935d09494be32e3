// Stand-in for Minecraft: not the real thing.
package com.mojang.blaze3d.pipeline;

import java.util.Optional;

import com.mojang.blaze3d.PrimitiveTopology;
import com.mojang.blaze3d.vertex.VertexFormat;

/** How a kind of geometry is drawn. The stand-in keeps only its name and topology. */
public final class RenderPipeline {
    private final String location;
    private final PrimitiveTopology topology;

    private RenderPipeline(String location, PrimitiveTopology topology) {
        this.location = location;
        this.topology = topology;
    }

    public String getLocation() {
        return location;
    }

    /**
     * Only the last snippet's topology is carried over; Minecraft's builder starts from all of
     * each snippet's settings.
     */
    public static Builder builder(Snippet... snippets) {
        Builder b = new Builder();
        for (Snippet s : snippets) b.topology = s.topology();
        return b;
    }

    /** Shared settings that pipelines start from. */
    public record Snippet(String name, PrimitiveTopology topology) {
    }

    public static final class Builder {
        private String location = "unnamed";
        private PrimitiveTopology topology = PrimitiveTopology.TRIANGLES;

        public Builder withLocation(String location) {
            this.location = location;
            return this;
        }

        /**
         * Ignored here, as in every method that only returns this; Minecraft's builder keeps such
         * settings for the built pipeline.
         */
        public Builder withDepthStencilState(Optional<?> state) {
            return this;
        }

        public Builder withShaderDefine(String name) {
            return this;
        }

        public Builder withShaderDefine(String name, float value) {
            return this;
        }

        public Builder withBindGroupLayout(Object layout) {
            return this;
        }

        public Builder withColorTargetState(ColorTargetState state) {
            return this;
        }

        public Builder withVertexBinding(int index, VertexFormat format) {
            return this;
        }

        public Builder withPrimitiveTopology(PrimitiveTopology topology) {
            this.topology = topology;
            return this;
        }

        public Builder withCull(boolean cull) {
            return this;
        }

        public RenderPipeline build() {
            return new RenderPipeline(location, topology);
        }
    }
}
