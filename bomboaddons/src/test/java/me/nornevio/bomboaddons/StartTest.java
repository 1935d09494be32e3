/*
 * Checks that the mod starts as Fabric would start it: both entrypoints run, every client mixin
 * listed in bomboaddons.mixins.json is applied, and a frame with an entity and a container screen
 * is drawn and saved as a screenshot. Two tests copy the compiled classes into a temporary
 * directory with copyOfTheMod, alter the copy and start with playWithMod. One removes
 * RangedAttributeMixin to show the health cap returns; the other renames a mixin's target so the
 * start fails.
 */
package me.nornevio.bomboaddons;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.jupiter.api.Test;

/** The mod starts in the stand-in as Fabric starts it: entrypoints, every mixin, drawing. */
class StartTest {

    @Test
    void startsWithEveryMixinAndDraws() throws Exception {
        GameRun game = GameRun.withExampleConfig().play(
                "entity magma_cube 1 -100 80 -100 hp=100000 maxhp=100000",
                "open 3 Test Chest",
                "frame",
                "screenshot shot.png");
        // The loader lines show both entrypoints ran, pre-launch first and then the client one.
        assertTrue(game.has("[loader] preLaunch me.nornevio.bomboaddons.PreLaunch"), game.output());
        assertTrue(game.has("[loader] client me.nornevio.bomboaddons.BomboaddonsClient"), game.output());
        JsonObject mixins = JsonParser.parseString(Files.readString(GameRun.MODULE.resolve("src/main/resources/bomboaddons.mixins.json"))).getAsJsonObject();
        for (var name : mixins.getAsJsonArray("client")) {
            // The space after each name keeps a mixin from matching a longer name that begins with
            // it.
            assertTrue(game.has("applied bomboaddons.mixins.json:" + name.getAsString() + " "), name + " not applied\n" + game.output());
        }
        assertTrue(game.has("[entity] magma_cube#1 at -100, 80, -100 health 100000.0/100000.0"), game.output());
        assertTrue(game.has("[screen] open ContainerScreen \"Test Chest\""), game.output());
        assertTrue(game.has("Test Chest") && game.indexOf("[screen] 3") > 0, game.output());
        // The screenshot must read as an image; ImageIO.read returns null for a file in no format
        // it knows.
        assertNotNull(ImageIO.read(game.gameDir.resolve("shot.png").toFile()));
        // Reaching the end of input shows the whole script ran after the start.
        assertTrue(game.has("[game] end of input"));
    }

    /** Without RangedAttributeMixin the game's 1024 cap holds, so a boss cannot reach 100,000. */
    @Test
    void healthCapWithoutTheAttributeMixin() throws Exception {
        // Only the copied mod's mixin config loses RangedAttributeMixin; the build output in
        // target/classes is left unchanged.
        Path mod = copyOfTheMod();
        Path cfg = mod.resolve("bomboaddons.mixins.json");
        JsonObject json = JsonParser.parseString(Files.readString(cfg)).getAsJsonObject();
        JsonArray without = new JsonArray();
        json.getAsJsonArray("client").forEach(e -> {
            if (!e.getAsString().equals("RangedAttributeMixin")) without.add(e);
        });
        json.add("client", without);
        Files.writeString(cfg, json.toString());

        GameRun game = GameRun.withExampleConfig().playWithMod(mod, "entity magma_cube 1 0 80 0 hp=100000 maxhp=100000");
        // The boss given 100,000 health shows 1024.0 for both values once the mixin is gone.
        assertEquals(1, game.find("health 1024.0/1024.0").size(), game.output());
    }

    private static Path copyOfTheMod() throws IOException {
        Path mod = Files.createTempDirectory("mod");
        Path classes = GameRun.MODULE.resolve("target/classes");
        try (Stream<Path> files = Files.walk(classes)) {
            // Files.walk yields a directory before its contents, so each directory exists before
            // files are copied into it.
            for (Path f : (Iterable<Path>) files::iterator) {
                Path to = mod.resolve(classes.relativize(f).toString());
                if (Files.isDirectory(f)) Files.createDirectories(to);
                else Files.copy(f, to, StandardCopyOption.REPLACE_EXISTING);
            }
        }
        return mod;
    }

    /** A mixin whose target method is missing stops the start with Mixin's error. */
    @Test
    void brokenMixinStopsTheStart() throws Exception {
        Path mod = copyOfTheMod();
        // The mixin class names a target method the game does not have.
        Path mixin = mod.resolve("me/nornevio/bomboaddons/mixin/MinecraftMixin.class");
        byte[] bytes = Files.readAllBytes(mixin);
        // ISO-8859-1 maps each byte to one char and back, so the rest of the class file is kept
        // byte for byte. The new name has the same length, so the file's length fields stay valid
        // and the failure comes from Mixin itself.
        String s = new String(bytes, java.nio.charset.StandardCharsets.ISO_8859_1).replace("startUseItem", "startUseItex");
        Files.write(mixin, s.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1));
        GameRun game = GameRun.withExampleConfig().playWithMod(mod, "frame");
        assertTrue(game.has("InvalidInjectionException"), game.output());
        // With the start stopped, the script never reaches its end.
        assertTrue(!game.has("[game] end of input"), game.output());
    }
}
