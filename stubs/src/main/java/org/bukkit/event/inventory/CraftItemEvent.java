// Part of the stand-in for the Bukkit API: a player takes the result out of a crafting grid (slot 0 holds the result).
package org.bukkit.event.inventory;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;

public class CraftItemEvent {
    private final Player whoClicked;
    private final Inventory inventory;

    public CraftItemEvent(Player whoClicked, Inventory inventory) {
        this.whoClicked = whoClicked;
        this.inventory = inventory;
    }

    public Player getWhoClicked() {
        return whoClicked;
    }

    public Inventory getInventory() {
        return inventory;
    }
}
