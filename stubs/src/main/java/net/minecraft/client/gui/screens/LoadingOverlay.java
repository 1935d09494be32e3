// Stand-in for Minecraft: not the real thing.
package net.minecraft.client.gui.screens;

import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.server.packs.resources.ReloadInstance;

/** The full-window resource loading screen: a red backdrop with a progress bar; it goes away once the reload is done. */
public class LoadingOverlay extends Overlay {
    private final Minecraft minecraft;
    private final ReloadInstance reload;
    private final Consumer<Optional<Throwable>> onFinish;
    private final boolean fadeIn;

    public LoadingOverlay(Minecraft minecraft, ReloadInstance reload, Consumer<Optional<Throwable>> onFinish, boolean fadeIn) {
        this.minecraft = minecraft;
        this.reload = reload;
        this.onFinish = onFinish;
        this.fadeIn = fadeIn;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        int width = graphics.guiWidth();
        int height = graphics.guiHeight();
        graphics.fill(0, 0, width, height, 0xFFEF323D);
        graphics.centeredText(minecraft.font, "MOJANG STUDIOS", width / 2, height / 2 - 20, 0xFFFFFFFF);
        int barW = width / 2;
        int barX = (width - barW) / 2;
        int barY = height / 2 + 20;
        graphics.outline(barX, barY, barW, 10, 0xFFFFFFFF);
        graphics.fill(barX + 2, barY + 2, barX + 2 + (int) ((barW - 4) * reload.getActualProgress()), barY + 8, 0xFFFFFFFF);
        // Finishes as soon as isDone is true, with no fade-out, and always reports no error;
        // Minecraft fades out first and passes any failure of the reload to onFinish.
        if (reload.isDone()) {
            minecraft.setOverlay(null);
            onFinish.accept(Optional.empty());
        }
    }
}
