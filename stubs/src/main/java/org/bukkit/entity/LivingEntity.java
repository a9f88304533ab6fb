// Part of the stand-in for the Bukkit API: an entity with health, 20 at most unless its attribute changes, dead at 0.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;

public class LivingEntity extends Entity {
    private final AttributeInstance maxHealth = new AttributeInstance(20);
    private double health = 20;

    public LivingEntity(EntityType type, Location location) {
        super(type, location);
    }

    public AttributeInstance getAttribute(Attribute attribute) {
        return maxHealth;
    }

    public void setHealth(double health) {
        // No range check, unlike Bukkit, which throws outside 0 to max health.
        this.health = health;
        System.out.println(getType() + " health " + health + " of max " + maxHealth.getBaseValue());
    }

    /** The server takes the damage an event leaves off the health. */
    public void damage(double amount) {
        health -= amount;
    }

    public boolean isDead() {
        return health <= 0;
    }
}
