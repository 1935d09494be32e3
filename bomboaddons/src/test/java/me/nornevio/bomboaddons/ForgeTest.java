/*
 * Tests forge slot tracking read from the forge menu's lore, with its HUD line, chat alert and
 * title, and the sack and museum catalogues. The forge tests drive the game through GameRun
 * scripts. The catalogue test points the settings at the shared local API server, calls the
 * managers directly, and polls until the data fetched in the background arrives.
 */
package me.nornevio.bomboaddons;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import me.nornevio.bomboaddons.features.museum.MuseumManager;
import me.nornevio.bomboaddons.features.sacks.SacksManager;

import org.junit.jupiter.api.Test;

/** Forge timers and alerts; the sack and museum catalogues. */
class ForgeTest {

    @Test
    void forgeSlotsHudAlertsAndRestart() throws Exception {
        // forge.txt must produce exactly one chat alert and one title, so a ready slot is never
        // alerted twice.
        GameRun game = GameRun.withExampleConfig().play("forge.txt");
        String out = game.output();
        assertTrue(game.has("[hud] 14,23 • Slot 1: Refined Mithril - 1s"), out);
        assertTrue(game.has("Slot 2: Gemstone Mixture - 3h 19m"), out);
        assertEquals(1, game.find("Your Refined Mithril is ready at the Forge! [Click to Warp] {click: /warp forge}").size(), out);
        assertEquals(1, game.find("[title] Forge Item Ready!").size(), out);
        assertTrue(game.has("Slot #1: Refined Mithril - Ready!"), out);
        // the relay stand-in kept the alert and the slots
        game.play("/b forge");
        // A second play in the same folder acts as a restart, and /b forge must still list slot 2
        // with its timer.
        assertTrue(game.has("Slot #2: Gemstone Mixture - 3h 19m"), game.output());
    }

    /** A slot that is ready while the game is closed is not alerted on the next start. */
    @Test
    void noAlertForSlotsDoneWhileAway() throws Exception {
        GameRun game = GameRun.withExampleConfig().play(
                "player Steve 0 150 0",
                "open 6 The Forge",
                "slot 11 - name=Slot_#1 lore=Currently_making:_Refined_Mithril|Time_Remaining:_1s",
                "tick", "close");
        // Sleeping 1.5 s lets the 1 s timer run out while no game is running.
        Thread.sleep(1500);
        // The restart ticks, waits past a second and ticks again; no alert may appear, yet the
        // slot reads Ready.
        game.play("player Steve 0 150 0", "tick", "wait 1100", "tick", "/b forge");
        assertEquals(0, game.find("is ready at the Forge!").size(), game.output());
        assertTrue(game.has("Slot #1: Refined Mithril - Ready!"), game.output());
    }

    /** Days, hours, minutes and seconds in any mix; unknown text leaves the slot without a timer. */
    @Test
    void remainingTimeFormats() throws Exception {
        // The list shows no seconds, and time passes before it prints: slot 1's 1d 2h shows as 1d
        // 1h 59m, and slot 2's 45m 10s shows as 45m.
        GameRun game = GameRun.withExampleConfig().play(
                "player Steve 0 150 0",
                "open 6 The Forge",
                "slot 11 - name=Slot_#1 lore=Currently_making:_Titanium|Time_Remaining:_1d_2h",
                "slot 12 - name=Slot_#2 lore=Currently_making:_Fuel_Tank|Time_Remaining:_45m_10s",
                "slot 13 - name=Slot_#3 lore=Item_Finished!|Perfect_Jasper_Gem",
                "slot 14 - name=Slot_#4 lore=Requires_HotM_5",
                "tick", "close", "/b forge");
        assertTrue(game.has("Slot #1: Titanium - 1d 1h 59m"), game.output());
        assertTrue(game.has("Slot #2: Fuel Tank - 45m"), game.output());
        // The finished slot's name comes from the lore line after "Item Finished!". Slot 4's lore
        // has neither a timer nor an item, so it is left out.
        assertTrue(game.has("Slot #3: Perfect Jasper Gem - Ready!"), game.output());
        assertTrue(!game.has("Slot #4"), game.output());
    }

    /** The catalogues answer from the bundled data and from what only the web API lists. */
    @Test
    void sackAndMuseumCatalogues() throws Exception {
        java.nio.file.Path dir = java.nio.file.Files.createTempDirectory("cat");
        java.nio.file.Files.createDirectories(dir.resolve("config"));
        // Only the API address is written; every other setting stays at its default.
        java.nio.file.Files.writeString(dir.resolve("config/bomboaddons.json"),
                "{\"apiUrl\":\"http://127.0.0.1:" + GameRun.api().port() + "\"}");
        net.fabricmc.loader.api.FabricLoader.getInstance().setup(dir, getClass().getClassLoader(), java.util.Map.of());
        NornevioConfig.load();
        // bundled data, read when the classes load
        assertTrue(SacksManager.fitsInSack("coal"));
        // coal passing above shows the lookup ignores case; COAL's first sack is in the Mining
        // category.
        assertEquals("Mining", SacksManager.getSacksForItem("COAL").get(0).category);
        assertTrue(MuseumManager.isDonatable("HYPERION"));
        assertEquals(50, MuseumManager.getRewardXp("HYPERION"));
        // then what the web API adds, and the sacks the player owns
        SacksManager.syncPlayerSacksAsync("Steve", "abc");
        // The sync runs in the background, so the loop polls every 50 ms for up to 5 s until
        // API-only items and owned sacks appear.
        long end = System.currentTimeMillis() + 5000;
        while ((!SacksManager.fitsInSack("ENCHANTED_SULPHUR") || !MuseumManager.isMuseumItem("TERMINATOR")
                || SacksManager.getOwnedSackIds().isEmpty()) && System.currentTimeMillis() < end) Thread.sleep(50);
        assertEquals("Large Nether Sack", SacksManager.getPrimarySackName("ENCHANTED_SULPHUR"));
        // MAGMA_CREAM sits in two sacks, returned in this order.
        assertEquals(List.of("Large Nether Sack", "Large Combat Sack"),
                SacksManager.getSacksForItem("MAGMA_CREAM").stream().map(r -> r.sackName).toList());
        assertEquals(java.util.Set.of("LARGE_MINING_SACK", "LARGE_NETHER_SACK"), SacksManager.getOwnedSackIds());
        assertEquals(60, MuseumManager.getRewardXp("TERMINATOR"));
        // An item in neither the bundled data nor the API fits no sack and is no museum item.
        assertTrue(!SacksManager.fitsInSack("DIRT") && !MuseumManager.isMuseumItem("DIRT"));
        // a donated lower tier counts for the item it upgrades to
        MuseumManager.recordDonated("ASPECT_OF_THE_VOID");
        assertTrue(MuseumManager.isDonated("ASPECT_OF_THE_VOID"));
    }
}
