/*
 * Plays scripted games with the example config and checks what the Kuudra hooks let through and
 * what they tell the entity renderer. This covers perk clicks refused unless Ctrl is held, the
 * SkyBlock menu refused in Kuudra, and the perk key's Ballista click. It also covers the tags and
 * scales that entity lines carry in Kuudra compared with the private island. Entity lines are
 * matched by type and entity id, so each assertion follows one entity across areas.
 * KuudraGeneral.isKeyOrButtonMatch is also checked directly for how it reads key and button names.
 */
package me.nornevio.bomboaddons;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import me.nornevio.bomboaddons.features.kuudra.KuudraGeneral;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** Kuudra's blocked clicks and menu, the perk key, and what the entity renderer is told. */
class KuudraHooksTest {

    @Test
    void inKuudraThenOnTheIsland() throws Exception {
        GameRun game = GameRun.withExampleConfig().set("scalePlayers", true).play("kuudra-hooks.txt");
        String out = game.output();
        // "Steady Hands III" is refused, then let through with Ctrl held; the perk key clicks the Ballista
        assertEquals(1, game.find("[server] click container=1 slot=10").size(), out);
        assertTrue(game.has("[server] click container=1 slot=13 button=0 PICKUP"), out);
        // the SkyBlock menu: refused in Kuudra, used on the island
        assertEquals(1, game.find("[server] use item").size(), out);
        // Lines before the first Private Island line come from the Kuudra part of the script. The
        // two checks below look only there, because the same entities are drawn normally on the
        // island afterwards.
        int island = game.indexOf("Private Island");
        // in Kuudra: no armor stand, no dying skeleton, no level tag, mobs at 0.6, the player at playerSize
        assertFalse(game.lines.subList(0, island).stream().anyMatch(l -> l.contains("armor_stand#60") && l.startsWith("[world]")), out);
        assertFalse(game.lines.subList(0, island).stream().anyMatch(l -> l.contains("wither_skeleton#62") && l.startsWith("[world]")), out);
        assertTrue(game.has("[world] entity zombie#61 tag=none scale=0.60"), out);
        assertTrue(game.has("[world] entity wither_skeleton#63 tag=none scale=0.60"), out);
        assertTrue(game.has("[world] entity player#64 tag=\"Alice\" scale=0.50"), out);
        // on the island none of the Kuudra rules apply
        assertTrue(game.has("[world] entity armor_stand#60 tag=none scale=1.00"), out);
        assertTrue(game.has("[world] entity zombie#61 tag=\"[Lv5] Kuudra Follower\" scale=1.00"), out);
        assertTrue(game.has("[world] entity wither_skeleton#62 tag=none scale=1.00"), out);
    }

    @Test
    void npcPlayersAndUnarmouredZombies() throws Exception {
        // In tier 5 phase 1 with player scaling on, a player marked npc and a zombie without
        // armour both keep scale 1.00, and the Supply Pile stand keeps its tag. Underscores in
        // script names show up as spaces in the output.
        GameRun game = GameRun.withExampleConfig().set("scalePlayers", true).play(
                "player Steve -101 80 -105",
                "/b area t5 p1",
                "entity player 70 -100 79 -100 name=Elle npc",
                "entity zombie 71 -99 79 -100",
                "entity armor_stand 72 -98 79 -100 invisible name=Supply_Pile",
                "frame");
        assertTrue(game.has("[world] entity player#70 tag=\"Elle\" scale=1.00"), game.output());
        assertTrue(game.has("[world] entity zombie#71 tag=none scale=1.00"), game.output());
        assertTrue(game.has("[world] entity armor_stand#72 tag=\"Supply Pile\""), game.output());
    }

    @Test
    void perkKeyNames() {
        // Mouse and button names count from one while the button codes count from zero, so mouse2
        // is code 1 and button7 is code 6; mouse9 against code 8 is refused.
        assertTrue(KuudraGeneral.isKeyOrButtonMatch("mouse2", 1, true));
        assertTrue(KuudraGeneral.isKeyOrButtonMatch("button7", 6, true));
        assertFalse(KuudraGeneral.isKeyOrButtonMatch("mouse9", 8, true));
        // A mouse name never matches a keyboard code, not even the key with the same digit.
        assertFalse(KuudraGeneral.isKeyOrButtonMatch("mouse4", GLFW.GLFW_KEY_4, false));
        // Keyboard names match their GLFW key codes: ctrl matches left control and the single
        // letter B matches GLFW_KEY_B, while none matches nothing, not even N.
        assertTrue(KuudraGeneral.isKeyOrButtonMatch("ctrl", GLFW.GLFW_KEY_LEFT_CONTROL, false));
        assertTrue(KuudraGeneral.isKeyOrButtonMatch("B", GLFW.GLFW_KEY_B, false));
        assertFalse(KuudraGeneral.isKeyOrButtonMatch("none", GLFW.GLFW_KEY_N, false));
    }

    /** Perk names lose a roman tier suffix only; "Bomberman" matches, "Auto Revive X" too. */
    @Test
    void blockedPerkNames() throws Exception {
        GameRun game = GameRun.withExampleConfig().play(
                "player Steve -101 80 -105",
                "/b area t5 p1",
                "open 6 Perks",
                "slot 10 - name=Bomberman type=tnt",
                "slot 11 - name=Auto_Revive_X type=totem_of_undying",
                "slot 12 - name=Steady_Handsome type=golden_pickaxe",
                "slot 13 - name=Mining_Frenzy_IV type=golden_pickaxe",
                "clickslot 10", "clickslot 11", "clickslot 12", "clickslot 13");
        // Of the four clicks only slot 12 reaches the server. Steady Handsome does not lose a tier
        // suffix and stays unblocked, while Bomberman, Auto Revive X and Mining Frenzy IV are
        // refused.
        assertEquals(1, game.find("[server] click").size(), game.output());
        assertTrue(game.has("[server] click container=1 slot=12"), game.output());
    }
}
