// Part of the stand-in for the Bukkit API.
package org.bukkit.attribute;

public enum Attribute {
    MAX_HEALTH
}
