// Part of the stand-in for the Bukkit API: a player breeds two animals and a baby is born.
package org.bukkit.event.entity;

import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;

public class EntityBreedEvent {
    private final LivingEntity entity;
    private final Player breeder;

    public EntityBreedEvent(LivingEntity entity, Player breeder) {
        this.entity = entity;
        this.breeder = breeder;
    }

    public LivingEntity getEntity() {
        return entity;
    }

    public EntityType getEntityType() {
        return entity.getType();
    }

    public Player getBreeder() {
        return breeder;
    }
}
