package me.nornevio.bomboaddons.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Supplier;

import me.nornevio.bomboaddons.NornevioConfig;
import me.nornevio.bomboaddons.HudMoveScreen;
import me.nornevio.bomboaddons.features.shards.ShardsOptimizerScreen;
import me.nornevio.bomboaddons.gui.config.NornevioConfigScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

import org.lwjgl.glfw.GLFW;

/**
 * Full-screen help browser with two tabs: a fixed catalog of chat commands and a feature list
 * built from ConfigRegistry. The window geometry is computed separately in extractRenderState,
 * mouseClicked and mouseScrolled, so the constants must be changed in all three together or clicks
 * will land on the wrong rows.
 * A two-tab help overlay: a searchable command catalog with Run/Paste buttons for each sub-option,
 * and a feature list with live status and a configure action. It does not pause the game.
 */
public class HelpGuiScreen extends Screen {
    private final Screen parent;

    /**
     * Declaration order sets both the left-to-right drawing order and the hit-test order. Each tab
     * is as wide as its title plus 24 pixels.
     */
    public enum Tab {
        COMMANDS("⌨ Commands"),
        FEATURES("⚙ Features & Modules");
        public final String title;
        Tab(String t) { this.title = t; }
    }

    /**
     * One row in a command's detail panel. The Run button sends commandToRun and the Paste button
     * prefills chat with it. Several values end in a space (for example "/b ac chest "), so a
     * pasted line already has the separator before the argument.
     */
    public static class SubOption {
        public final String syntax;
        public final String description;
        /**
         * The text placed in chat by Paste or sent by Run. Entries that end in a space leave the
         * cursor ready for the argument when pasted.
         */
        public final String commandToRun;
        public SubOption(String syntax, String description, String commandToRun) {
            this.syntax = syntax;
            this.description = description;
            this.commandToRun = commandToRun;
        }
    }

    /**
     * Catalog entry for one command. Search matches name, category, summary and every sub-option,
     * but not detailedDescription.
     */
    public static class CommandDoc {
        public final String name;
        public final String category;
        public final String summary;
        public final String detailedDescription;
        public final List<SubOption> subOptions;
        public CommandDoc(String name, String category, String summary, String detailedDescription, List<SubOption> subOptions) {
            this.name = name;
            this.category = category;
            this.summary = summary;
            this.detailedDescription = detailedDescription;
            // A null list becomes an empty one, so subOptions is never null for size() and
            // iteration in the detail panel.
            this.subOptions = subOptions != null ? subOptions : new ArrayList<>();
        }
    }

    /**
     * One settings entry from ConfigRegistry. statusSupplier is polled on every frame its card is
     * visible. configureAction leaves this screen.
     */
    public static class FeatureDoc {
        public final String name;
        public final String category;
        public final String description;
        public final Supplier<String> statusSupplier;
        public final Runnable configureAction;
        public FeatureDoc(String name, String category, String description, Supplier<String> statusSupplier, Runnable configureAction) {
            this.name = name;
            this.category = category;
            this.description = description;
            this.statusSupplier = statusSupplier;
            this.configureAction = configureAction;
        }
    }

    /**
     * These four fields, plus the scroll offsets below, are the only per-screen UI state. Both
     * rendering and mouseClicked recompute every layout rectangle from them on each call.
     */
    private Tab activeTab = Tab.COMMANDS;
    private String searchQuery = "";
    private boolean isSearchFocused = false;

    private final List<CommandDoc> allCommands = new ArrayList<>();
    private final List<FeatureDoc> allFeatures = new ArrayList<>();

    /**
     * This is an index into the current filtered list, not into allCommands. It is reset to 0
     * whenever the query or tab changes, and extractRenderState clamps it when the filtered list
     * shrinks.
     */
    private int selectedCommandIndex = 0;
    private final List<String> featureCategories = new ArrayList<>();
    private String selectedFeatureCategory = "All";

    /**
     * commandListScroll counts whole rows. The other three scroll values count pixels.
     */
    private int featureCategoryScroll = 0;
    private int commandListScroll = 0;
    private int commandDetailScroll = 0;
    private int featureListScroll = 0;

    /**
     * The catalog is built once here, so settings registered after this point do not appear until
     * a new screen is opened.
     */
    public HelpGuiScreen(Screen parent) {
        super(Component.literal("NornevioAddons Help"));
        this.parent = parent;
        initializeCatalog();
    }

