// Stand-in for Minecraft: not the real thing.
package net.minecraft.network.chat;

import java.util.List;

/** Chat text: a literal string, its style and its appended siblings. */
public interface Component {
    String getContents();

    Style getStyle();

    List<Component> getSiblings();

    /** The whole text, siblings included, with the section-sign codes it was written with. */
    default String getString() {
        StringBuilder sb = new StringBuilder(getContents());
        for (Component sibling : getSiblings()) sb.append(sibling.getString());
        return sb.toString();
    }

    default MutableComponent copy() {
        MutableComponent copy = new MutableComponent(getContents());
        copy.setStyle(getStyle());
        for (Component sibling : getSiblings()) copy.append(sibling.copy());
        return copy;
    }

    static MutableComponent literal(String text) {
        return new MutableComponent(text == null ? "null" : text);
    }

    static MutableComponent empty() {
        return new MutableComponent("");
    }
}
