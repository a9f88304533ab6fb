// Part of the stand-in for the Bukkit API: the server that loads the plugin and runs its events, commands and ticks.
package org.bukkit;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.yaml.snakeyaml.Yaml;

/**
 * Loads the plugin that plugin.yml names, with its data folder under root/plugins, keeps the players online
 * and runs scheduled tasks as ticks pass.
 */
public class Server {
    private record Task(BukkitRunnable runnable, long due, long period) {
    }

    private final File root;
    private final World world = new World();
    private final PluginManager pluginManager = new PluginManager();
    private final Map<String, Player> players = new HashMap<>();
    private final List<Task> tasks = new ArrayList<>();
    private JavaPlugin plugin;
    private long currentTick;

    public Server(File root) {
        this.root = root;
    }

    /** Loads the plugin named by plugin.yml on the classpath and enables it. */
    public void start() throws IOException, ReflectiveOperationException {
        Map<String, Object> description;
        try (InputStream in = Server.class.getResourceAsStream("/plugin.yml")) {
            description = new Yaml().load(in);
        }
        String name = (String) description.get("name");
        @SuppressWarnings("unchecked")
        Map<String, Object> commands = (Map<String, Object>) description.getOrDefault("commands", Map.of());
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, name, commands.keySet(), new File(root, "plugins/" + name));
        plugin.onEnable();
    }

    public void stop() {
        plugin.onDisable();
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public Location location(int x, int y, int z) {
        return new Location(world, x, y, z);
    }

    /** The player of that name, who comes online at 0 64 0 when first named. */
    public Player player(String name) {
        return players.computeIfAbsent(name, key -> new Player(key, location(0, 64, 0)));
    }

    public Player getPlayer(UUID id) {
        return players.values().stream().filter(player -> player.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    /**
     * Bukkit's takes one command line and returns whether it ran; this takes the label and
     * arguments apart and returns nothing.
     */
    public void dispatchCommand(CommandSender sender, String label, String[] args) {
        Command command = plugin.getCommand(label.toLowerCase());
        if (command == null) {
            System.out.println("Unknown command: /" + label);
        } else {
            command.execute(sender, label, args);
        }
    }

    public void schedule(BukkitRunnable runnable, long delay, long period) {
        tasks.add(new Task(runnable, currentTick + Math.max(delay, 1), period));
    }

    public void tick() {
        currentTick++;
        for (Task task : new ArrayList<>(tasks)) {
            if (task.due() > currentTick) continue;
            tasks.remove(task);
            task.runnable().run();
            if (task.period() > 0) tasks.add(new Task(task.runnable(), currentTick + task.period(), task.period()));
        }
    }
}
