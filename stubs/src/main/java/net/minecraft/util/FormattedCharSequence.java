// Stand-in for Minecraft: not the real thing.
package net.minecraft.util;

/** A line of text ready to draw. */
@FunctionalInterface
public interface FormattedCharSequence {
    /**
     * The game's interface passes each character and its style to a sink and has no text() method.
     */
    FormattedCharSequence EMPTY = () -> "";

    /** The text of the line, with its section-sign codes. */
    String text();

    static FormattedCharSequence forward(String text) {
        return () -> text;
    }
}
