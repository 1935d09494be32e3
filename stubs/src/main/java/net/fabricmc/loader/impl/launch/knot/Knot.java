// Stand-in for Fabric Loader: not the real thing.
package net.fabricmc.loader.impl.launch.knot;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.entrypoint.PreLaunchEntrypoint;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;

/**
 * The launcher: reads the mod's fabric.mod.json, weaves its mixins with Mixin, runs the
 * {@code preLaunch} entrypoints and starts the game stand-in inside the game class loader.
 *
 * <pre>java -jar stubs-game.jar --mod &lt;mod jar or classes folder&gt; [game options] &lt; script</pre>
 */
public final class Knot {
    private Knot() {
    }

    public static void main(String[] args) throws Exception {
        List<Path> mods = new ArrayList<>();
        List<String> gameArgs = new ArrayList<>();
        for (int i = 0; i < args.length; i++) {
            // Mods come only from --mod arguments; Fabric Loader finds them in the mods folder and
            // on the class path.
            if (args[i].equals("--mod") && i + 1 < args.length) mods.add(Path.of(args[++i]).toAbsolutePath());
            else gameArgs.add(args[i]);
        }
        if (mods.isEmpty()) {
            System.err.println("usage: --mod <mod jar or classes folder> [--api <data dir>] < script");
            System.exit(2);
        }

        URL[] urls = new URL[mods.size()];
        for (int i = 0; i < urls.length; i++) urls[i] = mods.get(i).toUri().toURL();
        KnotClassLoader loader = new KnotClassLoader(urls, Knot.class.getClassLoader());
        MixinServiceKnot.classLoader = loader;

        Map<String, List<String>> entrypoints = new LinkedHashMap<>();
        List<String> mixinConfigs = new ArrayList<>();
        try (URLClassLoader modOnly = new URLClassLoader(urls, null)) {
            for (URL url : java.util.Collections.list(modOnly.getResources("fabric.mod.json"))) {
                try (InputStream in = url.openStream()) {
                    JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                    // Dependencies and the mod's own environment are not checked here, as Fabric
                    // Loader checks them before starting.
                    System.out.println("[loader] loading mod " + json.get("id").getAsString() + " " + json.get("version").getAsString());
                    if (json.has("entrypoints")) {
                        for (Map.Entry<String, JsonElement> e : json.getAsJsonObject("entrypoints").entrySet()) {
                            List<String> list = entrypoints.computeIfAbsent(e.getKey(), k -> new ArrayList<>());
                            for (JsonElement el : e.getValue().getAsJsonArray()) {
                                // The adapter field is ignored and a Class::member value later
                                // fails in Class.forName; Fabric Loader hands both to the named
                                // language adapter.
                                list.add(el.isJsonObject() ? el.getAsJsonObject().get("value").getAsString() : el.getAsString());
                            }
                        }
                    }
                    if (json.has("mixins")) {
                        JsonArray arr = json.getAsJsonArray("mixins");
                        // A mixin entry's environment is ignored, so server-only configs are
                        // applied too, which Fabric Loader would skip on the client.
                        for (JsonElement el : arr) mixinConfigs.add(el.isJsonObject() ? el.getAsJsonObject().get("config").getAsString() : el.getAsString());
                    }
                }
            }
        }
        if (entrypoints.isEmpty() && mixinConfigs.isEmpty()) {
            System.err.println("[loader] no fabric.mod.json in " + mods);
            System.exit(2);
        }

        Thread.currentThread().setContextClassLoader(loader);
        MixinBootstrap.init();
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        for (String config : mixinConfigs) Mixins.addConfiguration(config);
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        loader.setTransformer(MixinServiceKnot.createTransformer());

        FabricLoader.getInstance().setup(Path.of("").toAbsolutePath(), loader, entrypoints);
        for (String name : entrypoints.getOrDefault("preLaunch", List.of())) {
            System.out.println("[loader] preLaunch " + name);
        }
        for (PreLaunchEntrypoint e : FabricLoader.getInstance().getEntrypoints("preLaunch", PreLaunchEntrypoint.class)) {
            e.onPreLaunch();
        }

        // Every mixin target is loaded now, so a mixin that does not apply stops the start here.
        MixinEnvironment.getCurrentEnvironment().audit();

        Class<?> main = Class.forName("net.minecraft.client.main.Main", true, loader);
        main.getMethod("main", String[].class).invoke(null, (Object) gameArgs.toArray(new String[0]));
    }
}
