/*
 * Joins the client side together: at start it loads the settings and saved feature data, sets up
 * the HUDs, and registers Fabric callbacks for outgoing commands, end of tick, world rendering,
 * entity load and unload, and entity use and attack. Chat lines are routed in a fixed order: a
 * /locraw reply and the profile id line are each consumed, and every other line goes to tab
 * completion and then either to party handling or to the Kuudra checks. Typed commands pass
 * through onCommand, which claims hotbar, mp, shards and the known b sub-commands, so those are
 * never sent to the server. onLocraw rewrites the three static area fields together.
 */
package me.nornevio.bomboaddons;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import me.nornevio.bomboaddons.features.TransferAllManager;
import me.nornevio.bomboaddons.features.hotbar.HotbarSlotManager;
import me.nornevio.bomboaddons.features.hunting.AutoReel;
import me.nornevio.bomboaddons.features.inferno.InfernoCraftHud;
import me.nornevio.bomboaddons.features.inferno.InfernoMinionHud;
import me.nornevio.bomboaddons.features.inferno.InfernoMinionTracker;
import me.nornevio.bomboaddons.features.inferno.SacksHelper;
import me.nornevio.bomboaddons.features.kuudra.KuudraBossTracker;
import me.nornevio.bomboaddons.features.kuudra.KuudraBuildHelper;
import me.nornevio.bomboaddons.features.kuudra.KuudraChatCommands;
import me.nornevio.bomboaddons.features.kuudra.KuudraEndManager;
import me.nornevio.bomboaddons.features.kuudra.KuudraHudManager;
import me.nornevio.bomboaddons.features.kuudra.KuudraNotifications;
import me.nornevio.bomboaddons.features.kuudra.KuudraSplitsManager;
import me.nornevio.bomboaddons.features.kuudra.KuudraStunKillHelper;
import me.nornevio.bomboaddons.features.kuudra.KuudraUserInfoCommand;
import me.nornevio.bomboaddons.features.mining.ForgeTimerHud;
import me.nornevio.bomboaddons.features.mining.ForgeTimerManager;
import me.nornevio.bomboaddons.features.misc.ConditionalKeybindManager;
import me.nornevio.bomboaddons.features.misc.DamageTracker;
import me.nornevio.bomboaddons.features.misc.SimCommandHelper;
import me.nornevio.bomboaddons.features.museum.MuseumManager;
import me.nornevio.bomboaddons.features.sacks.SacksManager;
import me.nornevio.bomboaddons.features.shards.ShardsOptimizerScreen;
import me.nornevio.bomboaddons.features.shards.ShardsShoppingHud;
import me.nornevio.bomboaddons.features.shards.ShardsShoppingManager;
import me.nornevio.bomboaddons.gui.HelpGuiScreen;
import me.nornevio.bomboaddons.gui.InfernoTrackerScreen;
import me.nornevio.bomboaddons.gui.MagicalPowerScreen;
import me.nornevio.bomboaddons.gui.PerformanceScreen;
import me.nornevio.bomboaddons.gui.SacksBrowserScreen;
import me.nornevio.bomboaddons.gui.config.NornevioConfigScreen;
import me.nornevio.bomboaddons.kuudra.pearls.KuudraUtils;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientEntityEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.message.v1.ClientSendMessageEvents;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.minecraft.ChatFormatting;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

import org.lwjgl.glfw.GLFW;

/**
 * The client entrypoint: loads the settings and joins every part of the mod to the game (commands,
 * chat lines, ticks, HUDs, world rendering, entity events, key bindings). Also keeps the area the
 * server last reported.
 */
public class BomboaddonsClient implements ClientModInitializer {
    /** The SkyBlock area ({@code map} of the server's /locraw reply), or the one /b area forces. */
    public static String currentArea;
    /**
     * Every /locraw reply clears this to null, and nothing in this class sets it to anything else.
     */
    public static String currentSubArea;
    /** The area the server last reported, kept while /b area simulates another. */
    public static String serverArea;

