// Part of the stand-in for the Bukkit API: a container block that holds an inventory.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.inventory.InventoryHolder;

public class Chest extends InventoryHolder {
    public Chest(Location location) {
        super(location);
    }
}
