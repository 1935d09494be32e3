// Stand-in for Minecraft: not the real thing.
package net.minecraft.world.entity.player;

import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

public class Player extends LivingEntity {
    private final String name;
    private final Inventory inventory = new Inventory();
    public AbstractContainerMenu containerMenu;

    public Player(String name) {
        super(EntityType.PLAYER);
        this.name = name;
        setCustomName(null);
        // As in an offline game, a player's UUID follows from its name.
        setUUID(java.util.UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(java.nio.charset.StandardCharsets.UTF_8)));
    }

    public Inventory getInventory() {
        return inventory;
    }

    public String getScoreboardName() {
        return name;
    }

    @Override
    public Component getName() {
        return Component.literal(name);
    }

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return slot == EquipmentSlot.MAINHAND ? inventory.getSelectedItem() : super.getItemBySlot(slot);
    }

    /**
     * Empty here, as are playSound and swing, so nothing is shown, heard or animated, unlike the
     * game.
     */
    public void sendSystemMessage(Component message) {
    }

    public void playSound(SoundEvent sound, float volume, float pitch) {
    }

    public void swing(InteractionHand hand) {
    }

    /**
     * Sets null here, unlike the game, which returns the player to its inventory menu.
     */
    public void closeContainer() {
        containerMenu = null;
    }
}
