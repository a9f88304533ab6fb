// Part of the stand-in for the Bukkit API: an arrow, where its shooter stands.
package org.bukkit.entity;

public class Arrow extends Entity {
    private final Player shooter;

    public Arrow(Player shooter) {
        super(null, shooter.getLocation());
        this.shooter = shooter;
    }

    public Player getShooter() {
        return shooter;
    }
}
