// Part of the stand-in for the Bukkit API: an animal that a player may tame, such as a wolf.
package org.bukkit.entity;

import org.bukkit.Location;

public class Tameable extends Animals {
    private Player owner;

    public Tameable(EntityType type, Location location) {
        super(type, location);
    }

    public boolean isTamed() {
        return owner != null;
    }

    public Player getOwner() {
        return owner;
    }

    public void setOwner(Player owner) {
        this.owner = owner;
    }
}
