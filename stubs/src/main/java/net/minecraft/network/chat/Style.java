// Stand-in for Minecraft: not the real thing.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

/** Click and hover actions of a piece of chat text, and its formats. */
public final class Style {
    public static final Style EMPTY = new Style(null, null, "");

    private final ClickEvent clickEvent;
    private final HoverEvent hoverEvent;
    private final String formats;

    private Style(ClickEvent clickEvent, HoverEvent hoverEvent, String formats) {
        this.clickEvent = clickEvent;
        this.hoverEvent = hoverEvent;
        this.formats = formats;
    }

    public ClickEvent getClickEvent() {
        return clickEvent;
    }

    public Style withClickEvent(ClickEvent event) {
        return new Style(event, hoverEvent, formats);
    }

    public Style withHoverEvent(HoverEvent event) {
        return new Style(clickEvent, event, formats);
    }

    /**
     * Formats are only concatenated here, so a later colour never replaces an earlier one and
     * RESET clears nothing, unlike the game's Style, which keeps one colour and its flags.
     */
    public Style applyFormats(ChatFormatting... add) {
        StringBuilder sb = new StringBuilder(formats);
        for (ChatFormatting f : add) sb.append(f);
        return new Style(clickEvent, hoverEvent, sb.toString());
    }
}
