// Part of the stand-in for the Bukkit API: a container block that holds an inventory.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.inventory.InventoryHolder;

public class Barrel extends InventoryHolder {
    public Barrel(Location location) {
        super(location);
    }
}
