// Stand-in for Minecraft: not the real thing.
package net.minecraft.world.entity.ai.attributes;

public class AttributeInstance {
    private final Attribute attribute;
    private double baseValue;

    public AttributeInstance(Attribute attribute) {
        this.attribute = attribute;
        this.baseValue = attribute.getDefaultValue();
    }

    public void setBaseValue(double value) {
        this.baseValue = value;
    }

    /**
     * Only the clamped base value here, with no modifiers, unlike the game, which adds and
     * multiplies its modifiers before clamping.
     */
    public double getValue() {
        return attribute.sanitizeValue(baseValue);
    }
}
