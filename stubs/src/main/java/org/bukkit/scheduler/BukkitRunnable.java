// Part of the stand-in for the Bukkit API: a task that the server runs on a later tick.
package org.bukkit.scheduler;

import org.bukkit.plugin.java.JavaPlugin;

public abstract class BukkitRunnable implements Runnable {
    public void runTask(JavaPlugin plugin) {
        plugin.getServer().schedule(this, 1, 0);
    }

    public void runTaskTimer(JavaPlugin plugin, long delay, long period) {
        plugin.getServer().schedule(this, delay, period);
    }
}
