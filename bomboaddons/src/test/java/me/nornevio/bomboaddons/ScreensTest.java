/*
 * Opens the mod's screens in scripted runs and checks two things: what they draw, keyed by screen
 * coordinates, and what they save to config/bomboaddons.json in the run's game directory. Clicks,
 * drags and scrolls use the same coordinates the drawn lines report, so a click's target can be
 * read off the asserted positions. Coin parsing and formatting, ConfigRegistry items and
 * HudMoveScreen.clamp are called directly, without a run. One test captures standard output to
 * count API requests and needs a display.
 */
package me.nornevio.bomboaddons;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.List;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import me.nornevio.bomboaddons.features.shards.ShardsShoppingManager;
import me.nornevio.bomboaddons.gui.config.ConfigItem;
import me.nornevio.bomboaddons.gui.config.ConfigRegistry;

import org.junit.jupiter.api.Test;

/** The help, config, HUD editor, performance, magical power and shards screens. */
class ScreensTest {

    @Test
    void screens() throws Exception {
        GameRun game = GameRun.withExampleConfig().play("screens.txt");
        String out = game.output();
        // help: the search narrows the list, Run runs the command, Configure opens that category
        assertTrue(game.has("[screen] 586,60 area"), out);
        // The search keeps /b area listed and drops the /ac row that would be drawn at 40,88.
        assertTrue(game.has("/b area") && !game.has("[screen] 40,88 /ac"), out);
        assertTrue(game.has("[chat] [Nornevio] Current Area: Private Island"), out);
        assertTrue(game.has("[screen] open NornevioConfigScreen"), out);
        assertTrue(game.has("Run Splits HUD"), out);
        // config: the click is saved
        JsonObject saved = JsonParser.parseString(Files.readString(game.gameDir.resolve("config/bomboaddons.json"))).getAsJsonObject();
        assertTrue(saved.get("hudNoBackground").getAsBoolean(), out);
        // HUD editor: the forge HUD is drawn where it was dropped, and the place is saved
        assertTrue(game.has("[hud] 284,193 🔨 The Forge"), out);
        // The saved X is 280 while the text is drawn at 284, four pixels inside the stored
        // position.
        assertEquals(280, saved.get("forgeHudX").getAsInt());
        // performance: the HUD scopes
        assertTrue(game.has("HUD: Inferno Minion"), out);
        // magical power: upgrades, missing, talismans, the error state
        assertTrue(game.has("✨ 1,425 / 2,184"), out);
        assertTrue(game.has("Hegemony Artifact"), out);
        assertTrue(game.has("Bat Person Talisman"), out);
        assertTrue(game.has("Speed Ring"), out);
        assertTrue(game.has("Failed to load: HTTP 404"), out);
        // shards: a plan per class and budget, BUY opens the bazaar
        assertTrue(game.has("Spent: 46.50M / 50.00M (Remaining: 3.50M)"), out);
        assertTrue(game.has("[clipboard] 12") && game.has("[server] /bz Tiger Shark Shard"), out);
    }

    @Test
    void coinsAndBudgets() {
        // parseCoins trims spaces, drops commas and scales by the k, M or b suffix, so 1.5b is
        // 1,500,000,000; text that is not coins gives -1.
        assertEquals(50_000_000L, ShardsShoppingManager.parseCoins("50M"));
        assertEquals(1_500_000_000L, ShardsShoppingManager.parseCoins(" 1.5b "));
        assertEquals(250_000L, ShardsShoppingManager.parseCoins("250k"));
        assertEquals(1_234_567L, ShardsShoppingManager.parseCoins("1,234,567"));
        assertEquals(-1L, ShardsShoppingManager.parseCoins("lots"));
        // formatCoins gives two decimals with M and one with k, plain digits below a thousand, and
        // keeps the sign, so 1,234,567 becomes 1.23M.
        assertEquals("1.23M", ShardsShoppingManager.formatCoins(1_234_567));
        assertEquals("-2.50M", ShardsShoppingManager.formatCoins(-2_500_000));
        assertEquals("12.3k", ShardsShoppingManager.formatCoins(12_300));
        assertEquals("999", ShardsShoppingManager.formatCoins(999));
    }

    @Test
    void budgetThatIsNotCoinsIsAnError() throws Exception {
        // The same GameRun is played again with new scripts. A missing or non-coin budget is
        // refused before any request, so no HTTP text appears, while /shards necromancer gets a
        // 404 after its wait.
        GameRun game = GameRun.withExampleConfig().play("player Steve 0 70 0", "/shards budget", "frame");
        assertTrue(game.has("Error: Invalid budget:") && !game.has("HTTP"), game.output());
        game.play("player Steve 0 70 0", "/shards budget lots", "frame");
        assertTrue(game.has("Error: Invalid budget: lots"), game.output());
        game.play("player Steve 0 70 0", "/shards necromancer", "wait 600", "frame");
        assertTrue(game.has("Error: HTTP 404"), game.output());
    }

