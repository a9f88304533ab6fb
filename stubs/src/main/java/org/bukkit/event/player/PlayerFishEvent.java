// Part of the stand-in for the Bukkit API: a player's fishing line, here when it reels in a catch.
package org.bukkit.event.player;

import org.bukkit.entity.Item;
import org.bukkit.entity.Player;

public class PlayerFishEvent {
    public enum State {
        CAUGHT_FISH
    }

    private final Player player;
    private final Item caught;
    private final State state;

    public PlayerFishEvent(Player player, Item caught, State state) {
        this.player = player;
        this.caught = caught;
        this.state = state;
    }

    public Player getPlayer() {
        return player;
    }

    public Item getCaught() {
        return caught;
    }

    public State getState() {
        return state;
    }
}
