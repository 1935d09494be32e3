/*
 * Draws a settings window over the game and edits registered config items in place. Categories are
 * rebuilt from the registry on every frame, and the active category's rows are laid out in steps
 * of ROW_H, shifted by scroll. mouseClicked recomputes the same geometry as extractRenderState, so
 * any change to positions or sizes must be made in both. A click on a key-bind row stores that row
 * in listening; the next key press, or for rows that accept mouse buttons the next click, is
 * written to it as a string and saved. valueText and step are static, so they render and change an
 * item without needing a screen instance.
 */
package me.nornevio.bomboaddons.gui.config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import me.nornevio.bomboaddons.NornevioConfig;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

/**
 * The settings: categories on the left, the items of the active category on the right. Clicking a
 * value changes it (a toggle flips, a slider steps up, or down with shift, a cycle or colour moves
 * on, a key bind waits for the next key; Esc clears it) and saves at once.
 */
public class NornevioConfigScreen extends Screen {
    /** The category shown when the screen opens; the help screen sets it. */
    public static String activeCategory = "General";

    /**
     * Each row's filled box is ROW_H - 2 pixels high, which leaves a 2-pixel gap between rows;
     * drawing, hit-testing and the scroll limit all use this same pitch.
     */
    private static final int ROW_H = 24;
    private final Screen parent;
    /**
     * The key-bind item waiting for input, or null. While it is set, every click and key press is
     * consumed on its behalf.
     */
    private ConfigItem listening;
    /**
     * Pixels the item list is shifted up by. mouseScrolled keeps it between 0 and its maximum, and
     * it is reset to 0 whenever the category changes.
     */
    private int scroll;

    public NornevioConfigScreen(Screen parent) {
        super(Component.literal("NornevioAddons Config"));
        this.parent = parent;
    }

    /**
     * LinkedHashSet drops duplicates and keeps first-seen order, so the sidebar follows the
     * registry map's iteration order. Names that differ only in case become separate entries,
     * while selection compares them ignoring case.
     */
    private static List<String> categories() {
        Set<String> cats = new LinkedHashSet<>();
        for (ConfigItem item : ConfigRegistry.getMasterItemsMap().values()) cats.add(item.category);
        return new ArrayList<>(cats);
    }

    /**
     * Header items are never listed. A category with no matching items gives an empty list, so
     * nothing is drawn and the scroll limit is 0.
     */
    private static List<ConfigItem> itemsOf(String category) {
        List<ConfigItem> list = new ArrayList<>();
        for (ConfigItem item : ConfigRegistry.getMasterItemsMap().values()) {
            if (item.type != ConfigItem.Type.HEADER && item.category.equalsIgnoreCase(category)) list.add(item);
        }
        return list;
    }

    /**
     * The width is capped at 640 and otherwise leaves 20 pixels on each side; for example, a
     * screen width of 500 gives 460.
     */
    private int winW() {
        return Math.min(640, width - 40);
    }

    private int winH() {
        return Math.min(400, height - 30);
    }

    /** The text of an item's current value. */
    static String valueText(ConfigItem item) {
        // The § codes colour each value type. A key bind shows its stored name upper-cased, so
        // "left_alt" displays as "[LEFT_ALT]".
        return switch (item.type) {
            case TOGGLE -> Boolean.TRUE.equals(item.boolGetter.get()) ? "§aON" : "§cOFF";
            case SLIDER_INT -> "§b" + item.intGetter.get() + (item.intSuffix != null ? item.intSuffix : "");
            // Locale.ROOT keeps a dot as the decimal separator whatever the system locale is, so
            // 1.5 shows as "1.50".
            case SLIDER_FLOAT -> "§b" + String.format(Locale.ROOT, "%.2f", item.floatGetter.get()) + (item.floatSuffix != null ? item.floatSuffix : "");
            case CYCLE -> "§e" + item.stringGetter.get();
            case COLOR -> "§d" + item.stringGetter.get();
            case KEYBIND -> "§6[" + item.stringGetter.get().toUpperCase(Locale.ROOT) + "]";
            case HEADER -> "";
        };
    }

