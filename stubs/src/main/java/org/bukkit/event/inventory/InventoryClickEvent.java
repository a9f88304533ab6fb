// Part of the stand-in for the Bukkit API: a player clicks a slot of the inventory open.
package org.bukkit.event.inventory;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent {
    private final Player whoClicked;
    private final Inventory view;
    private final int slot;
    private boolean cancelled;

    public InventoryClickEvent(Player whoClicked, Inventory view, int slot) {
        this.whoClicked = whoClicked;
        this.view = view;
        this.slot = slot;
    }

    public Player getWhoClicked() {
        return whoClicked;
    }

    public Inventory getView() {
        return view;
    }

    /**
     * An out-of-range slot throws here, whereas Bukkit gives null for a click outside the
     * inventory.
     */
    public ItemStack getCurrentItem() {
        return view.getItem(slot);
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
