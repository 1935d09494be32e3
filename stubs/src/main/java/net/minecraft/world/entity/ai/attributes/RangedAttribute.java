// Stand-in for Minecraft: not the real thing.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.util.Mth;

/** An attribute kept between a min and a max. */
public class RangedAttribute extends Attribute {
    private final double minValue;
    private final double maxValue;

    /**
     * No bounds are checked here, unlike the game, which throws if min exceeds max or the default
     * lies outside them.
     */
    public RangedAttribute(String descriptionId, double defaultValue, double minValue, double maxValue) {
        super(descriptionId, defaultValue);
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    @Override
    public double sanitizeValue(double value) {
        return Double.isNaN(value) ? minValue : Mth.clamp(value, minValue, maxValue);
    }
}
