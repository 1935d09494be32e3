// Stand-in for Minecraft: not the real thing.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;

public final class SoundEvents {
    public static final SoundEvent ARROW_HIT_PLAYER = of("entity.arrow.hit_player");
    public static final SoundEvent ITEM_PICKUP = of("entity.item.pickup");
    public static final Holder<SoundEvent> NOTE_BLOCK_BELL = new Holder<>(of("block.note_block.bell"));
    public static final Holder<SoundEvent> NOTE_BLOCK_PLING = new Holder<>(of("block.note_block.pling"));

    private SoundEvents() {
    }

    private static SoundEvent of(String path) {
        return new SoundEvent(Identifier.withDefaultNamespace(path));
    }
}
