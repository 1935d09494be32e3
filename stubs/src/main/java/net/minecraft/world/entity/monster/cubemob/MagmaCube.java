// Stand-in for Minecraft: not the real thing.
package net.minecraft.world.entity.monster.cubemob;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;

public class MagmaCube extends LivingEntity {
    public MagmaCube() {
        super(EntityType.MAGMA_CUBE);
        // Fixed here; in the game the box scales with the cube's size.
        this.width = 2.04f;
        this.height = 2.04f;
    }
}
