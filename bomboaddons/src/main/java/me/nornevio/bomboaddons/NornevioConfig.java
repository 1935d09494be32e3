/*
 * Holds all mod settings in one Settings object that Gson reads from and writes to a JSON file in
 * Fabric's config directory. load() replaces the object wholesale and always leaves a non-null
 * one. Callers then change its public fields in place, and save() writes the whole object back.
 * Nothing saves on its own, so a change is lost unless some caller saves.
 */
package me.nornevio.bomboaddons;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import net.fabricmc.loader.api.FabricLoader;

/**
 * The mod's settings, kept as JSON in {@code config/bomboaddons.json}. Loaded at client start;
 * callers change the fields of {@link #get()} in place and then call {@link #save()}.
 */
public class NornevioConfig {
    /**
     * Pretty printing puts each setting on its own line of the file.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Null until load() runs. Anything kept from before a load refers to the old object.
     */
    private static Settings settings;

    /** The loaded settings, or null before the client has started. */
    public static Settings get() {
        return settings;
    }

    static Path file() {
        return FabricLoader.getInstance().getConfigDir().resolve("bomboaddons.json");
    }

    /** Reads the settings file; a missing or unreadable file gives the defaults. */
    public static void load() {
        Path file = file();
        Settings loaded = null;
        if (Files.exists(file)) {
            try {
                // Gson builds the object with its no-argument constructor first, so any key
                // missing from the file keeps the default written below, and unknown keys are
                // ignored. An empty file makes fromJson return null, which also gives the
                // defaults.
                loaded = GSON.fromJson(Files.readString(file, StandardCharsets.UTF_8), Settings.class);
            } catch (IOException | JsonParseException e) {
                // The unreadable file is left as it is until the next save overwrites it.
                Bomboaddons.LOGGER.warn("Could not read {}, using defaults", file, e);
            }
        }
        settings = loaded != null ? loaded : new Settings();
    }

    public static void save() {
        // Calling save before load writes nothing.
        if (settings == null) return;
        Path file = file();
        try {
            // Creates the config directory if it does not exist yet, so the first save can
            // succeed.
            Files.createDirectories(file.getParent());
            // Transient fields such as kuudraTiers are skipped when writing.
            Files.writeString(file, GSON.toJson(settings), StandardCharsets.UTF_8);
        } catch (IOException e) {
            Bomboaddons.LOGGER.warn("Could not write {}", file, e);
        }
    }

    /** A slot that quick transfer leaves alone. An empty matcher matches anything; all three empty match nothing. */
    public static class BlockedSlotDef {
        /**
         * True by default, so a definition read without "enabled" is active.
         */
        public boolean enabled = true;
        public String itemMatcher;
        public String guiMatcher;
        public String islandMatcher;
    }

    /**
     * Plain public fields that map one to one onto the JSON keys of the settings file.
     */
    public static class Settings {
        // Web API
        public String apiUrl = "https://api.nornevio.example";
        /**
         * Empty by default.
         */
        public String apiKey = "";
        public String forgeRelayUrl = "https://api.forge-relay.example";
        public String forgeRelayFallbackUrl = "http://relay.forge-relay.example:6668";

        // General
        public String activeProfile;
        public boolean borderlessFullscreen;
        public boolean hudNoBackground;
        public boolean disableBlindness;
        public boolean leftClickEtherwarp;
        public boolean fastAotv;
        public int fastAotvSpeed = 1;
        public boolean gardenMovement;
        public boolean gardenBindsEverywhere;
        public boolean discordHudEnabled;
        public boolean autoCroesus;
        public boolean croesusProfitTracker;

        // Conditional keybind
        public boolean conditionalKeybindEnabled;
        public String conditionalKeybindKey = "";
        public String conditionalKeybindCommand = "/b cd 100 /wd";
        public String conditionalKeybindArea = "Kuudra T5";
        public boolean conditionalKeybindKuudraT5Only = true;
        public boolean conditionalKeybindCheckHeight;
        public double conditionalKeybindMaxY = 30;
        public boolean conditionalKeybindNotify = true;

