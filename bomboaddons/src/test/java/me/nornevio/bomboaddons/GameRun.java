/*
 * Runs the mod inside the test game jar as a separate Java process and keeps its output for
 * assertions. Each instance owns a temp game folder and a JSON copy of the example settings. The
 * API and forge relay addresses in that copy point at one local API server shared by the whole
 * JVM. set edits the JSON, and play writes it when it has changed, feeds the script on standard
 * input and stores the output lines that find, has and indexOf search.
 */
package me.nornevio.bomboaddons;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import standin.webapi.ApiServer;

/**
 * Plays the mod in the stand-in game, as a child process: the mod's compiled classes, a game
 * folder with the example settings (pointed at a web API stand-in started here), and a script.
 */
final class GameRun {
    /**
     * The working directory must be the module folder, because examples and the stubs jar are
     * resolved as its siblings.
     */
    static final Path MODULE = Path.of("").toAbsolutePath();
    static final Path EXAMPLES = MODULE.resolveSibling("examples");
    private static ApiServer api;

    final Path gameDir;
    final JsonObject config;
    /**
     * Empty until the first play; each play replaces it, so the queries only see the latest run.
     */
    List<String> lines = List.of();
    /** The settings file is written before the next run only when it changed here (a restart keeps the game's). */
    private boolean configChanged = true;

    private GameRun(Path gameDir, JsonObject config) {
        this.gameDir = gameDir;
        this.config = config;
    }

    /** A new game folder with the example settings. */
    static GameRun withExampleConfig() throws IOException {
        JsonObject cfg = JsonParser.parseString(Files.readString(EXAMPLES.resolve("config/bomboaddons.json"))).getAsJsonObject();
        // All three web addresses point at the shared local server, so a run talks only to it.
        String base = "http://127.0.0.1:" + api().port();
        cfg.addProperty("apiUrl", base);
        cfg.addProperty("forgeRelayUrl", base);
        cfg.addProperty("forgeRelayFallbackUrl", base);
        return new GameRun(Files.createTempDirectory("game"), cfg);
    }

    /** The web API stand-in, serving examples/api, shared by all tests of this JVM. */
    static synchronized ApiServer api() throws IOException {
        // synchronized, so tests running in parallel start only one server.
        if (api == null) api = ApiServer.start(EXAMPLES.resolve("api"), 0);
        return api;
    }

    GameRun set(String key, Object value) {
        configChanged = true;
        // Booleans and numbers keep their JSON types; anything else, null included, is stored as
        // its string form, so null becomes the text "null".
        if (value instanceof Boolean b) config.addProperty(key, b);
        else if (value instanceof Number n) config.addProperty(key, n);
        else config.addProperty(key, String.valueOf(value));
        return this;
    }

    /** Runs a script (lines, or an examples/ file name) with the mod built in target/classes. */
    GameRun play(String... script) throws Exception {
        return playWithMod(MODULE.resolve("target/classes"), script);
    }

    GameRun playWithMod(Path mod, String... script) throws Exception {
        if (configChanged) {
            Files.createDirectories(gameDir.resolve("config"));
            Files.writeString(gameDir.resolve("config/bomboaddons.json"), config.toString());
            configChanged = false;
        }
        // A single argument ending in .txt names a script under examples. Otherwise the lines are
        // joined and end with a newline, so the last command is read too.
        String input = script.length == 1 && script[0].endsWith(".txt")
                ? Files.readString(EXAMPLES.resolve(script[0]))
                : String.join("\n", script) + "\n";
        Path gameJar = MODULE.resolveSibling("stubs/target/stubs-1.0.0-game.jar");
        ProcessBuilder pb = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-jar", gameJar.toString(), "--mod", mod.toString(), "--username", "Steve");
        pb.directory(gameDir.toFile()).redirectErrorStream(true);
        Process p = pb.start();
        // The whole script is written and the stream closed before any reading, so the game sees
        // end of input after the last line.
        p.getOutputStream().write(input.getBytes(StandardCharsets.UTF_8));
        p.getOutputStream().close();
        // readAllBytes blocks until the process closes its output, so the 120 s limit below only
        // starts after that.
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (!p.waitFor(120, TimeUnit.SECONDS)) p.destroyForcibly();
        lines = out.lines().collect(Collectors.toList());
        return this;
    }

    /** The lines holding {@code text}, formatting codes removed. */
    List<String> find(String text) {
        List<String> hits = new ArrayList<>();
        for (String l : lines) {
            // The § sign plus one character is a formatting code; it is stripped before matching,
            // and the stripped line is what is returned.
            String plain = l.replaceAll("\u00A7.", "");
            if (plain.contains(text)) hits.add(plain);
        }
        return hits;
    }

    boolean has(String text) {
        return !find(text).isEmpty();
    }

    int indexOf(String text) {
        for (int i = 0; i < lines.size(); i++) {
            // Returns the index into the raw lines, or -1 when no line matches.
            if (lines.get(i).replaceAll("\u00A7.", "").contains(text)) return i;
        }
        return -1;
    }

    String output() {
        return String.join("\n", lines);
    }

    static boolean hasDisplay() {
        String d = System.getenv("DISPLAY");
        return d != null && !d.isEmpty();
    }
}
