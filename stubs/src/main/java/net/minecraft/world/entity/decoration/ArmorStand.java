// Stand-in for Minecraft: not the real thing.
package net.minecraft.world.entity.decoration;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;

public class ArmorStand extends LivingEntity {
    public ArmorStand() {
        super(EntityType.ARMOR_STAND);
        this.width = 0.5f;
        this.height = 1.975f;
    }
}
