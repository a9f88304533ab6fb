// Part of the stand-in for the Bukkit API: anything that stands in the world.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.World;

public class Entity {
    private final EntityType type;
    private final Location location;

    public Entity(EntityType type, Location location) {
        this.type = type;
        this.location = location;
    }

    public EntityType getType() {
        return type;
    }

    public Location getLocation() {
        return location;
    }

    public World getWorld() {
        return location.world();
    }
}
