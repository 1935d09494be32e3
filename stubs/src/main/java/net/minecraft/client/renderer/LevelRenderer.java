// Stand-in for Minecraft: not the real thing.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.state.LevelRenderState;
import net.minecraft.util.FormattedCharSequence;

/** Renders the level: nothing of its own, then the listeners; it records what they submit. */
public class LevelRenderer implements SubmitNodeCollector, LevelRenderContext {
    private final PoseStack poseStack = new PoseStack();
    private final LevelRenderState state = new LevelRenderState();
    private final Map<String, Integer> vertices = new LinkedHashMap<>();
    private final List<String> texts = new ArrayList<>();

    /** Runs the level render listeners and returns the lines describing what they submitted. */
    public List<String> renderLevel() {
        vertices.clear();
        texts.clear();
        // Only this event fires and no world is drawn, whereas Minecraft renders the level and
        // fires its other level events too.
        LevelRenderEvents.AFTER_ENTITIES.invoker().afterEntities(this);
        List<String> out = new ArrayList<>();
        vertices.forEach((type, n) -> out.add(type + ": " + n + " vertices"));
        out.addAll(texts);
        return out;
    }

    @Override
    public PoseStack poseStack() {
        return poseStack;
    }

    @Override
    public SubmitNodeCollector submitNodeCollector() {
        return this;
    }

    @Override
    public LevelRenderState levelState() {
        return state;
    }

    @Override
    public void submitCustomGeometry(PoseStack stack, RenderType renderType, CustomGeometryRenderer renderer) {
        VertexConsumer consumer = new VertexConsumer() {
            @Override
            public VertexConsumer addVertex(float x, float y, float z) {
                vertices.merge(renderType.getName(), 1, Integer::sum);
                return this;
            }

            @Override
            public VertexConsumer setColor(int argb) {
                return this;
            }
        };
        // The renderer runs at once and only vertices are counted, with colour ignored, whereas
        // Minecraft queues it to run later in the frame.
        renderer.render(stack.last(), consumer);
    }

    @Override
    public void submitText(PoseStack stack, float x, float y, FormattedCharSequence text, boolean dropShadow, boolean seeThrough, int color, int backgroundColor) {
        org.joml.Vector3f at = stack.last().pose().transformPosition(x, y, 0, new org.joml.Vector3f());
        texts.add(String.format(java.util.Locale.ROOT, "text \"%s\" at %.1f %.1f %.1f", text.text(), at.x, at.y, at.z));
    }
}
