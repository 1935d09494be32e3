/*
 * A screen for placing four HUDs. Each Movable bundles suppliers for its on state and unscaled
 * size, a preview drawer, and getters and setters on the live Settings object, so positions are
 * read from and written to NornevioConfig.get() directly. Clicking inside a HUD's scaled box
 * starts a drag and records where it was grabbed. Each drag event writes the clamped top-left
 * corner into the settings, and releasing writes the file once. The shards HUD has no scale
 * setting and always uses 1.
 */
package me.nornevio.bomboaddons;

import java.util.List;
import java.util.function.IntSupplier;
import java.util.function.ObjIntConsumer;

import me.nornevio.bomboaddons.features.inferno.InfernoCraftHud;
import me.nornevio.bomboaddons.features.inferno.InfernoMinionHud;
import me.nornevio.bomboaddons.features.mining.ForgeTimerHud;
import me.nornevio.bomboaddons.features.shards.ShardsShoppingHud;
import me.nornevio.bomboaddons.features.shards.ShardsShoppingManager;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * Moves the inferno craft, inferno minion, forge and shards shopping HUDs: each is framed where it sits (a HUD that
 * is switched off is drawn here as a preview), dragging one moves it, and letting go saves its place.
 */
public class HudMoveScreen extends Screen {

    /** One movable HUD: its name, whether it is on, its size, how to draw it, and its place in the settings. */
    private record Movable(String name, java.util.function.BooleanSupplier enabled, IntSupplier width, IntSupplier height,
                           Preview preview, ObjIntConsumer<NornevioConfig.Settings> setX, ObjIntConsumer<NornevioConfig.Settings> setY,
                           java.util.function.ToIntFunction<NornevioConfig.Settings> x, java.util.function.ToIntFunction<NornevioConfig.Settings> y,
                           java.util.function.ToDoubleFunction<NornevioConfig.Settings> scale) {
    }

    /** Draws a HUD at x, y at its scale (the forge HUD scales itself). */
    @FunctionalInterface
    private interface Preview {
        /**
         * The inferno entries translate and scale around a draw at 0,0. The forge and shards
         * entries draw at x, y and ignore scale.
         */
        void draw(GuiGraphicsExtractor g, int x, int y, float scale);
    }

    private final List<Movable> huds;
    /**
     * The HUD being dragged, or null. It also gives that HUD the yellow outline.
     */
    private Movable dragging;
    /**
     * The cursor position minus the HUD's corner at the click, so the grabbed point stays under
     * the cursor instead of the corner jumping to it.
     */
    private double dragOffsetX;
    private double dragOffsetY;

    public HudMoveScreen() {
        super(Component.literal("Move HUDs"));
        // List order sets the hit-test priority: when boxes overlap, the first HUD listed takes
        // the click.
        huds = List.of(
                new Movable("Inferno Fuel Craft", () -> s().infernoCraftHudEnabled, InfernoCraftHud::getHudWidth, InfernoCraftHud::getHudHeight,
                        (g, x, y, scale) -> scaled(g, x, y, scale, () -> InfernoCraftHud.drawHud(g, font, 0, 0)),
                        (s, v) -> s.infernoCraftHudX = v, (s, v) -> s.infernoCraftHudY = v,
                        s -> s.infernoCraftHudX, s -> s.infernoCraftHudY, s -> s.infernoCraftHudScale),
                new Movable("Inferno Minion", () -> s().infernoHudEnabled, InfernoMinionHud::getHudWidth, InfernoMinionHud::getHudHeight,
                        (g, x, y, scale) -> scaled(g, x, y, scale, () -> InfernoMinionHud.drawHud(g, font, 0, 0)),
                        (s, v) -> s.infernoHudX = v, (s, v) -> s.infernoHudY = v,
                        s -> s.infernoHudX, s -> s.infernoHudY, s -> s.infernoHudScale),
                new Movable("Forge Timers", () -> s().forgeHud, ForgeTimerHud::getWidth, ForgeTimerHud::getHeight,
                        (g, x, y, scale) -> ForgeTimerHud.drawForgeInfo(g, x, y, true),
                        (s, v) -> s.forgeHudX = v, (s, v) -> s.forgeHudY = v,
                        s -> s.forgeHudX, s -> s.forgeHudY, s -> s.forgeHudScale),
                new Movable("Shards Shopping", () -> s().shardsShoppingHud && ShardsShoppingManager.hasPlan(),
                        ShardsShoppingHud::getHudWidth, ShardsShoppingHud::getHudHeight,
                        (g, x, y, scale) -> ShardsShoppingHud.drawHud(g, font, x, y),
                        (s, v) -> s.shardsHudX = v, (s, v) -> s.shardsHudY = v,
                        s -> s.shardsHudX, s -> s.shardsHudY, s -> 1.0));
    }

