// Stand-in for Minecraft: not the real thing.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

/** A one-line text field: focus by clicking, type, backspace; the responder hears every change. */
public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private Consumer<String> responder;
    private Component hint;
    private boolean bordered = true;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        String v = value == null ? "" : value;
        this.value = v.length() > maxLength ? v.substring(0, maxLength) : v;
        if (responder != null) responder.accept(this.value);
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) setValue(value);
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    public void setBordered(boolean bordered) {
        this.bordered = bordered;
    }

    public void insertText(String text) {
        // Text always goes on the end, as there is no cursor; Minecraft inserts at the cursor and
        // replaces any selection.
        setValue(value + text);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        boolean over = isMouseOver(event.x(), event.y());
        setFocused(over);
        return over;
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        if (!isFocused() || !active) return false;
        // Every codepoint is accepted; Minecraft drops characters not allowed in chat, such as
        // control characters.
        insertText(event.codepointAsString());
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (!isFocused() || !active) return false;
        if (event.key() == GLFW.GLFW_KEY_BACKSPACE) {
            // Backspace always removes the last character; Minecraft deletes the selection or the
            // character before the cursor.
            if (!value.isEmpty()) setValue(value.substring(0, value.length() - 1));
            return true;
        }
        return false;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        if (!visible) return;
        if (bordered) {
            g.fill(getX(), getY(), getX() + width, getY() + height, 0xFF000000);
            g.outline(getX(), getY(), width, height, isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
        }
        int ty = getY() + (height - 8) / 2;
        if (value.isEmpty() && hint != null && !isFocused()) g.text(font, hint, getX() + 4, ty, 0xFF707070, false);
        else g.text(font, value + (isFocused() ? "_" : ""), getX() + 4, ty, 0xFFE0E0E0, false);
    }
}
