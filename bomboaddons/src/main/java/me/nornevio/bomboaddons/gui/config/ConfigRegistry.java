/*
 * Builds, once and on first request, an ordered map from setting key to ConfigItem, and the config
 * screen takes its rows from that map. build fills a LinkedHashMap through small helper methods,
 * one per row kind, so insertion order is display order and each category header comes right
 * before its rows. The helpers wrap Settings field accessors into the item's no-argument getters
 * and setters. Those getters and setters look up the current Settings through NornevioConfig.get()
 * each time they run, not when the map is built. getMasterItemsMap caches the result in a static
 * field behind a synchronized check, so every caller gets the same read-only map.
 */
package me.nornevio.bomboaddons.gui.config;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;

import me.nornevio.bomboaddons.NornevioConfig;
import me.nornevio.bomboaddons.NornevioConfig.Settings;
import me.nornevio.bomboaddons.features.inferno.InfernoFuelCraftHelper;

/** Every setting that switches or tunes one of the mod's features, in the order the config screen shows them. */
public class ConfigRegistry {
    /**
     * Option list handed to every COLOR item, so both colour settings offer the same seven strings
     * in this order. List.of makes it unmodifiable, so sharing one instance between items cannot
     * let one item change another's options.
     */
    private static final List<String> COLORS = List.of("#00FFFF", "#FF5555", "#55FF55", "#FFFF55", "#FF55FF", "#FFFFFF", "#FF8000");
    /**
     * Null until the first getMasterItemsMap call, then the cached read-only map. It is never
     * reassigned, so the same map and the same ConfigItem objects serve for the rest of the run.
     */
    private static Map<String, ConfigItem> items;

    /**
     * Synchronized so that two threads making the first call cannot both run build and end up
     * holding different maps. Later calls only read and return the cached field.
     */
    public static synchronized Map<String, ConfigItem> getMasterItemsMap() {
        // The unmodifiable wrapper stops callers from calling put or remove, but it keeps the
        // LinkedHashMap's insertion order when iterated, so rows come out in the order build added
        // them. The ConfigItem objects inside stay mutable, because their fields are public.
        if (items == null) items = Collections.unmodifiableMap(build());
        return items;
    }

    /**
     * Called inside every getter and setter lambda, so an item always acts on whichever Settings
     * object NornevioConfig.get() returns at that moment, not on one captured when the map was
     * built.
     */
    private static Settings s() {
        return NornevioConfig.get();
    }