        // Kuudra
        /** The tier /b area simulates (1-5), 0 when none; never saved. */
        public transient int kuudraTiers;
        public boolean kuudraSplits;
        public boolean kuudraSupplyTimes;
        public boolean kuudraFreshTimes;
        public boolean kuudraPace;
        public boolean kuudraShowLag;
        public boolean kuudraShowDetailedOverview;
        public boolean kuudraHealthHud;
        public boolean kuudraHealth;
        public boolean kuudraHighlight;
        public String kuudraHighlightColor = "#00FFFF";
        public boolean kuudraDirection;
        public boolean kuudraStunWaypoint;
        public String kuudraStunWaypointColor = "#00FFFF";
        public String kuudraStunPod = "Left Pod";
        public boolean kuudraCloseCannon;
        public boolean kuudraBackboneHit;
        public boolean kuudraBackboneSound;
        public boolean backboneOnIsland;
        public boolean kuudraBuildTimer;
        public boolean kuudraAnnounceFresh;
        public boolean kuudraNotifications;
        public boolean kuudraNotifSound;
        public boolean kuudraNotifNoPre;
        public boolean kuudraNotifCratePrio;
        public boolean kuudraNotifDropped;
        public boolean kuudraNotifGrabbing;
        public boolean kuudraNotifPlaced;
        public boolean kuudraNotifFresh;
        public boolean kuudraNotifAllPlaced;
        public boolean kuudraNotifBuildFinished;
        public boolean kuudraProfitTracker;
        public boolean kuudraProfitHideInRun;
        public boolean kuudraAutoRequeue;
        public boolean kuudraRequeuePartyCheck;
        public boolean kuudraChatCommands;
        public boolean kuudraCmdStart;
        public boolean kuudraCmdProfit;
        public boolean kuudraCmdRuns;
        public boolean kuudraCmdPb;
        public boolean kuudraCmdChests;
        public boolean blockUselessPerks;
        public boolean blockSkyblockMenu;
        public boolean hideMobNametags;
        public boolean hideUselessArmorStands;
        public boolean hideDeathAnimation;
        public boolean scaleKuudraMobs;
        public float kuudraMobsSize = 0.6f;
        public boolean perkMenuClicker;
        /**
         * ClickLogic.getKeyCode upper-cases "none" to "NONE" and returns -1 for it.
         */
        public String perkBallistaKey = "none";
        public String perkCannonballKey = "none";

        // Players and entities
        public boolean scalePlayers;
        public float playerSize = 1.0f;
        public boolean scaleNameTag;
        public boolean playerIgnoreNPC = true;
        public boolean entityReplaceEnabled;
        public boolean entityReplaceIgnoreNPC = true;
        public boolean damageTrackerEnabled;
        public boolean damageTrackerOnlyCrits;
        public boolean damageTrackerOnlyIsland;
        public long damageTrackerThreshold;

        // Inferno minions
        public boolean infernoHudEnabled;
        public boolean infernoHudOnlyIsland = true;
        /**
         * HUD positions are the top-left corner in GUI pixels. HudMoveScreen writes them while
         * dragging and clamps them inside the window.
         */
        public int infernoHudX = 10;
        public int infernoHudY = 80;
        /**
         * HudMoveScreen treats a scale of 0 or less as 1.
         */
        public float infernoHudScale = 1.0f;
        public boolean infernoCraftHudEnabled;
        public boolean infernoCraftHudOnlyIsland = true;
        public int infernoCraftHudX = 10;
        public int infernoCraftHudY = 160;
        public float infernoCraftHudScale = 1.0f;
        public int infernoTargetCraftFuels = 32;
        public boolean infernoChatAlerts;
        public String infernoCoopPasskey = "";

        // Forge
        public boolean forgeHud;
        public boolean forgeHudClosestOnly;
        public int forgeHudX = 10;
        public int forgeHudY = 10;
        public float forgeHudScale = 1.0f;
        /**
         * The shards HUD has a position but no scale field, and HudMoveScreen uses scale 1 for it.
         */
        public int shardsHudX = 250;
        public int shardsHudY = 10;
        public boolean forgeChatWarning;
        public boolean forgeScreenWarning;
        public boolean forgeDiscordAlert;
        public boolean forgeConsolidateNotifications;

        // Inventory
        public String quickTransferAllKey = "LEFT_ALT";
        public List<BlockedSlotDef> blockedSlots = new ArrayList<>();
        public String blockedSlotsBypassKey = "LEFT_CONTROL";
        /**
         * "NONE" resolves to -1, which keeps the transfer-all key off.
         */
        public String transferAllInventoryKey = "NONE";
        public boolean transferExcludeWeapons = true;
        public boolean transferExcludeArmor = true;
        public boolean transferExcludeTools = true;
        /**
         * Wrapped in a HashSet and an ArrayList so the defaults can be changed in place, since
         * Set.of and List.of return immutable collections.
         */
        public Set<Integer> transferExcludedSlots = new HashSet<>(Set.of(8));
        public List<String> transferExcludedItems = new ArrayList<>(List.of("skyblock menu", "nether star"));

        // Hunting and shards
        public boolean autoReel;
        /**
         * A minimum and maximum delay in milliseconds.
         */
        public int autoReelMinDelayMs = 150;
        public int autoReelMaxDelayMs = 350;
        public boolean shardsShoppingHud;
    }
}
