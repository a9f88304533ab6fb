/*
 * Tracks each player's level and experience in fifteen skills and turns those levels into gameplay
 * bonuses on a Bukkit server. A handler that grants experience first passes the shared per-player
 * throttle in shouldSkipXpGain. It then calls addXp, which updates the in-memory skillsConfig
 * tree. Finally it reads the stored level back to scale a chance or an amount taken from
 * config.yml. The skill data reaches skills.yml through a repeating timer, on disable, and
 * whenever a new player's section is created. openSkillsInventory draws a paged chest menu from
 * allSkills, and onInventoryClick recognises that menu by its title to handle paging and closing.
 */
package com.yourname.skillforge999;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.block.Barrel;
import org.bukkit.block.Block;
import org.bukkit.block.Chest;
import org.bukkit.block.Dispenser;
import org.bukkit.block.Dropper;
import org.bukkit.block.Furnace;
import org.bukkit.block.Hopper;
import org.bukkit.block.ShulkerBox;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Animals;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Tameable;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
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
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

public final class SkillForge999 extends JavaPlugin implements Listener {

    /**
     * In-memory copy of skills.yml with paths of the form "<uuid>.<configKey>.level" and
     * "<uuid>.<configKey>.xp". Every handler reads and writes it; only saveSkillsConfig writes it
     * to disk.
     */
    private YamlConfiguration skillsConfig;
    private File skillsFile;
    /**
     * Last time, in milliseconds, that each player's experience gain was accepted. One entry per
     * player is shared by all skills.
     */
    private final Map<UUID, Long> lastXpGain = new ConcurrentHashMap<>();
    /**
     * Remembers, per brewing stand block location, the last player who interacted with it.
     * onPotionBrew uses it to credit the brew, because a brew event carries no player.
     */
    private final Map<Location, UUID> brewingStandLastUser = new ConcurrentHashMap<>();
    /**
     * Locations of containers that have already given a Looter bonus roll. It lives only in
     * memory, so it starts empty each time the plugin is enabled.
     */
    private final Set<Location> lootedContainers = ConcurrentHashMap.newKeySet();
    /**
     * Maps an ore's Material name to the item an auto-smelt drops in its place. Lookups use
     * material.name(), so the keys must match enum names exactly.
     */
    private static final Map<String, Material> AUTO_SMELT_MAP = createAutoSmeltMap();
    /**
     * Block types that route a break to handleOreMiner. Only some of these also have an entry in
     * AUTO_SMELT_MAP; the others can only get the double-drop bonus.
     */
    private static final Material[] ORES = {
            Material.COAL_ORE, Material.IRON_ORE, Material.GOLD_ORE,
            Material.DIAMOND_ORE, Material.REDSTONE_ORE, Material.LAPIS_ORE,
            Material.EMERALD_ORE, Material.NETHER_QUARTZ_ORE, Material.NETHER_GOLD_ORE,
            Material.COPPER_ORE, Material.DEEPSLATE_COAL_ORE, Material.DEEPSLATE_IRON_ORE,
            Material.DEEPSLATE_GOLD_ORE, Material.DEEPSLATE_DIAMOND_ORE,
            Material.DEEPSLATE_REDSTONE_ORE, Material.DEEPSLATE_LAPIS_ORE,
            Material.DEEPSLATE_EMERALD_ORE, Material.DEEPSLATE_COPPER_ORE,
            Material.ANCIENT_DEBRIS
    };
    /**
     * Global switch toggled by /sfdebug; it is not saved. When on, it adds log lines for gained
     * experience, saves and new players.
     */
    private boolean debugMode = false;

    /**
     * One menu entry: the icon Material, the display name shown in the menu, and the key used
     * under both the player's section in skills.yml and "skills." in config.yml.
     */
    public static class SkillItem {
        Material material;
        String name;
        String configKey;

        public SkillItem(Material material, String name, String configKey) {
            this.material = material;
            this.name = name;
            this.configKey = configKey;
        }
    }

    /**
     * List order is the order of icons in the menu. addSkillItem picks each effect line by the
     * display name here, and sendLevelUpMessage rebuilds a key by removing spaces from a name, so
     * names and keys must stay in step.
     */
    private final List<SkillItem> allSkills = Arrays.asList(
            new SkillItem(Material.DIAMOND_PICKAXE, "Ore Miner", "OreMiner"),
            new SkillItem(Material.DIAMOND_AXE, "Tree Feller", "TreeFeller"),
            new SkillItem(Material.DIAMOND_HOE, "Farmer", "Farmer"),
            new SkillItem(Material.FURNACE, "Smelting Expert", "SmeltingExpert"),
            new SkillItem(Material.DIAMOND_SHOVEL, "Excavator", "Excavator"),
            new SkillItem(Material.FISHING_ROD, "Fisherman", "Fisherman"),
            new SkillItem(Material.DIAMOND_SWORD, "Swordsman", "Swordsman"),
            new SkillItem(Material.BOW, "Archer", "Archer"),
            new SkillItem(Material.BREWING_STAND, "Alchemist", "Alchemist"),
            new SkillItem(Material.SHIELD, "Defense", "Defense"),
            new SkillItem(Material.BEEF, "Hunter", "Hunter"),
            new SkillItem(Material.CHEST, "Looter", "Looter"),
            new SkillItem(Material.FURNACE, "Recycler", "Recycler"),
            new SkillItem(Material.FEATHER, "Acrobat", "Acrobat"),
            new SkillItem(Material.BONE, "Beastmaster", "Beastmaster")
    );

