// Stand-in for Minecraft: not the real thing.
package net.minecraft;

import java.util.regex.Pattern;

/** Chat colours and styles with their section-sign codes. */
public enum ChatFormatting {
    BLACK('0'), DARK_BLUE('1'), DARK_GREEN('2'), DARK_AQUA('3'),
    DARK_RED('4'), DARK_PURPLE('5'), GOLD('6'), GRAY('7'),
    DARK_GRAY('8'), BLUE('9'), GREEN('a'), AQUA('b'),
    RED('c'), LIGHT_PURPLE('d'), YELLOW('e'), WHITE('f'),
    OBFUSCATED('k'), BOLD('l'), STRIKETHROUGH('m'), UNDERLINE('n'), ITALIC('o'), RESET('r');

    private static final Pattern STRIP = Pattern.compile("(?i)\u00A7[0-9A-FK-OR]");

    private final char code;

    ChatFormatting(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "\u00A7" + code;
    }

    /** The text without its formatting codes; null stays null. */
    public static String stripFormatting(String text) {
        return text == null ? null : STRIP.matcher(text).replaceAll("");
    }
}
