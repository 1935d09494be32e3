/*
 * Plays scripted game runs through GameRun and checks the output lines they record for the
 * inventory helpers: quick transfer of matching stacks, transfer all with its exclusion settings,
 * auto reel and the damage tracker. Each test builds a run from the example config and plays
 * either a script file or inline script lines. The assertions then match text in the recorded
 * output. The whole output is passed as the failure message, so a failed check shows everything
 * the run printed.
 */
package me.nornevio.bomboaddons;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Quick transfer, transfer all and its settings, auto reel, the damage tracker. */
class InventoryTest {

    @Test
    void inventoryHelpers() throws Exception {
        GameRun game = GameRun.withExampleConfig().play("inventory.txt");
        String out = game.output();
        // quick transfer: the three diamond stacks, not the pane in slot 2
        assertEquals(3, game.find("QUICK_MOVE").stream().filter(l -> l.matches(".*slot=[015] .*")).count(), out);
        assertFalse(game.has("slot=2 button=0 QUICK_MOVE"), out);
        // transfer all from the inventory: everything but the menu, the weapon and the hotbar slot 9
        assertTrue(game.has("Transferred 6 stacks to container."), out);
        // The trailing space makes this match slot 89 itself and not a longer number that begins
        // with 89.
        assertFalse(game.has("slot=89 "), out);
        // the settings commands
        assertTrue(game.has("Exclude Weapons: DISABLED"), out);
        assertTrue(game.has("Hotbar Slot 3 is now EXCLUDED from transfers."), out);
        assertTrue(game.has("3. Rotten Flesh"), out);
        assertTrue(game.has("Slot must be between 1 and 9!"), out);
        assertTrue(game.has("Reset transfer settings and exclusions to defaults."), out);
        // auto reel: one use after the delay, none again right after
        assertEquals(1, game.find("[server] use item MAIN_HAND 1 lead").size(), out);
        // damage: above the threshold only
        assertTrue(game.has("[Damage] ✧12,345✧"), out);
        assertFalse(game.has("[Damage] ✧999✧"), out);
    }

    /** Protected slots stay; a different item or one without an id is not "the same item". */
    @Test
    void quickTransferRules() throws Exception {
        GameRun game = GameRun.withExampleConfig().play(
                "player Steve 0 70 0",
                "open 3 Backpack",
                "slot 0 ENCHANTED_DIAMOND 64 name=Enchanted_Diamond type=diamond",
                "slot 1 ENCHANTED_DIAMOND 64 name=Enchanted_Diamond type=diamond",
                "slot 2 ENCHANTED_DIAMOND_BLOCK 64 name=Enchanted_Diamond_Block type=diamond_block",
                "slot 3 - name=Diamond type=diamond",
                "keydown left_alt",
                "clickslot 0",
                "keyup left_alt",
                "close",
                "/b transfer add diamond block",
                "open 3 Backpack",
                "slot 0 ENCHANTED_DIAMOND_BLOCK 64 name=Enchanted_Diamond_Block type=diamond_block",
                "slot 1 ENCHANTED_DIAMOND 64 name=Enchanted_Diamond type=diamond",
                "item 9 ENCHANTED_DIAMOND_BLOCK 64 name=Enchanted_Diamond_Block type=diamond_block",
                "item 10 ENCHANTED_COAL 64 name=Enchanted_Coal type=coal",
                "item 11 ENCHANTED_BLAZE_ROD 64 name=Enchanted_Blaze_Rod type=blaze_rod",
                "hoverslot 27",
                "key t");
        // The click on slot 0 with left alt held moves both stacks of the same item; container=1
        // is the first menu the script opens.
        assertTrue(game.has("click container=1 slot=0 button=0 QUICK_MOVE"), game.output());
        assertTrue(game.has("click container=1 slot=1 button=0 QUICK_MOVE"), game.output());
        // Slot 2 holds a different item and slot 3 has no item id (the dash), so neither counts as
        // the same item.
        assertFalse(game.has("click container=1 slot=2 "), game.output());
        assertFalse(game.has("click container=1 slot=3 "), game.output());
        // the excluded name stays in the inventory; the coal and the blaze rods (no tool) go
        assertFalse(game.has("click container=2 slot=27 "), game.output());
        assertTrue(game.has("click container=2 slot=28 button=0 QUICK_MOVE"), game.output());
        assertTrue(game.has("Transferred 2 stacks to container."), game.output());
    }
}
