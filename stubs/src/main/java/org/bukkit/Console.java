// Part of the stand-in for the Bukkit API: the server console, one command a line, as README.md lists them.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.bukkit.block.Barrel;
import org.bukkit.block.Block;
import org.bukkit.block.Chest;
import org.bukkit.block.Dispenser;
import org.bukkit.block.Dropper;
import org.bukkit.block.Furnace;
import org.bukkit.block.Hopper;
import org.bukkit.block.ShulkerBox;
import org.bukkit.command.CommandSender;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Animals;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Tameable;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.EntityBreedEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityTameEvent;
import org.bukkit.event.inventory.BrewEvent;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.event.inventory.FurnaceExtractEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.player.PlayerExpChangeEvent;
import org.bukkit.event.player.PlayerFishEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

/**
 * After each line one tick passes and the console waits 50 ms, as a server tick does. "stop" or the end of
 * input stops the server.
 */
public class Console {
    private static final CommandSender CONSOLE = message -> System.out.println("[console] " + ChatColor.stripColor(message));

    private final Server server;

    public Console(Server server) {
        this.server = server;
    }

    public static void main(String[] args) throws Exception {
        // The plugin's log lines print in order with the rest, one line each.
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%3$s] %4$s: %5$s%n");
        System.setErr(System.out);
        Server server = new Server(new File("."));
        server.start();
        Console console = new Console(server);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            console.step(line);
        }
        server.stop();
    }

    /** Runs one line, then one tick passes and the console waits 50 ms. */
    public void step(String line) throws InterruptedException {
        execute(line);
        server.tick();
        Thread.sleep(50);
    }

    public void execute(String line) {
        try {
            run(line.trim().split("\\s+"));
        } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
            System.out.println("bad argument in \"" + line.trim() + "\": " + e.getMessage());
        } catch (RuntimeException e) {
            System.out.println("error in \"" + line.trim() + "\": " + e + (e.getCause() == null ? "" : ", " + e.getCause()));
        }
    }

    private void run(String[] words) {
        switch (words[0]) {
            case "join" -> call(new PlayerJoinEvent(player(words[1])));
            case "op" -> player(words[1]).setOp(true);
            case "hold" -> {
                ItemStack item = new ItemStack(Material.valueOf(words[2]));
                if (words.length > 3 && !words[3].equals("silk")) throw new IllegalArgumentException("not silk: " + words[3]);
                if (words.length > 3) item.addEnchantment(Enchantment.SILK_TOUCH);
                player(words[1]).getInventory().setItemInMainHand(item);
            }
            // The stub's dispatchCommand takes the label and arguments apart and returns nothing,
            // unlike Bukkit's Server.dispatchCommand, which takes the whole command line as one
            // string and returns a boolean.
            case "cmd" -> server.dispatchCommand(words[1].equals("console") ? CONSOLE : player(words[1]),
                    words[2], Arrays.copyOfRange(words, 3, words.length));
            case "click" -> {
                Inventory menu = player(words[1]).getOpenInventory();
                if (menu == null) throw new IllegalArgumentException(words[1] + " has no menu open");
                int slot = Objects.checkIndex(Integer.parseInt(words[2]), menu.getSize());
                boolean cancelled = call(new InventoryClickEvent(player(words[1]), menu, slot)).isCancelled();
                System.out.println(cancelled ? "click cancelled" : "click allowed");
            }
            case "break" -> {
                Block block = new Block(Material.valueOf(words[2]), here());
                BlockBreakEvent event = call(new BlockBreakEvent(block, player(words[1])));
                if (!event.isCancelled() && event.isDropItems()) {
                    block.getDrops().forEach(drop -> block.getLocation().world().dropItemNaturally(block.getLocation(), drop));
                }
            }
            case "smelt" -> call(new FurnaceExtractEvent(player(words[1]), Integer.parseInt(words[2])));
            case "fish" -> {
                int count = words.length > 3 ? Integer.parseInt(words[3]) : 1;
                Item caught = new Item(new ItemStack(Material.valueOf(words[2]), count), here());
                call(new PlayerFishEvent(player(words[1]), caught, PlayerFishEvent.State.CAUGHT_FISH));
                System.out.println("caught " + caught.getItemStack());
            }
            case "use" -> call(new PlayerInteractEvent(player(words[1]), new Block(Material.valueOf(words[2]), at(words, 3))));
            case "brew" -> {
                List<ItemStack> results = List.of(new ItemStack(Material.POTION), new ItemStack(Material.POTION),
                        new ItemStack(Material.POTION));
                call(new BrewEvent(new Inventory(new InventoryHolder(at(words, 1)), 5, "Brewing Stand"), results));
                System.out.println("results " + results.stream().map(String::valueOf).collect(Collectors.joining(", ")));
            }
            case "orb" -> System.out.println("experience "
                    + call(new PlayerExpChangeEvent(player(words[1]), Integer.parseInt(words[2]))).getAmount());
            case "hit", "shoot", "bite" -> {
                Player player = player(words[1]);
                Entity damager = player;
                if (words[0].equals("shoot")) damager = new Arrow(player);
                if (words[0].equals("bite")) damager = tamed(new Tameable(EntityType.WOLF, here()), player);
                LivingEntity target = animal(words[2]);
                EntityDamageEvent event = new EntityDamageByEntityEvent(damager, target, Double.parseDouble(words[3]));
                System.out.println("damage " + call(event).getDamage());
                target.damage(event.getDamage());
            }
            case "hurt" -> System.out.println("damage " + call(new EntityDamageEvent(player(words[1]),
                    EntityDamageEvent.DamageCause.valueOf(words[2]), Double.parseDouble(words[3]))).getDamage());
            case "open" -> {
                Inventory inventory = new Inventory(container(words[2]), 27, words[2]);
                for (int i = 3; i < words.length; i++) {
                    String[] item = words[i].split(":");
                    inventory.setItem(i - 3, new ItemStack(Material.valueOf(item[0]), Integer.parseInt(item[1])));
                }
                call(new InventoryOpenEvent(player(words[1]), inventory));
            }
            case "craft" -> {
                Inventory grid = new Inventory(null, 10, "Crafting");
                for (int i = 2; i < words.length; i++) grid.setItem(i - 2, new ItemStack(Material.valueOf(words[i])));
                call(new CraftItemEvent(player(words[1]), grid));
            }
            case "tame" -> call(new EntityTameEvent(tamed(animal(words[2]), player(words[1])), player(words[1])));
            case "breed" -> call(new EntityBreedEvent(animal(words[2]), player(words[1])));
            case "tick" -> {
                for (int i = words.length > 1 ? Integer.parseInt(words[1]) : 1; i > 0; i--) server.tick();
            }
            default -> System.out.println("Unknown command: " + words[0]);
        }
    }

    /**
     * Returning the event relies on the stub's PluginManager.callEvent giving the event back after
     * the listeners have run; Bukkit's callEvent returns void, so the caller has to keep its own
     * reference.
     */
    private <T> T call(T event) {
        return server.getPluginManager().callEvent(event);
    }

    private Player player(String name) {
        return server.player(name);
    }

    private Location here() {
        return server.location(0, 64, 0);
    }

    private Location at(String[] words, int first) {
        return server.location(Integer.parseInt(words[first]), Integer.parseInt(words[first + 1]),
                Integer.parseInt(words[first + 2]));
    }

    /** An animal of the type at 0 64 0; a wolf may be tamed. */
    private LivingEntity animal(String type) {
        EntityType entityType = EntityType.valueOf(type);
        return entityType == EntityType.WOLF ? new Tameable(entityType, here()) : new Animals(entityType, here());
    }

    private static LivingEntity tamed(LivingEntity animal, Player owner) {
        if (animal instanceof Tameable tameable) tameable.setOwner(owner);
        return animal;
    }

    private InventoryHolder container(String type) {
        return switch (type) {
            case "CHEST" -> new Chest(here());
            case "BARREL" -> new Barrel(here());
            case "DISPENSER" -> new Dispenser(here());
            case "DROPPER" -> new Dropper(here());
            case "FURNACE" -> new Furnace(here());
            case "HOPPER" -> new Hopper(here());
            case "SHULKER_BOX" -> new ShulkerBox(here());
            default -> null;
        };
    }
}
