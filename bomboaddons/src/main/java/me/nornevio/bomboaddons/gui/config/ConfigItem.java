package me.nornevio.bomboaddons.gui.config;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

/** One row of the config screen: a setting with its getter and setter, or a section header. */
public class ConfigItem {
    public enum Type {
        HEADER, TOGGLE, SLIDER_INT, SLIDER_FLOAT, CYCLE, COLOR, KEYBIND
    }

    public final Type type;
    public final String name;
    public final String category;
    public final String description;

    public Supplier<Boolean> boolGetter;
    public Consumer<Boolean> boolSetter;
    public Supplier<Integer> intGetter;
    public Consumer<Integer> intSetter;
    public String intSuffix;
    public int intMin;
    public int intMax;
    public int intStep = 1;
    public Supplier<Float> floatGetter;
    public Consumer<Float> floatSetter;
    public String floatSuffix;
    public float floatMin;
    public float floatMax;
    public float floatStep = 0.1f;
    public Supplier<String> stringGetter;
    public Consumer<String> stringSetter;
    /** A KEYBIND item that also takes a mouse button ("mouseN"); the others take keys only. */
    public boolean mouseButtons;
    /** The values a CYCLE or COLOR item steps through. */
    public List<String> options = List.of();

    public ConfigItem(Type type, String name, String category, String description) {
        this.type = type;
        this.name = name;
        this.category = category;
        this.description = description;
    }
}
