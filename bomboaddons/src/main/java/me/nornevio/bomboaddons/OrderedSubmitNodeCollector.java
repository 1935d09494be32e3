package me.nornevio.bomboaddons;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.util.FormattedCharSequence;

/** Hands the mod's world geometry and text to the level's collector, in the order submitted. */
public class OrderedSubmitNodeCollector {
    private final SubmitNodeCollector collector;

    public OrderedSubmitNodeCollector(SubmitNodeCollector collector) {
        this.collector = collector;
    }

    public void submitCustomGeometry(PoseStack poseStack, RenderType renderType, SubmitNodeCollector.CustomGeometryRenderer renderer) {
        collector.submitCustomGeometry(poseStack, renderType, renderer);
    }

    public void submitText(PoseStack poseStack, float x, float y, FormattedCharSequence text, boolean dropShadow, boolean seeThrough, int color, int backgroundColor) {
        collector.submitText(poseStack, x, y, text, dropShadow, seeThrough, color, backgroundColor);
    }
}
