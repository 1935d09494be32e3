// Stand-in for Fabric Loader: not the real thing.
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The loader: game and config folders and the mod's entrypoints, as read from fabric.mod.json. */
public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    private Path gameDir = Path.of("").toAbsolutePath();
    private ClassLoader classLoader = FabricLoader.class.getClassLoader();
    private final Map<String, List<String>> entrypoints = new LinkedHashMap<>();

    private FabricLoader() {
    }

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public Path getConfigDir() {
        return gameDir.resolve("config");
    }

    /** Called by the launcher once fabric.mod.json is read. */
    public void setup(Path gameDir, ClassLoader classLoader, Map<String, List<String>> entrypoints) {
        this.gameDir = gameDir;
        this.classLoader = classLoader;
        this.entrypoints.clear();
        this.entrypoints.putAll(entrypoints);
    }

    /** Instances of every entrypoint class declared under {@code key}, created through the game class loader. */
    public <T> List<T> getEntrypoints(String key, Class<T> type) {
        List<T> out = new ArrayList<>();
        for (String name : entrypoints.getOrDefault(key, List.of())) {
            try {
                Class<?> cls = Class.forName(name, true, classLoader);
                out.add(type.cast(cls.getDeclaredConstructor().newInstance()));
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException("Could not create entrypoint " + name, e);
            }
        }
        return out;
    }
}
