// Part of the stand-in for the Bukkit API: an item stack lying in the world, such as a hooked catch.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.inventory.ItemStack;

public class Item extends Entity {
    private ItemStack itemStack;

    public Item(ItemStack itemStack, Location location) {
        super(null, location);
        this.itemStack = itemStack;
    }

    public ItemStack getItemStack() {
        return itemStack;
    }

    public void setItemStack(ItemStack itemStack) {
        this.itemStack = itemStack;
    }
}