    /**
     * Each helper call adds one entry, and the order of the calls is the order of the rows. Keys
     * must be unique: LinkedHashMap.put on an existing key replaces the item but keeps the first
     * item's position, so a repeated key would silently drop the earlier row.
     */
    private static Map<String, ConfigItem> build() {
        Map<String, ConfigItem> m = new LinkedHashMap<>();
        // Headers are keyed "header." plus the category, which keeps them apart from setting keys.
        // A second header call for the same category would replace the first one and keep the
        // first one's position.
        header(m, "General", "General");
        toggle(m, "General", "hudNoBackground", "HUDs Without Background", "Draws the Kuudra HUDs without their panel.", s -> s.hudNoBackground, (s, v) -> s.hudNoBackground = v);
        toggle(m, "General", "borderlessFullscreen", "Borderless Fullscreen", "Fullscreen fills the monitor with an undecorated window instead of switching video mode.", s -> s.borderlessFullscreen, (s, v) -> s.borderlessFullscreen = v);

        // Each section opens with its header call, so the header entry comes before that section's
        // rows in iteration order.
        header(m, "Kuudra", "Kuudra");
        toggle(m, "Kuudra", "kuudraSplits", "Run Splits HUD", "Phase split times of the current run.", s -> s.kuudraSplits, (s, v) -> s.kuudraSplits = v);
        toggle(m, "Kuudra", "kuudraSupplyTimes", "Supply Times", "Who placed each supply and when.", s -> s.kuudraSupplyTimes, (s, v) -> s.kuudraSupplyTimes = v);
        toggle(m, "Kuudra", "kuudraFreshTimes", "Fresh Times", "When Fresh Tools procced during the build.", s -> s.kuudraFreshTimes, (s, v) -> s.kuudraFreshTimes = v);
        toggle(m, "Kuudra", "kuudraPace", "Pace", "Projected run time on the splits HUD.", s -> s.kuudraPace, (s, v) -> s.kuudraPace = v);
        toggle(m, "Kuudra", "kuudraShowLag", "Server Lag", "Time lost to server lag during the run.", s -> s.kuudraShowLag, (s, v) -> s.kuudraShowLag = v);
        toggle(m, "Kuudra", "kuudraShowDetailedOverview", "Run Overview in Chat", "Posts every split in chat when the run ends.", s -> s.kuudraShowDetailedOverview, (s, v) -> s.kuudraShowDetailedOverview = v);
        toggle(m, "Kuudra", "kuudraHealthHud", "Boss Health HUD", "Kuudra's health at the top of the screen.", s -> s.kuudraHealthHud, (s, v) -> s.kuudraHealthHud = v);
        toggle(m, "Kuudra", "kuudraHealth", "Health Panel", "Shows the health as a panel with a bar.", s -> s.kuudraHealth, (s, v) -> s.kuudraHealth = v);
        toggle(m, "Kuudra", "kuudraHighlight", "Boss Outline", "Outlines Kuudra through walls.", s -> s.kuudraHighlight, (s, v) -> s.kuudraHighlight = v);
        color(m, "Kuudra", "kuudraHighlightColor", "Boss Outline Colour", "Colour of the boss outline.", s -> s.kuudraHighlightColor, (s, v) -> s.kuudraHighlightColor = v);
        toggle(m, "Kuudra", "kuudraDirection", "Retreat Direction", "Announces where Kuudra retreats in tier 5 and points to it.", s -> s.kuudraDirection, (s, v) -> s.kuudraDirection = v);
        toggle(m, "Kuudra", "kuudraStunWaypoint", "Stun Waypoint", "Marks the pod to aim at while stunning.", s -> s.kuudraStunWaypoint, (s, v) -> s.kuudraStunWaypoint = v);
        cycle(m, "Kuudra", "kuudraStunPod", "Stun Pod", "Which pod the waypoint marks.", List.of("Left Pod", "Right Pod", "Middle Pod", "All Pods"), s -> s.kuudraStunPod, (s, v) -> s.kuudraStunPod = v);
        color(m, "Kuudra", "kuudraStunWaypointColor", "Stun Waypoint Colour", "Colour of the stun waypoint.", s -> s.kuudraStunWaypointColor, (s, v) -> s.kuudraStunWaypointColor = v);
        toggle(m, "Kuudra", "kuudraCloseCannon", "Close Cannon Menu", "Closes the menu after buying the human cannonball.", s -> s.kuudraCloseCannon, (s, v) -> s.kuudraCloseCannon = v);
        toggle(m, "Kuudra", "kuudraBackboneHit", "Backbone Hits", "Announces backbone hits.", s -> s.kuudraBackboneHit, (s, v) -> s.kuudraBackboneHit = v);
        toggle(m, "Kuudra", "kuudraBackboneSound", "Backbone Sound", "Plays a sound on a backbone hit.", s -> s.kuudraBackboneSound, (s, v) -> s.kuudraBackboneSound = v);
        toggle(m, "Kuudra", "backboneOnIsland", "Backbone on Island", "Backbone hits also on the private island.", s -> s.backboneOnIsland, (s, v) -> s.backboneOnIsland = v);
        toggle(m, "Kuudra", "kuudraBuildTimer", "Build Progress HUD", "Ballista build progress and fresh timer.", s -> s.kuudraBuildTimer, (s, v) -> s.kuudraBuildTimer = v);
        toggle(m, "Kuudra", "kuudraAnnounceFresh", "Announce Fresh", "Tells the party when Fresh Tools procs.", s -> s.kuudraAnnounceFresh, (s, v) -> s.kuudraAnnounceFresh = v);
        toggle(m, "Kuudra", "kuudraNotifications", "Notifications", "On-screen notices during the run.", s -> s.kuudraNotifications, (s, v) -> s.kuudraNotifications = v);
        toggle(m, "Kuudra", "kuudraNotifSound", "Notification Sound", "A ding with each notice.", s -> s.kuudraNotifSound, (s, v) -> s.kuudraNotifSound = v);
        toggle(m, "Kuudra", "kuudraNotifNoPre", "No Pre Notice", "When a supply pre spot is empty.", s -> s.kuudraNotifNoPre, (s, v) -> s.kuudraNotifNoPre = v);
        toggle(m, "Kuudra", "kuudraNotifCratePrio", "Crate Priority Notice", "Which supply to go for next.", s -> s.kuudraNotifCratePrio, (s, v) -> s.kuudraNotifCratePrio = v);
        toggle(m, "Kuudra", "kuudraNotifDropped", "Dropped Chest Notice", "When someone drops a supply chest.", s -> s.kuudraNotifDropped, (s, v) -> s.kuudraNotifDropped = v);
        toggle(m, "Kuudra", "kuudraNotifGrabbing", "Grabbing Notice", "When you start picking up a supply.", s -> s.kuudraNotifGrabbing, (s, v) -> s.kuudraNotifGrabbing = v);
        toggle(m, "Kuudra", "kuudraNotifPlaced", "Placed Notice", "Each supply placed.", s -> s.kuudraNotifPlaced, (s, v) -> s.kuudraNotifPlaced = v);
        toggle(m, "Kuudra", "kuudraNotifFresh", "Fresh Notice", "When Fresh Tools procs.", s -> s.kuudraNotifFresh, (s, v) -> s.kuudraNotifFresh = v);
        toggle(m, "Kuudra", "kuudraNotifAllPlaced", "All Placed Notice", "When all six supplies are in.", s -> s.kuudraNotifAllPlaced, (s, v) -> s.kuudraNotifAllPlaced = v);
        toggle(m, "Kuudra", "kuudraNotifBuildFinished", "Build Finished Notice", "When the ballista is ready.", s -> s.kuudraNotifBuildFinished, (s, v) -> s.kuudraNotifBuildFinished = v);
        toggle(m, "Kuudra", "kuudraProfitTracker", "Profit Tracker", "Loot value of each reward chest and the session ledger.", s -> s.kuudraProfitTracker, (s, v) -> s.kuudraProfitTracker = v);
        toggle(m, "Kuudra", "kuudraProfitHideInRun", "Hide Profit in Run", "Hides the ledger HUD during a run.", s -> s.kuudraProfitHideInRun, (s, v) -> s.kuudraProfitHideInRun = v);
        toggle(m, "Kuudra", "kuudraAutoRequeue", "Auto Requeue", "Joins the next run of the same tier when a run ends.", s -> s.kuudraAutoRequeue, (s, v) -> s.kuudraAutoRequeue = v);
        toggle(m, "Kuudra", "kuudraRequeuePartyCheck", "Requeue Party Check", "Checks the party before requeueing.", s -> s.kuudraRequeuePartyCheck, (s, v) -> s.kuudraRequeuePartyCheck = v);
        toggle(m, "Kuudra", "kuudraChatCommands", "Party Commands", "Answers !t1-!t5, !start, !profit, !rate, !runs, !pb, !chests in party chat.", s -> s.kuudraChatCommands, (s, v) -> s.kuudraChatCommands = v);
        toggle(m, "Kuudra", "kuudraCmdStart", "!start and !t1-!t5", "Party members may start runs.", s -> s.kuudraCmdStart, (s, v) -> s.kuudraCmdStart = v);
        toggle(m, "Kuudra", "kuudraCmdProfit", "!profit and !rate", "Shares the session profit.", s -> s.kuudraCmdProfit, (s, v) -> s.kuudraCmdProfit = v);
        toggle(m, "Kuudra", "kuudraCmdRuns", "!runs", "Shares the session run count.", s -> s.kuudraCmdRuns, (s, v) -> s.kuudraCmdRuns = v);
        toggle(m, "Kuudra", "kuudraCmdPb", "!pb", "Shares the best run time.", s -> s.kuudraCmdPb, (s, v) -> s.kuudraCmdPb = v);
        toggle(m, "Kuudra", "kuudraCmdChests", "!chests", "Shares the chests opened.", s -> s.kuudraCmdChests, (s, v) -> s.kuudraCmdChests = v);
        toggle(m, "Kuudra", "blockUselessPerks", "Block Useless Perks", "Blocks clicks on perks that do not help.", s -> s.blockUselessPerks, (s, v) -> s.blockUselessPerks = v);
        toggle(m, "Kuudra", "blockSkyblockMenu", "Block SkyBlock Menu", "Blocks opening the SkyBlock menu in Kuudra.", s -> s.blockSkyblockMenu, (s, v) -> s.blockSkyblockMenu = v);
        toggle(m, "Kuudra", "hideMobNametags", "Hide Mob Name Tags", "Hides level name tags of Kuudra mobs.", s -> s.hideMobNametags, (s, v) -> s.hideMobNametags = v);
        toggle(m, "Kuudra", "hideUselessArmorStands", "Hide Armor Stands", "Hides invisible unnamed armor stands.", s -> s.hideUselessArmorStands, (s, v) -> s.hideUselessArmorStands = v);
        toggle(m, "Kuudra", "hideDeathAnimation", "Hide Death Animation", "Dying mobs vanish at once.", s -> s.hideDeathAnimation, (s, v) -> s.hideDeathAnimation = v);
        toggle(m, "Kuudra", "scaleKuudraMobs", "Scale Kuudra Mobs", "Draws Kuudra mobs smaller.", s -> s.scaleKuudraMobs, (s, v) -> s.scaleKuudraMobs = v);
        // The bounds 0.1 to 1.0 keep this scale at or below full size, unlike the player size
        // slider further down, whose maximum is 2.0.
        floatSlider(m, "Kuudra", "kuudraMobsSize", "Kuudra Mob Size", "Scale of Kuudra mobs.", 0.1f, 1.0f, 0.1f, "x", s -> s.kuudraMobsSize, (s, v) -> s.kuudraMobsSize = v);
        toggle(m, "Kuudra", "perkMenuClicker", "Perk Menu Keys", "Keys that click the ballista and cannonball perks.", s -> s.perkMenuClicker, (s, v) -> s.perkMenuClicker = v);
        // keybind returns the item it just added, which lets this line turn on mouse-button input
        // for it. Of the six keybind rows, only this one and the next set mouseButtons; the other
        // four keep the default false and take keys only.
        keybind(m, "Kuudra", "perkBallistaKey", "Ballista Perk Key", "Clicks the ballista perk.", s -> s.perkBallistaKey, (s, v) -> s.perkBallistaKey = v).mouseButtons = true;
        keybind(m, "Kuudra", "perkCannonballKey", "Cannonball Perk Key", "Clicks the human cannonball perk.", s -> s.perkCannonballKey, (s, v) -> s.perkCannonballKey = v).mouseButtons = true;

        header(m, "Inferno", "Inferno");
        toggle(m, "Inferno", "infernoHudEnabled", "Minion HUD", "Revenue, cost and fuel of your inferno minions.", s -> s.infernoHudEnabled, (s, v) -> s.infernoHudEnabled = v);
        toggle(m, "Inferno", "infernoHudOnlyIsland", "Minion HUD Only on Island", "Shows the minion HUD only on the private island.", s -> s.infernoHudOnlyIsland, (s, v) -> s.infernoHudOnlyIsland = v);
        floatSlider(m, "Inferno", "infernoHudScale", "Minion HUD Scale", "Size of the minion HUD.", 0.5f, 2.0f, 0.1f, "x", s -> s.infernoHudScale, (s, v) -> s.infernoHudScale = v);
        toggle(m, "Inferno", "infernoCraftHudEnabled", "Fuel Craft HUD", "What to buy and craft for your fuel target.", s -> s.infernoCraftHudEnabled, (s, v) -> s.infernoCraftHudEnabled = v);
        toggle(m, "Inferno", "infernoCraftHudOnlyIsland", "Fuel Craft HUD Only on Island", "Shows the craft HUD only on the private island.", s -> s.infernoCraftHudOnlyIsland, (s, v) -> s.infernoCraftHudOnlyIsland = v);
        floatSlider(m, "Inferno", "infernoCraftHudScale", "Fuel Craft HUD Scale", "Size of the fuel craft HUD.", 0.5f, 2.0f, 0.1f, "x", s -> s.infernoCraftHudScale, (s, v) -> s.infernoCraftHudScale = v);
        // The range is 1 to 640 with a step of 8. The getter reads the settings field, but the
        // setter ignores the Settings argument and hands the value to
        // InfernoFuelCraftHelper.setTargetFuels. The field read back here therefore changes only
        // if that call writes it.
        intSlider(m, "Inferno", "infernoTargetCraftFuels", "Fuel Target", "How many hypergolic fuels to plan for.", 1, 640, 8, " fuels", s -> s.infernoTargetCraftFuels, (s, v) -> InfernoFuelCraftHelper.setTargetFuels(v));
        toggle(m, "Inferno", "infernoChatAlerts", "Tracker Chat Alerts", "Posts claims and refuels in chat.", s -> s.infernoChatAlerts, (s, v) -> s.infernoChatAlerts = v);

        header(m, "Mining", "Mining");
        toggle(m, "Mining", "forgeHud", "Forge HUD", "Time left in each forge slot.", s -> s.forgeHud, (s, v) -> s.forgeHud = v);
        toggle(m, "Mining", "forgeHudClosestOnly", "Forge HUD Closest Only", "Shows only the slot that finishes first.", s -> s.forgeHudClosestOnly, (s, v) -> s.forgeHudClosestOnly = v);
        floatSlider(m, "Mining", "forgeHudScale", "Forge HUD Scale", "Size of the forge HUD.", 0.5f, 2.0f, 0.1f, "x", s -> s.forgeHudScale, (s, v) -> s.forgeHudScale = v);
        toggle(m, "Mining", "forgeChatWarning", "Forge Chat Alert", "A chat line when a forge slot is done.", s -> s.forgeChatWarning, (s, v) -> s.forgeChatWarning = v);
        toggle(m, "Mining", "forgeScreenWarning", "Forge Title Alert", "A title when a forge slot is done.", s -> s.forgeScreenWarning, (s, v) -> s.forgeScreenWarning = v);
        toggle(m, "Mining", "forgeDiscordAlert", "Forge Relay Alert", "Sends the alert through the forge relay.", s -> s.forgeDiscordAlert, (s, v) -> s.forgeDiscordAlert = v);
        toggle(m, "Mining", "forgeConsolidateNotifications", "One Alert for Many", "Slots done together give one alert.", s -> s.forgeConsolidateNotifications, (s, v) -> s.forgeConsolidateNotifications = v);

        header(m, "Inventory", "Inventory");
        keybind(m, "Inventory", "quickTransferAllKey", "Quick Transfer Key", "Held while clicking a slot, moves every item of that kind.", s -> s.quickTransferAllKey, (s, v) -> s.quickTransferAllKey = v);
        keybind(m, "Inventory", "blockedSlotsBypassKey", "Protected Slots Bypass Key", "Held, quick transfer ignores protected slots.", s -> s.blockedSlotsBypassKey, (s, v) -> s.blockedSlotsBypassKey = v);
        keybind(m, "Inventory", "transferAllInventoryKey", "Transfer All Key", "Moves every stack to the other side of the container.", s -> s.transferAllInventoryKey, (s, v) -> s.transferAllInventoryKey = v);
        toggle(m, "Inventory", "transferExcludeWeapons", "Keep Weapons", "Transfer all leaves weapons.", s -> s.transferExcludeWeapons, (s, v) -> s.transferExcludeWeapons = v);
        toggle(m, "Inventory", "transferExcludeArmor", "Keep Armor", "Transfer all leaves armor.", s -> s.transferExcludeArmor, (s, v) -> s.transferExcludeArmor = v);
        toggle(m, "Inventory", "transferExcludeTools", "Keep Tools", "Transfer all leaves tools.", s -> s.transferExcludeTools, (s, v) -> s.transferExcludeTools = v);

        header(m, "Misc", "Misc");
        toggle(m, "Misc", "conditionalKeybindEnabled", "Conditional Keybind", "Runs a command from a key where the conditions hold (/b ck).", s -> s.conditionalKeybindEnabled, (s, v) -> s.conditionalKeybindEnabled = v);
        keybind(m, "Misc", "conditionalKeybindKey", "Conditional Keybind Key", "The key of the conditional keybind.", s -> s.conditionalKeybindKey, (s, v) -> s.conditionalKeybindKey = v);
        toggle(m, "Misc", "conditionalKeybindNotify", "Conditional Keybind Notice", "A chat line when it runs.", s -> s.conditionalKeybindNotify, (s, v) -> s.conditionalKeybindNotify = v);
        toggle(m, "Misc", "damageTrackerEnabled", "Damage Tracker", "Prints damage numbers in chat.", s -> s.damageTrackerEnabled, (s, v) -> s.damageTrackerEnabled = v);
        toggle(m, "Misc", "damageTrackerOnlyCrits", "Only Crits", "Only critical hits.", s -> s.damageTrackerOnlyCrits, (s, v) -> s.damageTrackerOnlyCrits = v);
        toggle(m, "Misc", "damageTrackerOnlyIsland", "Only on Island", "Only on the private island.", s -> s.damageTrackerOnlyIsland, (s, v) -> s.damageTrackerOnlyIsland = v);
        toggle(m, "Misc", "scalePlayers", "Scale Players", "Draws players at another size.", s -> s.scalePlayers, (s, v) -> s.scalePlayers = v);
        floatSlider(m, "Misc", "playerSize", "Player Size", "Scale of players.", 0.1f, 2.0f, 0.1f, "x", s -> s.playerSize, (s, v) -> s.playerSize = v);
        toggle(m, "Misc", "scaleNameTag", "Scale Name Tags", "Name tags follow the player scale.", s -> s.scaleNameTag, (s, v) -> s.scaleNameTag = v);
        toggle(m, "Misc", "playerIgnoreNPC", "Skip NPCs", "Player scale leaves NPCs alone.", s -> s.playerIgnoreNPC, (s, v) -> s.playerIgnoreNPC = v);
        toggle(m, "Misc", "entityReplaceEnabled", "Entity Replace", "Replaces entity models.", s -> s.entityReplaceEnabled, (s, v) -> s.entityReplaceEnabled = v);
        toggle(m, "Misc", "autoReel", "Auto Reel", "Reels a lasso when the REEL prompt appears.", s -> s.autoReel, (s, v) -> s.autoReel = v);
        toggle(m, "Misc", "shardsShoppingHud", "Shards Shopping HUD", "Pins the shards shopping list.", s -> s.shardsShoppingHud, (s, v) -> s.shardsShoppingHud = v);
        // The map is returned still mutable; getMasterItemsMap wraps it before any caller sees it.
        return m;
    }