    /**
     * Fills in config.yml defaults and opens skills.yml. It then registers listeners and commands
     * and starts auto-save, in that order. A missing data file that cannot be created stops
     * everything after it.
     */
    @Override
    public void onEnable() {
        saveDefaultConfig();
        reloadConfig();

        // Ensure all skills have xp_per_action
        String[] skillNames = {
                "OreMiner", "TreeFeller", "Farmer", "SmeltingExpert", "Excavator",
                "Fisherman", "Swordsman", "Archer", "Alchemist", "Defense",
                "Hunter", "Looter", "Recycler", "Acrobat", "Beastmaster"
        };
        
        // Only missing keys are written, so values already set by an admin survive; each skill
        // gets one experience point per action unless configured otherwise.
        for (String skill : skillNames) {
            if (!getConfig().contains("skills." + skill + ".xp_per_action")) {
                getConfig().set("skills." + skill + ".xp_per_action", 1);
            }
        }
        
        // Set default values for skill effects
        if (!getConfig().contains("skills.OreMiner.double_drop_chance_per_level"))
            getConfig().set("skills.OreMiner.double_drop_chance_per_level", 1.0);
        if (!getConfig().contains("skills.TreeFeller.double_drop_chance_per_level"))
            getConfig().set("skills.TreeFeller.double_drop_chance_per_level", 1.0);
        if (!getConfig().contains("skills.Farmer.double_drop_chance_per_level"))
            getConfig().set("skills.Farmer.double_drop_chance_per_level", 1.0);
        if (!getConfig().contains("skills.SmeltingExpert.auto_smelt_chance_per_level"))
            getConfig().set("skills.SmeltingExpert.auto_smelt_chance_per_level", 1.0);
        if (!getConfig().contains("skills.Excavator.bonus_loot_chance_per_level"))
            getConfig().set("skills.Excavator.bonus_loot_chance_per_level", 1.0);
        if (!getConfig().contains("skills.Fisherman.double_catch_chance_per_level"))
            getConfig().set("skills.Fisherman.double_catch_chance_per_level", 1.0);
        if (!getConfig().contains("skills.Swordsman.damage_bonus_per_level"))
            getConfig().set("skills.Swordsman.damage_bonus_per_level", 0.1);
        if (!getConfig().contains("skills.Archer.double_damage_chance_per_level"))
            getConfig().set("skills.Archer.double_damage_chance_per_level", 1.0);
        if (!getConfig().contains("skills.Archer.arrow_retrieval_chance_multiplier"))
            getConfig().set("skills.Archer.arrow_retrieval_chance_multiplier", 5.0);
        if (!getConfig().contains("skills.Alchemist.double_potion_chance_per_level"))
            getConfig().set("skills.Alchemist.double_potion_chance_per_level", 1.0);
        if (!getConfig().contains("skills.Defense.damage_reduction_per_level"))
            getConfig().set("skills.Defense.damage_reduction_per_level", 0.005);
        if (!getConfig().contains("skills.Hunter.double_drop_chance_per_level"))
            getConfig().set("skills.Hunter.double_drop_chance_per_level", 1.0);
        if (!getConfig().contains("skills.Looter.bonus_loot_chance_per_level"))
            getConfig().set("skills.Looter.bonus_loot_chance_per_level", 1.0);
        if (!getConfig().contains("skills.Recycler.refund_chance_per_level"))
            getConfig().set("skills.Recycler.refund_chance_per_level", 1.0);
        if (!getConfig().contains("skills.Acrobat.xp_per_fall_damage"))
            getConfig().set("skills.Acrobat.xp_per_fall_damage", 1.0);
        if (!getConfig().contains("skills.Acrobat.fall_damage_reduction_per_level"))
            getConfig().set("skills.Acrobat.fall_damage_reduction_per_level", 0.01);
        if (!getConfig().contains("skills.Acrobat.speed_bonus_per_level"))
            getConfig().set("skills.Acrobat.speed_bonus_per_level", 0.001);
        if (!getConfig().contains("skills.Beastmaster.xp_per_tame"))
            getConfig().set("skills.Beastmaster.xp_per_tame", 10);
        if (!getConfig().contains("skills.Beastmaster.xp_per_breed"))
            getConfig().set("skills.Beastmaster.xp_per_breed", 5);
        if (!getConfig().contains("skills.Beastmaster.bonus_health_per_level"))
            getConfig().set("skills.Beastmaster.bonus_health_per_level", 0.5);
        if (!getConfig().contains("skills.Beastmaster.bonus_damage_per_level"))
            getConfig().set("skills.Beastmaster.bonus_damage_per_level", 0.1);
        if (!getConfig().contains("skills.Beastmaster.twin_chance_per_level"))
            getConfig().set("skills.Beastmaster.twin_chance_per_level", 0.5);
        

        // Writes the merged defaults back to config.yml so the file on disk lists every tunable
        // key.
        saveConfig();

        if (!getDataFolder().exists()) {
            getDataFolder().mkdir();
        }

        // Player progress lives in its own file, separate from config.yml, so /sf reload does not
        // touch it.
        skillsFile = new File(getDataFolder(), "skills.yml");
        if (!skillsFile.exists()) {
            try {
                skillsFile.createNewFile();
            } catch (IOException e) {
                getLogger().severe("Could not create skills.yml!");
                // Returning here leaves skillsConfig null and skips event, command and auto-save
                // registration, so no handler can run against a missing file.
                return;
            }
        }

        // Loaded once; from here on the in-memory tree is the source of truth and the file is only
        // overwritten by saves.
        skillsConfig = YamlConfiguration.loadConfiguration(skillsFile);
        // Listeners must be registered only after skillsConfig exists, since onPlayerJoin and the
        // other handlers dereference it directly.
        getServer().getPluginManager().registerEvents(this, this);

        getCommand("skillforge").setExecutor(this);
        getCommand("sf").setExecutor(this);
        getCommand("sfdebug").setExecutor(this);
        
        // Periodic saving is the main path to disk, because addXp only changes memory.
        startAutoSaveTask();
        getLogger().info("SkillForge999 enabled successfully!");
    }

    /**
     * Final flush of progress gained since the last auto-save; the null check covers the early
     * return in onEnable.
     */
    @Override
    public void onDisable() {
        if (skillsConfig != null) saveSkillsConfig();
        getLogger().info("SkillForge999 disabled successfully!");
    }

    /**
     * Serves /skillforge, /sf and /sfdebug for players only. With no arguments it opens the menu,
     * /sfdebug toggles debug mode, and "reload" re-reads config.yml; anything else prints usage.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player)) {
            sender.sendMessage(ChatColor.RED + "Only players can use this command!");
            return true;
        }

        Player player = (Player) sender;

        // Handled before argument parsing, so /sfdebug ignores any arguments given.
        if (command.getName().equalsIgnoreCase("sfdebug")) {
            if (player.hasPermission("skillforge.debug")) {
                debugMode = !debugMode;
                player.sendMessage(ChatColor.GOLD + "Debug mode " + (debugMode ? "enabled" : "disabled"));
                return true;
            } else {
                player.sendMessage(ChatColor.RED + "You do not have permission to use this command.");
                return true;
            }
        }

        // Always opens page 0; paging afterwards happens through menu clicks.
        if (args.length == 0) {
            openSkillsInventory(player, 0);
            return true;
        }

        // Without the permission, "reload" falls through to the usage message rather than a
        // permission error. Reloading re-reads config.yml only; skill progress in memory is
        // untouched.
        if (args[0].equalsIgnoreCase("reload") && player.hasPermission("skillforge.reload")) {
            reloadConfig();
            player.sendMessage(ChatColor.GREEN + "SkillForge999 config reloaded!");
            return true;
        }

        player.sendMessage(ChatColor.RED + "Usage: /" + label + " [reload]");
        return true;
    }

    /**
     * Creates a zeroed section for first-time players, then reapplies the Acrobat walk speed,
     * since walk speed is set per player and is not kept by this plugin between sessions.
     */
    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        String uuid = player.getUniqueId().toString();
        
        // The check is on the UUID section as a whole, so a returning player keeps existing values
        // and is never reset here.
        if (!skillsConfig.contains(uuid)) {
            initializePlayerData(uuid);
            if (debugMode) getLogger().info("Initialized new player data for " + player.getName());
        }
        
