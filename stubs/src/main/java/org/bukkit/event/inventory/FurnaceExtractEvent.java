// Part of the stand-in for the Bukkit API: a player takes items out of a furnace, which drops experience.
package org.bukkit.event.inventory;

import org.bukkit.entity.Player;

public class FurnaceExtractEvent {
    private final Player player;
    private final int expToDrop;

    public FurnaceExtractEvent(Player player, int expToDrop) {
        this.player = player;
        this.expToDrop = expToDrop;
    }

    public Player getPlayer() {
        return player;
    }

    public int getExpToDrop() {
        return expToDrop;
    }
}
