// Part of the stand-in for the Bukkit API: a player right-clicks a block.
package org.bukkit.event.player;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;

public class PlayerInteractEvent {
    private final Player player;
    private final Block clickedBlock;

    public PlayerInteractEvent(Player player, Block clickedBlock) {
        this.player = player;
        this.clickedBlock = clickedBlock;
    }

    public Player getPlayer() {
        return player;
    }

    public Block getClickedBlock() {
        return clickedBlock;
    }
}
