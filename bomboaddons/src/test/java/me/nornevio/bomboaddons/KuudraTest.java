/*
 * Plays Kuudra runs as chat lines, location replies, entities and waits, and checks the HUD lines,
 * notifications and commands the run produces. Most tests set one config flag with set before
 * play. The script then follows a short sequence: a join, the location line, the run start, the
 * kill, and a wait long enough for any requeue. LOCRAW and RUN_START hold the fixed text of two of
 * those steps. Besides the game output, the tests read the saved config file and call
 * KuudraSplitsManager.formatTime directly.
 */
package me.nornevio.bomboaddons;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import me.nornevio.bomboaddons.features.kuudra.KuudraSplitsManager;

import org.junit.jupiter.api.Test;

/** A Kuudra run as the server sends it, and the rules the run's parts rest on. */
class KuudraTest {
    /**
     * The location JSON the server answers with, sent as a chat line; tests that join an instance
     * send it after the join so the area becomes Kuudra.
     */
    private static final String LOCRAW = "chat {\"server\":\"m1\",\"gametype\":\"SKYBLOCK\",\"mode\":\"kuudra\",\"map\":\"Kuudra\"}";
    /**
     * The NPC line that starts a run; requeue and party checks count from this line.
     */
    private static final String RUN_START = "chat [NPC] Elle: Okay adventurers, I will go and fish up Kuudra!";

    @Test
    void wholeRun() throws Exception {
        GameRun game = GameRun.withExampleConfig().play("kuudra-run.txt");
        String out = game.output();
        // supplies, fresh, build: notifications and the splits HUD
        assertTrue(game.has("[hud] 16,110 Supply Times [6/6]"), out);
        assertTrue(game.has("[MVP+] Alice (2/6)"), out);
        assertTrue(game.has("ALL SUPPLIES PLACED!"), out);
        assertTrue(game.has("FRESH!"), out);
        assertTrue(game.has("BALLISTA COMPLETED!"), out);
        assertTrue(game.has("[server] /pc Fresh!"), out);
        // the boss: its health, outline and the stun waypoint
        assertTrue(game.has("KUUDRA | 100,000/100,000❤"), out);
        assertTrue(game.has("[world] lines_translucent: 32 vertices"), out);
        assertTrue(game.has("[world] nornevio_primitive_lines_no_depth: 24 vertices"), out);
        assertTrue(game.has("Left Pod Stun Aim"), out);
        // the kill: overview, then the requeue of the same tier
        assertTrue(game.has("KUUDRA RUN COMPLETE"), out);
        // The requeue of the run's own tier must come after the kill message, never before it.
        assertTrue(game.indexOf("[server] /joininstance kuudra_infernal") > game.indexOf("KUUDRA DOWN!"), out);
        // the paid chest with prices from the web API
        assertTrue(game.has("Paid Chest: Loot: 5.58M (Key: -8.00M) | Profit: -2.42M"), out);
        // party commands and the player info command
        assertTrue(game.has("[server] /joininstance kuudra_burning"), out);
        // The paid chest line above is 5.58M of loot minus the 8.00M key, giving -2.42M.
        assertTrue(game.has("[server] /pc [Nornevio] Session: 1 runs | Profit: 0 coins"), out);
        assertTrue(game.has("Runs: 1350 (2255)"), out);
        assertTrue(game.has("Could not fetch profile data for nobody_here (Status: 404)."), out);
    }

