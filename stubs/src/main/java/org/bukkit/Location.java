// Part of the stand-in for the Bukkit API: a block position in a world, equal when world and coordinates are.
package org.bukkit;

/**
 * Int coordinates and "x y z" text, unlike Bukkit's.
 */
public record Location(World world, int x, int y, int z) {
    @Override
    public String toString() {
        return x + " " + y + " " + z;
    }
}