    /**
     * Matches a line such as "Steve recovered one of Elle's supplies! (3/6)": group 1 is the name
     * up to the first " recovered" and group 2 is the count. The count is a single digit, so
     * parsing it cannot fail. It is used with find(), so text after the parenthesis is allowed.
     */
    private static final Pattern SUPPLY = Pattern.compile("^(.+?) recovered one of Elle's supplies! \\((\\d)/6\\)");
    /**
     * Needs the whole line to match, with an optional bracketed rank: "Party > [VIP] Steve: fresh"
     * gives sender "Steve" and message "fresh". A sender that is not 1-16 letters, digits or
     * underscores makes the line fall through to the Kuudra checks.
     */
    private static final Pattern PARTY = Pattern.compile("^Party > (?:\\[[^\\]]+\\] )?([A-Za-z0-9_]{1,16}): (.*)$");
    private static final Pattern EATEN = Pattern.compile("^(.+?) has been eaten by Kuudra!");

    /**
     * True when the last container seen on a tick was the inferno minion GUI, so onContainerClosed
     * runs once, on the first tick with no container screen open.
     */
    private static boolean infernoGuiOpen;

    @Override
    public void onInitializeClient() {
        // NornevioConfig.get() is null until load() runs, so load comes before the managers and
        // HUDs that follow.
        NornevioConfig.load();
        ForgeTimerManager.init();
        SacksManager.init();
        MuseumManager.init();
        InfernoMinionTracker.ensureLoaded();
        // lastFetch starts at 0, so this always starts the first price fetch.
        LowestBinManager.refreshIfStale();

        KuudraHudManager.init();
        InfernoCraftHud.init();
        InfernoMinionHud.init();
        ForgeTimerHud.init();
        ShardsShoppingHud.init();

        // ALLOW_COMMAND gets the command without its slash and blocks it when the listener returns
        // false, so a command that onCommand handled is kept off the server.
        ClientSendMessageEvents.ALLOW_COMMAND.register(command -> !onCommand(command));

        // Unbound by default (GLFW_KEY_UNKNOWN) until the player assigns a key in the controls
        // menu.
        ConditionalKeybindManager.keyConditionalAction = KeyBindingHelper.registerKeyBinding(
                new KeyMapping("key.bomboaddons.conditional_action", GLFW.GLFW_KEY_UNKNOWN, "key.categories.bomboaddons"));

        ClientTickEvents.END_CLIENT_TICK.register(BomboaddonsClient::onEndTick);
        LevelRenderEvents.AFTER_ENTITIES.register(context -> {
            KuudraBossTracker.renderWorld(context);
            KuudraStunKillHelper.renderWorld(context);
        });
        // DamageTracker is given only the entity id, never the entity itself.
        ClientEntityEvents.ENTITY_LOAD.register((entity, level) -> DamageTracker.onEntityLoad(entity.getId()));
        ClientEntityEvents.ENTITY_UNLOAD.register((entity, level) -> DamageTracker.onEntityUnload(entity.getId()));
        // Both entity callbacks only observe and return PASS, so the game goes on to handle the
        // use or attack as usual.
        UseEntityCallback.EVENT.register((player, level, hand, entity) -> {
            InfernoMinionTracker.onEntityRightClicked(entity);
            return InteractionResult.PASS;
        });
        AttackEntityCallback.EVENT.register((player, level, hand, entity) -> {
            KuudraStunKillHelper.onBackboneHit(entity.getName().getString());
            return InteractionResult.PASS;
        });
    }