    /**
     * A header carries only its type, name, category and an empty description. Every getter and
     * setter field stays null, so calling a getter on a header row throws NullPointerException.
     */
    private static void header(Map<String, ConfigItem> m, String category, String name) {
        m.put("header." + category, new ConfigItem(ConfigItem.Type.HEADER, name, category, ""));
    }

    private static void toggle(Map<String, ConfigItem> m, String category, String key, String name, String description,
                               Function<Settings, Boolean> get, BiConsumer<Settings, Boolean> set) {
        ConfigItem item = new ConfigItem(ConfigItem.Type.TOGGLE, name, category, description);
        // The Function and BiConsumer passed in take the Settings as an argument. These lambdas
        // supply that argument through s() at call time, which turns them into the Supplier and
        // Consumer fields the item exposes.
        item.boolGetter = () -> get.apply(s());
        item.boolSetter = v -> set.accept(s(), v);
        m.put(key, item);
    }

    /**
     * Min, max, step and suffix are stored exactly as given. The step passed here replaces the
     * field's default of 1; the only int slider, the fuel target, passes 8.
     */
    private static void intSlider(Map<String, ConfigItem> m, String category, String key, String name, String description,
                                  int min, int max, int step, String suffix, Function<Settings, Integer> get, BiConsumer<Settings, Integer> set) {
        ConfigItem item = new ConfigItem(ConfigItem.Type.SLIDER_INT, name, category, description);
        item.intGetter = () -> get.apply(s());
        item.intSetter = v -> set.accept(s(), v);
        item.intMin = min;
        item.intMax = max;
        item.intStep = step;
        item.intSuffix = suffix;
        m.put(key, item);
    }

