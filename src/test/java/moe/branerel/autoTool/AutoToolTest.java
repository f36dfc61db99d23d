/*
 * Checks AutoTool end to end by feeding console lines to a StandInServer and comparing what it
 * prints, and checks the VersionUtils block lists directly. Before each test, Steve joins as op,
 * Alex joins without permissions and Steve runs the command, so Steve's open view is the settings
 * inventory.
 */
package moe.branerel.autoTool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.StandInServer;

/**
 * Drives the plug-in as the stand-in server loads it from plugin.yml, with console lines.
 */
class AutoToolTest {

    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    /**
     * The server passes itself to Bukkit.setServer when it is built, so each test's server
     * replaces the one before.
     */
    private final StandInServer server = new StandInServer(new PrintStream(output, true));

    @BeforeEach
    void load() throws Exception {
        server.load(getClass().getClassLoader());
        run("join Steve op", "join Alex", "cmd Steve autotool");
    }

    /**
     * The server catches runtime errors from a line and prints them as Error lines, so a bad line
     * fails an assertion instead of throwing.
     */
    private String run(String... lines) throws InterruptedException {
        output.reset();
        for (String line : lines) {
            server.handle(line);
        }
        return output.toString();
    }

    @Test
    void commandOpensSettingsForPlayersOnly() throws Exception {
        // Only filled slots are listed, with colour codes stripped: 11 toggles AutoTool, 13 the
        // axe for PvP and 15 the enchant preference.
        assertEquals("Steve opens AutoTool Settings\n  11: REDSTONE_BLOCK \"AutoTool: OFF\"\n"
                + "  13: IRON_AXE \"Use Axe for PvP: ON\"\n  15: ENCHANTED_BOOK \"Prefer Enchant: None\"\n",
                run("cmd Steve autotool"));
        assertEquals("Only players can use this command.\n", run("cmd console autotool"));
    }

    @Test
    void settingsButtons() throws Exception {
        assertTrue(run("click Steve 11").contains("[Steve] AutoTool is now enabled.\n"));
        // The second click turns it off again, and the redrawn settings show OFF.
        assertTrue(run("click Steve 11").contains("11: REDSTONE_BLOCK \"AutoTool: OFF\""));
        assertTrue(run("click Steve 13").contains("[Steve] Use Axe for PvP is now OFF."));
        // The preference goes from NONE to SILK_TOUCH, the next click makes the button show
        // Fortune, and a third click returns it to NONE.
        assertTrue(run("click Steve 15").contains("Enchant preference set to SILK_TOUCH."));
        assertTrue(run("click Steve 15").contains("15: ENCHANTED_BOOK \"Prefer Enchant: Fortune\""));
        assertTrue(run("click Steve 15").contains("Enchant preference set to NONE."));
        assertEquals("Click cancelled\n", run("click Steve 30"));

        // Alex has no permissions and his own inventory open
        assertEquals("Click not cancelled\n", run("click Alex 13"));
        // Once Alex has the settings open, the click is refused for lack of permission and is
        // still cancelled.
        run("cmd Alex autotool");
        assertEquals("[Alex] You do not have permission to change this setting.\nClick cancelled\n",
                run("click Alex 13"));
    }

    @Test
    void switchesBackAfterASecondIdle() throws Exception {
        run("click Steve 11", "give Steve 3 DIAMOND_PICKAXE");
        assertEquals("Steve holds slot 3: DIAMOND_PICKAXE\n", run("mine Steve STONE"));
        assertEquals("", run("wait 700"));
        // The return to slot 0 comes between the 700 ms and 1500 ms marks.
        assertEquals("Steve holds slot 0: AIR\n", run("wait 800"));
    }

    @Test
    void ownSlotChoiceCancelsSwitchBack() throws Exception {
        // After Steve picks slot 5 by hand following the switch, no switch back is printed within
        // 1.5 s.
        run("click Steve 11", "give Steve 3 DIAMOND_PICKAXE", "mine Steve STONE", "slot Steve 5");
        assertEquals("", run("wait 1500"));
    }