    /** Phases move only forward in order; a run joined mid-way shows no split it did not see. */
    @Test
    void phasesAndSplits() throws Exception {
        // The script starts in tier 5 phase 3 with no run start, then sends the kill, the start,
        // the last supply and the ballista line in an order that jumps phases.
        GameRun game = GameRun.withExampleConfig().play(
                "player Steve -101 80 -105",
                "/b area t5 p3",
                "frame",
                "chat KUUDRA DOWN!",
                "chat [NPC] Elle: Okay adventurers, I will go and fish up Kuudra!",
                "chat Bob recovered one of Elle's supplies! (6/6)",
                "chat [NPC] Elle: That looks like it hurt! Quickly, while Kuudra is distracted, shoot him with the Ballista!",
                "frame");
        // /b area t5 p3 without a run start: the split HUD shows nothing huge.
        for (String line : game.find("[hud] 16,")) assertFalse(line.matches(".*\\d{4,}:\\d\\d.*"), line);
        // A stun line during the build is ignored: still no stun split.
        assertFalse(game.find("[hud]").stream().anyMatch(l -> l.contains("Fuel / Stun")), game.output());
        // formatTime takes milliseconds and cuts to tenths. 83,456 ms is 1 minute 23.456 s, shown
        // as 1:23.4s, and 9,999 ms shows 9.9s rather than 10.0s. A negative time shows 0.0s.
        assertEquals(KuudraSplitsManager.formatTime(83_456), "1:23.4s");
        assertEquals(KuudraSplitsManager.formatTime(9_999), "9.9s");
        assertEquals(KuudraSplitsManager.formatTime(-5), "0.0s");
    }

    /** Party commands: tiers, and commands switched off do nothing. */
    @Test
    void partyCommands() throws Exception {
        // With kuudraCmdRuns off, !runs says nothing. Only two of !t1, !start and !t9 send a join,
        // basic and infernal. The plain chat !t2 is not a party message, so kuudra_hot never
        // appears.
        GameRun game = GameRun.withExampleConfig().set("kuudraCmdRuns", false).play(
                "player Steve 0 70 0",
                "chat Party > [VIP] Bob: !t1",
                "chat Party > Bob: !start",
                "chat Party > Bob: !t9",
                "chat Party > Bob: !runs",
                "chat Bob: !t2");
        assertEquals(2, game.find("[server] /joininstance").size(), game.output());
        assertTrue(game.has("[server] /joininstance kuudra_basic"));
        assertTrue(game.has("[server] /joininstance kuudra_infernal"));
        assertFalse(game.has("Session runs completed"));
    }

    /** The tier 5 retreat notice: only just below 25,000 HP, by the boss's position. */
    @Test
    void retreatDirection() throws Exception {
        // 24,950 of 100,000 is just under the 25,000 line, and the boss's position gives the
        // right-hand arrow. The HUD shows the health in millions against 240M, not the raw figure.
        GameRun game = GameRun.withExampleConfig().play(
                "player Steve -100 80 -100",
                "/b area t5 p4",
                "entity magma_cube 50 -140 20 -100 hp=24950 maxhp=100000",
                "tick",
                "frame");
        assertTrue(game.has("RIGHT →"), game.output());
        assertTrue(game.has("KUUDRA | 239.52M/240M❤"), game.output());
    }

    /** The joined instance sets the tier: the requeue repeats it, and a T5-only key does not fire in it. */
    @Test
    void joinedTierAndRequeue() throws Exception {
        // The join is kuudra_hot, so the key g binding that /b ck area t5 limits to tier 5 must
        // not send /warp dhub. The two kuudra_hot joins are the player's own and the requeue after
        // the kill.
        GameRun game = GameRun.withExampleConfig().set("conditionalKeybindEnabled", true).play(
                "player Steve 0 70 0", "/joininstance kuudra_hot", LOCRAW,
                "/b ck cmd /warp dhub", "/b ck area t5", "key g",
                RUN_START, "chat KUUDRA DOWN!", "wait 2000");
        assertEquals(2, game.find("[server] /joininstance kuudra_hot").size(), game.output());
        assertFalse(game.has("[server] /warp dhub"), game.output());
    }

