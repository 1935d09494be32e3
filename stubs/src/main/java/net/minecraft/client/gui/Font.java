// Stand-in for Minecraft: not the real thing.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/** Text metrics: a fixed advance per character, section-sign codes taking no room. */
public class Font {
    /**
     * Every character advances the same 6 pixels, unlike the game's font, whose glyphs differ in
     * width.
     */
    public static final int ADVANCE = 6;
    public final int lineHeight = 9;

    public int width(String text) {
        if (text == null) return 0;
        int n = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '\u00A7' && i + 1 < text.length()) {
                i++;
                continue;
            }
            if (Character.isLowSurrogate(text.charAt(i))) continue;
            n++;
        }
        return n * ADVANCE;
    }

    public int width(Component text) {
        return width(text.getString());
    }

    public int width(FormattedCharSequence text) {
        return width(text.text());
    }

    /** The longest start of the text that fits in {@code maxWidth}. */
    public String plainSubstrByWidth(String text, int maxWidth) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            String next = sb.toString() + text.charAt(i);
            if (width(next) > maxWidth) break;
            sb.append(text.charAt(i));
        }
        return sb.toString();
    }

    /** Word-wraps the text into lines no wider than {@code maxWidth}. */
    public List<FormattedCharSequence> split(Component text, int maxWidth) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        StringBuilder line = new StringBuilder();
        for (String word : text.getString().split(" ")) {
            String candidate = line.length() == 0 ? word : line + " " + word;
            if (line.length() > 0 && width(candidate) > maxWidth) {
                lines.add(FormattedCharSequence.forward(line.toString()));
                line = new StringBuilder(word);
            } else {
                line = new StringBuilder(candidate);
            }
        }
        if (line.length() > 0 || lines.isEmpty()) lines.add(FormattedCharSequence.forward(line.toString()));
        return lines;
    }
}
