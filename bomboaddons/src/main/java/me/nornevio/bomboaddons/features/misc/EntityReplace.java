/*
 * Reads the entity replacement settings from NornevioConfig, and treats a missing config as
 * everything turned off.
 */
package me.nornevio.bomboaddons.features.misc;

import me.nornevio.bomboaddons.NornevioConfig;

import net.minecraft.world.entity.Entity;

public class EntityReplace {

    public static boolean isEnabled() {
        NornevioConfig.Settings s = NornevioConfig.get();
        return s != null && s.entityReplaceEnabled;
    }

    public static boolean shouldIgnoreNPC() {
        NornevioConfig.Settings s = NornevioConfig.get();
        return s != null && s.entityReplaceIgnoreNPC;
    }

    /**
     * Checks the enabled flag before looking at the entity, so a null entity with the feature off
     * also gives false.
     */
    public static boolean shouldReplace(Entity entity) {
        if (!isEnabled()) return false;
        if (entity == null) return false;
        
        return false;
    }
}