    /** Each setting's item reads and writes its own field; sliders stop at their ends. */
    @Test
    void configItemsRoundTrip() throws Exception {
        // The loader is pointed at a fresh temporary directory before the config loads, so the
        // setters below write into a config of their own.
        java.nio.file.Path dir = Files.createTempDirectory("cfg");
        net.fabricmc.loader.api.FabricLoader.getInstance().setup(dir, getClass().getClassLoader(), java.util.Map.of());
        NornevioConfig.load();
        ConfigItem splits = ConfigRegistry.getMasterItemsMap().get("kuudraSplits");
        splits.boolSetter.accept(true);
        assertTrue(NornevioConfig.get().kuudraSplits);
        ConfigItem size = ConfigRegistry.getMasterItemsMap().get("kuudraMobsSize");
        size.floatSetter.accept(0.9f);
        assertEquals(0.9f, NornevioConfig.get().kuudraMobsSize);
        ConfigItem pod = ConfigRegistry.getMasterItemsMap().get("kuudraStunPod");
        assertEquals("Left Pod", pod.stringGetter.get());
        // Every item but headers needs a non-blank name; the map key is the failure message.
        for (var e : ConfigRegistry.getMasterItemsMap().entrySet()) {
            if (e.getValue().type == ConfigItem.Type.HEADER) continue;
            assertFalse(e.getValue().name.isBlank(), e.getKey());
        }
        // clamp keeps a value between 0 and the limit: -20 becomes 0 and 450 becomes 300, and with
        // a negative limit the result is 0.
        assertEquals(0, HudMoveScreen.clamp(-20, 300));
        assertEquals(300, HudMoveScreen.clamp(450, 300));
        assertEquals(0, HudMoveScreen.clamp(10, -5));
    }

    /** Fuel Target changed in /b config is the craft plan's target at once. */
    @Test
    void fuelTargetFromTheConfigScreen() throws Exception {
        // The config starts at 20 fuels; the two clicks in /b config change Fuel Target, and the
        // plan opened with key t already shows 28.
        GameRun game = GameRun.withExampleConfig().set("infernoTargetCraftFuels", 20).play(
                "player Steve 0 70 0", "chat {\"server\":\"m1\",\"gametype\":\"SKYBLOCK\",\"mode\":\"dynamic\",\"map\":\"Private Island\"}",
                "/b config", "click 100 94", "click 500 206", "close", "key t", "frame");
        assertTrue(game.has("Fuel Craft Helper (28 Fuels)"), game.output());
    }

    /** With the pin on, the plan's buys are listed on the HUD, and /b gui moves the list. */
    @Test
    void pinnedShardsList() throws Exception {
        // The drag from 260,15 to 300,300 moves the HUD by 40 and 285, the same shift as from
        // 254,13 to 294,298.
        GameRun game = GameRun.withExampleConfig().play(
                "player Steve 0 70 0", "/shards archer", "wait 800", "close", "frame",
                "/b gui", "drag 260 15 300 300", "close", "frame");
        assertTrue(game.has("[hud] 254,13 📌 Shards Shopping"), game.output());
        assertTrue(game.has("12x Tiger Shark Shard ~18.00M"), game.output());
        assertTrue(game.has("[hud] 294,298 📌 Shards Shopping"), game.output());
    }

    /**
     * Shards plan clicks go to what is drawn there: a Buy row below the panel is not bought, the HUD
     * button over the last budget pill toggles the HUD; a shorter plan pulls the scroll back within it.
     */
    @Test
    void shardsClicksAndScroll() throws Exception {
        // click 600 410 falls on a Buy row below the panel and buys nothing, and click 420 105
        // hits the HUD button. After the scroll of -5, the plan changed by click 170 80 leaves its
        // last Tiger Shark row drawn at y 304.
        GameRun game = GameRun.withExampleConfig().play("player Steve 0 70 0", "/shards all", "wait 800", "frame",
                "click 600 410", "click 420 105", "scroll 400 250 -5", "frame", "click 170 80", "wait 800", "frame", "frame");
        assertFalse(game.has("[server] /bz"), game.output());
        assertTrue(game.has("HUD: OFF") && !game.has("[screen] 214,104 250m"), game.output());
        List<String> row = game.find("Tiger Shark (Dominance)");
        assertTrue(row.get(row.size() - 1).startsWith("[screen] 156,304 "), game.output());
    }

    /** A resize while magical power is still loading starts no second request. */
    @Test
    void magicalPowerResizeWhileLoading() throws Exception {
        // Skipped rather than failed when no display is available.
        assumeTrue(GameRun.hasDisplay(), "needs a display (Xvfb)");
        ByteArrayOutputStream api = new ByteArrayOutputStream();
        PrintStream out = System.out;
        // Standard output is captured because the API requests are printed there; the finally puts
        // the old stream back even if the run throws.
        System.setOut(new PrintStream(api, true));
        try {
            GameRun.withExampleConfig().play("player Steve 0 70 0", "/mp alice", "fullscreen", "wait 1000");
        } finally {
            System.setOut(out);
        }
        // split with limit -1 keeps trailing empty pieces, so the piece count minus one equals the
        // number of requests even when the output ends with one.
        assertEquals(1, api.toString().split("GET /accessories/alice", -1).length - 1, api.toString());
    }

    /** A switched-off HUD is previewed in /b gui at its own scale, inside its frame. */
    @Test
    void hudEditorPreviewAtItsScale() throws Exception {
        GameRun game = GameRun.withExampleConfig().set("forgeHud", false).set("forgeHudScale", 1.5)
                .set("forgeHudX", 100).set("forgeHudY", 100).play("player Steve 0 70 0", "/b gui", "frame");
        // The switched-off forge HUD, saved at 100,100 with scale 1.5, is previewed at 106,105
        // inside its frame.
        assertTrue(game.has("[screen] 106,105 🔨 The Forge"), game.output());
    }

    /** The conditional key row takes a key, not a mouse button. */
    @Test
    void keyRowTakesKeysOnly() throws Exception {
        GameRun game = GameRun.withExampleConfig().play(
                "player Steve 0 70 0", "/b config", "click 100 148", "click 500 86", "click 500 86 1", "frame", "key h");
        assertTrue(game.has("> press a key <"), game.output());
        JsonObject saved = JsonParser.parseString(Files.readString(game.gameDir.resolve("config/bomboaddons.json"))).getAsJsonObject();
        assertEquals("h", saved.get("conditionalKeybindKey").getAsString().toLowerCase());
    }
}