    /**
     * Runs once per client tick, after the game has updated. The general trackers tick first, and
     * the container hooks run only while a container screen is open.
     */
    private static void onEndTick(Minecraft mc) {
        ConditionalKeybindManager.onClientTick();
        DamageTracker.onClientTick();
        KuudraBossTracker.onClientTick();
        KuudraBuildHelper.onClientTick();
        AutoReel.onClientTick(mc);
        ForgeTimerManager.onClientTick(mc);
        if (mc.gui.screen() instanceof AbstractContainerScreen<?> screen) {
            KuudraEndManager.onContainerTick(screen);
            InfernoMinionTracker.onContainerTick(screen);
            ForgeTimerManager.onContainerTick(screen);
            // Recomputed from the title on every tick, so a container with another title sets it
            // false again without calling onContainerClosed.
            infernoGuiOpen = InfernoMinionTracker.isInfernoMinionGui(screen.getTitle().getString());
        } else if (infernoGuiOpen) {
            infernoGuiOpen = false;
            InfernoMinionTracker.onContainerClosed();
        }
    }

    /** Sends a command as the player typed it ("/warp hub"); the mod's own commands run too. */
    public static void executeTracked(String command) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || command == null || command.isBlank()) return;
        String cmd = command.trim();
        Bomboaddons.LOGGER.info("Running command {}", cmd);
        // sendCommand takes the text without its slash, so "/warp hub" is sent as "warp hub"; text
        // without a slash is sent as chat.
        if (cmd.startsWith("/")) mc.player.connection.sendCommand(cmd.substring(1));
        else mc.player.connection.sendChat(cmd);
    }

    /** Every chat line, from the server or the mod itself (ChatComponentMixin). */
    public static void onChatMessage(Component message) {
        // Formatting codes are stripped and the text trimmed, so every pattern and equals check
        // below sees plain text.
        String plain = ChatFormatting.stripFormatting(message.getString()).trim();
        // A /locraw reply is a JSON object with a "gametype" key. It stops here and reaches no
        // other handler.
        if (plain.startsWith("{") && plain.contains("\"gametype\"")) {
            onLocraw(plain);
            return;
        }
        if (plain.startsWith("Profile ID: ")) {
            // substring(12) drops the 12-character "Profile ID: " prefix, so "Profile ID: abc"
            // stores "abc". The player's sacks are then synced for that profile.
            SkyblockUtils.currentProfileId = plain.substring(12).trim();
            Minecraft mc = Minecraft.getInstance();
            if (mc.player != null) SacksManager.syncPlayerSacksAsync(mc.player.getScoreboardName(), SkyblockUtils.currentProfileId);
            return;
        }
        TabCompletionManager.onChatLine(plain);
        Matcher party = PARTY.matcher(plain);
        // A party line goes only to onPartyMessage and never reaches the Kuudra checks below.
        if (party.matches()) {
            onPartyMessage(party.group(1), party.group(2).trim());
            return;
        }
        onKuudraLine(plain);
    }

    /** The server's /locraw reply: {"server":..,"gametype":"SKYBLOCK","mode":..,"map":"Private Island"}. */
    static void onLocraw(String json) {
        try {
            JsonObject o = JsonParser.parseString(json).getAsJsonObject();
            // A reply without "map" sets the area to null. A "map" value that is not a primitive
            // throws, and the catch leaves all three fields as they were.
            currentArea = o.has("map") ? o.get("map").getAsString() : null;
            currentSubArea = null;
            // serverArea is overwritten as well, so a real reply replaces any area that /b area
            // forced.
            serverArea = currentArea;
        } catch (RuntimeException e) {
            Bomboaddons.LOGGER.debug("Not a locraw reply: {}", json);
        }
    }

    private static void onPartyMessage(String sender, String message) {
        KuudraChatCommands.onPartyChatMessage(sender, message);
        // Party chat commands work anywhere. The fresh and "no" callouts count only inside Kuudra.
        if (!KuudraUtils.inKuudra()) return;
        String lower = message.toLowerCase(Locale.ROOT);
        // Case is ignored, so "Fresh!" counts but "fresh!!" does not.
        if (lower.equals("fresh") || lower.equals("fresh!")) {
            KuudraBuildHelper.onTeammateFresh(sender, 10_000L);
        } else if (lower.startsWith("no ") && lower.endsWith("!")) {
            // Cuts from the original-case message: "No Shop!" passes "Shop". A bare "No !" passes
            // an empty string.
            KuudraNotifications.notifyNoPre(message.substring(3, message.length() - 1).trim());
        }
    }

    /** The lines Elle and the server send through a Kuudra run. */
    static void onKuudraLine(String plain) {
        // Elle's opening line starts a run. Every tracker is reset, and the players then loaded
        // are handed to KuudraEndManager as the run's party.
        if (plain.equals("[NPC] Elle: Okay adventurers, I will go and fish up Kuudra!")) {
            KuudraSplitsManager.onRunStart();
            KuudraStunKillHelper.onRunStart();
            KuudraBuildHelper.reset();
            KuudraNotifications.clear();
            KuudraEndManager.onRunStart(playersInLevel());
            return;
        }
        Matcher supply = SUPPLY.matcher(plain);
        if (supply.find()) {
            int count = Integer.parseInt(supply.group(2));
            KuudraSplitsManager.onSupplyPlaced(count, supply.group(1).trim());
            KuudraNotifications.notifyPlaced(count);
            // At 6 of 6, the all-placed notice follows the per-supply one.
            if (count >= 6) KuudraNotifications.notifyAllPlaced();
            return;
        }
        // Only the first matching branch of this chain runs for a line.
        if (plain.equals("[NPC] Elle: It's time to build the Ballista again! Cover me!")) {
            KuudraBuildHelper.onBuildPhaseStart();
        } else if (plain.startsWith("Your Fresh Tools Perk bonus doubles your building speed")) {
            KuudraBuildHelper.onFreshTriggered();
            KuudraSplitsManager.onFresh();
            KuudraNotifications.notifyFresh();
        } else if (plain.startsWith("[NPC] Elle: Phew! The Ballista is finally ready!")) {
            KuudraBuildHelper.updateProgress(100);
            KuudraStunKillHelper.onBallistaReady();
        } else if (plain.equals("You purchased Human Cannonball!")) {
            KuudraStunKillHelper.onHumanCannonballPurchased();
        } else if (EATEN.matcher(plain).find()) {
            KuudraStunKillHelper.onPlayerEaten(plain);
        } else if (plain.startsWith("[NPC] Elle: That looks like it hurt! Quickly, while Kuudra is distracted")) {
            KuudraSplitsManager.onKuudraStunned();
            KuudraStunKillHelper.onStunFinished();
        } else if (plain.equals("KUUDRA DOWN!")) {
            KuudraSplitsManager.onKuudraDefeated();
            // The run end is reported with 0.
            KuudraEndManager.onRunEnd(0);
        }
    }

    /** The names of the players in the level, the local one included. */
    public static Set<String> playersInLevel() {
        Set<String> names = new HashSet<>();
        Minecraft mc = Minecraft.getInstance();
        // Empty when no level is loaded. Otherwise it holds the scoreboard names of the player
        // entities the client has loaded, and a set drops any repeats.
        if (mc.level == null) return names;
        for (Entity e : mc.level.entitiesForRendering()) {
            if (e instanceof Player p) names.add(p.getScoreboardName());
        }
        return names;
    }

    /** Runs one of the mod's commands (without its slash); false when the command is not the mod's. */
    static boolean onCommand(String command) {
        Minecraft mc = Minecraft.getInstance();
        // With no player nothing is claimed, so the command is sent unchanged.
        if (mc.player == null) return false;
        // The split has a limit of 2: "b perf reset" gives name "b" and rest "perf reset". An
        // empty command gives name "", which falls to default.
        String[] parts = command.trim().split("\\s+", 2);
        String name = parts[0].toLowerCase(Locale.ROOT);
        String rest = parts.length > 1 ? parts[1].trim() : "";
        // Sees every command typed, whether or not it belongs to the mod.
        KuudraUtils.onCommandSent(command);
        switch (name) {
            // hotbar, mp and shards work both bare and as /b sub-commands.
            case "hotbar":
                HotbarSlotManager.execute(rest, mc.player::sendSystemMessage);
                return true;
            case "mp":
                open(mc, new MagicalPowerScreen(null, rest));
                return true;
            case "shards":
                openShards(mc, rest);
                return true;
            case "b":
                return onModCommand(mc, command.trim(), rest);
            default:
                return false;
        }
    }

    private static boolean onModCommand(Minecraft mc, String line, String args) {
        String[] parts = args.split("\\s+", 2);
        String sub = parts[0].toLowerCase(Locale.ROOT);
        String rest = parts.length > 1 ? parts[1].trim() : "";
        switch (sub) {
            // A bare "/b" leaves sub empty and opens the config screen.
            case "", "config" -> open(mc, new NornevioConfigScreen(null));
            case "help" -> open(mc, new HelpGuiScreen(null));
            case "gui" -> open(mc, new HudMoveScreen());
            case "perf" -> {
                if (rest.equalsIgnoreCase("reset")) {
                    PerformanceProfiler.reset();
                    mc.player.sendSystemMessage(Component.literal("§8[§3Nornevio§8] §7Profiler counters reset."));
                } else {
                    open(mc, new PerformanceScreen(null));
                }
            }
            case "sim" -> SimCommandHelper.handleSimCommand(rest);
            case "area" -> SimCommandHelper.handleAreaCommand(rest);
            case "hotbar" -> HotbarSlotManager.execute(rest, mc.player::sendSystemMessage);
            case "ck" -> ConditionalKeybindManager.handleCommand(rest);
            // Gets the whole trimmed line, "b transfer ...", not just its arguments.
            case "transfer" -> TransferAllManager.handleCommand(line);
            case "mp" -> open(mc, new MagicalPowerScreen(null, rest));
            case "shards" -> openShards(mc, rest);
            case "inferno" -> {
                InfernoTrackerScreen screen = new InfernoTrackerScreen(null);
                if (rest.equalsIgnoreCase("craft")) screen.setActiveTab(InfernoTrackerScreen.TAB_CRAFT);
                open(mc, screen);
            }
            case "sacks" -> open(mc, new SacksBrowserScreen(rest.isEmpty() ? null : rest));
            case "sacksdebug" -> SacksHelper.displaySacksDebug(rest.isEmpty() ? mc.player.getScoreboardName() : rest);
            case "kinfo" -> KuudraUserInfoCommand.showKuudraInfo(rest);
            case "forge" -> ForgeTimerManager.printForgeTimersToChat(mc);
            case "stuntest" -> mc.player.sendSystemMessage(Component.literal("§8[§3Nornevio§8] §7Stun waypoint test mode: "
                    + (KuudraStunKillHelper.toggleTestMode() ? "§aON" : "§cOFF")));
            // An unknown sub-command returns false, so the original /b command goes on to the
            // server.
            default -> {
                return false;
            }
        }
        return true;
    }

    /** /shards [class], /shards budget <coins>: fetches the plan for them and opens the optimizer. */
    private static void openShards(Minecraft mc, String args) {
        String[] a = args.isEmpty() ? new String[0] : args.split("\\s+");
        String cls = null;
        String budget = null;
        // "/shards budget 50m" sets budget "50m" and leaves the class null. A bare "/shards
        // budget" sets budget "", not null. Any other first word is taken as the class, and later
        // words are ignored.
        if (a.length >= 1 && a[0].equalsIgnoreCase("budget")) budget = a.length >= 2 ? a[1] : "";
        else if (a.length >= 1) cls = a[0];
        ShardsOptimizerScreen screen = new ShardsOptimizerScreen(cls, budget);
        // A fetch is made only when an argument was given. The missing one becomes "archer" or
        // "100m", and "/shards" alone just opens the screen.
        if (cls != null || budget != null) {
            ShardsShoppingManager.fetchPlanAsync(mc.player.getScoreboardName(), cls != null ? cls.toLowerCase(Locale.ROOT) : "archer",
                    budget != null ? budget : "100m", null);
        }
        open(mc, screen);
    }

    /** Opens a screen on the game thread. */
    private static void open(Minecraft mc, Screen screen) {
        mc.execute(() -> mc.setScreenAndShow(screen));
    }
}
