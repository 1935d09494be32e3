// Stand-in for Fabric Loader: not the real thing.
package net.fabricmc.loader.impl.launch.knot;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;

import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

/**
 * Loads the game and the mod, passing every class through Mixin's transformer. The loader, Mixin,
 * the JDK and the libraries the game ships come from the parent.
 */
public final class KnotClassLoader extends URLClassLoader {
    static {
        registerAsParallelCapable();
    }

    private final ClassLoader parent;
    private volatile IMixinTransformer transformer;

    public KnotClassLoader(URL[] modPaths, ClassLoader parent) {
        super(modPaths, null);
        this.parent = parent;
    }

    void setTransformer(IMixinTransformer transformer) {
        this.transformer = transformer;
    }

    static boolean isShared(String name) {
        return name.startsWith("java.") || name.startsWith("javax.") || name.startsWith("jdk.") || name.startsWith("sun.")
                || name.startsWith("net.fabricmc.loader.") || name.startsWith("net.fabricmc.api.")
                || name.startsWith("org.spongepowered.") || name.startsWith("org.objectweb.");
    }

    static boolean isGame(String name) {
        return name.startsWith("net.minecraft.") || name.startsWith("com.mojang.") || name.startsWith("net.fabricmc.fabric.");
    }

    @Override
    public URL getResource(String name) {
        URL url = findResource(name);
        return url != null ? url : parent.getResource(name);
    }

    @Override
    public InputStream getResourceAsStream(String name) {
        try {
            URL url = getResource(name);
            return url != null ? url.openStream() : null;
        } catch (IOException e) {
            return null;
        }
    }

    /** The class file of a game or mod class, untransformed, or null. */
    byte[] getRawClassBytes(String name) throws IOException {
        String path = name.replace('.', '/') + ".class";
        URL url = findResource(path);
        if (url == null && isGame(name)) url = parent.getResource(path);
        if (url == null) return null;
        try (InputStream in = url.openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null) {
                if (isShared(name)) {
                    c = parent.loadClass(name);
                } else {
                    byte[] bytes;
                    try {
                        bytes = getRawClassBytes(name);
                    } catch (IOException e) {
                        throw new ClassNotFoundException(name, e);
                    }
                    if (bytes == null) {
                        c = parent.loadClass(name);
                    } else {
                        if (transformer != null) bytes = transformer.transformClassBytes(name, name, bytes);
                        // Classes are defined here with no code source or protection domain, while
                        // Fabric Loader's Knot passes the code source of the jar each class came
                        // from.
                        c = defineClass(name, bytes, 0, bytes.length);
                    }
                }
            }
            if (resolve) resolveClass(c);
            return c;
        }
    }
}
