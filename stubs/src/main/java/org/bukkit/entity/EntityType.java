// Part of the stand-in for the Bukkit API: the animal types the plugin and the console name.
package org.bukkit.entity;

public enum EntityType {
    COW, SHEEP, PIG, CHICKEN, WOLF
}
