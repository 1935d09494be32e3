/*
 * Replaces the resource-reload loading overlay with a small progress pill whenever a world is
 * loaded or a silent reload is flagged. The injected handler cancels the overlay's own rendering
 * and closes the overlay once the reload reports done. Until then it draws the current screen plus
 * a bottom-centred percentage label and bar, reading the overlay's client, reload and finish
 * callback through shadowed fields.
 */
package me.nornevio.bomboaddons.mixin;

import java.util.Optional;
import java.util.function.Consumer;

import me.nornevio.bomboaddons.util.ResourcePackHelper;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.LoadingOverlay;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.server.packs.resources.ReloadInstance;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LoadingOverlay.class)
public abstract class LoadingOverlayMixin {
    @Shadow @Final private Minecraft minecraft;
    @Shadow @Final private ReloadInstance reload;
    @Shadow @Final private Consumer<Optional<Throwable>> onFinish;

    /**
     * Injecting at the head with cancellable set lets ci.cancel() skip the whole vanilla render;
     * when the condition below is false nothing is cancelled and the normal overlay draws.
     */
    @Inject(method = "extractRenderState", at = @At("HEAD"), cancellable = true)
    private void onExtractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick, CallbackInfo ci) {
        if (minecraft != null && (minecraft.level != null || ResourcePackHelper.silentReload)) {
            ci.cancel();
            // A finished reload ends as the game's own overlay ends it: the overlay goes and the
            // finish callback runs.
            if (reload != null && reload.isDone()) {
                minecraft.setOverlay(null);
                // An empty Optional reports no failure; returning keeps this frame from drawing
                // over an overlay that is already gone.
                onFinish.accept(Optional.empty());
                return;
            }
            int width = minecraft.getWindow().getGuiScaledWidth();
            int height = minecraft.getWindow().getGuiScaledHeight();

            Screen currentScreen = minecraft.gui != null ? minecraft.gui.screen() : null;
            if (currentScreen != null) {
                try {
                    // Render the active screen underneath the progress indicator instead of the full loading overlay
                    currentScreen.extractRenderStateWithTooltipAndSubtitles(graphics, mouseX, mouseY, partialTick);
                } catch (Throwable ignore) {
                    // Ignore rendering failures from individual screens
                }
            }

            float progress = reload != null ? reload.getActualProgress() : 0f;
            // The cast truncates, so progress 0.857 shows 85 and 100 appears only at full
            // progress.
            int percent = (int) (progress * 100f);
            String text = "§7Loading Textures §b" + percent + "%";

            Font font = minecraft.font;
            if (font != null) {
                int textWidth = font.width(text);
                // Eight pixels of padding on each side: text 100 wide gives a pill of 116, placed
                // at x 102 on a 320-wide screen.
                int pillWidth = textWidth + 16;
                int pillHeight = 16;

                int pillX = (width - pillWidth) / 2;
                int pillY = height - 28; // Anchored near the bottom of the screen

                // Semi-transparent dark background plate
                graphics.fill(pillX, pillY, pillX + pillWidth, pillY + pillHeight, 0xB0000000);

                // Thin opaque progress bar along the bottom of the plate
                int barWidth = (int) ((pillWidth - 4) * Math.min(1.0f, Math.max(0.0f, progress)));
                graphics.fill(pillX + 2, pillY + pillHeight - 2, pillX + 2 + barWidth, pillY + pillHeight - 1, 0xFF28F9FE);

                // Drawn at pillY + 4, the text sits inside the plate above the bar row.
                graphics.centeredText(font, text, width / 2, pillY + 4, 0xFFFFFFFF);
            }
        }
    }
}
