// Stand-in for Minecraft: not the real thing.
package com.mojang.blaze3d.vertex;

public final class DefaultVertexFormat {
    public static final VertexFormat ENTITY = new VertexFormat("entity");
    public static final VertexFormat POSITION_COLOR = new VertexFormat("position_color");

    private DefaultVertexFormat() {
    }
}
