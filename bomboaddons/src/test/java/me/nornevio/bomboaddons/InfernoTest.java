/*
 * Tests inferno minion features end to end through GameRun scripts, plus the sack category helper
 * directly. Records are kept under a co-op passkey, so tests that store records use a passkey
 * built from System.nanoTime to keep them apart on the shared local API server.
 * passkeyDataFromTheApi reuses one key across two game folders to read records back. Screen checks
 * match text drawn at exact x,y positions, and clicks target fixed layout points, so layout
 * changes move these numbers.
 */
package me.nornevio.bomboaddons;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import me.nornevio.bomboaddons.features.inferno.SacksHelper;

import org.junit.jupiter.api.Test;

/** Inferno minion tracking, its HUD and tracker, the fuel craft plan, the sacks browser. */
class InfernoTest {

    @Test
    void minionTrackerHudAndSacks() throws Exception {
        // One script covers the claim, the fuel add, the HUD, the tracker, the craft tab and the
        // sacks browser, all checked against the same output.
        GameRun game = GameRun.withExampleConfig().set("infernoCoopPasskey", "test-" + System.nanoTime()).play("inferno.txt");
        String out = game.output();
        assertTrue(game.has("Claimed 64 drops (+12.2K): 64x Crude Gabagool"), out);
        assertTrue(game.has("Added 1x Hypergolic Fuel! (Craft Cost: -3.90M)"), out);
        assertTrue(game.has("[hud] 16,108 Rev: +454.8K | Cost: -3.90M"), out);
        assertTrue(game.has("[screen] 586,86 1 Hypergolic (24h)"), out);
        assertTrue(game.has("Crude Gabagool") && game.has("[screen] 436,218 104"), out);
        // the craft tab and the sacks browser
        assertTrue(game.has("Target Hypergolic Fuels: 32"), out);
        assertTrue(game.has("Enchanted Coal (Need 38,528)"), out);
        assertTrue(game.has("Sacks Bag - steve"), out);
        assertTrue(game.has("Mining Sack"), out);
        // A player with no sacks data gets a message instead of an empty browser.
        assertTrue(game.has("No sacks data found or Sacks API is disabled for nobody_here"), out);
        assertTrue(game.has("Found 15,394 total items in steve's sacks across 5 sacks"), out);
    }

    /** The passkey's records come back from the web API in a new game folder. */
    @Test
    void passkeyDataFromTheApi() throws Exception {
        String key = "coop-" + System.nanoTime();
        // The first run places the player on the private island through the JSON chat line, claims
        // 64 Crude Gabagool from slot 21, and waits so the record can reach the API.
        GameRun first = GameRun.withExampleConfig().set("infernoCoopPasskey", key).play(
                "player Steve 10 70 10",
                "chat {\"server\":\"m1\",\"gametype\":\"SKYBLOCK\",\"mode\":\"dynamic\",\"map\":\"Private Island\"}",
                "open 6 Inferno Minion XI",
                "slot 21 CRUDE_GABAGOOL 64 name=Crude_Gabagool type=rotten_flesh",
                "tick", "clickslot 21", "wait 1500");
        assertTrue(first.has("Claimed 64 drops"), first.output());
        // A new GameRun has a fresh game folder, so the 12.2K coins and the count of 64 can only
        // come from the API under the shared key.
        GameRun second = GameRun.withExampleConfig().set("infernoCoopPasskey", key).play(
                "player Steve 10 70 10",
                "/b inferno", "wait 1500", "frame");
        assertTrue(second.has("[screen] 238,86 +12.2K coins"), second.output());
        assertTrue(second.has("[screen] 436,188 64"), second.output());
    }

    /** A craft-tab row opens the bazaar with the amount to buy on the clipboard. */
    @Test
    void craftRowBuys() throws Exception {
        // Clicking the row at 300,236 must put 192 on the clipboard and send the bazaar search for
        // that item.
        GameRun game = GameRun.withExampleConfig().play(
                "player Steve 10 70 10",
                "/b inferno craft", "wait 800", "click 300 236");
        assertTrue(game.has("[clipboard] 192"), game.output());
        assertTrue(game.has("[server] /bz crude gabagool distillate"), game.output());
    }

    /**
     * With chat open the fuel craft HUD is drawn once over it, only where it is drawn without chat,
     * and its rows can be clicked; an intermediate none of which is held shows no tick.
     */
    @Test
    void craftHudInChat() throws Exception {
        // Chat opens twice: first before the area is known, where the HUD is not drawn, then on
        // the private island, where it is drawn exactly once.
        GameRun game = GameRun.withExampleConfig().play(
                "player Steve 10 70 10", "key t", "frame", "close",
                "chat {\"server\":\"m1\",\"gametype\":\"SKYBLOCK\",\"mode\":\"dynamic\",\"map\":\"Private Island\"}",
                "key t", "frame", "click 60 212");
        assertEquals(2, game.find("[screen] open ChatScreen").size(), game.output());
        assertEquals(1, game.find("Fuel Craft Helper").size(), game.output());
        // None of the listed intermediate is held, so no tick mark appears anywhere.
        assertTrue(game.has("[screen] 20,364 9,216x Fuel Gabagool") && !game.has("✔"), game.output());
        // The click at 60,212 lands on a HUD row and sends that row's bazaar search.
        assertTrue(game.has("[server] /bz enchanted coal"), game.output());
    }

