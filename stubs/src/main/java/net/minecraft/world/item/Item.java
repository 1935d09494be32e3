// Stand-in for Minecraft: not the real thing.
package net.minecraft.world.item;

import net.minecraft.resources.Identifier;

/** An item type, named by its registry id. */
public class Item {
    private final Identifier id;

    public Item(Identifier id) {
        this.id = id;
    }

    public Identifier getId() {
        return id;
    }

    /** The English name: the id's words, capitalised. */
    public String getDefaultName() {
        StringBuilder sb = new StringBuilder();
        for (String word : id.getPath().split("_")) {
            if (word.isEmpty()) continue;
            if (sb.length() > 0) sb.append(' ');
            sb.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        return id.getPath();
    }

    /** What a tooltip is built for. */
    public interface TooltipContext {
        TooltipContext EMPTY = new TooltipContext() {
        };

        /**
         * The level is ignored here; the game's context carries the level's registries and map
         * data.
         */
        static TooltipContext of(net.minecraft.world.level.Level level) {
            return EMPTY;
        }
    }
}
