// Part of the stand-in for the Bukkit API: numbered slots with a title and the holder they belong to, if any.
package org.bukkit.inventory;

import org.bukkit.Location;

public class Inventory {
    private final InventoryHolder holder;
    private final String title;
    private final ItemStack[] contents;

    public Inventory(InventoryHolder holder, int size, String title) {
        this.holder = holder;
        this.title = title;
        this.contents = new ItemStack[size];
    }

    public InventoryHolder getHolder() {
        return holder;
    }

    public Location getLocation() {
        return holder == null ? null : holder.getLocation();
    }

    public String getTitle() {
        return title;
    }

    public int getSize() {
        return contents.length;
    }

    public ItemStack getItem(int slot) {
        return contents[slot];
    }

    public void setItem(int slot, ItemStack item) {
        contents[slot] = item;
    }

    public ItemStack[] getContents() {
        return contents.clone();
    }
}
