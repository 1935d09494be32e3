// Stand-in for Minecraft: not the real thing.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerInput;

/** The player's actions: each is applied locally and printed as sent to the server. */
public class MultiPlayerGameMode {
    private final Minecraft minecraft;

    public MultiPlayerGameMode(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void handleContainerInput(int containerId, int slotId, int button, ContainerInput input, Player player) {
        AbstractContainerMenu menu = player.containerMenu;
        if (menu == null || menu.containerId != containerId) return;
        menu.clicked(slotId, button, input, player);
        System.out.println("[server] click container=" + containerId + " slot=" + slotId + " button=" + button + " " + input);
    }

    public InteractionResult useItem(Player player, InteractionHand hand) {
        System.out.println("[server] use item " + hand + " " + player.getItemBySlot(hand == InteractionHand.MAIN_HAND
                ? net.minecraft.world.entity.EquipmentSlot.MAINHAND : net.minecraft.world.entity.EquipmentSlot.OFFHAND));
        // This stub always returns PASS and uses nothing, whereas Minecraft also uses the item on
        // the client and returns that result.
        return InteractionResult.PASS;
    }
}