    /**
     * Same shape as intSlider, for float values. All five floatSlider calls in build pass 0.1 as
     * the step, which matches the field's default of 0.1f.
     */
    private static void floatSlider(Map<String, ConfigItem> m, String category, String key, String name, String description,
                                    float min, float max, float step, String suffix, Function<Settings, Float> get, BiConsumer<Settings, Float> set) {
        ConfigItem item = new ConfigItem(ConfigItem.Type.SLIDER_FLOAT, name, category, description);
        item.floatGetter = () -> get.apply(s());
        item.floatSetter = v -> set.accept(s(), v);
        item.floatMin = min;
        item.floatMax = max;
        item.floatStep = step;
        item.floatSuffix = suffix;
        m.put(key, item);
    }

    /**
     * A CYCLE row keeps its option list. The value read back is the raw settings string, which
     * this class does not compare against the options.
     */
    private static void cycle(Map<String, ConfigItem> m, String category, String key, String name, String description, List<String> options,
                              Function<Settings, String> get, BiConsumer<Settings, String> set) {
        stringItem(m, ConfigItem.Type.CYCLE, category, key, name, description, options, get, set);
    }

    private static void color(Map<String, ConfigItem> m, String category, String key, String name, String description,
                              Function<Settings, String> get, BiConsumer<Settings, String> set) {
        // Every COLOR item receives the same COLORS instance.
        stringItem(m, ConfigItem.Type.COLOR, category, key, name, description, COLORS, get, set);
    }

