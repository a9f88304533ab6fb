// Part of the stand-in for the Bukkit API: an entity takes damage of some cause.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;

public class EntityDamageEvent {
    public enum DamageCause {
        ENTITY_ATTACK, FALL, LAVA
    }

    private final Entity entity;
    private final DamageCause cause;
    private double damage;

    public EntityDamageEvent(Entity entity, DamageCause cause, double damage) {
        this.entity = entity;
        this.cause = cause;
        this.damage = damage;
    }

    public Entity getEntity() {
        return entity;
    }

    public DamageCause getCause() {
        return cause;
    }

    public double getDamage() {
        return damage;
    }

    public void setDamage(double damage) {
        this.damage = damage;
    }
}
