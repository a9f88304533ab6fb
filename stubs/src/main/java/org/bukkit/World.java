// Part of the stand-in for the Bukkit API: a world has no simulation here, so what is dropped or spawned in it is printed.
package org.bukkit;

import org.bukkit.entity.EntityType;
import org.bukkit.inventory.ItemStack;

public class World {
    /**
     * Only prints; Bukkit's spawns the item and returns it.
     */
    public void dropItemNaturally(Location location, ItemStack item) {
        System.out.println("drop " + item + " at " + location);
    }

    public void spawnEntity(Location location, EntityType type) {
        System.out.println("spawn " + type + " at " + location);
    }
}