    /**
     * Both lists are cleared first, so calling this again rebuilds the catalog instead of
     * appending duplicates.
     */
    private void initializeCatalog() {
        allCommands.clear();
        allFeatures.clear();

        // --- Register commands catalog ---
        allCommands.add(new CommandDoc(
                "/ac", "Dungeons", "Auto Croesus chest selector & claimer.",
                "Automates interaction with the Dungeon Croesus chest menu, calculating profits and auto-claiming optimal reward chests.",
                List.of(
                        new SubOption("/ac", "Toggles Auto Croesus feature on or off.", "/ac"),
                        new SubOption("/ac accept", "Confirms and executes purchase for the currently highlighted Croesus chest.", "/ac accept"),
                        new SubOption("/ac clear", "Clears current Croesus chest selection queue and ignores remaining chests.", "/ac clear"),
                        new SubOption("/ac list", "Lists all pending unopened Croesus chests with estimated profit values.", "/ac list"),
                        new SubOption("/ac auto", "Toggles fully automatic 1-click chest buying mode.", "/ac auto"),
                        new SubOption("/ac chest <name>", "Forces target chest selection by floor name (e.g. /ac chest M7).", "/ac chest ")
                )
        ));


        allCommands.add(new CommandDoc("/b ac", "Dungeons", "Auto Croesus chest selector & claimer.",
                "Automates interaction with the Dungeon Croesus chest menu, calculating profits and auto-claiming optimal reward chests based on current Bazaar and Lowest BIN auction prices.",
                List.of(
                        new SubOption("/b ac", "Toggles Auto Croesus feature on or off.", "/b ac"),
                        new SubOption("/b ac auto", "Toggles fully automatic 1-click chest buying mode.", "/b ac auto"),
                        new SubOption("/b ac clear", "Clears current Croesus chest selection queue and ignores remaining chests.", "/b ac clear"),
                        new SubOption("/b ac list", "Lists all pending unopened Croesus chests with estimated profit values.", "/b ac list"),
                        new SubOption("/b ac chest <name>", "Forces target chest selection by floor name (e.g. /b ac chest M7).", "/b ac chest "),
                        new SubOption("/ac", "Standalone alias for /b ac.", "/ac")
                )));

        allCommands.add(new CommandDoc("/b accept", "Chat", "Silently accepts pending chat prompts & links.",
                "Silently executes pending chat verification actions, party invite confirmations, or clickable link prompts without opening the browser or broadcasting into chat.",
                List.of(
                        new SubOption("/b accept", "Executes the most recent pending chat prompt action.", "/b accept"),
                        new SubOption("/b accept <id>", "Silently confirms a specific prompt or link ID.", "/b accept "),
                        new SubOption("/accept", "Standalone shorthand alias for /b accept.", "/accept")
                )));

        allCommands.add(new CommandDoc("/b", "General", "Main NornevioAddons configuration & hub.",
                "Opens the primary Liquid Glass configuration menu or directly configures mod modules.",
                List.of(
                        new SubOption("/b", "Opens the modern Liquid Glass configuration GUI.", "/b"),
                        new SubOption("/b config", "Opens the modern config screen directly.", "/b config"),
                        new SubOption("/b help gui", "Opens this interactive Help & Feature Explorer GUI.", "/b help gui"),
                        new SubOption("/b old", "Opens the legacy fallback configuration GUI.", "/b old"),
                        new SubOption("/b order", "Opens the category and feature order drag-and-drop manager.", "/b order"),
                        new SubOption("/b gui", "Opens the HUD Editor to reposition overlays.", "/b gui")
                )));

        allCommands.add(new CommandDoc("/mp", "Progression", "Magical Power & Accessories Optimizer.",
                "Calculates optimal accessory upgrades ranked by coins per MP, provides authentic 54-slot chest crafting modals, Wikipedia lookups, and dedicated Enrichments auditor.",
                List.of(
                        new SubOption("/mp", "Opens the Magical Power & Accessory optimizer for your active profile.", "/mp"),
                        new SubOption("/mp <player>", "Inspects and optimizes Magical Power for any target player IGN.", "/mp "),
                        new SubOption("/mp talisman", "Opens the dedicated multi-tier accessory progression tree.", "/mp talisman"),
                        new SubOption("/mp enrichments", "Audits accessory enrichments, duplicate hatcessories, and mismatches.", "/mp enrichments"),
                        new SubOption("/b mp", "Alias for /mp.", "/b mp")
                )));

        allCommands.add(new CommandDoc("/shards", "Progression", "Attribute Shards Sweet-Spot Optimizer.",
                "Scrapes all 325 attribute shards, calculating optimal fusion pathways, budget sweet-spots, and damage per coin with interactive 3x3 crafting recipes.",
                List.of(
                        new SubOption("/shards", "Opens the Liquid Glass Shards Optimizer GUI.", "/shards"),
                        new SubOption("/shards <class>", "Opens shards optimizer pre-filtered to a specific Dungeon class (e.g. /shards archer).", "/shards archer"),
                        new SubOption("/shards budget <coins>", "Calculates optimal attribute loadout for a target budget (e.g. 50M).", "/shards budget 50M"),
                        new SubOption("/b shards", "Alias for /shards.", "/b shards")
                )));

        allCommands.add(new CommandDoc("/b perf", "Performance", "Zero-overhead performance profiler & tick monitor.",
                "Inspects tick latencies, CPU profiling tables, thread activity, and confirms zero overhead when features are toggled off.",
                List.of(
                        new SubOption("/b perf", "Opens the high-resolution profiler tables screen.", "/b perf"),
                        new SubOption("/b perf reset", "Resets profiling counters and latency history.", "/b perf reset"),
                        new SubOption("/b perf hud", "Toggles the compact in-game performance HUD overlay.", "/b perf hud"),
                        new SubOption("/perf", "Alias for /b perf.", "/perf")
                )));

        allCommands.add(new CommandDoc("/b prof", "Profiles", "Multi-profile configuration manager.",
                "Manages distinct mod profiles for different classes or activities (e.g. Dungeons, Mining, Farming). Allows persistent deletion and creation.",
                List.of(
                        new SubOption("/b prof list", "Lists all active and configured profiles with interactive click-to-switch and delete buttons.", "/b prof list"),
                        new SubOption("/b prof <name>", "Switches to or creates a profile with the specified name.", "/b prof "),
                        new SubOption("/b prof delete <name>", "Permanently deletes a profile across all keybinds, waypoints, and configs.", "/b prof delete ")
                )));

        allCommands.add(new CommandDoc("/b hotbar", "Inventory", "Hotbar slot selector & swapper.",
                "Instantly selects held hotbar slots (1-9), searches items by name or lore, returns to previous slots, or opens the visual swapper GUI.",
                List.of(
                        new SubOption("/b hotbar <1-9>", "Directly selects hotbar slot 1 to 9 (e.g. /b hotbar 3).", "/b hotbar 3"),
                        new SubOption("/b hotbar <name>", "Finds item by name or SkyBlock ID on hotbar and holds it.", "/b hotbar Bonemerang"),
                        new SubOption("/b hotbar l:<lore>", "Finds hotbar item matching lore text (e.g. /b hotbar l:Shortbow).", "/b hotbar l:Shortbow"),
                        new SubOption("/b hotbar back", "Toggles back and forth between current and previously held slot.", "/b hotbar back"),
                        new SubOption("/b hotbar gui", "Opens the visual inventory slot swapper GUI.", "/b hotbar gui"),
                        new SubOption("/hotbar", "Standalone alias for /b hotbar.", "/hotbar"),
                        new SubOption("/b swap", "Alias for /b hotbar.", "/b swap"),
                        new SubOption("/swap", "Standalone shortcut for /b swap.", "/swap")
                )));

        allCommands.add(new CommandDoc("/b buttons", "Inventory", "Custom container click buttons.",
                "Configures custom clickable macro buttons inside container inventories for quick commands or actions.",
                List.of(
                        new SubOption("/b buttons", "Opens the custom inventory buttons editor.", "/b buttons"),
                        new SubOption("/b buttons move", "Opens the interactive screen to reposition inventory buttons.", "/b buttons move"),
                        new SubOption("/b buttons toggle", "Toggles inventory buttons on or off.", "/b buttons toggle"),
                        new SubOption("/buttons", "Standalone shortcut for /b buttons.", "/buttons")
                )));

        allCommands.add(new CommandDoc("/b chathistory", "Chat", "Locraw & Chat History tracker.",
                "Searches past chat messages, system notices, and Hypixel /locraw responses with provenance metadata.",
                List.of(
                        new SubOption("/b chathistory", "Opens the searchable Chat History GUI.", "/b chathistory"),
                        new SubOption("/b chathistory locraw", "Filters chat history specifically to Hypixel /locraw server locations.", "/b chathistory locraw"),
                        new SubOption("/b chathistory search <query>", "Searches historical chat logs matching query.", "/b chathistory search ")
                )));

        allCommands.add(new CommandDoc("/b pv", "Profiles", "Authentic SkyBlock Profile Viewer.",
                "Inspects any player's full profile including 18 wardrobe sets, armor silhouettes, dynamic pet lores, museum, motes, and dungeon PBs.",
                List.of(
                        new SubOption("/b pv", "Opens profile viewer for your own active profile.", "/b pv"),
                        new SubOption("/b pv <player>", "Fetches and displays full profile stats for target player IGN.", "/b pv "),
                        new SubOption("/pv <player>", "Standalone shortcut for profile viewer.", "/pv ")
                )));

        allCommands.add(new CommandDoc("/b auto", "Macros", "Visual Sequence & Macro Studio.",
                "Creates, edits, and executes automated key, movement, and command sequences with visual timeline controls.",
                List.of(
                        new SubOption("/b auto", "Opens the Visual Sequence & Macro Studio screen.", "/b auto"),
                        new SubOption("/b auto start <name>", "Starts executing the specified automation sequence.", "/b auto start "),
                        new SubOption("/b auto stop", "Immediately stops all currently running automation sequences.", "/b auto stop"),
                        new SubOption("/b sequence", "Alias for /b auto.", "/b sequence"),
                        new SubOption("/b studio", "Opens the automation sequence builder.", "/b studio")
                )));

        allCommands.add(new CommandDoc("/b wpo", "Waypoints", "Ordered Waypoints Manager.",
                "Manages ordered path waypoints with clipboard import, visual lines, and auto-progression.",
                List.of(
                        new SubOption("/b wpo", "Opens ordered waypoints configuration.", "/b wpo"),
                        new SubOption("/b wpo import", "Imports ordered waypoints directly from clipboard.", "/b wpo import"),
                        new SubOption("/b wpo clear", "Clears all currently loaded ordered waypoints.", "/b wpo clear")
                )));

        allCommands.add(new CommandDoc("/b wp", "Waypoints", "Custom Beacon & Coordinate Waypoints.",
                "Places 3D beacon beams and coordinate markers with custom names and colors across islands.",
                List.of(
                        new SubOption("/b wp", "Opens custom waypoints manager.", "/b wp"),
                        new SubOption("/b wp add <name> [x y z]", "Creates a waypoint at specified coords or player position.", "/b wp add "),
                        new SubOption("/b wp remove <name>", "Deletes a waypoint by name.", "/b wp remove "),
                        new SubOption("/b wp clear", "Clears all waypoints on current island.", "/b wp clear")
                )));

        allCommands.add(new CommandDoc("/b highlight", "Visuals", "Persistent Entity Highlights & ESP.",
                "Highlights specific mobs, bosses, or entities with customizable glowing outline colors and bounding boxes.",
                List.of(
                        new SubOption("/b highlight", "Opens persistent entity highlights manager.", "/b highlight"),
                        new SubOption("/b highlight add <mob>", "Adds a mob name or regex pattern to the persistent highlight list.", "/b highlight add "),
                        new SubOption("/b highlight remove <mob>", "Removes a mob from the highlight list.", "/b highlight remove "),
                        new SubOption("/b highlight list", "Prints all actively highlighted entity patterns in chat.", "/b highlight list"),
                        new SubOption("/b mob", "Alias for /b highlight.", "/b mob")
                )));

        allCommands.add(new CommandDoc("/b block", "Visuals", "Block ESP & Tracer Highlights.",
                "Highlights custom world blocks by block type or coordinates with bounding boxes and beacon tracers.",
                List.of(
                        new SubOption("/b block", "Opens block highlights manager.", "/b block"),
                        new SubOption("/b block add <block>", "Adds target block to highlight ESP list.", "/b block add "),
                        new SubOption("/b block clear", "Clears active highlighted blocks in area.", "/b block clear")
                )));

        allCommands.add(new CommandDoc("/b area", "General", "SkyBlock Area Inspector & Simulator.",
                "Displays the current detected SkyBlock island and sub-plot, or allows forcing an area simulation.",
                List.of(
                        new SubOption("/b area", "Prints currently detected island and sub-area in chat.", "/b area"),
                        new SubOption("/b area <name>", "Forces a simulated island area (e.g. /b area The Garden, /b area Hub).", "/b area "),
                        new SubOption("/b area reset", "Clears forced area override and restores live detection.", "/b area reset")
                )));

        allCommands.add(new CommandDoc("/b apikey", "General", "NornevioAPI Key & Discord Link.",
                "Manages your personal API authentication key for remote stats, crosshair sharing, and Discord link.",
                List.of(
                        new SubOption("/b apikey", "Prints your active API key and Discord sync status.", "/b apikey"),
                        new SubOption("/b apikey sync", "Synchronizes and pulls your registered key from Discord.", "/b apikey sync"),
                        new SubOption("/b apikey set <key>", "Manually sets your NornevioAPI authentication key.", "/b apikey set ")
                )));

        allCommands.add(new CommandDoc("/b pip", "HUD", "Picture-in-Picture Media Overlay.",
                "Streams live screenshares or renders web images/diagrams in a HUD overlay.",
                List.of(
                        new SubOption("/b pip <url>", "Loads and displays the specified stream or image in PiP window.", "/b pip "),
                        new SubOption("/b pip toggle", "Toggles the PiP display overlay on or off.", "/b pip toggle"),
                        new SubOption("/b pip clear", "Clears active loaded media from PiP.", "/b pip clear")
                )));

        allCommands.add(new CommandDoc("/b cmd", "Terminal", "In-game Nornevio Terminal.",
                "Embedded terminal screen with instant command execution, streaming stdout/stderr, and session history.",
                List.of(
                        new SubOption("/b cmd", "Opens the in-game terminal window.", "/b cmd"),
                        new SubOption("/b cmd <command>", "Executes command in terminal buffer.", "/b cmd "),
                        new SubOption("/b cmd clear", "Clears the active terminal output buffer.", "/b cmd clear")
                )));

        allCommands.add(new CommandDoc("/clean", "Dungeons", "Dungeon Mob & Room Clear Scanner.",
                "Scans active dungeon room for remaining hostile mobs, bats, or starred enemies.",
                List.of(
                        new SubOption("/clean", "Scans and highlights remaining mobs in current room.", "/clean"),
                        new SubOption("/clean", "Executes immediate temporary client render cleanup.", "/clean")
                )));

        allCommands.add(new CommandDoc("/stoptps", "Dungeons", "Dungeon TPS & Tick Lag Alert.",
                "Monitors server tick rates and warns or pauses sequences when server TPS drops below thresholds.",
                List.of(
                        new SubOption("/stoptps", "Toggles TPS lag protection monitoring.", "/stoptps"),
                        new SubOption("/cbtps", "Croesus TPS check and lag safety validator.", "/cbtps")
                )));

        allCommands.add(new CommandDoc("/freelook", "Visuals", "360 Free Camera Rotation.",
                "Rotates the camera freely in 360 degrees without changing the player's movement direction.",
                List.of(
                        new SubOption("/freelook", "Toggles freelook camera mode.", "/freelook"),
                        new SubOption("/freecam", "Toggles detached spectator free-flight camera.", "/freecam")
                )));

        allCommands.add(new CommandDoc("/f1 - /f7, /m1 - /m7", "Dungeons", "Quick Dungeon & Kuudra Warps.",
                "Instant shorthand warp commands to start Catacombs floors or Kuudra tiers without navigating party menu.",
                List.of(
                        new SubOption("/f1", "Warps party into Catacombs Floor 1.", "/f1"),
                        new SubOption("/f7", "Warps party into Catacombs Floor 7.", "/f7"),
                        new SubOption("/m6", "Warps party into Master Catacombs Floor 6.", "/m6"),
                        new SubOption("/m7", "Warps party into Master Catacombs Floor 7.", "/m7"),
                        new SubOption("/t5", "Warps party into Kuudra Tier 5 (Infernal).", "/t5")
                )));

        allCommands.add(new CommandDoc("/timer", "HUD", "Custom Stopwatches & Timers.",
                "Configures custom on-screen cooldown timers and stopwatches.",
                List.of(
                        new SubOption("/timer", "Starts stopwatch or pauses active timer.", "/timer"),
                        new SubOption("/timer <duration>", "Starts timer for specified duration (e.g. /timer 30s, /timer 5m).", "/timer 30s"),
                        new SubOption("/timer clear", "Clears all active timers.", "/timer clear")
                )));

        allCommands.add(new CommandDoc("/clicks", "Macros", "Auto-Click Targets & Intervals.",
                "Configures automated click targets and speed intervals in container menus.",
                List.of(
                        new SubOption("/clicks", "Lists active auto-click targets.", "/clicks"),
                        new SubOption("/click debug", "Toggles click debug logging.", "/click debug")
                )));

        allCommands.add(new CommandDoc("/discord", "Discord", "Discord Rich Presence & Voice HUD.",
                "Integrates with local Discord client for Rich Presence and in-game voice channel overlay.",
                List.of(
                        new SubOption("/discord hud", "Toggles Discord voice chat HUD overlay.", "/discord hud"),
                        new SubOption("/discord sync", "Synchronizes Discord client status.", "/discord sync")
                )));

        allCommands.add(new CommandDoc("/lyrics", "HUD", "Spotify Synced Lyrics Overlay.",
                "Displays synchronized real-time lyrics for currently playing Spotify track on screen.",
                List.of(
                        new SubOption("/lyrics", "Toggles on-screen Spotify lyrics HUD.", "/lyrics"),
                        new SubOption("/lyrics debug", "Prints active track metadata to chat.", "/lyrics debug")
                )));

        allCommands.add(new CommandDoc("/lb", "Auction", "Lowest BIN Price Lookup.",
                "Queries real-time auction house Lowest BIN prices directly in-game.",
                List.of(
                        new SubOption("/lb <item>", "Queries current Lowest BIN price for item.", "/lb Hyperion"),
                        new SubOption("/lf <player> [query]", "Looks up player's active auction listings.", "/lf ")
                )));

        allCommands.add(new CommandDoc(
                "/b update", "Updater", "Mod version manager & auto-updater.",
                "Checks API release endpoints for latest full and beta releases, with 1-click in-game downloading.",
                List.of(
                        new SubOption("/b update", "Opens the update checker and version selector GUI.", "/b update"),
                        new SubOption("/b update check", "Checks for available updates via the remote API.", "/b update check"),
                        new SubOption("/b update channel full", "Sets update channel to Full releases only.", "/b update channel full"),
                        new SubOption("/b update channel beta", "Sets update channel to include Beta subversions.", "/b update channel beta")
                )
        ));


        allCommands.add(new CommandDoc("/versions", "Updater", "Mod Version Manager & Auto-Updater.",
                "Checks API release endpoints for latest full and beta releases with 1-click downloads.",
                List.of(
                        new SubOption("/versions", "Opens version manager and download screen.", "/versions"),
                        new SubOption("/b update check", "Queries API for latest updates.", "/b update check")
                )));

        // --- Register features dynamically from ConfigRegistry ---
        java.util.Map<String, me.nornevio.bomboaddons.gui.config.ConfigItem> master = me.nornevio.bomboaddons.gui.config.ConfigRegistry.getMasterItemsMap();
        // Feature order follows the iteration order of the master map.
        for (java.util.Map.Entry<String, me.nornevio.bomboaddons.gui.config.ConfigItem> entry : master.entrySet()) {
            me.nornevio.bomboaddons.gui.config.ConfigItem item = entry.getValue();
            // Null entries and section headers have no value to show, so they get no card.
            if (item == null || item.type == me.nornevio.bomboaddons.gui.config.ConfigItem.Type.HEADER) {
                continue;
            }

            String featName = item.name;
            // A null category falls back to "General" so the case-insensitive comparisons and the
            // sidebar grouping never see null.
            String category = item.category != null ? item.category : "General";
            // A blank description is replaced with a generated sentence that names the category,
            // so every card has searchable text.
            String desc = (item.description != null && !item.description.trim().isEmpty()) ?
                    item.description : "Configurable setting in " + category + " category.";

            // Each value carries a § colour code so it renders as a coloured badge. A type whose
            // getter is missing shows "§7-".
            Supplier<String> statusSupplier = () -> {
                if (item.type == me.nornevio.bomboaddons.gui.config.ConfigItem.Type.TOGGLE) {
                    // Boolean.TRUE.equals treats a null result the same as false, which shows
                    // DISABLED.
                    return (item.boolGetter != null && Boolean.TRUE.equals(item.boolGetter.get())) ? "§aENABLED" : "§cDISABLED";
                } else if (item.type == me.nornevio.bomboaddons.gui.config.ConfigItem.Type.SLIDER_INT) {
                    return item.intGetter != null ? "§b" + item.intGetter.get() + (item.intSuffix != null ? item.intSuffix : "") : "§7-";
                } else if (item.type == me.nornevio.bomboaddons.gui.config.ConfigItem.Type.SLIDER_FLOAT) {
                    // Locale.ROOT keeps a dot as the decimal separator whatever the client locale,
                    // so 1.5 always shows as "1.50".
                    return item.floatGetter != null ? "§b" + String.format(Locale.ROOT, "%.2f", item.floatGetter.get()) + (item.floatSuffix != null ? item.floatSuffix : "") : "§7-";
                } else if (item.type == me.nornevio.bomboaddons.gui.config.ConfigItem.Type.CYCLE) {
                    return item.stringGetter != null ? "§e" + item.stringGetter.get() : "§7-";
                } else if (item.type == me.nornevio.bomboaddons.gui.config.ConfigItem.Type.COLOR) {
                    return item.stringGetter != null ? "§d" + item.stringGetter.get() : "§7-";
                } else if (item.type == me.nornevio.bomboaddons.gui.config.ConfigItem.Type.KEYBIND) {
                    // Locale.ROOT upper-casing keeps key names such as "i" from changing under
                    // locale-specific case rules.
                    return item.stringGetter != null ? "§6[" + item.stringGetter.get().toUpperCase(Locale.ROOT) + "]" : "§7-";
                }
                // Any other item type shows a neutral "CONFIG" badge.
                return "§7CONFIG";
            };

            // onClose runs first and switches back to the parent. The config screen is then opened
            // in a queued task, so it replaces the parent instead of being replaced by it.
            // activeCategory is a static field and is set before the screen is constructed.
            Runnable configureAction = () -> {
                Minecraft mc = Minecraft.getInstance();
                this.onClose(); // Close help screen
                final String targetCat = category;
                // targetCat captures this item's category, so each card opens its own section.
                mc.execute(() -> {
                    NornevioConfigScreen.activeCategory = targetCat;
                    mc.setScreenAndShow(new NornevioConfigScreen(null));
                });
            };

            allFeatures.add(new FeatureDoc(featName, category, desc, statusSupplier, configureAction));
        }

        // --- FEATURES ---
        NornevioConfig.Settings settings = NornevioConfig.get();

        // Each status supplier and toggle reads the Settings object captured at construction.
        // Status is reevaluated every frame, so a toggle shows its new state immediately. Each
        // toggle saves right after flipping its flag.
        allFeatures.add(new FeatureDoc(
                "Disable Blindness & Darkness", "System",
                "Completely extinguishes Blindness and Warden Darkness fog, effect darkening, and blindness overlay shaders for maximum visual clarity.",
                () -> settings.disableBlindness ? "§aENABLED" : "§cDISABLED",
                () -> { settings.disableBlindness = !settings.disableBlindness; NornevioConfig.save(); }
        ));

        allFeatures.add(new FeatureDoc(
                "Left-Click Etherwarp (LCEW)", "Combat",
                "Enables single-click etherwarp teleports on left click with held AOTV/AOTE. Automatically manages crouch packets without double-firing or state locks.",
                () -> settings.leftClickEtherwarp ? "§aENABLED" : "§cDISABLED",
                () -> { settings.leftClickEtherwarp = !settings.leftClickEtherwarp; NornevioConfig.save(); }
        ));

        allFeatures.add(new FeatureDoc(
                "Fast AOTV & Fast Use", "Combat",
                "Removes right-click delay on Aspect of the Void/End and weapons, allowing smooth high-speed teleportation and ability usage.",
                () -> settings.fastAotv ? "§aENABLED (Spd " + settings.fastAotvSpeed + ")" : "§cDISABLED",
                () -> { settings.fastAotv = !settings.fastAotv; NornevioConfig.save(); }
        ));

        allFeatures.add(new FeatureDoc(
                "Auto Croesus", "Dungeons",
                "Scans Croesus chest menu, automatically selects chests with positive net profit, and supports 1-click confirmation.",
                () -> settings.autoCroesus ? "§aENABLED" : "§cDISABLED",
                () -> { settings.autoCroesus = !settings.autoCroesus; NornevioConfig.save(); }
        ));

        allFeatures.add(new FeatureDoc(
                "Dungeon Profit Tracker", "Dungeons",
                "Calculates chest coin value and net profit against key costs using live Bazaar/lowest BIN market prices.",
                () -> settings.croesusProfitTracker ? "§aENABLED" : "§cDISABLED",
                () -> { settings.croesusProfitTracker = !settings.croesusProfitTracker; NornevioConfig.save(); }
        ));

        // Screens opened from here get this screen as their parent.
        allFeatures.add(new FeatureDoc(
                "Magical Power & Accessories Engine", "Progression",
                "Full SkyBlock accessory engine computing cheapest upgrades per coin, wiki URLs, 54-slot recipe modals, and enrichments auditing.",
                () -> "§aREADY",
                () -> Minecraft.getInstance().setScreenAndShow(new MagicalPowerScreen(this, ""))
        ));

        allFeatures.add(new FeatureDoc(
                "Attribute Shards Sweet-Spot", "Progression",
                "Scrapes 325 attribute shards, finding optimal budget tiers, class synergies, and coin savings.",
                () -> "§aREADY",
                () -> Minecraft.getInstance().setScreenAndShow(new ShardsOptimizerScreen())
        ));

        // The status checks gardenBindsEverywhere first, so it reads EVERYWHERE whatever
        // gardenMovement is set to. The action flips only gardenMovement.
        allFeatures.add(new FeatureDoc(
                "Garden Movement Keybinds", "Garden",
                "Configures custom keybinds for farming lanes, speed lock, plot navigation, and macro protection.",
                () -> settings.gardenBindsEverywhere ? "§aEVERYWHERE" : settings.gardenMovement ? "§aGARDEN ONLY" : "§cDISABLED",
                () -> { settings.gardenMovement = !settings.gardenMovement; NornevioConfig.save(); }
        ));

        allFeatures.add(new FeatureDoc(
                "Zero-Overhead Profiler", "Performance",
                "Real-time microsecond performance profiling tables. Enforces 100% idle state with zero hooks when features are off.",
                () -> "§aREADY",
                () -> Minecraft.getInstance().setScreenAndShow(new PerformanceScreen(this))
        ));

        allFeatures.add(new FeatureDoc(
                "Discord Rich Presence & Chat HUD", "HUD",
                "Rich Discord RPC integration showing current SkyBlock area, floor, and in-game chat bridge. Halts all sockets when disabled.",
                () -> settings.discordHudEnabled ? "§aENABLED" : "§cDISABLED",
                () -> { settings.discordHudEnabled = !settings.discordHudEnabled; NornevioConfig.save(); }
        ));

        allFeatures.add(new FeatureDoc(
                "HUD Overlays Editor", "HUD",
                "Visual drag-and-drop editor to reposition and scale all in-game HUDs (Profit, TPS, Kuudra, Speed, Coords, etc.).",
                () -> "§aREADY",
                () -> Minecraft.getInstance().setScreenAndShow(new HudMoveScreen())
        ));

        // A null activeProfile is displayed as "default".
        allFeatures.add(new FeatureDoc(
                "Multi-Profile Keybind Swapper", "Profiles",
                "Configures separate profiles with custom keybinds, command binds, and coordinate waypoints per activity.",
                () -> "§e" + (settings.activeProfile != null ? settings.activeProfile : "default"),
                () -> Minecraft.getInstance().setScreenAndShow(new NornevioConfigScreen(this))
        ));

        // Populate feature categories list
        featureCategories.clear();
        // "All" always comes first. Selecting it disables the category filter in
        // getFilteredFeatures and in the sidebar counts.
        featureCategories.add("All");
        // LinkedHashSet keeps first-insertion order and drops exact duplicates. It is
        // case-sensitive, so "Dungeons" and "dungeons" would produce two entries.
        java.util.Set<String> uniqueCats = new java.util.LinkedHashSet<>();
        
        // Define preferred order
        List<String> priorityOrder = List.of("General", "Dungeons", "Kuudra", "Slayer", "Mining", "HUD", "Chat", "Dev", "Misc");
        // The preferred categories that have at least one feature are added first, each spelled as
        // the first matching feature spells it. For example, features in "Misc" and "Dungeons"
        // list as Dungeons, then Misc.
        for (String prio : priorityOrder) {
            for (FeatureDoc f : allFeatures) {
                if (f.category.equalsIgnoreCase(prio)) {
                    uniqueCats.add(f.category);
                    break;
                }
            }
        }
        // Any category outside the preferred list is appended after them, in feature order.
        for (FeatureDoc f : allFeatures) {
            uniqueCats.add(f.category);
        }
        featureCategories.addAll(uniqueCats);
    }

