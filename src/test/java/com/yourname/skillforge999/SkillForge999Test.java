package com.yourname.skillforge999;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.bukkit.Console;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.block.Block;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.event.block.BlockBreakEvent;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Each job of the plugin, typed at the stand-in server's console with the plugin loaded from plugin.yml. */
class SkillForge999Test {
    /**
     * The fifteen skill keys used both under skills.<name> in config.yml and under <uuid>.<name>
     * in skills.yml; the menu shows one item for each of them plus the close button, which gives
     * the 16 slots counted below.
     */
    private static final List<String> SKILLS = List.of("OreMiner", "TreeFeller", "Farmer", "SmeltingExpert",
            "Excavator", "Fisherman", "Swordsman", "Archer", "Alchemist", "Defense", "Hunter", "Looter", "Recycler",
            "Acrobat", "Beastmaster");
    /**
     * Exact line printed when a player opens the menu; several checks also filter it out of the
     * output.
     */
    private static final String OPENS_MENU = "[ann] opens \"SkillForge - Skills (Page 1)\"";

    /**
     * JUnit makes a new directory for each test, so no config or skills file carries over between
     * tests.
     */
    @TempDir
    File root;
    private Server server;
    private Console console;

    /** Writes the test's own config.yml and ann's skills.yml entries ("path=value ..."), then starts the server. */
    private void start(String config, String annSkills) throws Exception {
        write("config.yml", config, "");
        write("skills.yml", annSkills, uuid("ann") + ".");
        server = new Server(root);
        server.start();
        console = new Console(server);
    }

    /**
     * Entries are separated by single spaces, and each value is parsed as a Double, so every entry
     * must be "path=number" or this throws; ints such as "level=2" are stored as 2.0. A second
     * call to the same file replaces it entirely.
     */
    private void write(String file, String entries, String prefix) throws IOException {
        if (entries.isEmpty()) return;
        YamlConfiguration yaml = new YamlConfiguration();
        for (String entry : entries.split(" ")) {
            yaml.set(prefix + entry.split("=")[0], Double.valueOf(entry.split("=")[1]));
        }
        data().mkdirs();
        yaml.save(new File(data(), file));
    }

    private File data() {
        return new File(root, "plugins/SkillForge999");
    }

