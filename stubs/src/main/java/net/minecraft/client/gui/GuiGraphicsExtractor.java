// Stand-in for Minecraft: not the real thing.
package net.minecraft.client.gui;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

/**
 * Draws the GUI into an image (Java2D) and records every text drawn with its position. Colours are
 * ARGB; a colour whose alpha byte is 0 draws nothing, as in the game.
 */
public class GuiGraphicsExtractor {
    /** A text drawn at a GUI position. */
    public record DrawnText(int x, int y, String text, int color) {
    }

    private final BufferedImage image;
    private final Graphics2D g2;
    private final List<DrawnText> texts;
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    private final Deque<Rectangle> scissors = new ArrayDeque<>();

    public GuiGraphicsExtractor(BufferedImage image, List<DrawnText> texts) {
        this.image = image;
        this.texts = texts;
        this.g2 = image.createGraphics();
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        g2.setFont(new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 10));
    }

    public int guiWidth() {
        return image.getWidth();
    }

    public int guiHeight() {
        return image.getHeight();
    }

    public Matrix3x2fStack pose() {
        return pose;
    }

    private Vector2f at(float x, float y) {
        return pose.transformPosition(new Vector2f(x, y));
    }

    private static boolean invisible(int color) {
        return (color >>> 24) == 0;
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        if (invisible(color)) return;
        Vector2f a = at(Math.min(x1, x2), Math.min(y1, y2));
        Vector2f b = at(Math.max(x1, x2), Math.max(y1, y2));
        g2.setColor(new Color(color, true));
        g2.fillRect(Math.round(a.x), Math.round(a.y), Math.round(b.x - a.x), Math.round(b.y - a.y));
    }

    /** A one-pixel frame inside the rectangle. */
    public void outline(int x, int y, int width, int height, int color) {
        fill(x, y, x + width, y + 1, color);
        fill(x, y + height - 1, x + width, y + height, color);
        fill(x, y + 1, x + 1, y + height - 1, color);
        fill(x + width - 1, y + 1, x + width, y + height - 1, color);
    }

    public void enableScissor(int x1, int y1, int x2, int y2) {
        Vector2f a = at(x1, y1);
        Vector2f b = at(x2, y2);
        Rectangle r = new Rectangle(Math.round(a.x), Math.round(a.y), Math.round(b.x - a.x), Math.round(b.y - a.y));
        if (!scissors.isEmpty()) r = r.intersection(scissors.peek());
        scissors.push(r);
        g2.setClip(r);
    }

    public void disableScissor() {
        if (!scissors.isEmpty()) scissors.pop();
        g2.setClip(scissors.isEmpty() ? null : scissors.peek());
    }

    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        if (text == null || invisible(color)) return;
        Vector2f p = at(x, y);
        int px = Math.round(p.x);
        int py = Math.round(p.y);
        Rectangle clip = scissors.peek();
        // A text is dropped whole when its start point lies outside the scissor, whereas the game
        // clips text pixel by pixel.
        if (clip != null && !clip.contains(px, py)) return;
        texts.add(new DrawnText(px, py, text, color));
        g2.setColor(new Color(color, true));
        // Draws once in a Java2D monospaced font with section-sign codes stripped, ignoring the
        // font and shadow arguments; the game uses the given font, applies the codes' colours and
        // styles, and adds a shadow when asked.
        g2.drawString(ChatFormatting.stripFormatting(text), px, py + 8);
    }

    public void text(Font font, String text, int x, int y, int color) {
        text(font, text, x, y, color, true);
    }

    public void text(Font font, Component text, int x, int y, int color, boolean shadow) {
        text(font, text.getString(), x, y, color, shadow);
    }

    public void text(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        text(font, text.text(), x, y, color, shadow);
    }

    public void centeredText(Font font, String text, int centerX, int y, int color) {
        text(font, text, centerX - font.width(text) / 2, y, color, true);
    }

    public void centeredText(Font font, Component text, int centerX, int y, int color) {
        centeredText(font, text.getString(), centerX, y, color);
    }
}