    /** Co-op counts are the other members of the player's own profile; a looked-up player is none of them. */
    @Test
    void coopSackCounts() throws Exception {
        GameRun game = GameRun.withExampleConfig().play(
                "player Steve 10 70 10", "/b sacksdebug alice", "wait 800", "/b inferno craft", "wait 1500", "frame");
        // Looking up another player first must not change the co-op count shown for the player's
        // own profile.
        assertTrue(game.has("Sacks: 160 | Coop: 80"), game.output());
        assertTrue(game.has("[screen] 546,350 38,288"), game.output());
    }

    /** Clear Fuels stays cleared after a sync; another passkey shows only its own records. */
    @Test
    void clearFuelsAndPasskeySwitch() throws Exception {
        // These clicks clear the fuels; reopening the tracker after a sync must still show 0 fuel.
        GameRun cleared = withFuelPlaced("click 217 126", "click 665 292", "close", "/b inferno", "wait 1000", "frame");
        assertTrue(cleared.has("[screen] 586,86 0 Hypergolic (0h)"), cleared.output());
        // The clicks and typing change the passkey to one with no records, so the second draw at
        // that spot, index 1, must show zero.
        GameRun switched = withFuelPlaced("click 100 47", "key backspace", "type x", "click 340 263", "wait 1000", "frame");
        assertTrue(switched.find("[screen] 586,86").get(1).contains("0 Hypergolic (0h)"), switched.output());
    }

    /** Fuel the server puts into a tank that was empty at open counts at the next click. */
    @Test
    void fuelIntoAnEmptyTank() throws Exception {
        // The fuel only appears in slot 19 after the menu has opened with an empty tank. The later
        // click on slot 0 is what gets it counted.
        GameRun game = GameRun.withExampleConfig().set("infernoCoopPasskey", "tank-" + System.nanoTime()).play("player Steve 10 70 10",
                "chat {\"server\":\"m1\",\"gametype\":\"SKYBLOCK\",\"mode\":\"dynamic\",\"map\":\"Private Island\"}",
                "wait 1000", "entity armor_stand 7 12 70 12 name=Inferno_Minion", "use 7", "open 6 Inferno Minion XI", "tick",
                "slot 19 INFERNO_HYPERGOLIC_CRUDE_GABAGOOL name=Hypergolic_Gabagool uuid=fuel-0002 type=cooked_porkchop",
                "tick", "clickslot 0", "tick");
        assertTrue(game.has("Added 1x Hypergolic Fuel!"), game.output());
    }

    /** A hypergolic fuel placed in a minion under a passkey of its own, then the tracker open and {@code then}. */
    private static GameRun withFuelPlaced(String... then) throws Exception {
        // Inventory index 9 is container slot 54 in a six-row chest (54 chest slots come first),
        // so clicking 54 picks up the fuel and clicking 19 places it in the minion.
        List<String> script = new ArrayList<>(List.of("player Steve 10 70 10",
                "chat {\"server\":\"m1\",\"gametype\":\"SKYBLOCK\",\"mode\":\"dynamic\",\"map\":\"Private Island\"}",
                "wait 1000", "entity armor_stand 7 12 70 12 name=Inferno_Minion", "use 7", "open 6 Inferno Minion XI",
                "item 9 INFERNO_HYPERGOLIC_CRUDE_GABAGOOL name=Hypergolic_Gabagool uuid=fuel-0001 type=cooked_porkchop",
                "tick", "clickslot 54", "clickslot 19", "close", "wait 1000", "/b inferno", "wait 800", "frame"));
        script.addAll(List.of(then));
        // Each call gets its own passkey, so its records never mix with another test's.
        return GameRun.withExampleConfig().set("infernoCoopPasskey", "fuel-" + System.nanoTime()).play(script.toArray(String[]::new));
    }

    /** Typing in the sacks search filters the cards and then the rows. */
    @Test
    void sacksSearch() throws Exception {
        // Typing after the click at 650,40 narrows the cards to Mining Sack; the click at 100,100
        // then shows only the matching rows.
        GameRun game = GameRun.withExampleConfig().play(
                "player Steve 10 70 10", "/b sacks steve", "wait 1500", "click 650 40", "type coal", "frame", "click 100 100", "frame");
        assertTrue(game.has("Mining Sack") && !game.has("Agronomy Sack"), game.output());
        assertTrue(game.has("[screen] 52,102 Enchanted Coal") && !game.has("Cobblestone"), game.output());
    }

    @Test
    void sackCategories() {
        assertEquals(SacksHelper.SackCategory.NETHER, SacksHelper.getSackCategory("ENCHANTED_SULPHUR"));
        // The lookup ignores case, and null falls back to OTHER.
        assertEquals(SacksHelper.SackCategory.MINING, SacksHelper.getSackCategory("cobblestone"));
        assertEquals(SacksHelper.SackCategory.OTHER, SacksHelper.getSackCategory(null));
        // Every category colour needs a non-zero alpha byte (bits 24 to 31), or it would draw
        // fully transparent.
        for (SacksHelper.SackCategory c : SacksHelper.SackCategory.values()) assertFalse((c.color >>> 24) == 0, c.name());
    }
}
