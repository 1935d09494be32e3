// Stand-in for Minecraft: not the real thing.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix4f;

/** Takes the vertices of submitted geometry. */
public interface VertexConsumer {
    VertexConsumer addVertex(float x, float y, float z);

    VertexConsumer setColor(int argb);

    default VertexConsumer addVertex(Matrix4f pose, float x, float y, float z) {
        org.joml.Vector3f v = pose.transformPosition(x, y, z, new org.joml.Vector3f());
        return addVertex(v.x, v.y, v.z);
    }

    default VertexConsumer addVertex(PoseStack.Pose pose, float x, float y, float z) {
        return addVertex(pose.pose(), x, y, z);
    }

    default VertexConsumer setColor(float r, float g, float b, float a) {
        return setColor(((int) (a * 255) << 24) | ((int) (r * 255) << 16) | ((int) (g * 255) << 8) | (int) (b * 255));
    }

    default VertexConsumer setColor(int r, int g, int b, int a) {
        return setColor((a << 24) | (r << 16) | (g << 8) | b);
    }

    /**
     * Drops the normal, as the Pose overload does too; Minecraft's consumers write it, the Pose
     * overload after applying the normal matrix.
     */
    default VertexConsumer setNormal(float x, float y, float z) {
        return this;
    }

    default VertexConsumer setNormal(PoseStack.Pose pose, float x, float y, float z) {
        return this;
    }

    default VertexConsumer setLineWidth(float width) {
        return this;
    }

    default VertexConsumer setOverlay(int overlay) {
        return this;
    }
}