    /** Changes an item as a click on its value does; {@code back} steps sliders down and cycles backwards. */
    static void step(ConfigItem item, boolean back) {
        switch (item.type) {
            case TOGGLE -> item.boolSetter.accept(!Boolean.TRUE.equals(item.boolGetter.get()));
            case SLIDER_INT -> {
                // The new value is clamped to the item's range. For example, value 9 with step 2
                // and max 10 gives 11, which is stored as 10.
                int v = item.intGetter.get() + (back ? -item.intStep : item.intStep);
                item.intSetter.accept(Math.max(item.intMin, Math.min(item.intMax, v)));
            }
            case SLIDER_FLOAT -> {
                float v = item.floatGetter.get() + (back ? -item.floatStep : item.floatStep);
                // Rounding to two decimals keeps repeated steps from piling up float error, so 0.1
                // + 0.2 is stored as 0.3, matching the %.2f display.
                v = Math.round(v * 100f) / 100f;
                item.floatSetter.accept(Math.max(item.floatMin, Math.min(item.floatMax, v)));
            }
            case CYCLE, COLOR -> {
                // If the stored value is not among the options, indexOf gives -1: a forward step
                // lands on index 0, and a back step lands on n - 2 (for example 1 when n is 3).
                // options must not be empty, because floorMod by zero throws.
                int i = item.options.indexOf(item.stringGetter.get());
                int n = item.options.size();
                item.stringSetter.accept(item.options.get(Math.floorMod(i + (back ? -1 : 1), n)));
            }
            // Headers and key binds return here without saving; key binds change through listening
            // instead.
            default -> {
                return;
            }
        }
        // The config is written after every single step, so each click is saved at once.
        NornevioConfig.save();
    }

