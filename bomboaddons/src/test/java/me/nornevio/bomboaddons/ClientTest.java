/*
 * Tests client features. Most play scripts through GameRun in a child game process, then assert on
 * its output lines and on the settings file it saves. The last two tests call NornevioConfig and
 * the key-name parsers directly in this JVM. A GameRun keeps its game folder between play calls,
 * so a second play acts as a restart on the same saved settings. The window test runs only when a
 * display exists.
 */
package me.nornevio.bomboaddons;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.nio.file.Files;
import java.util.List;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** The client's commands, chat hook, key hook, window and overlay mixins. */
class ClientTest {

    @Test
    void clientCommandsInTheGame() throws Exception {
        // client.txt comes from the examples folder. The area lines must appear in exactly this
        // order, ending back on the private island after the simulated Kuudra area.
        GameRun game = GameRun.withExampleConfig().play("client.txt");
        List<String> areas = game.find("Current Area:");
        assertEquals(List.of("[chat] [Nornevio] Current Area: Unknown",
                "[chat] [Nornevio] Current Area: Private Island",
                "[chat] [Nornevio] Current Area: Kuudra (Tier: T4, SubArea: p3) [SIMULATED]",
                "[chat] [Nornevio] Current Area: Private Island"), areas, game.output());
        assertTrue(game.has("[title] Hi"));
        assertTrue(game.has("[chat] Hello"));
        assertTrue(game.has("Usage: /b sim <message>"));
        assertTrue(game.has("Selected hotbar slot 3 (Juju Shortbow)"));
        assertTrue(game.has("Selected slot 6 (Bonemerang)"));
        assertTrue(game.has("Selected slot 3 (Juju Shortbow) matching lore"));
        assertTrue(game.has("Switched back to hotbar slot 6 (Bonemerang)"));
        assertTrue(game.has("No item matching '12' found on hotbar."));
        assertTrue(game.has("[server] /warp dhub"), game.output());
        assertTrue(game.has("Loading Textures 0%"), game.output());

        // Reads the settings file as the game left it, so these values come from the script's ck
        // commands being saved.
        JsonObject saved = JsonParser.parseString(Files.readString(game.gameDir.resolve("config/bomboaddons.json"))).getAsJsonObject();
        assertEquals("/warp dhub", saved.get("conditionalKeybindCommand").getAsString());
        assertEquals("Everywhere", saved.get("conditionalKeybindArea").getAsString());
        assertTrue(saved.get("conditionalKeybindEnabled").getAsBoolean());

        // The settings survive a restart: the key runs the saved command again.
        game.play("player Steve 0 70 0", "key g");
        // The play above comes after an earlier play with no set call in between, so the file is
        // not rewritten and the game starts from its own saved settings.
        assertTrue(game.has("[server] /warp dhub"), game.output());
    }

    @Test
    void borderlessFullscreenOnTheRealWindow() throws Exception {
        // Skipped rather than failed when DISPLAY is unset, since a real window is needed.
        assumeTrue(GameRun.hasDisplay(), "needs a display (Xvfb)");
        // Toggling twice gives two state lines: the first enters borderless mode (undecorated, not
        // exclusive) and the second leaves it.
        GameRun game = GameRun.withExampleConfig().set("borderlessFullscreen", true).play("fullscreen", "fullscreen");
        List<String> states = game.find("[window] fullscreen=");
        assertTrue(states.get(0).contains("fullscreen=true decorated=false exclusive=false"), game.output());
        assertTrue(states.get(1).contains("fullscreen=false decorated=true"), game.output());
        // set marks the settings changed, so this run rewrites the file with the option off, and
        // fullscreen becomes exclusive.
        game.set("borderlessFullscreen", false).play("fullscreen");
        assertTrue(game.find("[window] fullscreen=").get(0).contains("decorated=true exclusive=true"), game.output());
    }

