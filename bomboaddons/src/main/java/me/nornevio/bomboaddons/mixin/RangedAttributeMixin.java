package me.nornevio.bomboaddons.mixin;

import net.minecraft.world.entity.ai.attributes.RangedAttribute;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Removes the 1024 cap on attribute values.
 * <ol>
 *   <li>Attributes constructed with a max of 1024 get a max of {@code 1e9} instead.</li>
 *   <li>{@code sanitizeValue} returns values above 1024 unclamped.</li>
 * </ol>
 */
@Mixin(RangedAttribute.class)
public class RangedAttributeMixin {

    /**
     * Ordinal 2 picks the third double parameter of the (String, double, double, double)
     * constructor, which is the max value.
     */
    @ModifyVariable(
            method = "<init>(Ljava/lang/String;DDD)V",
            at = @At("HEAD"),
            ordinal = 2,
            argsOnly = true
    )
    private static double nornevio$unclampMaxValue(double maxValue) {
        // Only a max of exactly 1024 is raised. Any other max passes through unchanged.
        return maxValue == 1024D ? 1e9D : maxValue;
    }

    @Inject(
            method = "sanitizeValue(D)D",
            at = @At("HEAD"),
            cancellable = true
    )
    private void nornevio$bypassClamp(double value, CallbackInfoReturnable<Double> cir) {
        // Values above 1024 skip the original clamp entirely, even past the attribute's own max.
        // Values at or below 1024 still clamp as usual.
        if (value > 1024D) cir.setReturnValue(value);
    }
}
