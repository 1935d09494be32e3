package me.nornevio.bomboaddons;

import java.util.Locale;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import me.nornevio.bomboaddons.features.hotbar.HotbarSlotManager;
import me.nornevio.bomboaddons.features.misc.ConditionalKeybindManager;
import me.nornevio.bomboaddons.features.misc.SimCommandHelper;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.message.v1.ClientSendMessageEvents;
import net.minecraft.ChatFormatting;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

/**
 * The client entrypoint: loads the settings and joins every part of the mod to the game (commands,
 * chat lines, ticks, HUDs, key bindings). Also keeps the area the server last reported.
 */
public class BomboaddonsClient implements ClientModInitializer {
    /** The SkyBlock area ({@code map} of the server's /locraw reply), or the one /b area forces. */
    public static String currentArea;
    public static String currentSubArea;
    /** The area the server last reported, kept while /b area simulates another. */
    public static String serverArea;

    @Override
    public void onInitializeClient() {
        NornevioConfig.load();

        ClientSendMessageEvents.ALLOW_COMMAND.register(command -> !onCommand(command));

        ConditionalKeybindManager.keyConditionalAction = KeyBindingHelper.registerKeyBinding(
                new KeyMapping("key.bomboaddons.conditional_action", GLFW.GLFW_KEY_UNKNOWN, "key.categories.bomboaddons"));

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            ConditionalKeybindManager.onClientTick();
        });
    }

    /** Sends a command as the player typed it ("/warp hub"); the mod's own commands run too. */
    public static void executeTracked(String command) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || command == null || command.isBlank()) return;
        String cmd = command.trim();
        Bomboaddons.LOGGER.info("Running command {}", cmd);
        if (cmd.startsWith("/")) mc.player.connection.sendCommand(cmd.substring(1));
        else mc.player.connection.sendChat(cmd);
    }

    /** Every chat line, from the server or the mod itself (ChatComponentMixin). */
    public static void onChatMessage(Component message) {
        String plain = ChatFormatting.stripFormatting(message.getString()).trim();
        if (plain.startsWith("{") && plain.contains("\"gametype\"")) {
            onLocraw(plain);
            return;
        }
        if (plain.startsWith("Profile ID: ")) {
            SkyblockUtils.currentProfileId = plain.substring(12).trim();
            return;
        }
        TabCompletionManager.onChatLine(plain);
    }

    /** The server's /locraw reply: {"server":..,"gametype":"SKYBLOCK","mode":..,"map":"Private Island"}. */
    static void onLocraw(String json) {
        try {
            JsonObject o = JsonParser.parseString(json).getAsJsonObject();
            currentArea = o.has("map") ? o.get("map").getAsString() : null;
            currentSubArea = null;
            serverArea = currentArea;
        } catch (RuntimeException e) {
            Bomboaddons.LOGGER.debug("Not a locraw reply: {}", json);
        }
    }

    /** Runs one of the mod's commands (without its slash); false when the command is not the mod's. */
    static boolean onCommand(String command) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return false;
        String[] parts = command.trim().split("\\s+", 2);
        String name = parts[0].toLowerCase(Locale.ROOT);
        String rest = parts.length > 1 ? parts[1].trim() : "";
        switch (name) {
            case "hotbar":
                HotbarSlotManager.execute(rest, mc.player::sendSystemMessage);
                return true;
            case "b":
                return onModCommand(mc, rest);
            default:
                return false;
        }
    }

    private static boolean onModCommand(Minecraft mc, String args) {
        String[] parts = args.split("\\s+", 2);
        String sub = parts[0].toLowerCase(Locale.ROOT);
        String rest = parts.length > 1 ? parts[1].trim() : "";
        switch (sub) {
            case "sim":
                SimCommandHelper.handleSimCommand(rest);
                return true;
            case "area":
                SimCommandHelper.handleAreaCommand(rest);
                return true;
            case "hotbar":
                HotbarSlotManager.execute(rest, mc.player::sendSystemMessage);
                return true;
            case "ck":
                ConditionalKeybindManager.handleCommand(rest);
                return true;
            default:
                return false;
        }
    }
}
