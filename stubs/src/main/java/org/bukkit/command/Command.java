// Part of the stand-in for the Bukkit API: a command that plugin.yml declares, run by its executor.
package org.bukkit.command;

import org.bukkit.plugin.java.JavaPlugin;

public class Command {
    private final String name;
    private JavaPlugin executor;

    public Command(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setExecutor(JavaPlugin executor) {
        this.executor = executor;
    }

    public boolean execute(CommandSender sender, String label, String[] args) {
        return executor.onCommand(sender, this, label, args);
    }
}