    private static NornevioConfig.Settings s() {
        return NornevioConfig.get();
    }

    private static void scaled(GuiGraphicsExtractor g, int x, int y, float scale, Runnable draw) {
        // Push and pop keep the translate and scale from reaching later draws. Translating before
        // scaling puts the drawer's 0,0 at x, y and scales the content from that corner.
        g.pose().pushMatrix();
        g.pose().translate(x, y);
        g.pose().scale(scale, scale);
        draw.run();
        g.pose().popMatrix();
    }

    private static double scaleOf(Movable h) {
        double scale = h.scale().applyAsDouble(s());
        // A saved scale of 0 or less counts as 1, so a box never collapses or flips.
        return scale > 0 ? scale : 1.0;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        g.centeredText(font, "§bDrag a HUD to move it §7- Esc to finish", width / 2, 6, 0xFFFFFFFF);
        for (Movable h : huds) {
            int x = h.x().applyAsInt(s());
            int y = h.y().applyAsInt(s());
            // Width 100 at scale 1.5 gives a 150-pixel box, rounded to whole pixels for the
            // outline.
            int w = (int) Math.round(h.width().getAsInt() * scaleOf(h));
            int hh = (int) Math.round(h.height().getAsInt() * scaleOf(h));
            // Only HUDs that are off get a preview drawn here. The outline and label are drawn for
            // every HUD.
            if (!h.enabled().getAsBoolean()) h.preview().draw(g, x, y, (float) scaleOf(h));
            // The outline sits one pixel outside the box on each side.
            g.outline(x - 1, y - 1, w + 2, hh + 2, h == dragging ? 0xFFFFFF55 : 0xFF38BDF8);
            // The label sits 10 pixels above the box but never above y 0, so a HUD at the top edge
            // keeps its label over itself.
            g.text(font, "§7" + h.name() + (h.enabled().getAsBoolean() ? "" : " §8(off)"), x, Math.max(0, y - 10), 0xFFFFFFFF, true);
        }
        super.extractRenderState(g, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        for (Movable h : huds) {
            int x = h.x().applyAsInt(s());
            int y = h.y().applyAsInt(s());
            double w = h.width().getAsInt() * scaleOf(h);
            double hh = h.height().getAsInt() * scaleOf(h);
            // The hit test uses the unrounded scaled size. The left and top edges count, the right
            // and bottom edges do not.
            if (event.x() >= x && event.x() < x + w && event.y() >= y && event.y() < y + hh) {
                dragging = h;
                dragOffsetX = event.x() - x;
                dragOffsetY = event.y() - y;
                return true;
            }
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        if (dragging == null) return false;
        int w = (int) Math.round(dragging.width().getAsInt() * scaleOf(dragging));
        int hh = (int) Math.round(dragging.height().getAsInt() * scaleOf(dragging));
        // In a 300-wide window with a 150-wide HUD, a cursor at 200 grabbed 30 in gives 170, which
        // is clamped to 150.
        dragging.setX().accept(s(), clamp((int) Math.round(event.x() - dragOffsetX), width - w));
        dragging.setY().accept(s(), clamp((int) Math.round(event.y() - dragOffsetY), height - hh));
        return true;
    }

    /** Keeps a HUD inside the window: 0 up to {@code max}. */
    static int clamp(int value, int max) {
        // A HUD larger than the window gives a negative max, which is raised to 0, so the HUD is
        // pinned at 0.
        return Math.max(0, Math.min(value, Math.max(0, max)));
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        if (dragging == null) return false;
        dragging = null;
        // Positions were already changed in memory while dragging. This is the only point where
        // they are written to the file.
        NornevioConfig.save();
        return true;
    }
}