        // Apply speed bonus on join
        updatePlayerSpeed(player);
    }

    /**
     * Sends a broken block to at most one skill handler, chosen by block type. Breaks made with a
     * Silk Touch tool give no experience or bonuses.
     */
    @EventHandler
    public void onBlockBreak(BlockBreakEvent event) {
        // A break already cancelled by another listener earns nothing and drops no bonus items.
        if (event.isCancelled()) return;
        
        Player player = event.getPlayer();
        Block block = event.getBlock();
        Material material = block.getType();

        // Skip if player has silk touch
        if (player.getInventory().getItemInMainHand().containsEnchantment(Enchantment.SILK_TOUCH)) {
            return;
        }

        // The throttle records the time even when the block then matches no skill, so any
        // non-silk-touch break opens a new 50 ms window.
        if (shouldSkipXpGain(player.getUniqueId())) {
            return;
        }

        String uuid = player.getUniqueId().toString();

        // The checks run in this order and stop at the first match. Each category is a fixed set
        // of types or name suffixes; other blocks give nothing.
        if (isOre(material)) {
            handleOreMiner(player, event, uuid, material);
        } 
        else if (isLog(material)) {
            handleTreeFeller(player, event, uuid);
        } 
        else if (isCrop(material)) {
            handleFarmer(player, event, uuid);
        } 
        else if (isExcavationMaterial(material)) {
            handleExcavator(player, event, uuid);
        }
    }

    /**
     * Credits SmeltingExpert when a player takes items out of a furnace, in proportion to the
     * vanilla experience that extraction drops.
     */
    @EventHandler
    public void onFurnaceExtract(FurnaceExtractEvent event) {
        Player player = event.getPlayer();
        int xp = event.getExpToDrop();
        
        if (xp > 0 && !shouldSkipXpGain(player.getUniqueId())) {
            String uuid = player.getUniqueId().toString();
            // Example: xp_per_action 1 and an extraction dropping 3 experience adds 3
            // SmeltingExpert experience; an extraction dropping 0 adds nothing.
            addXp(uuid, "SmeltingExpert", getConfigXp("SmeltingExpert") * xp, player, false);
        }
    }

    /**
     * Only the CAUGHT_FISH state counts, so casting, reeling in nothing or hooking an entity gives
     * no experience.
     */
    @EventHandler
    public void onPlayerFish(PlayerFishEvent event) {
        if (event.getState() == PlayerFishEvent.State.CAUGHT_FISH) {
            if (shouldSkipXpGain(event.getPlayer().getUniqueId())) return;
            
            Player player = event.getPlayer();
            String uuid = player.getUniqueId().toString();
            
            boolean leveledUp = addXp(uuid, "Fisherman", getConfigXp("Fisherman"), player, false);
            if (leveledUp) sendLevelUpMessage(player, "Fisherman");

            // Double catch logic
            int fisherLevel = skillsConfig.getInt(uuid + ".Fisherman.level", 0);
            if (fisherLevel > 0) {
                // Chance in percent. Example: level 12 at 1.0 per level is 12.0, so a roll of
                // Math.random()*100 below 12 succeeds; from level 100 every catch doubles.
                double chance = fisherLevel * getConfig().getDouble("skills.Fisherman.double_catch_chance_per_level", 1);
                if (Math.random() * 100 < chance) {
                    if (event.getCaught() instanceof Item) {
                        Item caught = (Item) event.getCaught();
                        ItemStack item = caught.getItemStack();
                        // The doubled amount replaces the stack on the hooked item entity before
                        // it reaches the player, so there is no separate drop.
                        item.setAmount(item.getAmount() * 2);
                        caught.setItemStack(item);
                    }
                }
            }
        }
    }

    /**
     * Any interaction with a brewing stand, not only opening it, overwrites the stored user for
     * that block.
     */
    @EventHandler
    public void onPlayerInteract(PlayerInteractEvent event) {
        // Track brewing stand users
        if (event.getClickedBlock() != null && event.getClickedBlock().getType() == Material.BREWING_STAND) {
            brewingStandLastUser.put(event.getClickedBlock().getLocation(), event.getPlayer().getUniqueId());
        }
    }

    /**
     * Credits the brew to whoever last interacted with that stand and may double one result stack.
     * Nothing happens if that player is offline or never touched the stand.
     */
    @EventHandler
    public void onPotionBrew(BrewEvent event) {
        // The holder's location is a block location, as is the key stored by onPlayerInteract, so
        // the same stand matches on world and coordinates.
        Location loc = event.getContents().getHolder().getLocation();
        if (loc == null) return;

        UUID userUUID = brewingStandLastUser.get(loc);
        if (userUUID == null) return;
        
        Player player = getServer().getPlayer(userUUID);
        if (player == null || shouldSkipXpGain(player.getUniqueId())) return;

        String uuid = player.getUniqueId().toString();
        boolean leveledUp = addXp(uuid, "Alchemist", getConfigXp("Alchemist"), player, false);
        if (leveledUp) sendLevelUpMessage(player, "Alchemist");

        // Double potion logic
        int alchemistLevel = skillsConfig.getInt(uuid + ".Alchemist.level", 0);
        if (alchemistLevel > 0) {
            double bonus = alchemistLevel * getConfig().getDouble("skills.Alchemist.double_potion_chance_per_level", 1);
            // nextInt(100) gives 0 to 99, so level 5 at 1.0 per level succeeds on 0 to 4, a 5%
            // chance.
            if (new Random().nextInt(100) < bonus) {
                // Double the first brewed result
                for (ItemStack item : event.getResults()) {
                    if (item != null) {
                        item.setAmount(item.getAmount() * 2);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Handles clicks in the skills menu only. It cancels them so icons cannot be taken, then turns
     * arrow and barrier clicks into paging or closing.
     */
    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player)) return;
        
        Player player = (Player) event.getWhoClicked();
        String title = event.getView().getTitle();
        
        // The menu is recognised only by this title prefix, which must match the title built in
        // openSkillsInventory.
        if (title.startsWith(ChatColor.DARK_GRAY + "SkillForge - Skills")) {
            // Cancelled before any other check, so even clicks on empty or plain slots cannot move
            // items.
            event.setCancelled(true);
            
            ItemStack clicked = event.getCurrentItem();
            if (clicked == null || !clicked.hasItemMeta()) return;
            
            // Buttons are told apart by their visible name without colour codes, so renaming a
            // button in openSkillsInventory must be mirrored here.
            String name = ChatColor.stripColor(clicked.getItemMeta().getDisplayName());
            
            // Get current page from title
            int currentPage = 0;
            // Keeps every digit left in the title and subtracts one. A parse failure leaves page
            // 0, and openSkillsInventory clamps any result into the valid range.
            if (title.contains("Page")) {
                try {
                    currentPage = Integer.parseInt(title.replaceAll("[^0-9]", "")) - 1;
                } catch (NumberFormatException ignored) {}
            }
            
            if (name.equalsIgnoreCase("Next Page")) {
                openSkillsInventory(player, currentPage + 1);
            } else if (name.equalsIgnoreCase("Previous Page")) {
                openSkillsInventory(player, currentPage - 1);
            } else if (clicked.getType() == Material.BARRIER) {
                player.closeInventory();
            }
        }
    }

    /**
     * Covers three attackers: a player hitting directly (Swordsman and Hunter), an arrow shot by a
     * player (Archer), and a tamed animal with a player owner (Beastmaster).
     */
    @EventHandler
    public void onEntityDamageByEntity(EntityDamageByEntityEvent event) {
        if (event.getDamager() instanceof Player) {
            Player player = (Player) event.getDamager();
            ItemStack weapon = player.getInventory().getItemInMainHand();
            
            // One throttle check covers both Swordsman and Hunter, so a sword hit on an animal can
            // raise both skills in one event.
            if (shouldSkipXpGain(player.getUniqueId())) return;
            
            // Swords are detected by a Material name ending in "_SWORD", so every sword material
            // counts without a list.
            String uuid = player.getUniqueId().toString();
            
            // Swordsman logic - weapon specific
            if (weapon.getType().toString().endsWith("_SWORD")) {
                boolean leveledUp = addXp(uuid, "Swordsman", getConfigXp("Swordsman"), player, false);
                if (leveledUp) sendLevelUpMessage(player, "Swordsman");

                int swordsmanLevel = skillsConfig.getInt(uuid + ".Swordsman.level", 0);
                if (swordsmanLevel > 0) {
                    // A flat bonus added to the hit, not a multiplier. Example: level 10 at 0.1
                    // per level adds 1.0 damage to each sword hit.
                    double bonus = swordsmanLevel * getConfig().getDouble("skills.Swordsman.damage_bonus_per_level", 0.1);
                    event.setDamage(event.getDamage() + bonus);
                }
            }
            
            // Hunter logic - animal specific
            if (event.getEntity() instanceof Animals) {
                // Experience and the drop roll come on every hit against an animal, not only on
                // the killing one.
                boolean leveledUp = addXp(uuid, "Hunter", getConfigXp("Hunter"), player, false);
                if (leveledUp) sendLevelUpMessage(player, "Hunter");

                // Double mob drops logic
                int hunterLevel = skillsConfig.getInt(uuid + ".Hunter.level", 0);
                if (hunterLevel > 0) {
                    double chance = hunterLevel * getConfig().getDouble("skills.Hunter.double_drop_chance_per_level", 1);
                    // Math.random()*100 is below the chance, e.g. level 3 at 1.0 per level is 3%.
                    // The roll happens now, but the death check is deferred to the runnable.
                    if (Math.random() * 100 < chance) {
                        LivingEntity entity = (LivingEntity) event.getEntity();
                        new BukkitRunnable() {
                            @Override
                            public void run() {
                                // The extra drops come from the fixed table in getEntityDrops, not
                                // from the mob's real loot, and are dropped on the next tick, only
                                // if the hit killed it. Types not in that table give nothing.
                                Collection<ItemStack> drops = entity instanceof Animals && entity.isDead() ? 
                                    getEntityDrops(entity) : Collections.emptyList();
                                
                                for (ItemStack drop : drops) {
                                    entity.getWorld().dropItemNaturally(entity.getLocation(), drop.clone());
                                }
                            }
                        }.runTask(this);
                    }
                }
            }
        } else if (event.getDamager() instanceof Arrow) {
            // Only arrows with a player shooter count; arrows from dispensers or mobs fall through
            // with no effect.
            Arrow arrow = (Arrow) event.getDamager();
            if (arrow.getShooter() instanceof Player) {
                Player player = (Player) arrow.getShooter();
                if (shouldSkipXpGain(player.getUniqueId())) return;
                
                String uuid = player.getUniqueId().toString();
                boolean leveledUp = addXp(uuid, "Archer", getConfigXp("Archer"), player, false);
                if (leveledUp) sendLevelUpMessage(player, "Archer");
                
                // Archer bonuses
                int archerLevel = skillsConfig.getInt(uuid + ".Archer.level", 0);
                if (archerLevel > 0) {
                    // Double damage logic
                    double damageChance = archerLevel * getConfig().getDouble("skills.Archer.double_damage_chance_per_level", 1);
                    // The double-damage and retrieval rolls are independent and may both succeed.
                    // Example: level 3 at 1.0 per level doubles on 3% of hits.
                    if (new Random().nextInt(100) < damageChance) {
                        event.setDamage(event.getDamage() * 2);
                    }
                    
                    // Arrow retrieval logic
                    double retrievalChance = archerLevel * getConfig().getDouble("skills.Archer.arrow_retrieval_chance_multiplier", 5);
                    // With the default multiplier of 5, level 3 gives 15%, and from level 20 the
                    // chance reaches 100. The arrow appears at the shooter, not where the arrow
                    // hit.
                    if (new Random().nextInt(100) < retrievalChance) {
                        player.getWorld().dropItemNaturally(player.getLocation(), new ItemStack(Material.ARROW));
                    }
                }
            }
        } else if (event.getDamager() instanceof Tameable) {
            // Beastmaster combat bonuses
            Tameable tameable = (Tameable) event.getDamager();
            // Beastmaster damage grants no experience here and skips the throttle; it only reads
            // the owner's current level.
            if (tameable.isTamed() && tameable.getOwner() instanceof Player) {
                Player owner = (Player) tameable.getOwner();
                String uuid = owner.getUniqueId().toString();
                int beastmasterLevel = skillsConfig.getInt(uuid + ".Beastmaster.level", 0);
                
                if (beastmasterLevel > 0) {
                    // Example: level 20 at 0.1 per level adds 2.0 damage to each pet hit.
                    double bonusDamage = beastmasterLevel * getConfig().getDouble("skills.Beastmaster.bonus_damage_per_level", 0.1);
                    event.setDamage(event.getDamage() + bonusDamage);
                }
            }
        }
    }

    /**
     * Applies to every damage event on a player, and through the event class hierarchy it also
     * receives damage dealt by entities. Fall damage trains Acrobat, other damage trains Defense,
     * and both reductions then scale the final amount.
     */
    @EventHandler
    public void onPlayerDamage(EntityDamageEvent event) {
        if (event.getEntity() instanceof Player) {
            Player player = (Player) event.getEntity();
            String uuid = player.getUniqueId().toString();
            
            // Acrobat XP for taking fall damage
            if (event.getCause() == EntityDamageEvent.DamageCause.FALL) {
                if (!shouldSkipXpGain(player.getUniqueId())) {
                    // Experience scales with the fall: 7.5 damage at 1.0 per point truncates to 7,
                    // and any result under 1 gives nothing.
                    int xpGained = (int) (event.getDamage() * getConfig().getDouble("skills.Acrobat.xp_per_fall_damage", 1));
                    if (xpGained > 0) {
                        boolean leveledUp = addXp(uuid, "Acrobat", xpGained, player, false);
                        if (leveledUp) sendLevelUpMessage(player, "Acrobat");
                    }
                }
                
                // Fall damage reduction
                int acrobatLevel = skillsConfig.getInt(uuid + ".Acrobat.level", 0);
                if (acrobatLevel > 0) {
                    double reduction = acrobatLevel * getConfig().getDouble("skills.Acrobat.fall_damage_reduction_per_level", 0.01);
                    // A reduction of 1.0 or more at high levels makes the damage zero.
                    // Example: level 50 at 0.01 per level removes half.
                    event.setDamage(event.getDamage() * Math.max(0, 1 - reduction));
                }
            } else {
                // Standard Defense XP
                if (!shouldSkipXpGain(player.getUniqueId())) {
                    // Every non-fall hit gives a flat Defense gain, whatever its size or source.
                    boolean leveledUp = addXp(uuid, "Defense", getConfigXp("Defense"), player, false);
                    if (leveledUp) sendLevelUpMessage(player, "Defense");
                }
            }
            
            // Defense damage reduction
            int defenseLevel = skillsConfig.getInt(uuid + ".Defense.level", 0);
            // Applied after any Acrobat reduction, so they multiply. Example: a 10-damage fall
            // with Acrobat 20 (0.2) and Defense 40 (0.2) becomes 10 × 0.8 × 0.8 = 6.4. Defense 100
            // at 0.005 halves damage, and 200 removes it.
            if (defenseLevel > 0) {
                double reduction = defenseLevel * getConfig().getDouble("skills.Defense.damage_reduction_per_level", 0.005);
                event.setDamage(event.getDamage() * Math.max(0, 1 - reduction));
            }
        }
    }

    /**
     * Two effects share this handler: a large experience pickup trains Alchemist, and every
     * positive pickup is enlarged by one percent per Alchemist level.
     */
    @EventHandler
    public void onXpPickup(PlayerExpChangeEvent event) {
        Player player = event.getPlayer();
        int xpAmount = event.getAmount();
        UUID uuid = player.getUniqueId();

        if (xpAmount > 0) {
            if (shouldSkipXpGain(uuid)) return;
            
            String id = uuid.toString();
            // Pickups of 10 or more count as one Alchemist action, whatever their exact size.
            if (xpAmount >= 10) {
                boolean leveledUp = addXp(id, "Alchemist", getConfigXp("Alchemist"), player, false);
                if (leveledUp) sendLevelUpMessage(player, "Alchemist");
            }

            // Bonus experience of one percent per Alchemist level
            int level = skillsConfig.getInt(id + ".Alchemist.level", 0);
            if (level > 0) {
                // Floored, so small pickups gain nothing at low levels. Example: 25 experience at
                // level 7 gives floor(1.75) = 1, for 26 in total.
                int bonusXp = (int) Math.floor(xpAmount * (level / 100.0));
                event.setAmount(xpAmount + bonusXp);
            }
        }
    }

    /**
     * Trains Looter whenever a player opens one of the listed block containers. The first such
     * opening of each container may also drop copies of its contents at the player.
     */
    @EventHandler
    public void onInventoryOpen(InventoryOpenEvent event) {
        if (!(event.getPlayer() instanceof Player)) return;
        Player player = (Player) event.getPlayer();
        InventoryHolder holder = event.getInventory().getHolder();
        
        if (holder == null) return;
        
        // Only these block-state holders count; entity inventories, the player's own inventory and
        // ender chests are left out.
        if (holder instanceof Chest || holder instanceof Barrel || 
            holder instanceof Dispenser || holder instanceof Dropper || 
            holder instanceof Furnace || holder instanceof Hopper || 
            holder instanceof ShulkerBox) {
            
            if (shouldSkipXpGain(player.getUniqueId())) return;
            
            String uuid = player.getUniqueId().toString();
            // Reads the same key that getConfigXp builds, with the same default of 1.
            boolean leveledUp = addXp(uuid, "Looter", getConfig().getInt("skills.Looter.xp_per_action", 1), player, false);
            if (leveledUp) sendLevelUpMessage(player, "Looter");
            
            // Looter bonus loot logic
            int looterLevel = skillsConfig.getInt(uuid + ".Looter.level", 0);
            // Each container gives its bonus roll once, on its first opening by a player with a level.
            if (looterLevel > 0 && lootedContainers.add(event.getInventory().getLocation())) {
                // Truncated to an int before the roll, so 2.5 per level at level 3 gives 7, a 7%
                // chance.
                int chance = (int)(looterLevel * getConfig().getDouble("skills.Looter.bonus_loot_chance_per_level", 1));
                if (new Random().nextInt(100) < chance) {
                    // Run on the next tick
                    new BukkitRunnable() {
                        @Override
                        public void run() {
                            // Runs one tick later, so the contents are read after the open has
                            // finished. One item per occupied slot is queued, ignoring that slot's
                            // stack size.
                            Inventory inv = event.getInventory();
                            List<ItemStack> bonusItems = new ArrayList<>();
                            for (ItemStack item : inv.getContents()) {
                                if (item != null && item.getType() != Material.AIR) {
                                    // Add a bonus of 1-2 items of the same type
                                    ItemStack bonus = item.clone();
                                    // nextInt(2) is 0 or 1, so each bonus stack holds 1 or 2
                                    // items.
                                    bonus.setAmount(1 + new Random().nextInt(2));
                                    bonusItems.add(bonus);
                                }
                            }
                            // Drop bonus items naturally at player's location
                            for (ItemStack bonus : bonusItems) {
                                player.getWorld().dropItemNaturally(player.getLocation(), bonus);
                            }
                        }
                    }.runTask(this);
                }
            }
        }
    }

    /**
     * Every craft click trains Recycler. With a level, between one and two random grid ingredients
     * may each be returned as a single item to the player's inventory.
     */
    @EventHandler
    public void onCraftItem(CraftItemEvent event) {
        if (!(event.getWhoClicked() instanceof Player)) return;
        Player player = (Player) event.getWhoClicked();
        if (shouldSkipXpGain(player.getUniqueId())) return;
        
        String uuid = player.getUniqueId().toString();
        boolean leveledUp = addXp(uuid, "Recycler", getConfig().getInt("skills.Recycler.xp_per_action", 1), player, false);
        if (leveledUp) sendLevelUpMessage(player, "Recycler");
        
        // Recycler refund logic
        int recyclerLevel = skillsConfig.getInt(uuid + ".Recycler.level", 0);
        if (recyclerLevel > 0) {
            // Truncated to an int, then rolled separately for each candidate slot against
            // nextInt(100).
            int chance = (int)(recyclerLevel * getConfig().getDouble("skills.Recycler.refund_chance_per_level", 1));
            Random random = new Random();
            // Upper bound on refunds for this craft: 1 or 2, drawn before any slot is rolled.
            int refundCount = 1 + random.nextInt(2); // 1-2 items
            
            // Collect occupied crafting slots in random order
            List<Integer> slots = new ArrayList<>();
            // Slot 0 of the crafting inventory is the result, so only the grid, from slot 1, is
            // refunded.
            for (int i = 1; i < event.getInventory().getSize(); i++) {
                if (event.getInventory().getItem(i) != null && event.getInventory().getItem(i).getType() != Material.AIR) {
                    slots.add(i);
                }
            }
            // Shuffling lets the refund cap fall on random ingredients instead of always the
            // top-left ones.
            Collections.shuffle(slots);
            
            int refunded = 0;
            for (int slot : slots) {
                if (refunded >= refundCount) break;
                // Example: level 30 at 1.0 per level gives each slot a 30% roll, and the loop
                // stops once refundCount items have been given.
                if (random.nextInt(100) < chance) {
                    ItemStack item = event.getInventory().getItem(slot);
                    if (item != null) {
                        ItemStack refund = item.clone();
                        refund.setAmount(1);
                        // The refund is a one-item clone of the grid stack, added to the player's
                        // inventory rather than dropped.
                        player.getInventory().addItem(refund);
                        refunded++;
                    }
                }
            }
        }
    }

    /**
     * Taming trains Beastmaster by xp_per_tame. The owner's level, read after the new experience
     * has been added, raises the pet's maximum health and heals it to the new maximum.
     */
    @EventHandler
    public void onEntityTame(EntityTameEvent event) {
        if (!(event.getOwner() instanceof Player)) return;
        Player player = (Player) event.getOwner();
        if (shouldSkipXpGain(player.getUniqueId())) return;
        
        String uuid = player.getUniqueId().toString();
        boolean leveledUp = addXp(uuid, "Beastmaster", getConfig().getInt("skills.Beastmaster.xp_per_tame", 10), player, false);
        if (leveledUp) sendLevelUpMessage(player, "Beastmaster");

        int beastmasterLevel = skillsConfig.getInt(uuid + ".Beastmaster.level", 0);
        if (beastmasterLevel > 0) {
            LivingEntity tamed = event.getEntity();
            // The Attribute constant used here must exist in the server API version this plugin
            // builds against; a null attribute instance skips the bonus.
            AttributeInstance maxHealth = tamed.getAttribute(Attribute.MAX_HEALTH);
            if (maxHealth != null) {
                double bonusHealth = beastmasterLevel * getConfig().getDouble("skills.Beastmaster.bonus_health_per_level", 0.5);
                // Raises the base value and then sets health to that base. Example: level 4 at 0.5
                // per level turns a base of 20 into 22 and leaves the pet at 22 health.
                maxHealth.setBaseValue(maxHealth.getBaseValue() + bonusHealth);
                tamed.setHealth(maxHealth.getBaseValue());
            }
        }
    }

    /**
     * Breeding by a player trains Beastmaster by xp_per_breed. It may also spawn a second baby of
     * the same type at the newborn's location.
     */
    @EventHandler
    public void onEntityBreed(EntityBreedEvent event) {
        if (!(event.getBreeder() instanceof Player)) return;
        Player player = (Player) event.getBreeder();
        if (shouldSkipXpGain(player.getUniqueId())) return;
        
        String uuid = player.getUniqueId().toString();
        boolean leveledUp = addXp(uuid, "Beastmaster", getConfig().getInt("skills.Beastmaster.xp_per_breed", 5), player, false);
        if (leveledUp) sendLevelUpMessage(player, "Beastmaster");

        int beastmasterLevel = skillsConfig.getInt(uuid + ".Beastmaster.level", 0);
        if (beastmasterLevel > 0) {
            double twinChance = beastmasterLevel * getConfig().getDouble("skills.Beastmaster.twin_chance_per_level", 0.5);
            // nextDouble()*100 keeps fractional chances. Example: level 10 at 0.5 per level gives
            // 5%. The twin is a fresh entity from spawnEntity, not a copy of the bred baby.
            if (new Random().nextDouble() * 100 < twinChance) {
                // Spawn a twin
                event.getEntity().getWorld().spawnEntity(event.getEntity().getLocation(), event.getEntityType());
            }
        }
    }

    /**
     * Fixed one-item-each drop table for the Hunter bonus, independent of the mob's real loot,
     * looting or age. Unlisted types return an empty list.
     */
    private Collection<ItemStack> getEntityDrops(LivingEntity entity) {
        List<ItemStack> drops = new ArrayList<>();
        
        EntityType type = entity.getType();
        switch (type) {
            case COW:
                drops.add(new ItemStack(Material.LEATHER, 1));
                drops.add(new ItemStack(Material.BEEF, 1));
                break;
            case SHEEP:
                drops.add(new ItemStack(Material.WHITE_WOOL, 1));
                drops.add(new ItemStack(Material.MUTTON, 1));
                break;
            case PIG:
                drops.add(new ItemStack(Material.PORKCHOP, 1));
                break;
            case CHICKEN:
                drops.add(new ItemStack(Material.CHICKEN, 1));
                drops.add(new ItemStack(Material.FEATHER, 1));
                break;
        }
        
        return drops;
    }

    /**
     * Builds a zeroed level and experience entry for each skill key and saves at once, so a new
     * player's section reaches disk immediately. The key list here must match the keys in
     * allSkills.
     */
    private void initializePlayerData(String uuid) {
        Map<String, Object> defaultData = new HashMap<>();
        String[] skillNames = {
            "OreMiner", "TreeFeller", "Farmer", "SmeltingExpert", "Excavator",
            "Fisherman", "Swordsman", "Archer", "Alchemist", "Defense",
            "Hunter", "Looter", "Recycler", "Acrobat", "Beastmaster"
        };
        
        for (String skill : skillNames) {
            defaultData.put(skill + ".level", 0);
            defaultData.put(skill + ".xp", 0);
        }
        
        // Dotted keys in the map become nested paths under the UUID, giving the same
        // "<uuid>.<skill>.level" layout that addXp reads.
        skillsConfig.createSection(uuid, defaultData);
        saveSkillsConfig();
    }

    /**
     * Throttles experience per player across all skills: a call within 50 ms of the last accepted
     * one returns true. An accepted call stores the current time, so the check also records it.
     */
    private boolean shouldSkipXpGain(UUID uuid) {
        long now = System.currentTimeMillis();
        Long lastTime = lastXpGain.get(uuid);
        
        // Rejected calls do not refresh the timestamp, so steady rapid events are accepted about
        // once every 50 ms rather than blocked forever.
        if (lastTime != null && now - lastTime < 50) {
            return true;
        }
        
        lastXpGain.put(uuid, now);
        return false;
    }
    
    /**
     * Grants OreMiner experience, then tries an auto-smelt before the double-drop bonus. A
     * successful smelt replaces the normal drops and skips the double drop entirely.
     */
    private void handleOreMiner(Player player, BlockBreakEvent event, String uuid, Material material) {
        boolean leveledUp = addXp(uuid, "OreMiner", getConfigXp("OreMiner"), player, false);
        if (leveledUp) sendLevelUpMessage(player, "Ore Miner");
        
        // Auto-smelt logic - only if SmeltingExpert is unlocked
        int smeltingExpertLevel = skillsConfig.getInt(uuid + ".SmeltingExpert.level", 0);
        // The SmeltingExpert level gates auto-smelting even when OreMiner is 0, and only ores
        // present in AUTO_SMELT_MAP qualify.
        if (smeltingExpertLevel > 0 && AUTO_SMELT_MAP.containsKey(material.name())) {
            double chance = smeltingExpertLevel * getConfig().getDouble("skills.SmeltingExpert.auto_smelt_chance_per_level", 1);
            if (new Random().nextInt(100) < chance) {
                // Turns off the block's own drops so the single smelted item stands in for them.
                event.setDropItems(false);
                Material smeltedMaterial = AUTO_SMELT_MAP.get(material.name());
                if (smeltedMaterial != null) {
                    // The smelt also trains SmeltingExpert, but that addXp result is discarded, so
                    // a level-up from this path shows no message.
                    player.getWorld().dropItemNaturally(event.getBlock().getLocation(), new ItemStack(smeltedMaterial, 1));
                    
                    // Add SmeltingExpert XP
                    addXp(uuid, "SmeltingExpert", getConfigXp("SmeltingExpert"), player, false);
                }
                // Leaving here keeps a smelted ore from also getting the double-drop roll below.
                return;
            }
        }
        
        // Double drop logic
        int oreMinerLevel = skillsConfig.getInt(uuid + ".OreMiner.level", 0);
        if (oreMinerLevel <= 0) return;
        
        double oreMinerChance = oreMinerLevel * getConfig().getDouble("skills.OreMiner.double_drop_chance_per_level", 1);
        
        // Drops are computed for the held tool, so they match what the break itself yields.
        Collection<ItemStack> drops = event.getBlock().getDrops(player.getInventory().getItemInMainHand());
        for (ItemStack drop : drops) {
            // Each drop stack rolls on its own. A success adds a separate stack of twice that
            // drop's amount, on top of the normal drops the event still produces.
            if (Math.random() * 100 < oreMinerChance) {
                ItemStack doubleDrop = drop.clone();
                doubleDrop.setAmount(drop.getAmount() * 2);
                player.getWorld().dropItemNaturally(event.getBlock().getLocation(), doubleDrop);
            }
        }
    }
    
    /**
     * Grants TreeFeller experience for any log-like block. Each of its tool-based drops may add an
     * extra stack of twice its size at the block.
     */
    private void handleTreeFeller(Player player, BlockBreakEvent event, String uuid) {
        boolean leveledUp = addXp(uuid, "TreeFeller", getConfigXp("TreeFeller"), player, false);
        if (leveledUp) sendLevelUpMessage(player, "Tree Feller");
        
        // Double log chance
        int treeFellerLevel = skillsConfig.getInt(uuid + ".TreeFeller.level", 0);
        if (treeFellerLevel > 0) {
            Collection<ItemStack> drops = event.getBlock().getDrops(player.getInventory().getItemInMainHand());
            for (ItemStack drop : drops) {
                // The chance is recomputed for each drop with the same result; level 15 at 1.0 per
                // level succeeds when nextInt(100) is 0 to 14.
                double chance = treeFellerLevel * getConfig().getDouble("skills.TreeFeller.double_drop_chance_per_level", 1);
                if (new Random().nextInt(100) < chance) {
                    ItemStack doubleDrop = drop.clone();
                    doubleDrop.setAmount(drop.getAmount() * 2);
                    player.getWorld().dropItemNaturally(event.getBlock().getLocation(), doubleDrop);
                }
            }
        }
    }
    
    /**
     * Grants Farmer experience for a crop break and may add doubled copies of the crop's drops.
     */
    private void handleFarmer(Player player, BlockBreakEvent event, String uuid) {
        boolean leveledUp = addXp(uuid, "Farmer", getConfigXp("Farmer"), player, false);
        if (leveledUp) sendLevelUpMessage(player, "Farmer");
        
        // Double crop chance
        int farmerLevel = skillsConfig.getInt(uuid + ".Farmer.level", 0);
        if (farmerLevel > 0) {
            // Uses the tool-less getDrops, unlike the ore and log handlers, so the held item does
            // not change the drops considered here.
            Collection<ItemStack> drops = event.getBlock().getDrops();
            for (ItemStack drop : drops) {
                double chance = farmerLevel * getConfig().getDouble("skills.Farmer.double_drop_chance_per_level", 1);
                if (new Random().nextInt(100) < chance) {
                    ItemStack doubleDrop = drop.clone();
                    doubleDrop.setAmount(drop.getAmount() * 2);
                    player.getWorld().dropItemNaturally(event.getBlock().getLocation(), doubleDrop);
                }
            }
        }
    }
    
    /**
     * Grants Excavator experience for soft ground. With a level, a first roll decides whether any
     * bonus item drops and a second roll picks which one.
     */
    private void handleExcavator(Player player, BlockBreakEvent event, String uuid) {
        boolean leveledUp = addXp(uuid, "Excavator", getConfigXp("Excavator"), player, false);
        if (leveledUp) sendLevelUpMessage(player, "Excavator");
        
        // Bonus loot
        int excavatorLevel = skillsConfig.getInt(uuid + ".Excavator.level", 0);
        if (excavatorLevel > 0) {
            double chance = excavatorLevel * getConfig().getDouble("skills.Excavator.bonus_loot_chance_per_level", 1);
            if (new Random().nextInt(100) < chance) {
                // A fresh roll in [0, 100) picks the loot tier, independent of the level roll
                // above.
                Random random = new Random();
                double lootChance = random.nextDouble() * 100;
                ItemStack bonusLoot = getExcavatorBonusLoot(lootChance, random);
                if (bonusLoot != null) {
                    player.getWorld().dropItemNaturally(event.getBlock().getLocation(), bonusLoot);
                }
            }
        }
    }
    
    /**
     * Maps a roll in [0, 100) to one bonus item by cumulative bands: up to 40 bone, up to 60
     * rotten flesh, up to 70 leather, up to 85 iron nugget, up to 95 emerald, otherwise diamond.
     * It never returns null.
     */
    private ItemStack getExcavatorBonusLoot(double chance, Random random) {
        if (chance <= 40) return new ItemStack(Material.BONE, random.nextInt(2) + 1);
        else if (chance <= 60) return new ItemStack(Material.ROTTEN_FLESH, random.nextInt(2) + 1);
        else if (chance <= 70) return new ItemStack(Material.LEATHER);
        else if (chance <= 85) return new ItemStack(Material.IRON_NUGGET);
        else if (chance <= 95) return new ItemStack(Material.EMERALD);
        else return new ItemStack(Material.DIAMOND);
    }

    /**
     * Adds experience to one skill in memory and carries any overflow through as many level-ups as
     * it covers. Returns whether at least one level was gained; it does not save or message the
     * player.
     */
    private boolean addXp(String uuid, String skillName, int xpToAdd, Player player, boolean isAsync) {
        int currentLevel = skillsConfig.getInt(uuid + "." + skillName + ".level", 0);
        int currentXp = skillsConfig.getInt(uuid + "." + skillName + ".xp", 0);
        // Level n needs n × 10 experience, but at least 10, so levels 0 and 1 both need 10.
        int xpNeeded = Math.max(currentLevel * 10, 10);

        int newXp = currentXp + xpToAdd;
        boolean leveledUp = false;

        // Example: level 0 with 5 experience gains 20. 25 minus 10 gives level 1 with 15; 15 minus
        // 10 gives level 2 with 5; level 2 needs 20, so it stops there. The positive check keeps
        // the loop finite if the product is not positive.
        while (newXp >= xpNeeded && xpNeeded > 0) {
            newXp -= xpNeeded;
            currentLevel++;
            xpNeeded = currentLevel * 10;
            leveledUp = true;
        }

        // Leftover experience is stored, so progress toward the next level is never lost on a
        // level-up.
        skillsConfig.set(uuid + "." + skillName + ".level", currentLevel);
        skillsConfig.set(uuid + "." + skillName + ".xp", newXp);
        
        // Every caller here passes false, so this save-on-next-tick branch never runs.
        if (isAsync) {
            new BukkitRunnable() {
                @Override
                public void run() {
                    saveSkillsConfig();
                }
            }.runTask(this);
        }
        
        // xpNeeded in this log line is the requirement of the new level, which matches the menu's
        // "XP: x/y".
        if (debugMode && !isAsync) {
            getLogger().info(String.format("%s gained %d XP in %s (Level: %d, XP: %d/%d)",
                    player.getName(), xpToAdd, skillName, currentLevel, newXp, xpNeeded));
        }
        
        return leveledUp;
    }

    /**
     * Announces a level-up with a chat line and sound. Callers pass the spaced display name or the
     * bare key; both resolve to the same stored level.
     */
    private void sendLevelUpMessage(Player player, String skillName) {
        // Spaces are removed to rebuild the storage key, e.g. "Ore Miner" becomes "OreMiner". It
        // is called after addXp, so the new level is read.
        int level = skillsConfig.getInt(player.getUniqueId() + "." + skillName.replace(" ", "") + ".level", 1);
        player.sendMessage(ChatColor.GOLD + "" + ChatColor.BOLD + "SKILL LEVEL UP! " +
                           ChatColor.YELLOW + skillName + " " + ChatColor.GOLD + "[" + level + "]");

        player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1.0f, 1.0f);
        
        // Update player speed when leveling up Acrobat
        if (skillName.equalsIgnoreCase("Acrobat")) {
            // Walk speed is recomputed only here and on join, so an Acrobat level-up takes effect
            // at once.
            updatePlayerSpeed(player);
        }
    }

    /**
     * Builds a 54-slot menu showing up to 21 skills per page in three rows of seven inside a
     * border. It adds paging arrows and a close button, fills the rest with panes, and opens it.
     */
    public void openSkillsInventory(Player player, int page) {
        int skillsPerPage = 21;
        // With 15 skills and 21 per page, ceil(15 / 21) = 1 page, so neither arrow is shown.
        int totalPages = (int) Math.ceil((double) allSkills.size() / skillsPerPage);
        // Clamps any requested page, including values parsed from a click, into 0 to totalPages −
        // 1. An empty skill list still ends at page 0.
        page = Math.max(0, Math.min(page, totalPages - 1));
        
        // This title must keep the prefix onInventoryClick matches and the page number it parses.
        Inventory gui = Bukkit.createInventory(null, 54, ChatColor.DARK_GRAY + "SkillForge - Skills (Page " + (page + 1) + ")");
        String uuid = player.getUniqueId().toString();

        int start = page * skillsPerPage;
        int end = Math.min(start + skillsPerPage, allSkills.size());

        // Slots 10–16, 19–25 and 28–34 are the inner cells of rows two to four, leaving the outer
        // columns and top row for panes.
        int[] slots = {10, 11, 12, 13, 14, 15, 16, 19, 20, 21, 22, 23, 24, 25, 28, 29, 30, 31, 32, 33, 34};

        for (int i = start; i < end; i++) {
            SkillItem skill = allSkills.get(i);
            addSkillItem(gui, slots[i - start], skill.material, skill.name, uuid, skill.configKey);
        }

        // Arrows exist only when there is a page in that direction; their names are what
        // onInventoryClick compares against.
        if (page > 0) {
            ItemStack prev = new ItemStack(Material.ARROW);
            ItemMeta prevMeta = prev.getItemMeta();
            if (prevMeta != null) {
                prevMeta.setDisplayName(ChatColor.YELLOW + "Previous Page");
                prev.setItemMeta(prevMeta);
            }
            gui.setItem(45, prev);
        }
        
        if (page < totalPages - 1) {
            ItemStack next = new ItemStack(Material.ARROW);
            ItemMeta nextMeta = next.getItemMeta();
            if (nextMeta != null) {
                nextMeta.setDisplayName(ChatColor.YELLOW + "Next Page");
                next.setItemMeta(nextMeta);
            }
            gui.setItem(53, next);
        }
        
        ItemStack closeButton = new ItemStack(Material.BARRIER);
        ItemMeta closeMeta = closeButton.getItemMeta();
        if (closeMeta != null) {
            closeMeta.setDisplayName(ChatColor.RED + "Close Menu");
            closeButton.setItemMeta(closeMeta);
        }
        // Bottom-centre slot; its barrier material is what the click handler uses to close.
        gui.setItem(49, closeButton);
        
        // Must come last, since it only fills slots that are still empty and would otherwise cover
        // the buttons and icons.
        fillWithPanes(gui);
        player.openInventory(gui);
    }

    /**
     * Builds one icon showing level, experience toward the next level, a progress bar, and effect
     * lines computed from the same config keys and defaults the handlers use.
     */
    private void addSkillItem(Inventory gui, int slot, Material material, String name, String uuid, String configKey) {
        int level = skillsConfig.getInt(uuid + "." + configKey + ".level", 0);
        int xp = skillsConfig.getInt(uuid + "." + configKey + ".xp", 0);
        // Same requirement formula as addXp, so the "x/y" shown matches the real threshold.
        int nextLevelXp = Math.max(level * 10, 10);
        
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        
        if (meta != null) {
            meta.setDisplayName(ChatColor.GOLD + name);
            List<String> lore = new ArrayList<>();
            lore.add(ChatColor.GRAY + "Level: " + ChatColor.GREEN + level);
            lore.add(ChatColor.GRAY + "XP: " + ChatColor.AQUA + xp + "/" + nextLevelXp);
            lore.add(getProgressBar(xp, nextLevelXp));
            
            // Chooses effect lines by display name, so a new skill needs a case here as well as an
            // entry in allSkills; an unmatched name shows no effect line.
            switch (name) {
                case "Ore Miner":
                    lore.add(ChatColor.GRAY + "Effect: " + (level * getConfig().getDouble("skills.OreMiner.double_drop_chance_per_level", 1)) + "% chance for double ores");
                    break;
                case "Tree Feller":
                    lore.add(ChatColor.GRAY + "Effect: " + (level * getConfig().getDouble("skills.TreeFeller.double_drop_chance_per_level", 1)) + "% chance for double logs");
                    break;
                case "Farmer":
                    lore.add(ChatColor.GRAY + "Effect: " + (level * getConfig().getDouble("skills.Farmer.double_drop_chance_per_level", 1)) + "% chance for double crops");
                    break;
                case "Smelting Expert":
                    lore.add(ChatColor.GRAY + "Effect: " + (level * getConfig().getDouble("skills.SmeltingExpert.auto_smelt_chance_per_level", 1)) + "% chance to auto-smelt ores");
                    break;
                case "Excavator":
                    lore.add(ChatColor.GRAY + "Effect: " + (level * getConfig().getDouble("skills.Excavator.bonus_loot_chance_per_level", 1)) + "% chance for bonus loot");
                    break;
                case "Fisherman":
                    lore.add(ChatColor.GRAY + "Effect: " + (level * getConfig().getDouble("skills.Fisherman.double_catch_chance_per_level", 1)) + "% chance for double fish/loot");
                    break;
                case "Swordsman":
                    lore.add(ChatColor.GRAY + "Effect: +" + (level * getConfig().getDouble("skills.Swordsman.damage_bonus_per_level", 0.1)) + " sword damage");
                    break;
                case "Archer":
                    lore.add(ChatColor.GRAY + "Effect: " + (level * getConfig().getDouble("skills.Archer.double_damage_chance_per_level", 1)) + "% chance for double damage");
                    lore.add(ChatColor.GRAY + "Effect: " + (level * getConfig().getDouble("skills.Archer.arrow_retrieval_chance_multiplier", 5)) + "% arrow retrieval chance");
                    break;
                case "Alchemist":
                    lore.add(ChatColor.GRAY + "Effect: " + (level * getConfig().getDouble("skills.Alchemist.double_potion_chance_per_level", 1)) + "% chance for double potions");
                    break;
                case "Defense":
                    // Stored as a fraction per level and multiplied by 100 for display; level 40
                    // at 0.005 shows 20.0%.
                    lore.add(ChatColor.GRAY + "Effect: " + (level * getConfig().getDouble("skills.Defense.damage_reduction_per_level", 0.005) * 100) + "% damage reduction");
                    break;
                case "Hunter":
                    lore.add(ChatColor.GRAY + "Effect: " + (level * getConfig().getDouble("skills.Hunter.double_drop_chance_per_level", 1)) + "% chance for double mob drops");
                    break;
                case "Looter":
                    lore.add(ChatColor.GRAY + "Effect: " + (level * getConfig().getDouble("skills.Looter.bonus_loot_chance_per_level", 1)) + "% chance for bonus chest loot");
                    break;
                case "Recycler":
                    lore.add(ChatColor.GRAY + "Effect: " + (level * getConfig().getDouble("skills.Recycler.refund_chance_per_level", 1)) + "% chance to refund items when crafting");
                    break;
                case "Acrobat":
                    lore.add(ChatColor.GRAY + "Effect: " + (level * getConfig().getDouble("skills.Acrobat.fall_damage_reduction_per_level", 0.01) * 100) + "% fall damage reduction");
                    lore.add(ChatColor.GRAY + "Effect: +" + (level * getConfig().getDouble("skills.Acrobat.speed_bonus_per_level", 0.001) * 100) + "% movement speed");
                    break;
                case "Beastmaster":
                    lore.add(ChatColor.GRAY + "Effect: +" + (level * getConfig().getDouble("skills.Beastmaster.bonus_health_per_level", 0.5)) + " bonus health for tamed animals");
                    lore.add(ChatColor.GRAY + "Effect: +" + (level * getConfig().getDouble("skills.Beastmaster.bonus_damage_per_level", 0.1)) + " bonus damage for tamed animals");
                    lore.add(ChatColor.GRAY + "Effect: " + (level * getConfig().getDouble("skills.Beastmaster.twin_chance_per_level", 0.5)) + "% chance to breed twins");
                    break;
            }
            
            meta.setLore(lore);
            item.setItemMeta(meta);
            // Only placed when meta exists, so an icon whose meta is null leaves the slot for
            // fillWithPanes.
            gui.setItem(slot, item);
        }
    }

    /**
     * Draws a 20-cell text bar and a whole-number percentage, both truncated. Example: 15 of 20
     * gives 15 bars and 75%.
     */
    private String getProgressBar(int current, int max) {
        // max is at least 10 as passed from addSkillItem, so the division never divides by zero.
        int bars = (int)((double)current / max * 20);
        StringBuilder progress = new StringBuilder(ChatColor.GRAY + "[");
        progress.append(ChatColor.GREEN);
        for (int i = 0; i < 20; i++) {
            progress.append(i < bars ? "|" : " ");
        }
        progress.append(ChatColor.GRAY).append("] ").append((int)((double)current/max*100)).append("%");
        return progress.toString();
    }

    /**
     * Fills every empty slot with a blank-named black pane so the menu has no open spaces.
     */
    private void fillWithPanes(Inventory gui) {
        ItemStack filler = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
        ItemMeta fillerMeta = filler.getItemMeta();
        if (fillerMeta != null) {
            fillerMeta.setDisplayName(" ");
            filler.setItemMeta(fillerMeta);
        }
        
        for (int i = 0; i < gui.getSize(); i++) {
            if (gui.getItem(i) == null) {
                gui.setItem(i, filler);
            }
        }
    }

    /**
     * Writes the whole in-memory tree to skills.yml. A failed write is logged and the in-memory
     * data is kept, ready for the next save.
     */
    private void saveSkillsConfig() {
        try {
            skillsConfig.save(skillsFile);
            if (debugMode) getLogger().info("Saved skills.yml successfully");
        } catch (IOException e) {
            getLogger().severe("Could not save skills.yml!");
            if (debugMode) e.printStackTrace();
        }
    }
    
    /**
     * Builds the static auto-smelt table once at class load; ores not listed can never auto-smelt.
     */
    private static Map<String, Material> createAutoSmeltMap() {
        Map<String, Material> map = new HashMap<>();
        map.put("IRON_ORE", Material.IRON_INGOT);
        map.put("GOLD_ORE", Material.GOLD_INGOT);
        map.put("NETHER_GOLD_ORE", Material.GOLD_INGOT);
        map.put("ANCIENT_DEBRIS", Material.NETHERITE_SCRAP);
        map.put("COPPER_ORE", Material.COPPER_INGOT);
        // Add deepslate variants
        map.put("DEEPSLATE_IRON_ORE", Material.IRON_INGOT);
        map.put("DEEPSLATE_GOLD_ORE", Material.GOLD_INGOT);
        map.put("DEEPSLATE_COPPER_ORE", Material.COPPER_INGOT);
        return map;
    }
    
    private void startAutoSaveTask() {
        // Runs on the main thread every 1200 ticks after a first 1200-tick delay, about a minute
        // at the normal 20 ticks per second, which bounds how much progress an unclean stop can
        // lose.
        new BukkitRunnable() {
            @Override
            public void run() {
                saveSkillsConfig();
            }
        }.runTaskTimer(this, 1200L, 1200L);
    }

    /**
     * Per-action experience for a skill from config.yml, defaulting to 1 when the key is absent
     * after a reload.
     */
    private int getConfigXp(String skillName) {
        return getConfig().getInt("skills." + skillName + ".xp_per_action", 1);
    }

    /**
     * Linear scan of ORES; types not listed there never reach handleOreMiner.
     */
    private boolean isOre(Material material) {
        for (Material ore : ORES) {
            if (material == ore) return true;
        }
        return false;
    }

    /**
     * Name-suffix match, so stripped logs, nether stems and wood blocks all count, plus mangrove
     * roots as a special case.
     */
    private boolean isLog(Material material) {
        return material.name().endsWith("_LOG") || 
               material.name().endsWith("_STEM") || 
               material.name().endsWith("_WOOD") || 
               material == Material.MANGROVE_ROOTS;
    }

    /**
     * Matches by block type only, so a crop block of any growth stage counts as a harvest.
     */
    private boolean isCrop(Material material) {
        return material == Material.WHEAT || 
               material == Material.CARROTS || 
               material == Material.POTATOES || 
               material == Material.BEETROOTS || 
               material == Material.MELON || 
               material == Material.PUMPKIN || 
               material == Material.SUGAR_CANE || 
               material == Material.COCOA || 
               material == Material.NETHER_WART ||
               material == Material.SWEET_BERRY_BUSH ||
               material == Material.CACTUS ||
               material == Material.KELP;
    }

    /**
     * Fixed list of soft ground types; stone and other pick-mined blocks are not included.
     */
    private boolean isExcavationMaterial(Material material) {
        return material == Material.DIRT || 
               material == Material.GRASS_BLOCK || 
               material == Material.SAND || 
               material == Material.GRAVEL ||
               material == Material.COARSE_DIRT ||
               material == Material.PODZOL ||
               material == Material.MYCELIUM ||
               material == Material.RED_SAND ||
               material == Material.SOUL_SAND ||
               material == Material.SOUL_SOIL ||
               material == Material.CLAY;
    }
    
    /**
     * Sets walk speed from the Acrobat level: 0.2 plus the per-level bonus, capped at 1.0.
     * Example: level 50 at 0.001 gives 0.25.
     */
    private void updatePlayerSpeed(Player player) {
        int level = skillsConfig.getInt(player.getUniqueId() + ".Acrobat.level", 0);
        if (level > 0) {
            double bonus = level * getConfig().getDouble("skills.Acrobat.speed_bonus_per_level", 0.001);
            // 1.0 is the largest value setWalkSpeed accepts, so the cap keeps high levels from
            // going out of range.
            player.setWalkSpeed((float) Math.min(0.2 + bonus, 1.0)); // Cap at max walk speed
        } else {
            player.setWalkSpeed(0.2f); // Reset to default if no bonus
        }
    }
}
