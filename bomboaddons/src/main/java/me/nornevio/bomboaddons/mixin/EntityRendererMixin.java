/*
 * Changes entity rendering through three hooks on the base renderer: whether an entity is drawn at
 * all, whether its name tag shows, and how much its model is scaled. Each hook overrides vanilla
 * only when a feature check matches. Otherwise the original method runs unchanged, because no
 * return value is set.
 */
package me.nornevio.bomboaddons.mixin;

import com.mojang.blaze3d.vertex.PoseStack;

import me.nornevio.bomboaddons.features.kuudra.KuudraGeneral;
import me.nornevio.bomboaddons.features.misc.EntityReplace;
import me.nornevio.bomboaddons.features.misc.PlayerSizing;

import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Hides useless armor stands, dying mobs and mob level tags in Kuudra, and scales Kuudra mobs and players. */
@Mixin(EntityRenderer.class)
public class EntityRendererMixin {
    @Inject(method = "shouldRender", at = @At("HEAD"), cancellable = true)
    private void nornevio$shouldRender(Entity entity, double camX, double camY, double camZ, CallbackInfoReturnable<Boolean> cir) {
        // Checked in order, and the first match wins: armor stands, then dying living entities,
        // then replaced entities. An entity matching none keeps vanilla's answer.
        if (entity instanceof ArmorStand stand && KuudraGeneral.shouldHideArmorStand(stand)) cir.setReturnValue(false);
        else if (entity instanceof LivingEntity living && KuudraGeneral.shouldHideDeathAnimation(living)) cir.setReturnValue(false);
        else if (EntityReplace.shouldReplace(entity)) cir.setReturnValue(false);
    }

    @Inject(method = "shouldShowName", at = @At("HEAD"), cancellable = true)
    private void nornevio$shouldShowName(Entity entity, double distanceToCameraSq, CallbackInfoReturnable<Boolean> cir) {
        // hasCustomName is checked first, so getCustomName is only read when a name exists.
        if (entity.hasCustomName() && KuudraGeneral.shouldHideMobNametag(entity.getCustomName().getString())) cir.setReturnValue(false);
    }

    @Inject(method = "scale", at = @At("HEAD"))
    private void nornevio$scale(Entity entity, PoseStack poseStack, CallbackInfo ci) {
        // Kuudra mob scaling takes precedence. An entity that matches it never reaches the player
        // branch, and the scale is applied equally on all three axes.
        if (KuudraGeneral.shouldScaleKuudraMob(entity)) {
            float scale = KuudraGeneral.getKuudraMobScale();
            poseStack.scale(scale, scale, scale);
        } else if (entity instanceof Player player && PlayerSizing.shouldScalePlayer()
                && !(PlayerSizing.shouldIgnoreNPC() && player.getUUID().version() == 2)) {
            // Reached only for players who are not excluded: with the ignore-NPC option on, a
            // player whose UUID version is 2 keeps its normal size.
            float scale = PlayerSizing.getPlayerScale();
            poseStack.scale(scale, scale, scale);
        }
    }
}
