// Stand-in for Minecraft: not the real thing.
package net.minecraft.resources;

/** A namespaced id such as {@code minecraft:stone}. */
public record Identifier(String namespace, String path) {
    /**
     * No characters are checked here, unlike the game, which throws on an invalid namespace or
     * path.
     */
    public static Identifier fromNamespaceAndPath(String namespace, String path) {
        return new Identifier(namespace, path);
    }

    public static Identifier withDefaultNamespace(String path) {
        return new Identifier("minecraft", path);
    }

    public String getPath() {
        return path;
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