    @Override
    public boolean isPauseScreen() { return false; }

    /**
     * Draw order is background, header, tabs, search box, then the active tab's content. Every hit
     * box below must be reproduced exactly in mouseClicked.
     */
    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTicks) {
        // Draw dark full-screen dim overlay
        g.fill(0, 0, this.width, this.height, 0xD00B0F19);

        // Calculate central glassy window dimensions
        final int margin = 16;
        // The window is at most 840x520 and keeps a 16-pixel side margin and 24 pixels of vertical
        // slack. For example, a 640x360 screen gives a 608x336 window at (16, 12).
        final int winW = Math.min(840, this.width - margin * 2);
        final int winH = Math.min(520, this.height - 24);
        final int winX = (this.width - winW) / 2;
        final int winY = (this.height - winH) / 2;

        // Draw glassy window
        g.fill(winX, winY, winX + winW, winY + winH, 0xFA090D16);
        // Draw border
        g.outline(winX, winY, winW, winH, 0x6038BDF8);

        // Draw top header bar
        g.fill(winX, winY, winX + winW, winY + 36, 0x660F172A);
        g.fill(winX, winY + 36, winX + winW, winY + 37, 0x3338BDF8);
        // Header
        g.text(font, "§b§lBOMBOADDONS §8| §fHelp & Feature Explorer", winX + 16, winY + 12, 0xFFFFFFFF, true);

        // Close button
        int closeX = winX + winW - 28;
        int closeY = winY + 10;
        boolean closeHov = mouseX >= closeX && mouseX <= closeX + 18 && mouseY >= closeY && mouseY <= closeY + 16;
        g.fill(closeX, closeY, closeX + 18, closeY + 16, closeHov ? 0xFFEF4444 : 0x33EF4444);
        g.outline(closeX, closeY, 18, 16, closeHov ? 0xFFFF7777 : 0x66EF4444);
        g.centeredText(font, "§f✕", closeX + 9, closeY + 4, 0xFFFFFFFF);

        // Tabs Row
        int tabY = winY + 42;
        int tabX = winX + 16;
        for (Tab t : Tab.values()) {
            boolean isSel = activeTab == t;
            int tabW = font.width(t.title) + 24;
            boolean tabHov = mouseX >= tabX && mouseX <= tabX + tabW && mouseY >= tabY && mouseY <= tabY + 20;
            int tabBg = isSel ? 0xFF0284C7 : (tabHov ? 0x3338BDF8 : 0x111E293B);
            int tabBorder = isSel ? 0xFF38BDF8 : (tabHov ? 0x6638BDF8 : 0x22475569);
            g.fill(tabX, tabY, tabX + tabW, tabY + 20, tabBg);
            g.outline(tabX, tabY, tabW, 20, tabBorder);
            g.centeredText(font, (isSel ? "§f§l" : "§7") + t.title, tabX + tabW / 2, tabY + 6, 0xFFFFFFFF);
            tabX += tabW + 8;
        }

        // Search box at top-right
        int searchW = 190;
        // Search Bar
        int searchX = winX + winW - searchW - 16;
        int searchY = tabY;
        boolean searchHov = mouseX >= searchX && mouseX <= searchX + searchW && mouseY >= searchY && mouseY <= searchY + 20;
        g.fill(searchX, searchY, searchX + searchW, searchY + 20, isSearchFocused ? 0x660F172A : (searchHov ? 0x331E293B : 0x220F182A));
        g.outline(searchX, searchY, searchW, 20, isSearchFocused ? 0xFF38BDF8 : 0x4447478B);
        // The placeholder appears only when the query is empty and the box is unfocused. A focused
        // empty box shows just the icon.
        String st = searchQuery.isEmpty() ? (isSearchFocused ? "" : "§8🔍 Search catalog...") : searchQuery;
        g.text(font, isSearchFocused ? st + "§b|" : st, searchX + 8, searchY + 6, isSearchFocused ? 0xFFFFFFFF : 0xFF94A3B8, false);

        // Content Area
        // The content area starts 8 px below the divider, at winY + 76. mouseClicked uses that
        // value directly.
        int contentY = winY + 68;
        int contentH = winH - 76;

        if (activeTab == Tab.COMMANDS) {
            renderCommandsTab(g, font, winX + 16, contentY, winW - 32, contentH, mouseX, mouseY);
        } else {
            renderFeaturesTab(g, font, winX + 16, contentY, winW - 32, contentH, mouseX, mouseY);
        }
    }

    /**
     * Left column is a scrollable command list. Right column shows the selected command's
     * description and its sub-options, each with Run and Paste buttons.
     */
    private void renderCommandsTab(GuiGraphicsExtractor g, Font font, int x, int y, int w, int h, int mouseX, int mouseY) {
        List<CommandDoc> filtered = getFilteredCommands();
        // Clamps the selection after the filtered list shrinks. An empty list gives 0, which the
        // detail panel's bounds check then skips.
        if (selectedCommandIndex >= filtered.size()) {
            // Shrinking the filter can leave the selection past the end. This clamps it to the last
            // match, or to 0 when nothing matches. The detail panel below checks for the empty case
            // separately.
            selectedCommandIndex = Math.max(0, filtered.size() - 1);
        }

        // Left col: Command list (width = 210)
        int leftW = 210;
        int rightW = w - leftW - 12;

        // Sidebar draw
        g.fill(x, y, x + leftW, y + h, 0x660F172A);
        g.outline(x, y, leftW, h, 0x3364748B);

        int itemH = 34;
        // Full rows that fit: a 260-pixel area holds (260 - 8) / 34 = 7. At least one is assumed
        // so maxScroll cannot exceed size - 1.
        int maxVisible = Math.max(1, (h - 8) / itemH);
        // commandListScroll has no upper bound of its own, so it is clamped here to [0, size -
        // maxVisible]. With winH 480, h is 392 and maxVisible is 11, so 17 commands allow a start
        // index of at most 6.
        int maxScroll = Math.max(0, filtered.size() - maxVisible);
        // Re-clamped every frame, so a stale scroll value after the filter changes corrects itself
        // here.
        commandListScroll = Math.max(0, Math.min(maxScroll, commandListScroll));

        int startIdx = commandListScroll;
        int curY = y + 4;

        g.enableScissor(x, y + 2, x + leftW, y + h - 2);
        // A row is drawn only if it fits completely above the 4 px bottom margin. Partial rows are
        // never shown.
        for (int i = startIdx; i < filtered.size(); i++) {
            // Stops once a row would start below the panel bottom. The partly visible last row is
            // still drawn and clipped by the scissor.
            if (curY + itemH > y + h + itemH) break;
            CommandDoc cmd = filtered.get(i);
            boolean isSel = (i == selectedCommandIndex);
            // The extra panel-bounds check keeps rows clipped by the scissor from showing a hover
            // highlight.
            boolean hov = mouseX >= x + 4 && mouseX <= x + leftW - 4 && mouseY >= curY && mouseY <= curY + itemH - 2 && mouseY >= y && mouseY <= y + h;

            int itemBg = isSel ? 0xFF0284C7 : (hov ? 0x3338BDF8 : 0x111E293B);
            int itemBorder = isSel ? 0xFF38BDF8 : (hov ? 0x6638BDF8 : 0x22475569);
            g.fill(x + 4, curY, x + leftW - 4, curY + itemH - 2, itemBg);
            g.outline(x + 4, curY, leftW - 8, itemH - 2, itemBorder);

            g.text(font, (isSel ? "§f§l" : "§b") + cmd.name, x + 8, curY + 4, 0xFFFFFFFF, false);
            // The category is right-aligned inside the row, 12 px from the panel edge.
            g.text(font, "§7" + cmd.category, x + leftW - 12 - font.width(cmd.category), curY + 4, 0xFFA0AEC0, false);

            // The summary is cut to the column width minus padding so it does not run into the
            // next column.
            String sum = font.plainSubstrByWidth(cmd.summary, leftW - 20);
            g.text(font, "§8" + sum, x + 8, curY + 16, 0xFF94A3B8, false);

            curY += itemH;
        }
        g.disableScissor();

        // Right col: Documentation details panel
        int rightX = x + leftW + 12;
        g.fill(rightX, y, rightX + rightW, y + h, 0x660F172A);
        g.outline(rightX, y, rightW, h, 0x3364748B);

        // The bounds check covers the empty-filter case, where index 0 has no entry.
        if (!filtered.isEmpty() && selectedCommandIndex >= 0 && selectedCommandIndex < filtered.size()) {
            CommandDoc sel = filtered.get(selectedCommandIndex);
            // The detail offsets below, starting at 10 px, add up to y + 68 for the first option.
            // mouseClicked hardcodes that total.
            int detailY = y + 10;
            g.text(font, "§e§l" + sel.name + " §8| §3" + sel.category, rightX + 12, detailY, 0xFFFFFFFF, true);
            detailY += 14;

            // The number of wrapped lines moves everything below it. mouseClicked recomputes this
            // split with the same width to find the buttons.
            List<FormattedCharSequence> descLines = font.split(Component.literal("§7" + sel.detailedDescription), rightW - 24);
            for (FormattedCharSequence line : descLines) {
                g.text(font, line, rightX + 12, detailY, 0xFFCBD5E1, false);
                detailY += 10;
            }

            detailY += 6;
            g.fill(rightX + 12, detailY, rightX + rightW - 12, detailY + 1, 0x3364748B);
            detailY += 8;

            g.text(font, "§6§lSub-Commands & Options (" + sel.subOptions.size() + ")", rightX + 12, detailY, 0xFFFFFFFF, true);
            detailY += 16;

            // Scrollable Sub-option list
            int optH = 46;
            int subListTop = detailY;
            int subListBottom = y + h - 6;
            int subListHeight = Math.max(1, subListBottom - subListTop);
            // Each card takes 46 pixels plus a 4-pixel gap. For example, 6 options need 300
            // pixels, and the scroll range is whatever exceeds the visible list height.
            int totalOptH = sel.subOptions.size() * (optH + 4);
            int maxDetailScroll = Math.max(0, totalOptH - subListHeight);
            commandDetailScroll = Math.max(0, Math.min(maxDetailScroll, commandDetailScroll));

            // commandDetailScroll is in pixels and moves every option up by the same amount.
            // 68 is the sum of the detail header offsets in renderCommandsTab: 10 + 14 + 20 +
            // 8 + 16. It must track any change to that header or the buttons will be
            // hit-tested at the wrong height.
            int optStartY = subListTop - commandDetailScroll;
            // The 135 pixels leave room for the Paste and Run buttons on the right: 58 + 6 + 54 +
            // 8 plus padding.
            int maxDescW = rightW - 24 - 135;

            g.enableScissor(rightX + 8, subListTop, rightX + rightW - 8, subListBottom);
            for (SubOption opt : sel.subOptions) {
                // Cards within 10 pixels outside the list are still drawn so partly visible ones
                // render under the scissor. Clicks only use cards that actually overlap the list.
                // An option is drawn only when its bottom lies below y + 50 and its top lies above
                // the panel's lower margin. Spacing is optH + 4 = 50 px per option.
                if (optStartY + optH > subListTop - 10 && optStartY < subListBottom + 10) {
                    boolean optHov = mouseX >= rightX + 12 && mouseX <= rightX + rightW - 12 && mouseY >= optStartY && mouseY <= optStartY + optH && mouseY >= subListTop && mouseY <= subListBottom;
                    g.fill(rightX + 12, optStartY, rightX + rightW - 12, optStartY + optH, optHov ? 0x2238BDF8 : 0x111E293B);
                    g.outline(rightX + 12, optStartY, rightW - 24, optH, optHov ? 0x6638BDF8 : 0x22475569);

                    String syn = font.plainSubstrByWidth(opt.syntax, maxDescW);
                    // Left side text
                    g.text(font, "§b" + syn, rightX + 18, optStartY + 6, 0xFFFFFFFF, false);

                    String d = font.plainSubstrByWidth(opt.description, maxDescW);
                    g.text(font, "§7" + d, rightX + 18, optStartY + 20, 0xFF94A3B8, false);

                    // Right side Action Buttons
                    // 1. Run button
                    int btnRunW = 54;
                    // Run is right-aligned. Paste sits 6 px to its left, and both share the same
                    // row.
                    int btnRunX = rightX + rightW - 12 - btnRunW - 8;
                    int btnRunY = optStartY + 6;
                    // Hover is also limited to the visible list strip so clipped buttons do not
                    // light up.
                    boolean runHov = mouseX >= btnRunX && mouseX <= btnRunX + btnRunW && mouseY >= btnRunY && mouseY <= btnRunY + 16 && mouseY >= subListTop && mouseY <= subListBottom;
                    g.fill(btnRunX, btnRunY, btnRunX + btnRunW, btnRunY + 16, runHov ? 0xFF10B981 : 0xFF064E3B);
                    g.outline(btnRunX, btnRunY, btnRunW, 16, 0xFF059669);
                    g.centeredText(font, "§f⚡ Run", btnRunX + btnRunW / 2, btnRunY + 4, 0xFFFFFFFF);

                    // 2. Paste button
                    int btnPasteW = 58;
                    int btnPasteX = btnRunX - btnPasteW - 6;
                    boolean pasteHov = mouseX >= btnPasteX && mouseX <= btnPasteX + btnPasteW && mouseY >= btnRunY && mouseY <= btnRunY + 16 && mouseY >= subListTop && mouseY <= subListBottom;
                    g.fill(btnPasteX, btnRunY, btnPasteX + btnPasteW, btnRunY + 16, pasteHov ? 0xFF0284C7 : 0xFF0C4A6E);
                    g.outline(btnPasteX, btnRunY, btnPasteW, 16, 0xFF0284C7);
                    g.centeredText(font, "§f📋 Paste", btnPasteX + btnPasteW / 2, btnRunY + 4, 0xFFFFFFFF);
                }
                optStartY += optH + 4;
            }
            g.disableScissor();
        }
    }

    /**
     * Left column lists categories with live match counts. Right column shows feature cards with a
     * status badge and a Configure button.
     */
    private void renderFeaturesTab(GuiGraphicsExtractor g, Font font, int x, int y, int w, int h, int mouseX, int mouseY) {
        int catW = 126;
        int listX = x + catW + 10;
        int listW = w - catW - 10;

        // Sidebar categories list
        g.fill(x, y, x + catW, y + h, 0x220F182A);
        g.outline(x, y, catW, h, 0x3338BDF8);

        int catItemH = 26;
        int totalCatH = featureCategories.size() * catItemH;
        // Category scroll is in pixels and is clamped so the last entry can reach the bottom of
        // the panel, 8 pixels of padding allowed.
        int maxCatScroll = Math.max(0, totalCatH - (h - 8));
        featureCategoryScroll = Math.max(0, Math.min(maxCatScroll, featureCategoryScroll));

        g.enableScissor(x, y + 2, x + catW, y + h - 2);
        int curCatY = y + 4 - featureCategoryScroll;
        String q = searchQuery.toLowerCase(Locale.ROOT);
        for (String cat : featureCategories) {
            // Only categories at least partly within the panel, plus 4 pixels of slack, are drawn
            // and counted.
            if (curCatY + catItemH > y - 4 && curCatY < y + h + 4) {
                boolean isSelected = cat.equalsIgnoreCase(selectedFeatureCategory);
                boolean isHov = mouseX >= x + 3 && mouseX <= x + catW - 3 && mouseY >= curCatY && mouseY <= curCatY + catItemH - 2 && mouseY >= y && mouseY <= y + h;

                // This count must use the same predicate as getFilteredFeatures, or the badge will
                // disagree with the number of cards shown.
                int count = 0;
                for (FeatureDoc f : allFeatures) {
                    if ((cat.equalsIgnoreCase("All") || f.category.equalsIgnoreCase(cat)) &&
                        (q.isEmpty() || f.name.toLowerCase(Locale.ROOT).contains(q) ||
                                        f.category.toLowerCase(Locale.ROOT).contains(q) ||
                                        f.description.toLowerCase(Locale.ROOT).contains(q))) {
                        count++;
                    }
                }

                int bgCol = isSelected ? 0xFF0284C7 : (isHov ? 0x3338BDF8 : 0);
                g.fill(x + 3, curCatY, x + catW - 3, curCatY + catItemH - 2, bgCol);
                if (isSelected) {
                    g.outline(x + 3, curCatY, catW - 6, catItemH - 2, 0xFF38BDF8);
                }

                String displayCat = font.plainSubstrByWidth(cat, catW - 44);
                g.text(font, (isSelected ? "§f§l" : "§7") + displayCat, x + 8, curCatY + 6, 0xFFFFFFFF, false);

                String countStr = "§8(" + (isSelected ? "§b" : "§7") + count + "§8)";
                int countW = font.width(countStr);
                g.text(font, countStr, x + catW - countW - 8, curCatY + 6, 0xFF94A3B8, false);
            }
            curCatY += catItemH;
        }
        g.disableScissor();

        // Right column: features items list
        List<FeatureDoc> filtered = getFilteredFeatures();
        int cardH = 46;
        int totalH = filtered.size() * (cardH + 4);
        int maxFeatScroll = Math.max(0, totalH - (h - 8));
        featureListScroll = Math.max(0, Math.min(maxFeatScroll, featureListScroll));

        // featureListScroll is a pixel offset. Each card takes cardH + 4 = 54 px.
        int curY = y + 4 - featureListScroll;
        g.enableScissor(listX, y + 2, listX + listW, y + h - 2);
        for (FeatureDoc feat : filtered) {
            // Only cards that overlap the content area are drawn. The status supplier is therefore
            // called only for visible cards, once per frame.
            if (curY + cardH > y - 10 && curY < y + h + 10) {
                boolean hov = mouseX >= listX && mouseX <= listX + listW && mouseY >= curY && mouseY <= curY + cardH && mouseY >= y && mouseY <= y + h;
                g.fill(listX, curY, listX + listW, curY + cardH, hov ? 0x2238BDF8 : 0x111E293B);
                g.outline(listX, curY, listW, cardH, hov ? 0x6638BDF8 : 0x22475569);

                g.text(font, "§f§l" + feat.name + " §8| §3" + feat.category, listX + 12, curY + 6, 0xFFFFFFFF, false);

                // The description stops 200 pixels short of the card edge to leave room for the
                // status badge and the Configure button.
                int maxDescW = listW - 200;
                // The description is cut 190 px short of the card width, leaving room for the
                // status badge (placed at w - stW - 100) and the 80 px configure button.
                String desc = font.plainSubstrByWidth(feat.description, maxDescW);
                g.text(font, "§7" + desc, listX + 12, curY + 20, 0xFF94A3B8, false);

                // Status badge
                String st = feat.statusSupplier.get();
                int stW = font.width(st) + 12;
                // The badge ends 96 pixels from the card's right edge, just left of the 80-pixel
                // button and its 10-pixel margin.
                int stX = listX + listW - stW - 96;
                int stY = curY + 6;
                g.fill(stX, stY, stX + stW, stY + 16, 0x33000000);
                g.outline(stX, stY, stW, 16, 0x44FFFFFF);
                g.centeredText(font, st, stX + stW / 2, stY + 4, 0xFFFFFFFF);

                // Configure Button
                int btnW = 80;
                int btnX = listX + listW - btnW - 10;
                int btnY = curY + 6;
                boolean btnHov = mouseX >= btnX && mouseX <= btnX + btnW && mouseY >= btnY && mouseY <= btnY + 16 && mouseY >= y && mouseY <= y + h;
                g.fill(btnX, btnY, btnX + btnW, btnY + 16, btnHov ? 0xFF0284C7 : 0xFF0F172A);
                g.outline(btnX, btnY, btnW, 16, 0xFF38BDF8);
                g.centeredText(font, "§f⚙ Configure", btnX + btnW / 2, btnY + 4, 0xFFFFFFFF);
            }
            curY += cardH + 4;
        }
        g.disableScissor();
    }

    /**
     * Returns commands whose name, category, summary or any sub-option syntax or description
     * contains the query, ignoring case.
     */
    private List<CommandDoc> getFilteredCommands() {
        // With no query, the backing list itself is returned, so callers must not modify the
        // result.
        if (searchQuery.isEmpty()) return allCommands;
        String q = searchQuery.toLowerCase(Locale.ROOT);
        List<CommandDoc> res = new ArrayList<>();
        for (CommandDoc c : allCommands) {
            if (c.name.toLowerCase(Locale.ROOT).contains(q) ||
                c.category.toLowerCase(Locale.ROOT).contains(q) ||
                c.summary.toLowerCase(Locale.ROOT).contains(q)) {
                res.add(c);
                // A command is added at most once, even if several sub-options also match.
                continue;
            }
            // A command also matches when any sub-option syntax or description contains the query.
            // Its detailed description is not searched. Each command is added at most once.
            for (SubOption sub : c.subOptions) {
                if (sub.syntax.toLowerCase(Locale.ROOT).contains(q) || sub.description.toLowerCase(Locale.ROOT).contains(q)) {
                    res.add(c);
                    break;
                }
            }
        }
        return res;
    }

    /**
     * Applies the selected category and the search query together. The predicate is duplicated in
     * the sidebar counts in renderFeaturesTab.
     */
    private List<FeatureDoc> getFilteredFeatures() {
        // Features match only on name, category and description. The status text is not searched.
        String q = searchQuery.toLowerCase(Locale.ROOT);
        List<FeatureDoc> res = new ArrayList<>();
        for (FeatureDoc f : allFeatures) {
            if ((selectedFeatureCategory.equalsIgnoreCase("All") || f.category.equalsIgnoreCase(selectedFeatureCategory)) &&
                (q.isEmpty() || f.name.toLowerCase(Locale.ROOT).contains(q) ||
                                f.category.toLowerCase(Locale.ROOT).contains(q) ||
                                f.description.toLowerCase(Locale.ROOT).contains(q))) {
                res.add(f);
            }
        }
        return res;
    }

    /**
     * Hit tests follow drawing precedence: close, tabs, search box, then content. The first match
     * consumes the click.
     */
    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        double mouseX = event.x();
        double mouseY = event.y();

        // These must match the window geometry in extractRenderState.
        int margin = 16;
        int winW = Math.min(840, this.width - margin * 2);
        int winH = Math.min(520, this.height - 24);
        int winX = (this.width - winW) / 2;
        int winY = (this.height - winH) / 2;

        // This repeats the window geometry from extractRenderState. Every hit test in this method
        // rebuilds the rendered layout by hand, so any offset changed there must be changed here
        // as well.
        // Close button hit test
        int closeX = winX + winW - 28;
        int closeY = winY + 10;
        if (mouseX >= closeX && mouseX <= closeX + 18 && mouseY >= closeY && mouseY <= closeY + 16) {
            onClose();
            return true;
        }

        // 2. Tab switching
        int tabY = winY + 42;
        int tabX = winX + 16;
        for (Tab t : Tab.values()) {
            int tabW = font.width(t.title) + 24;
            if (mouseX >= tabX && mouseX <= tabX + tabW && mouseY >= tabY && mouseY <= tabY + 20) {
                activeTab = t;
                // Switching tabs resets the command selection but keeps all scroll positions.
                selectedCommandIndex = 0;
                return true;
            }
            tabX += tabW + 8;
        }

        // Search box hit test
        int searchW = 190;
        // 3. Search bar activation
        int searchX = winX + winW - searchW - 16;
        int searchY = tabY;
        // A click on the search box focuses it. Any other click clears focus and then keeps going
        // through the remaining hit tests, so clicking a list row both unfocuses search and
        // selects the row.
        if (mouseX >= searchX && mouseX <= searchX + searchW && mouseY >= searchY && mouseY <= searchY + 20) {
            isSearchFocused = true;
            return true;
        }
        // Any click outside the search box takes focus from it before the content is hit-tested.
        isSearchFocused = false;

        // This equals the render path's winY + 68 divider plus its 8 px gap. Content starts 76 px
        // below the window top.
        int contentY = winY + 68;
        int contentH = winH - 76;

        if (activeTab == Tab.COMMANDS) {
            List<CommandDoc> filtered = getFilteredCommands();
            int leftW = 210;
            // This matches the renderer's rightW, where w = winW - 32. For example, winW 760 gives
            // 728 - 220 - 12 = 496.
            int rightW = (winW - 32) - leftW - 12;

            // Handle Left List click
            int itemH = 34;
            int startIdx = commandListScroll;
            // The same clamp as in rendering, so index i here points at the same filtered entry
            // that was drawn in that row.
            int curY = contentY + 4;
            for (int i = startIdx; i < filtered.size(); i++) {
                // Only rows that fit entirely inside the content area accept clicks.
                if (curY + itemH > contentY + contentH) break;
                if (mouseX >= winX + 16 + 4 && mouseX <= winX + 16 + leftW - 4 && mouseY >= curY && mouseY <= curY + itemH - 2) {
                    // The index is into the filtered list, not allCommands. The detail scroll
                    // resets so the new command's options start at the top.
                    selectedCommandIndex = i;
                    // Switching tabs clears the detail and feature scroll but keeps commandListScroll.
                    commandDetailScroll = 0;
                    return true;
                }
                curY += itemH;
            }

            // Handle sub-command button clicks (1-click actions)
            if (!filtered.isEmpty() && selectedCommandIndex >= 0 && selectedCommandIndex < filtered.size()) {
                CommandDoc sel = filtered.get(selectedCommandIndex);
                int rightX = winX + 16 + leftW + 12;
                int optH = 46;
                List<FormattedCharSequence> descLines = font.split(Component.literal("§7" + sel.detailedDescription), rightW - 24);
                // Rebuilds the detail panel's vertical layout: a 10-pixel top pad, a 14-pixel
                // title, 10 pixels per description line, 6 + 8 around the divider, then a 16-pixel
                // header. For example, 3 description lines put the sub-options 84 pixels below
                // contentY.
                int subHeaderY = contentY + 10 + 14 + (descLines.size() * 10) + 6 + 8;
                int subListTop = subHeaderY + 16;
                int subListBottom = contentY + contentH - 6;
                int optStartY = subListTop - commandDetailScroll;

                for (SubOption opt : sel.subOptions) {
                    // Only cards that overlap the visible list take clicks, so hidden buttons
                    // scrolled past the edges cannot fire.
                    if (optStartY + optH > subListTop && optStartY < subListBottom) {
                        int btnRunW = 54;
                        int btnRunX = rightX + rightW - 12 - btnRunW - 8;
                        int btnRunY = optStartY + 6;
                        // Paste button bounds
                        int btnPasteW = 58;
                        int btnPasteX = btnRunX - btnPasteW - 6;

                        if (mouseX >= btnRunX && mouseX <= btnRunX + btnRunW && mouseY >= btnRunY && mouseY <= btnRunY + 16) {
                            executeCommand(opt.commandToRun);
                            return true;
                        }
                        if (mouseX >= btnPasteX && mouseX <= btnPasteX + btnPasteW && mouseY >= btnRunY && mouseY <= btnRunY + 16) {
                            suggestCommand(opt.commandToRun);
                            return true;
                        }
                    }
                    optStartY += optH + 4;
                }
            }
        } else {
            // Tab: Features
            int catW = 126;
            int listX = winX + 16 + catW + 10;
            int listW = (winW - 32) - catW - 10;

            // Click Categories list
            if (mouseX >= winX + 16 && mouseX <= winX + 16 + catW && mouseY >= contentY && mouseY <= contentY + contentH) {
                // Row height and starting offset must match the drawn category list, or a click
                // selects the neighbouring category.
                int catItemH = 26;
                int curCatY = contentY + 4 - featureCategoryScroll;
                for (String cat : featureCategories) {
                    if (mouseY >= curCatY && mouseY <= curCatY + catItemH - 2) {
                        selectedFeatureCategory = cat;
                        // A new category shows its cards from the top.
                        featureListScroll = 0;
                        return true;
                    }
                    curCatY += catItemH;
                }
            }

            // Click Configure button on feature cards
            List<FeatureDoc> filtered = getFilteredFeatures();
            int cardH = 46;
            int curY = contentY + 4 - featureListScroll;
            for (FeatureDoc feat : filtered) {
                // Only cards that overlap the visible content area are tested.
                if (curY + cardH > contentY && curY < contentY + contentH) {
                    int btnW = 80;
                    // This is the renderer's x + w - btnW - 12 with x = winX + 16 and w = winW -
                    // 32.
                    // The action either flips a config flag and saves, or opens another screen. In
                    // the second case, this screen is replaced right away.
                    int btnX = listX + listW - btnW - 10;
                    int btnY = curY + 6;
                    if (mouseX >= btnX && mouseX <= btnX + btnW && mouseY >= btnY && mouseY <= btnY + 16) {
                        feat.configureAction.run();
                        return true;
                    }
                }
                curY += cardH + 4;
            }
        }

        // Clicks that hit none of the areas above go to the default Screen handling.
        return super.mouseClicked(event, doubleClick);
    }

    /**
     * Closes the help screen, then sends the command on the next client task so the screen change
     * happens first. Nothing is sent when no player is present.
     */
    private void executeCommand(String cmd) {
        if (cmd == null || cmd.isEmpty()) return;
        Minecraft mc = Minecraft.getInstance();
        this.onClose(); // close the screen
        mc.execute(() -> {
            // Without a player, meaning no world is joined, nothing is sent.
            if (mc.player != null) {
                // The leading slash is stripped because sendCommand takes the command text without
                // it: "/b ac list" is sent as "b ac list".
                String clean = cmd.startsWith("/") ? cmd.substring(1) : cmd;
                mc.player.connection.sendCommand(clean);
            }
        });
    }

    /**
     * Closes the help screen, then opens chat prefilled with the command so arguments can be typed
     * before sending. A leading slash is added if missing.
     */
    private void suggestCommand(String cmd) {
        if (cmd == null || cmd.isEmpty()) return;
        Minecraft mc = Minecraft.getInstance();
        this.onClose(); // close the screen
        mc.execute(() -> {
            // Queued after onClose so chat replaces the parent screen instead of being replaced by
            // it.
            mc.setScreenAndShow(new ChatScreen(cmd.startsWith("/") ? cmd : "/" + cmd, false));
        });
    }

    /**
     * Every vertical wheel event is consumed here. The pane it scrolls is chosen by mouse
     * position.
     */
    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // On the commands tab, the column the mouse is over decides the target:
        // left scrolls the list by one row per notch, right scrolls details by 20 px per notch.
        // Features scroll 25 px per notch. All offsets are floored at 0.
        if (verticalAmount != 0) {
            int margin = 16;
            int winW = Math.min(840, this.width - margin * 2);
            int winH = Math.min(520, this.height - 24);
            int contentH = winH - 76;

            if (activeTab == Tab.COMMANDS) {
                // On the Commands tab the split is the right edge of the 210 px list column.
                if (mouseX < (this.width - winW) / 2 + 16 + 210) {
                    // Sidebar list
                    List<CommandDoc> filtered = getFilteredCommands();
                    int itemH = 34;
                    int maxVisible = Math.max(1, (contentH - 8) / itemH);
                    int maxScroll = Math.max(0, filtered.size() - maxVisible);
                    // The wheel delta is truncated to whole rows and subtracted, so scrolling up
                    // moves toward row 0. A delta below 1 in magnitude moves nothing.
                    commandListScroll = Math.max(0, Math.min(maxScroll, commandListScroll - (int)verticalAmount));
                } else {
                    // Detail sub-options list
                    List<CommandDoc> filtered = getFilteredCommands();
                    if (selectedCommandIndex >= 0 && selectedCommandIndex < filtered.size()) {
                        CommandDoc sel = filtered.get(selectedCommandIndex);
                        int optH = 46;
                        int totalOptH = sel.subOptions.size() * (optH + 4);
                        int subListHeight = Math.max(1, contentH - 80); // approximate
                        // The real sub-list height depends on the wrapped description.
                        // extractRenderState re-clamps commandDetailScroll against it on the next
                        // frame.
                        int maxDetailScroll = Math.max(0, totalOptH - subListHeight);
                        commandDetailScroll = Math.max(0, Math.min(maxDetailScroll, commandDetailScroll - (int)(verticalAmount * 20)));
                    }
                }
            } else {
                // Features tab
                int catW = 126;
                int sidebarRight = (this.width - winW) / 2 + 16 + catW;
                // On the Features tab the split is the right edge of the category sidebar.
                if (mouseX <= sidebarRight) {
                    // Features categories sidebar list
                    int catItemH = 26;
                    int totalCatH = featureCategories.size() * catItemH;
                    int maxCatScroll = Math.max(0, totalCatH - (contentH - 8));
                    featureCategoryScroll = Math.max(0, Math.min(maxCatScroll, featureCategoryScroll - (int)(verticalAmount * 20)));
                } else {
                    // Features card list
                    List<FeatureDoc> filtered = getFilteredFeatures();
                    int cardH = 46;
                    int totalH = filtered.size() * (cardH + 4);
                    int maxFeatScroll = Math.max(0, totalH - (contentH - 8));
                    // Cards scroll 25 pixels per wheel step; the detail list and the categories
                    // scroll 20.
                    featureListScroll = Math.max(0, Math.min(maxFeatScroll, featureListScroll - (int)(verticalAmount * 25)));
                }
            }
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    /**
     * While the search box has focus, every typed character goes into the query and the command
     * selection returns to the top.
     */
    @Override
    public boolean charTyped(CharacterEvent event) {
        // Typed characters go into the query only while the search box is focused. Each change
        // resets the selection to the first match.
        if (isSearchFocused) {
            // The code point is cast to a single char.
            searchQuery += (char) event.codepoint();
            selectedCommandIndex = 0;
            return true;
        }
        return super.charTyped(event);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        int key = event.key();
        // While the search box is focused, ESC only drops focus and does not close the screen.
        // Backspace on an empty query falls through to the default handling.
        if (isSearchFocused) {
            // Backspace on an empty query falls through to the Escape check and then to super.
            if (key == GLFW.GLFW_KEY_BACKSPACE && !searchQuery.isEmpty()) {
                searchQuery = searchQuery.substring(0, searchQuery.length() - 1);
                selectedCommandIndex = 0;
                return true;
            } else if (key == GLFW.GLFW_KEY_ESCAPE || key == GLFW.GLFW_KEY_ENTER) {
                isSearchFocused = false;
                return true;
            }
        }
        if (key == GLFW.GLFW_KEY_ESCAPE) {
            onClose();
            return true;
        }
        return super.keyPressed(event);
    }

    /**
     * Returns to the screen this one was opened from instead of closing all GUIs.
     */
    @Override
    public void onClose() {
        // Closing always returns to the screen that opened this one rather than to the game view.
        if (minecraft != null) {
            minecraft.setScreenAndShow(parent);
        }
    }
}
