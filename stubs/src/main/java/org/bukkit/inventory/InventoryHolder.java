// Part of the stand-in for the Bukkit API: the block that holds an inventory, where it stands.
package org.bukkit.inventory;

import org.bukkit.Location;

public class InventoryHolder {
    private final Location location;

    public InventoryHolder(Location location) {
        this.location = location;
    }

    public Location getLocation() {
        return location;
    }
}
