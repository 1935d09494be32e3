package me.nornevio.bomboaddons;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import me.nornevio.bomboaddons.features.inferno.SacksHelper;

import org.junit.jupiter.api.Test;

/** Inferno minion tracking, its HUD and tracker, the fuel craft plan, the sacks browser. */
class InfernoTest {

    @Test
    void minionTrackerHudAndSacks() throws Exception {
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
        assertTrue(game.has("No sacks data found or Sacks API is disabled for nobody_here"), out);
        assertTrue(game.has("Found 15,394 total items in steve's sacks across 5 sacks"), out);
    }

    /** The passkey's records come back from the web API in a new game folder. */
    @Test
    void passkeyDataFromTheApi() throws Exception {
        String key = "coop-" + System.nanoTime();
        GameRun first = GameRun.withExampleConfig().set("infernoCoopPasskey", key).play(
                "player Steve 10 70 10",
                "chat {\"server\":\"m1\",\"gametype\":\"SKYBLOCK\",\"mode\":\"dynamic\",\"map\":\"Private Island\"}",
                "open 6 Inferno Minion XI",
                "slot 21 CRUDE_GABAGOOL 64 name=Crude_Gabagool type=rotten_flesh",
                "tick", "clickslot 21", "wait 1500");
        assertTrue(first.has("Claimed 64 drops"), first.output());
        GameRun second = GameRun.withExampleConfig().set("infernoCoopPasskey", key).play(
                "player Steve 10 70 10",
                "/b inferno", "wait 1500", "frame");
        assertTrue(second.has("[screen] 238,86 +12.2K coins"), second.output());
        assertTrue(second.has("[screen] 436,188 64"), second.output());
    }

    /** A craft-tab row opens the bazaar with the amount to buy on the clipboard. */
    @Test
    void craftRowBuys() throws Exception {
        GameRun game = GameRun.withExampleConfig().play(
                "player Steve 10 70 10",
                "/b inferno craft", "wait 800", "click 300 236");
        assertTrue(game.has("[clipboard] 192"), game.output());
        assertTrue(game.has("[server] /bz crude gabagool distillate"), game.output());
    }

    /** With chat open the fuel craft HUD is drawn over it and its rows can be clicked. */
    @Test
    void craftHudInChat() throws Exception {
        GameRun game = GameRun.withExampleConfig().play(
                "player Steve 10 70 10",
                "chat {\"server\":\"m1\",\"gametype\":\"SKYBLOCK\",\"mode\":\"dynamic\",\"map\":\"Private Island\"}",
                "key t", "frame", "click 60 212");
        assertTrue(game.has("[screen] open ChatScreen"), game.output());
        assertTrue(game.find("Fuel Craft Helper").stream().anyMatch(l -> l.startsWith("[screen]")), game.output());
        assertTrue(game.has("[server] /bz enchanted coal"), game.output());
    }

    @Test
    void sackCategories() {
        assertEquals(SacksHelper.SackCategory.NETHER, SacksHelper.getSackCategory("ENCHANTED_SULPHUR"));
        assertEquals(SacksHelper.SackCategory.MINING, SacksHelper.getSackCategory("cobblestone"));
        assertEquals(SacksHelper.SackCategory.OTHER, SacksHelper.getSackCategory(null));
        for (SacksHelper.SackCategory c : SacksHelper.SackCategory.values()) assertFalse((c.color >>> 24) == 0, c.name());
    }
}
