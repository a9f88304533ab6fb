// Part of the stand-in for the Bukkit API: an amount of a material, with meta and enchantments.
package org.bukkit.inventory;

import java.util.EnumSet;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack {
    private final Material type;
    private int amount;
    private ItemMeta meta;
    private final Set<Enchantment> enchantments = EnumSet.noneOf(Enchantment.class);

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public boolean hasItemMeta() {
        return meta != null;
    }

    /**
     * Returns the stored meta itself rather than a copy as Bukkit does, so edits take effect
     * without setItemMeta.
     */
    public ItemMeta getItemMeta() {
        return meta == null ? new ItemMeta() : meta;
    }

    public void setItemMeta(ItemMeta meta) {
        this.meta = meta;
    }

    public void addEnchantment(Enchantment enchantment) {
        enchantments.add(enchantment);
    }

    public boolean containsEnchantment(Enchantment enchantment) {
        return enchantments.contains(enchantment);
    }

    @Override
    public ItemStack clone() {
        ItemStack copy = new ItemStack(type, amount);
        // The copy shares this meta object, whereas Bukkit clones the meta.
        copy.meta = meta;
        copy.enchantments.addAll(enchantments);
        return copy;
    }

    @Override
    public String toString() {
        return type + " x" + amount;
    }
}