    /** The key name a GLFW key code is bound under ("left_alt", "g"). */
    static String keyName(int key) {
        // Scans GLFW's public int constants by reflection and returns the first one whose value
        // equals the code. GLFW_KEY_LAST is skipped because it is an alias that shares its value
        // with a real key. substring(9) removes the "GLFW_KEY_" prefix, so GLFW_KEY_LEFT_ALT
        // becomes "left_alt". An unknown code gives "none", the same text that Esc stores.
        for (Field f : GLFW.class.getFields()) {
            try {
                if (f.getName().startsWith("GLFW_KEY_") && f.getType() == int.class && f.getInt(null) == key
                        && !f.getName().equals("GLFW_KEY_LAST")) {
                    return f.getName().substring(9).toLowerCase(Locale.ROOT);
                }
            } catch (IllegalAccessException ignored) {
            }
        }
        return "none";
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        g.fill(0, 0, width, height, 0x88000000);
        // Centres the window; for example, a width of 800 gives winW 640 and winX 80.
        int winX = (width - winW()) / 2;
        int winY = (height - winH()) / 2;
        g.fill(winX, winY, winX + winW(), winY + winH(), ConfigUITheme.getMainWindowBg());
        g.outline(winX, winY, winW(), winH(), ConfigUITheme.getBorderColor());
        g.fill(winX, winY, winX + winW(), winY + 3, ConfigUITheme.getAccentColor());
        g.text(font, "§b§lNornevioAddons §7Settings", winX + 12, winY + 10, 0xFFFFFFFF, true);

        // Category labels sit 18 pixels apart, starting 30 pixels below the window top. The
        // highlight spans catY - 2 to catY + 12, and mouseClicked reuses this spacing.
        int catY = winY + 30;
        for (String cat : categories()) {
            boolean active = cat.equalsIgnoreCase(activeCategory);
            if (active) g.fill(winX + 8, catY - 2, winX + 118, catY + 12, 0x4038BDF8);
            g.text(font, (active ? "§b" : "§7") + cat, winX + 14, catY + 1, 0xFFFFFFFF, false);
            catY += 18;
        }

        int listX = winX + 130;
        int listW = winW() - 140;
        // Rows start shifted up by scroll, and the scissor hides anything outside the band from
        // winY + 26 to 8 pixels above the bottom of the window.
        int y = winY + 30 - scroll;
        g.enableScissor(listX, winY + 26, listX + listW, winY + winH() - 8);
        for (ConfigItem item : itemsOf(activeCategory)) {
            g.fill(listX, y, listX + listW, y + ROW_H - 2, 0x40161B22);
            g.text(font, "§f" + item.name, listX + 6, y + 3, 0xFFFFFFFF, false);
            // The description is cut to listW - 110 pixels so it does not run into the
            // right-aligned value text.
            g.text(font, "§8" + font.plainSubstrByWidth(item.description, listW - 110), listX + 6, y + 13, 0xFFFFFFFF, false);
            String value = item == listening ? "§e> press a key <" : valueText(item);
            // The value is right-aligned 6 pixels in from the row's edge, measured from its own
            // text width.
            g.text(font, value, listX + listW - 6 - font.width(value), y + 7, 0xFFFFFFFF, false);
            y += ROW_H;
        }
        g.disableScissor();
        // The base screen's rendering runs last, after the scissor is released, so it is not
        // clipped to the list.
        super.extractRenderState(g, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        int winX = (width - winW()) / 2;
        int winY = (height - winH()) / 2;
        // For rows that accept mouse buttons, the button index is stored one-based, so button 0
        // becomes "mouse1".
        if (listening != null) {
            // A row that takes keys only goes on waiting for a key.
            if (!listening.mouseButtons) return true;
            listening.stringSetter.accept("mouse" + (event.button() + 1));
            listening = null;
            NornevioConfig.save();
            return true;
        }
        int catY = winY + 30;
        for (String cat : categories()) {
            // Horizontally the hit box matches the drawn highlight; vertically it reaches catY +
            // 14, 2 pixels below the highlight's bottom edge.
            if (event.x() >= winX + 8 && event.x() < winX + 118 && event.y() >= catY - 2 && event.y() < catY + 14) {
                activeCategory = cat;
                scroll = 0;
                return true;
            }
            catY += 18;
        }
        int listX = winX + 130;
        int listW = winW() - 140;
        int y = winY + 30 - scroll;
        for (ConfigItem item : itemsOf(activeCategory)) {
            // A hit must also lie inside the clipped list band, so rows scrolled out of view
            // cannot be clicked.
            if (event.x() >= listX && event.x() < listX + listW && event.y() >= y && event.y() < y + ROW_H - 2
                    && event.y() >= winY + 26 && event.y() < winY + winH() - 8) {
                if (item.type == ConfigItem.Type.KEYBIND) listening = item;
                else step(item, event.hasShiftDown() || event.button() == 1);
                return true;
            }
            y += ROW_H;
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        int rows = itemsOf(activeCategory).size();
        // The maximum scroll is the content height minus the visible height. For example, 20 rows
        // make 480 pixels; with winH 400 the limit is 480 - 360 = 120. Fewer rows than fit give 0.
        int max = Math.max(0, rows * ROW_H - (winH() - 40));
        // A positive scrollY (wheel up) lowers scroll, and one notch moves one row. The int cast
        // truncates fractional deltas, so 0.5 becomes 12 pixels.
        scroll = Math.max(0, Math.min(max, scroll - (int) (scrollY * ROW_H)));
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (listening != null) {
            // Returning before super.keyPressed means Esc clears the binding to "none" instead of
            // reaching the base screen's own handling.
            listening.stringSetter.accept(event.key() == GLFW.GLFW_KEY_ESCAPE ? "none" : keyName(event.key()));
            listening = null;
            NornevioConfig.save();
            return true;
        }
        return super.keyPressed(event);
    }

    @Override
    public void onClose() {
        minecraft.setScreenAndShow(parent);
    }
}
