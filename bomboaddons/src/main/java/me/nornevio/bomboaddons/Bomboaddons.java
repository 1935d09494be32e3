/*
 * Logs one line when the mod's common side starts, and holds the logger that the rest of the mod
 * writes through.
 */
package me.nornevio.bomboaddons;

import net.fabricmc.api.ModInitializer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** The mod's common entrypoint; it holds the mod's logger. */
public class Bomboaddons implements ModInitializer {
    public static final Logger LOGGER = LoggerFactory.getLogger("bomboaddons");

    @Override
    public void onInitialize() {
        LOGGER.info("Bombo Addons loaded");
    }
}
