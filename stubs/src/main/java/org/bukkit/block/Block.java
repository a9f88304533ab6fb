// Part of the stand-in for the Bukkit API: a block of a material; with no loot tables it drops one item of itself.
package org.bukkit.block;

import java.util.Collection;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

public class Block {
    private final Material type;
    private final Location location;

    public Block(Material type, Location location) {
        this.type = type;
        this.location = location;
    }

    public Material getType() {
        return type;
    }

    public Location getLocation() {
        return location;
    }

    public Collection<ItemStack> getDrops() {
        return List.of(new ItemStack(type));
    }

    /**
     * The tool is ignored, unlike Bukkit, where the tool changes the drops.
     */
    public Collection<ItemStack> getDrops(ItemStack tool) {
        return getDrops();
    }
}