    /** The ck area presets and a key only counts where its area requirement holds. */
    @Test
    void conditionalKeybindAreaRules() throws Exception {
        // Trace: the first press has area t5 required but no Kuudra area and fails; the T4 press
        // fails the T5 rule; the T5 press runs; the last press comes after the Y 60 and any-Kuudra
        // rules.
        GameRun game = GameRun.withExampleConfig().set("conditionalKeybindEnabled", true).play(
                "player Steve 0 70 0",
                "/b ck cmd /warp dhub",
                "/b ck area t5",
                "key g",
                "/b area t4 p1",
                "key g",
                "/b area t5 p1",
                "key g",
                "/b ck y 60",
                "/b ck area any",
                "wait 450",
                "key g");
        assertTrue(game.has("Area requirement set to: Kuudra T5"));
        assertTrue(game.has("Area requirement set to: Any Kuudra"));
        // Only the tier 5 press runs; the last one fails the height rule (Y 70 is not below 60).
        assertEquals(1, game.find("[server] /warp dhub").size(), game.output());
    }

    /** A simulated area counts for the key's area rule as it does everywhere else. */
    @Test
    void conditionalKeybindInASimulatedArea() throws Exception {
        // The area is simulated before the garden rule is set, and the single press must still run
        // the command.
        GameRun game = GameRun.withExampleConfig().set("conditionalKeybindEnabled", true).play(
                "player Steve 0 70 0", "/b ck cmd /warp garden", "/b area The Garden", "/b ck area garden", "key g");
        assertTrue(game.has("[server] /warp garden"), game.output());
    }

    /** A finished reload ends the loading pill: the overlay goes and its finish callback runs. */
    @Test
    void reloadEndsTheLoadingPill() throws Exception {
        // After the reload and six ticks, the later frames must not draw the loading text again:
        // exactly one line may hold it.
        GameRun game = GameRun.withExampleConfig().play("player Steve 0 70 0", "reload", "frame", "tick 6", "frame", "/b help gui", "frame");
        assertEquals(1, game.find("Loading Textures").size(), game.output());
        assertTrue(game.has("[loader] resources reloaded"), game.output());
    }

    @Test
    void settingsRoundTripAndDefaults() throws Exception {
        // A fresh temp folder is handed to the loader, so the first load finds no file and uses
        // the defaults.
        java.nio.file.Path dir = Files.createTempDirectory("cfg");
        net.fabricmc.loader.api.FabricLoader.getInstance().setup(dir, getClass().getClassLoader(), java.util.Map.of());
        NornevioConfig.load();
        NornevioConfig.Settings s = NornevioConfig.get();
        // The default excluded transfer slots are exactly {8}. Adding 3 must survive the save and
        // load as {3, 8}.
        assertEquals(java.util.Set.of(8), s.transferExcludedSlots);
        s.blockedSlots.add(new NornevioConfig.BlockedSlotDef());
        s.kuudraMobsSize = 0.4f;
        s.transferExcludedSlots.add(3);
        NornevioConfig.save();
        NornevioConfig.load();
        assertEquals(0.4f, NornevioConfig.get().kuudraMobsSize);
        assertEquals(java.util.Set.of(3, 8), NornevioConfig.get().transferExcludedSlots);
        assertEquals(1, NornevioConfig.get().blockedSlots.size());
        // An unreadable file falls back to the defaults.
        Files.writeString(dir.resolve("config/bomboaddons.json"), "{not json");
        // After the file is corrupted, kuudraMobsSize goes from the saved 0.4 back to the default
        // 0.6.
        NornevioConfig.load();
        assertEquals(0.6f, NornevioConfig.get().kuudraMobsSize);
    }

    @Test
    void keyNames() {
        // ClickLogic accepts either case and the key.keyboard. prefix, and gives -1 for none and
        // for unknown names.
        assertEquals(GLFW.GLFW_KEY_LEFT_ALT, ClickLogic.getKeyCode("LEFT_ALT"));
        assertEquals(GLFW.GLFW_KEY_G, ClickLogic.getKeyCode("g"));
        assertEquals(GLFW.GLFW_KEY_F, ClickLogic.getKeyCode("key.keyboard.f"));
        assertEquals(-1, ClickLogic.getKeyCode("none"));
        assertEquals(-1, ClickLogic.getKeyCode("not a key"));
        // CustomBindsProcessor has its own names: Ctrl maps to left control, while left_alt is
        // unknown to it and gives -1.
        assertEquals(GLFW.GLFW_KEY_LEFT_CONTROL, CustomBindsProcessor.getGlfwCodeForName("Ctrl"));
        assertEquals(-1, CustomBindsProcessor.getGlfwCodeForName("left_alt"));
    }
}
