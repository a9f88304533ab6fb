// Part of the stand-in for the Bukkit API: the static entry point, here only for menus.
package org.bukkit;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public final class Bukkit {
    private Bukkit() {
    }

    /**
     * No size check here; Bukkit wants a multiple of 9.
     */
    public static Inventory createInventory(InventoryHolder owner, int size, String title) {
        return new Inventory(owner, size, title);
    }
}