    @Test
    void minesWithTheBestTool() throws Exception {
        // AutoTool starts off, so mining changes nothing.
        assertEquals("", run("give Steve 0 WOODEN_PICKAXE", "give Steve 2 DIAMOND_PICKAXE",
                "give Steve 4 IRON_AXE", "give Steve 6 IRON_SHOVEL", "mine Steve STONE"));
        run("click Steve 11");
        assertEquals("Steve holds slot 2: DIAMOND_PICKAXE\n", run("mine Steve STONE"));
        assertEquals("Steve holds slot 4: IRON_AXE\n", run("mine Steve OAK_LOG"));
        assertEquals("Steve holds slot 6: IRON_SHOVEL\n", run("mine Steve SAND"));
        // Glass is on no tool list, so the held slot stays at 6.
        assertEquals("", run("mine Steve GLASS"));
    }

    @Test
    void attacksWithTheBestWeapon() throws Exception {
        run("click Steve 11", "give Steve 1 DIAMOND_SWORD", "give Steve 4 IRON_AXE",
                "give Steve 8 IRON_SWORD sharpness 3");
        // Iron axe 9 beats the iron sword's 6 + 2 from Sharpness III, which beats the diamond sword's 7
        assertEquals("Steve holds slot 4: IRON_AXE\n", run("hit Steve Alex"));
        // With axe PvP off, the axe is skipped, and the iron sword's 6 + 2 beats the diamond
        // sword's 7.
        run("click Steve 13");
        assertEquals("Steve holds slot 8: IRON_SWORD\n", run("hit Steve Alex"));
    }

    @Test
    void toolRules() throws Exception {
        run("click Steve 11", "give Steve 0 DIAMOND_PICKAXE", "give Steve 1 WOODEN_PICKAXE efficiency 3",
                "give Steve 2 IRON_PICKAXE fortune 3", "give Steve 3 IRON_PICKAXE silk_touch 1",
                "give Steve 4 IRON_SWORD", "give Steve 5 SHEARS");
        // Wooden with Efficiency III scores 2 + 10 against the diamond's 8
        assertEquals("Steve holds slot 1: WOODEN_PICKAXE\n", run("mine Steve DIAMOND_ORE"));
        // Preferring Silk Touch picks the silk-touch pickaxe over the higher-scoring wooden one.
        run("click Steve 15");
        assertEquals("Steve holds slot 3: IRON_PICKAXE\n", run("mine Steve DIAMOND_ORE"));
        run("click Steve 15");
        assertEquals("Steve holds slot 2: IRON_PICKAXE\n", run("mine Steve DIAMOND_ORE"));
        // Cobweb and wool are on no tool list, yet they still get the sword and the shears.
        assertEquals("Steve holds slot 4: IRON_SWORD\n", run("mine Steve COBWEB"));
        assertEquals("Steve holds slot 5: SHEARS\n", run("mine Steve WHITE_WOOL"));
    }

    @Test
    void targetLists() {
        // The patterns must match the whole name: SANDSTONE ends in STONE but not in SAND.
        assertTrue(VersionUtils.isPickaxeTarget("SANDSTONE"));
        assertFalse(VersionUtils.isShovelTarget("SANDSTONE"));
        assertTrue(VersionUtils.isShovelTarget("WHITE_CONCRETE_POWDER"));
        assertFalse(VersionUtils.isPickaxeTarget("WHITE_CONCRETE_POWDER"));
        // HARD_CLAY matches the end of the pickaxe pattern, while the shovel list takes CLAY only
        // as the whole name.
        assertTrue(VersionUtils.isPickaxeTarget("HARD_CLAY"));
        assertFalse(VersionUtils.isShovelTarget("HARD_CLAY"));
        assertFalse(VersionUtils.isAxeTarget("ENDER_CHEST"));
        assertTrue(VersionUtils.isAxeTarget("LOG"));
        assertTrue(VersionUtils.isShovelTarget("GRASS"));
        assertTrue(VersionUtils.isHoeTarget("OAK_LEAVES"));
        assertFalse(VersionUtils.isPickaxeTarget("GLASS") || VersionUtils.isAxeTarget("GLASS")
                || VersionUtils.isShovelTarget("GLASS") || VersionUtils.isHoeTarget("GLASS"));
    }
}
