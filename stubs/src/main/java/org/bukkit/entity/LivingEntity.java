// Part of the stand-in for the Bukkit API: an entity with health, 20 at most unless its attribute changes.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;

public class LivingEntity extends Entity {
    private final AttributeInstance maxHealth = new AttributeInstance(20);

    public LivingEntity(EntityType type, Location location) {
        super(type, location);
    }

    public AttributeInstance getAttribute(Attribute attribute) {
        return maxHealth;
    }

    public void setHealth(double health) {
        System.out.println(getType() + " health " + health + " of max " + maxHealth.getBaseValue());
    }
}