    /**
     * Returns the added item so that a caller can set fields stringItem does not take, as the two
     * perk key rows do with mouseButtons.
     */
    private static ConfigItem keybind(Map<String, ConfigItem> m, String category, String key, String name, String description,
                                      Function<Settings, String> get, BiConsumer<Settings, String> set) {
        // Keybinds get List.of(), the same empty list ConfigItem starts with, so options stays
        // empty for them.
        return stringItem(m, ConfigItem.Type.KEYBIND, category, key, name, description, List.of(), get, set);
    }

    /**
     * Shared body for the CYCLE, COLOR and KEYBIND rows, which all hold a String setting. Only the
     * type and options arguments tell them apart. It returns the item so that keybind can pass it
     * on.
     */
    private static ConfigItem stringItem(Map<String, ConfigItem> m, ConfigItem.Type type, String category, String key, String name, String description,
                                   List<String> options, Function<Settings, String> get, BiConsumer<Settings, String> set) {
        ConfigItem item = new ConfigItem(type, name, category, description);
        item.stringGetter = () -> {
            String v = get.apply(s());
            // A null settings field reads back as "", so a key that was never set shows as blank
            // instead of passing null on. The setter below does not do the reverse: writing ""
            // stores "", not null.
            return v != null ? v : "";
        };
        item.stringSetter = v -> set.accept(s(), v);
        // The list is assigned, not copied. Every list passed from build comes from List.of and
        // cannot be changed.
        item.options = options;
        m.put(key, item);
        return item;
    }
}
