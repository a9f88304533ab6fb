// Part of the stand-in for the Bukkit API: a brewing stand finishes its potions.
package org.bukkit.event.inventory;

import java.util.List;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class BrewEvent {
    private final Inventory contents;
    private final List<ItemStack> results;

    public BrewEvent(Inventory contents, List<ItemStack> results) {
        this.contents = contents;
        this.results = results;
    }

    public Inventory getContents() {
        return contents;
    }

    public List<ItemStack> getResults() {
        return results;
    }
}
