// Part of the stand-in for the Bukkit API: the base of a plugin, with its data folder plugins/<name> and config.yml.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;

public abstract class JavaPlugin {
    private final Map<String, Command> commands = new HashMap<>();
    private Server server;
    private File dataFolder;
    private Logger logger;
    private YamlConfiguration config;

    /** The server calls this once, before onEnable. */
    public void init(Server server, String name, Collection<String> commandNames, File dataFolder) {
        this.server = server;
        this.dataFolder = dataFolder;
        this.logger = Logger.getLogger(name);
        commandNames.forEach(command -> commands.put(command, new Command(command)));
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        return false;
    }

    public Server getServer() {
        return server;
    }

    public File getDataFolder() {
        return dataFolder;
    }

    public Logger getLogger() {
        return logger;
    }

    /** Null unless plugin.yml declares the command. */
    public Command getCommand(String name) {
        return commands.get(name);
    }

    public YamlConfiguration getConfig() {
        if (config == null) reloadConfig();
        return config;
    }

    /**
     * Reads only the file, whereas Bukkit also adds the defaults from the jar's config.yml, so a
     * key missing from the file gets no default here.
     */
    public void reloadConfig() {
        config = YamlConfiguration.loadConfiguration(configFile());
    }

    public void saveConfig() {
        try {
            getConfig().save(configFile());
        } catch (IOException e) {
            logger.severe("Could not save config.yml: " + e);
        }
    }

    /** Copies config.yml out of the plugin's own resources if the file is missing. */
    public void saveDefaultConfig() {
        if (configFile().exists()) return;
        try (InputStream defaults = getClass().getResourceAsStream("/config.yml")) {
            if (defaults == null) throw new IllegalArgumentException("The plugin has no config.yml resource");
            dataFolder.mkdirs();
            Files.copy(defaults, configFile().toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private File configFile() {
        return new File(dataFolder, "config.yml");
    }
}
