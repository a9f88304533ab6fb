// Part of the stand-in for the Bukkit API: what a player holds; an item given to the player is printed.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.entity.Player;

public class PlayerInventory {
    private final Player owner;
    private ItemStack itemInMainHand = new ItemStack(Material.AIR);

    public PlayerInventory(Player owner) {
        this.owner = owner;
    }

    public ItemStack getItemInMainHand() {
        return itemInMainHand;
    }

    public void setItemInMainHand(ItemStack item) {
        itemInMainHand = item;
    }

    public void addItem(ItemStack item) {
        // This only prints, while Bukkit stores the item and returns the leftovers.
        System.out.println("[" + owner.getName() + "] receives " + item);
    }
}