    /** A simulated tier holds until the reset, which brings the joined tier back, and is never saved. */
    @Test
    void simulatedTierAndReset() throws Exception {
        // /b area t2 kill simulates tier 2 at the kill phase, shown as p4. The reset and the
        // location line bring back T4 from kuudra_fiery at p1, and the saved config read
        // afterwards has no kuudraTiers key.
        GameRun game = GameRun.withExampleConfig().play(
                "player Steve 0 70 0", "/joininstance kuudra_fiery", "/b area t2 kill", "/b area", "/b area reset", LOCRAW, "/b area", "/b ck y 60");
        assertTrue(game.has("Current Area: Kuudra (Tier: T2, SubArea: p4) [SIMULATED]"), game.output());
        assertTrue(game.has("Current Area: Kuudra (Tier: T4, SubArea: p1)"), game.output());
        assertFalse(Files.readString(game.gameDir.resolve("config/bomboaddons.json")).contains("kuudraTiers"));
    }

    /** With the party check on, the requeue goes only while every player of the run start is still there. */
    @Test
    void requeuePartyCheck() throws Exception {
        // Alice and Bob are entity players 2 and 3 at both run starts. The first kill requeues;
        // then remove 3 takes Bob away before the second kill, so only one join is sent and the
        // cancel names him.
        GameRun game = GameRun.withExampleConfig().set("kuudraRequeuePartyCheck", true).play(
                "player Steve 0 70 0", "entity player 2 1 70 0 name=Alice", "entity player 3 2 70 0 name=Bob", LOCRAW,
                RUN_START, "chat KUUDRA DOWN!", "wait 2000",
                RUN_START, "remove 3", "chat KUUDRA DOWN!", "wait 2000");
        assertEquals(1, game.find("[server] /joininstance").size(), game.output());
        assertTrue(game.has("Auto-requeue cancelled: Bob left the party."), game.output());
    }

    /** !pb answers the session's shortest run with its tier; !chests and !profit the chests counted this session. */
    @Test
    void personalBestAndChests() throws Exception {
        // With auto requeue off, the only joins are the script's own. The burning run waits 600 ms
        // and the hot run 200 ms, so the best run is the hot one, under a second. The first !pb
        // comes before any run and can only report none.
        GameRun game = GameRun.withExampleConfig().set("kuudraAutoRequeue", false).play(
                "player Steve 0 70 0", LOCRAW, "chat Party > Bob: !pb",
                "/joininstance kuudra_burning", RUN_START, "wait 600", "chat KUUDRA DOWN!",
                "/joininstance kuudra_hot", RUN_START, "wait 200", "chat KUUDRA DOWN!",
                "open 6 Free Chest", "clickslot 31", "slot 11 - name=Crimson_Essence_x10", "wait 3100", "tick", "close",
                "open 6 Paid Chest", "slot 11 - name=Crimson_Essence_x10", "slot 31 - lore=Already_opened", "tick", "close",
                "chat Party > Bob: !pb", "chat Party > Bob: !chests", "chat Party > Bob: !profit");
        assertTrue(game.has("[server] /pc [Nornevio] No Kuudra run finished this session"), game.output());
        assertTrue(game.find("[server] /pc [Nornevio] Best Kuudra run: 0.").get(0).endsWith("s (Hot)"), game.output());
        assertTrue(game.has("[server] /pc [Nornevio] Session chests: 2"), game.output());
        // the free chest clicked before its loot arrived counts the loot that came after
        assertTrue(game.has("Session: 2 runs | Profit: 30000 coins"), game.output());
    }

    /** During the build, the ballista's progress tag feeds the build HUD. */
    @Test
    void buildProgressFromTheNameTag() throws Exception {
        // The last of six supplies moves the run into the build, where the stand's progress tag,
        // read on the tick, shows on the HUD as 45%.
        GameRun game = GameRun.withExampleConfig().play(
                "player Steve 0 70 0", LOCRAW, RUN_START, "chat Steve recovered one of Elle's supplies! (6/6)",
                "entity armor_stand 9 1 70 0 name=Building_Progress_45%", "tick", "frame");
        assertTrue(game.has("BUILD: 45%"), game.output());
    }
}
