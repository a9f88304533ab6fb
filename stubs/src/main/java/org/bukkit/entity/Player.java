// Part of the stand-in for the Bukkit API: a named player; an op has every permission, others none.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/** What reaches the player is printed as "[NAME] ...", colour codes stripped. */
public class Player extends LivingEntity implements CommandSender {
    private final String name;
    private final UUID uniqueId;
    private final PlayerInventory inventory;
    private boolean op;
    private Inventory openInventory;

    public Player(String name, Location location) {
        super(null, location);
        this.name = name;
        this.uniqueId = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.inventory = new PlayerInventory(this);
    }

    public String getName() {
        return name;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    /**
     * Any permission follows the op flag alone, whereas Bukkit also grants permissions that
     * default to true to non-ops.
     */
    public boolean hasPermission(String permission) {
        return op;
    }

    @Override
    public void sendMessage(String message) {
        System.out.println("[" + name + "] " + ChatColor.stripColor(message));
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        System.out.println("[" + name + "] sound " + sound);
    }

    /**
     * There is no range check, unlike Bukkit, which throws for a speed below -1 or above 1.
     */
    public void setWalkSpeed(float speed) {
        System.out.println("[" + name + "] walk speed " + speed);
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    public Inventory getOpenInventory() {
        return openInventory;
    }

    public void openInventory(Inventory menu) {
        openInventory = menu;
        System.out.println("[" + name + "] opens \"" + ChatColor.stripColor(menu.getTitle()) + "\"");
        for (int slot = 0; slot < menu.getSize(); slot++) {
            ItemStack item = menu.getItem(slot);
            if (item == null || item.getType() == Material.BLACK_STAINED_GLASS_PANE) continue;
            StringBuilder line = new StringBuilder("  slot " + slot + ": " + item.getType() + " \""
                    + ChatColor.stripColor(item.getItemMeta().getDisplayName()) + "\"");
            for (String lore : item.getItemMeta().getLore()) {
                line.append(" | ").append(ChatColor.stripColor(lore));
            }
            System.out.println(line);
        }
    }

    public void closeInventory() {
        openInventory = null;
        System.out.println("[" + name + "] closes the menu");
    }
}