    /**
     * Offline-mode style UUID built from "OfflinePlayer:" plus the name; the checks depend on the
     * plugin saving players under this same key.
     */
    private static String uuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)).toString();
    }

    private YamlConfiguration saved(String file) {
        return YamlConfiguration.loadConfiguration(new File(data(), file));
    }

    /** Types the lines at the console, each followed by a tick and 50 ms, and returns what it printed. */
    private String run(String... lines) throws InterruptedException {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            for (String line : lines) console.step(line);
        } finally {
            System.setOut(out);
        }
        return printed.toString();
    }

    /** Stops the server, which saves skills.yml, and gives ann's "Skill level:xp" for each skill named. */
    private String annSkills(String... skills) {
        server.stop();
        YamlConfiguration saved = saved("skills.yml");
        String ann = uuid("ann") + ".";
        return Arrays.stream(skills).map(skill -> skill + " " + saved.getInt(ann + skill + ".level", 0) + ":"
                + saved.getInt(ann + skill + ".xp", 0)).collect(Collectors.joining(", "));
    }

    /**
     * Each expected line has to match a whole printed line; order and extra lines are ignored, and
     * on failure the full output is shown.
     */
    private static void assertLines(String printed, String... expected) {
        assertTrue(printed.lines().toList().containsAll(List.of(expected)), printed);
    }

    @Test
    void startFillsConfigKeepsValuesRegistersCommandsAndSavesSkills() throws Exception {
        // Only one Swordsman value is given; the plugin has to add all missing defaults without
        // overwriting the 2.
        start("skills.Swordsman.damage_bonus_per_level=2", "");
        YamlConfiguration config = saved("config.yml");
        for (String skill : SKILLS) assertEquals(1, config.getInt("skills." + skill + ".xp_per_action", 0), skill);
        assertEquals(0.5, config.getDouble("skills.Beastmaster.twin_chance_per_level", 0));
        assertEquals(2, config.getDouble("skills.Swordsman.damage_bonus_per_level", 0));
        assertTrue(new File(data(), "skills.yml").exists());

        assertLines(run("cmd ann skillforge"), OPENS_MENU);
        assertLines(run("cmd ann sf"), OPENS_MENU);
        assertLines(run("cmd ann sfdebug"), "[ann] You do not have permission to use this command.");
        // The 1200 ticks let the plugin save skills.yml while the server is still running, since
        // the check reads the file directly. The later 2 XP leave a total of 5, below the 10 that
        // level 0 needs.
        run("smelt ann 3", "tick 1200");
        assertEquals(3, saved("skills.yml").getInt(uuid("ann") + ".SmeltingExpert.xp", 0));
        run("smelt ann 2");
        assertEquals("SmeltingExpert 0:5", annSkills("SmeltingExpert"));
    }

    @Test
    void menuShowsEverySkillAndTheCloseButtonAndRefusesTheConsole() throws Exception {
        // The XP needed is 10 per level, with level 0 also needing 10. At level 2 that is 20, so
        // 10 XP fills 10 of 20 bar cells (50%). The 2.0% effect is the level times the default
        // per-level chance.
        start("", "OreMiner.level=2 OreMiner.xp=10");
        String printed = run("cmd ann sf", "cmd console skillforge");
        assertLines(printed, OPENS_MENU, "  slot 10: DIAMOND_PICKAXE \"Ore Miner\" | Level: 2 | XP: 10/20"
                        + " | [||||||||||          ] 50% | Effect: 2.0% chance for double ores",
                "  slot 28: BONE \"Beastmaster\" | Level: 0 | XP: 0/10 | [                    ] 0%"
                        + " | Effect: +0.0 bonus health for tamed animals | Effect: +0.0 bonus damage for tamed animals"
                        + " | Effect: 0.0% chance to breed twins",
                "  slot 49: BARRIER \"Close Menu\"", "[console] Only players can use this command!");
        assertEquals(16, printed.lines().filter(line -> line.startsWith("  slot ")).count());
    }

    @Test
    void menuClicksAreCancelledAndCloseClosesWithoutPageArrows() throws Exception {
        start("", "");
        // Clicks on a skill, on an empty slot and on the close button are all cancelled. The close
        // click prints its closing line before its own "click cancelled".
        String printed = run("cmd ann sf", "click ann 10", "click ann 0", "click ann 49");
        assertEquals(List.of("click cancelled", "click cancelled", "[ann] closes the menu", "click cancelled"),
                printed.lines().filter(line -> !line.startsWith(" ") && !line.equals(OPENS_MENU)).toList());
        assertFalse(printed.contains("ARROW"), printed);
    }

    @Test
    void reloadNeedsThePermissionAndOtherArgumentsGiveTheUsage() throws Exception {
        // The config is rewritten after start, so the 7 takes effect only after a reload. The
        // first reload comes from a player without op and gets the usage text.
        start("skills.OreMiner.double_drop_chance_per_level=1", "OreMiner.level=1");
        write("config.yml", "skills.OreMiner.double_drop_chance_per_level=7", "");
        assertLines(run("cmd ann sf reload"), "[ann] Usage: /sf [reload]");
        String printed = run("op ann", "cmd ann sf reload", "cmd ann sf");
        assertLines(printed, "[ann] SkillForge999 config reloaded!");
        // Level 1 times the reloaded chance of 7 gives 7.0%.
        assertTrue(printed.contains("Effect: 7.0% chance for double ores"), printed);
        // The usage text echoes the label that was typed.
        assertLines(run("cmd ann skillforge other"), "[ann] Usage: /skillforge [reload]");
    }

    @Test
    void debugNeedsThePermissionAndTogglesXpLogging() throws Exception {
        start("", "");
        List<String> log = new ArrayList<>();
        // The handler collects every message from the plugin's logger; only the XP line written
        // while debug is on is expected.
        Logger.getLogger("SkillForge999").addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                log.add(record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        assertLines(run("cmd ann sfdebug", "smelt ann 1"), "[ann] You do not have permission to use this command.");
        assertLines(run("op ann", "cmd ann sfdebug", "smelt ann 2"), "[ann] Debug mode enabled");
        assertLines(run("cmd ann sfdebug", "smelt ann 4"), "[ann] Debug mode disabled");
        // Only the middle smelt is logged. Its total of 3 is the 1 XP from the first smelt plus
        // this 2; the 4 after debug is toggled off is not logged.
        assertEquals(List.of("ann gained 2 XP in SmeltingExpert (Level: 0, XP: 3/10)"),
                log.stream().filter(message -> message.contains("gained")).toList());
    }

    @Test
    void joinSavesANewPlayerAtZeroAndSetsWalkSpeedFromAcrobat() throws Exception {
        start("", "Acrobat.level=50");
        // Acrobat 50 gives 0.2 plus 50 × 0.001 = 0.25, while bob has no saved data and keeps 0.2.
        assertLines(run("join ann", "join bob"), "[ann] walk speed 0.25", "[bob] walk speed 0.2");
        YamlConfiguration saved = saved("skills.yml");
        for (String skill : SKILLS) {
            // The default of -1 tells a missing entry apart from a saved zero.
            assertEquals(0, saved.getInt(uuid("bob") + "." + skill + ".level", -1), skill);
            assertEquals(0, saved.getInt(uuid("bob") + "." + skill + ".xp", -1), skill);
        }
    }

    @Test
    void oreMinerLevelsUpDoublesDropsAndAutoSmeltsWithSmeltingExpert() throws Exception {
        // Chances of 100 per level make every roll succeed at level 1. The 9 XP plus 1 for the
        // break reaches the 10 that level 1 needs, giving level 2 with 0 XP.
        start("skills.OreMiner.double_drop_chance_per_level=100 skills.SmeltingExpert.auto_smelt_chance_per_level=100",
                "OreMiner.level=1 OreMiner.xp=9 SmeltingExpert.level=1");
        assertLines(run("break ann COAL_ORE"), "[ann] SKILL LEVEL UP! Ore Miner [2]",
                "[ann] sound ENTITY_PLAYER_LEVELUP", "drop COAL_ORE x2 at 0 64 0", "drop COAL_ORE x1 at 0 64 0");
        // The iron ore's own drop is replaced by one ingot, and the auto-smelt gives
        // SmeltingExpert its 1 XP.
        assertEquals("drop IRON_INGOT x1 at 0 64 0", run("break ann IRON_ORE").strip());
        assertEquals("OreMiner 2:1, SmeltingExpert 1:1", annSkills("OreMiner", "SmeltingExpert"));
    }

    @Test
    void treeFellerDoublesLogDrops() throws Exception {
        start("skills.TreeFeller.double_drop_chance_per_level=100", "TreeFeller.level=1");
        assertLines(run("break ann OAK_LOG"), "drop OAK_LOG x2 at 0 64 0");
        assertEquals("TreeFeller 1:1", annSkills("TreeFeller"));
    }

    @Test
    void farmerDoublesCropDrops() throws Exception {
        start("skills.Farmer.double_drop_chance_per_level=100", "Farmer.level=1");
        assertLines(run("break ann WHEAT"), "drop WHEAT x2 at 0 64 0");
        assertEquals("Farmer 1:1", annSkills("Farmer"));
    }

    @Test
    void excavatorDropsBonusLoot() throws Exception {
        start("skills.Excavator.bonus_loot_chance_per_level=100", "Excavator.level=1");
        List<String> drops = run("break ann GRAVEL").lines().toList();
        // The bonus item is printed before the block's own drop.
        assertEquals("drop GRAVEL x1 at 0 64 0", drops.get(1));
        assertTrue(drops.get(0).matches("drop (BONE|ROTTEN_FLESH|LEATHER|IRON_NUGGET|EMERALD|DIAMOND) x[12] at 0 64 0"),
                drops.toString());
        assertEquals("Excavator 1:1", annSkills("Excavator"));
    }

    @Test
    void smeltingGivesXpTimesExperienceAcrossLevelsWithoutMessage() throws Exception {
        start("skills.SmeltingExpert.xp_per_action=5", "");
        // 7 × 5 = 35 XP. Level 0 takes 10 and level 1 takes 10, so level 2 is reached with 15 of
        // the 20 it needs. Neither level-up prints anything.
        assertEquals("", run("smelt ann 7", "smelt ann 0"));
        assertEquals("SmeltingExpert 2:15", annSkills("SmeltingExpert"));
    }

    @Test
    void fishermanDoublesTheCatch() throws Exception {
        start("skills.Fisherman.double_catch_chance_per_level=100", "Fisherman.level=1");
        assertLines(run("fish ann LEATHER 2"), "caught LEATHER x4");
        assertEquals("Fisherman 1:1", annSkills("Fisherman"));
    }

    @Test
    void brewingCountsOnlyAtTheStandThePlayerClicked() throws Exception {
        // A brew counts only when it is at a stand ann has used. Only the brew at 5 64 5 after her
        // click doubles a potion and gives the 1 XP.
        start("skills.Alchemist.double_potion_chance_per_level=100", "Alchemist.level=1");
        String single = "results POTION x1, POTION x1, POTION x1";
        assertLines(run("brew 5 64 5"), single);
        assertLines(run("use ann BREWING_STAND 5 64 5", "brew 5 64 5", "brew 6 64 5"),
                "results POTION x2, POTION x1, POTION x1", single);
        assertEquals("Alchemist 1:1", annSkills("Alchemist"));
    }

    @Test
    void experiencePickupsOfTenGiveAlchemistXpAndAllGetTheBonus() throws Exception {
        start("", "Alchemist.level=50");
        // Alchemist 50 adds 50%: 30 becomes 45, and 9 × 1.5 = 13.5 truncates to 13. Only the 30
        // pickup gives XP.
        assertLines(run("orb ann 30", "orb ann 9"), "experience 45", "experience 13");
        assertEquals("Alchemist 50:1", annSkills("Alchemist"));
    }

    @Test
    void swordsmanAddsDamageOnlyWithASword() throws Exception {
        start("", "Swordsman.level=10");
        // Level 10 adds 1.0 to a sword hit, i.e. 0.1 per level. The bow hit adds nothing and gives
        // no XP.
        assertLines(run("hold ann DIAMOND_SWORD", "hit ann COW 5"), "damage 6.0");
        assertLines(run("hold ann BOW", "hit ann COW 5"), "damage 5.0");
        assertEquals("Swordsman 10:1", annSkills("Swordsman"));
    }

    @Test
    void hunterDropsTheAnimalsTableOnTheNextTickOnlyForAKill() throws Exception {
        start("skills.Hunter.double_drop_chance_per_level=100", "Hunter.level=1");
        // The non-lethal hit drops nothing. The killing hit's loot appears during the tick that
        // run passes, and both hits give XP.
        assertEquals("damage 1.0", run("hit ann COW 1").strip());
        assertLines(run("hit ann COW 20"), "drop LEATHER x1 at 0 64 0", "drop BEEF x1 at 0 64 0");
        assertEquals("Hunter 1:2", annSkills("Hunter"));
    }

    @Test
    void archerDoublesDamageAndGivesTheArrowBack() throws Exception {
        start("skills.Archer.double_damage_chance_per_level=100 skills.Archer.arrow_retrieval_chance_multiplier=100",
                "Archer.level=1");
        // The 100% rolls double 3 to 6 damage and drop the arrow back.
        assertLines(run("shoot ann PIG 3"), "damage 6.0", "drop ARROW x1 at 0 64 0");
        assertEquals("Archer 1:1", annSkills("Archer"));
    }

    @Test
    void defenseReducesDamageOtherThanFalling() throws Exception {
        start("", "Defense.level=100");
        // Defense 100 halves lava damage, i.e. 0.5% per level. Acrobat gets nothing for a
        // non-fall.
        assertLines(run("hurt ann LAVA 10"), "damage 5.0");
        assertEquals("Defense 100:1, Acrobat 0:0", annSkills("Defense", "Acrobat"));
    }

    @Test
    void acrobatGainsXpFromFallsReducesThemAndRaisesWalkSpeed() throws Exception {
        start("", "Acrobat.level=50 Acrobat.xp=496");
        // 496 + 4 = 500 = 50 × 10, so Acrobat reaches level 51 with 0 XP, and the walk speed rises
        // to 0.251. The fall is cut by 51%.
        assertLines(run("hurt ann FALL 4"), "[ann] SKILL LEVEL UP! Acrobat [51]", "[ann] walk speed 0.251",
                "damage " + 4 * (1 - 0.51));
        assertEquals("Acrobat 51:0, Defense 0:0", annSkills("Acrobat", "Defense"));
    }

    @Test
    void looterDropsBonusCopiesOfTheContentsOncePerContainer() throws Exception {
        start("skills.Looter.bonus_loot_chance_per_level=100", "Looter.level=1");
        // The same chest opened twice gives loot once but XP twice.
        assertTrue(run("open ann CHEST DIAMOND:3", "open ann CHEST DIAMOND:3").strip().matches("drop DIAMOND x[12] at 0 64 0"));
        assertEquals("Looter 1:2", annSkills("Looter"));
    }

    @Test
    void looterCountsTheSevenContainersOnly() throws Exception {
        start("", "");
        // CRAFTING has no container holder, so only the other seven give XP.
        run("open ann CHEST", "open ann BARREL", "open ann DISPENSER", "open ann DROPPER", "open ann FURNACE",
                "open ann HOPPER", "open ann SHULKER_BOX", "open ann CRAFTING");
        assertEquals("Looter 0:7", annSkills("Looter"));
    }

    @Test
    void recyclerRefundsOneOrTwoItemsOfTheGridButNotTheResult() throws Exception {
        start("skills.Recycler.refund_chance_per_level=100", "Recycler.level=1");
        // The first item after the player fills slot 0, the result slot, which is never refunded.
        // Only the grid items come back.
        List<String> refunds = run("craft ann ARROW FEATHER", "craft ann ARROW FEATHER", "craft ann ARROW FEATHER",
                "craft ann BOW BONE BONE BONE").lines().toList();
        assertEquals(Collections.nCopies(3, "[ann] receives FEATHER x1"), refunds.subList(0, 3));
        List<String> fromFullerGrid = refunds.subList(3, refunds.size());
        assertTrue(!fromFullerGrid.isEmpty() && fromFullerGrid.size() <= 2
                && fromFullerGrid.stream().allMatch("[ann] receives BONE x1"::equals), refunds.toString());
        assertEquals("Recycler 1:4", annSkills("Recycler"));
    }

    @Test
    void tamingGivesXpAndHealsThePetToItsBonusHealth() throws Exception {
        start("", "Beastmaster.level=1");
        // The tame's XP lifts level 1 to level 2 with 0 XP, and the wolf is healed up to its
        // raised maximum.
        assertLines(run("tame ann WOLF"), "[ann] SKILL LEVEL UP! Beastmaster [2]", "WOLF health 21.0 of max 21.0");
        assertEquals("Beastmaster 2:0", annSkills("Beastmaster"));
    }

    @Test
    void breedingGivesXpAndMaySpawnATwin() throws Exception {
        start("skills.Beastmaster.twin_chance_per_level=100", "Beastmaster.level=1");
        assertLines(run("breed ann COW"), "spawn COW at 0 64 0");
        assertEquals("Beastmaster 1:5", annSkills("Beastmaster"));
    }

    @Test
    void petsDealBonusDamageByTheOwnersLevelWithoutXp() throws Exception {
        start("", "Beastmaster.level=10");
        // Level 10 adds 1.0 to the pet's bite, and the owner gains no XP from it.
        assertLines(run("bite ann PIG 4"), "damage 5.0");
        assertEquals("Beastmaster 10:0", annSkills("Beastmaster"));
    }

    @Test
    void secondGainWithin50msIsIgnored() throws Exception {
        start("", "");
        // execute neither ticks nor sleeps, so the second gain falls within 50 ms of the first and
        // is ignored. The run that follows waits after its tick, so its smelt counts, giving 2.
        console.execute("smelt ann 1");
        console.execute("smelt ann 1");
        run("tick", "smelt ann 1");
        assertEquals("SmeltingExpert 0:2", annSkills("SmeltingExpert"));
    }

    @Test
    void silkTouchCancelledBreaksAndOtherBlocksGiveNothing() throws Exception {
        start("", "");
        // Neither the silk-touch break, the chest nor the cancelled break may give OreMiner XP.
        run("hold ann DIAMOND_PICKAXE silk", "break ann COAL_ORE", "hold ann DIAMOND_PICKAXE", "break ann CHEST");
        BlockBreakEvent cancelled = new BlockBreakEvent(new Block(Material.COAL_ORE, server.location(0, 64, 0)),
                server.player("ann"));
        cancelled.setCancelled(true);
        server.getPluginManager().callEvent(cancelled);
        assertEquals("OreMiner 0:0", annSkills("OreMiner"));
    }
}
