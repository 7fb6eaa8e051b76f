/*
 * Checks every /hollowsteve subcommand through the console host. Lines that begin with a player
 * name are typed by that player, and the rest at the console. Each test compares the chat, console
 * and error lines the host printed, including who may run a command, the bounds on its arguments,
 * and the order of its output. ACTIVE ties commands that end an encounter to the removal they must
 * print first.
 */
package net.cyledor.hollowsteve;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Job 4: each /hollowsteve subcommand, typed by players and at the console. */
class CommandsTest {
    /**
     * The removal line for a Hollow Steve summoned at the origin. Tests expect it directly before
     * a command's reply, so the encounter is discarded before the reply is printed.
     */
    private static final String ACTIVE = "[entity] removed hollowsteve:hollow_steve at 0.50 64.00 0.50 (discarded)";

    @Test
    void statusForOpsAndConsoleOnly() {
        // Alex is not an op, so both of his commands should be refused.
        String out = ConsoleHost.fresh("join Steve op", "join Alex", "/hollowsteve setkills 3", "Steve /hollowsteve status",
                "Alex /hollowsteve status", "Alex /hollowsteve setkills 0", "/hollowsteve status");
        // Setting 3 kills gives phase 4, and the reply ends with the absolute settings path.
        String status = "Kills: 3, phase: 4, day: 1, last death day: -1, last spawn day: -1, pause left: 0 ticks, defeated: false,"
                + " New Game Plus cycle: 0, hunt starts on day: 3, settings: " + ConsoleHost.CONFIG;
        assertTrue(out.contains("[chat Steve] " + status) && out.contains("[console] " + status), out);
        // Three pieces from a split with limit -1 mean exactly two "Unknown command" errors, both
        // from Alex.
        assertTrue(out.split("\\[error] Unknown command: hollowsteve", -1).length == 3, out);
    }

    @Test
    void newGamePlusOnlyAfterDefeatWithinCycles() {
        // Ten kills mean defeat, yet New Game Plus is switched off in the settings.
        String out = ConsoleHost.withConfig("{\"endgame\": {\"newGamePlusEnabled\": false}}", "/hollowsteve setkills 10", "/hollowsteve newgameplus");
        assertTrue(out.contains("[console] New Game Plus is turned off."), out);
        // The first attempt comes before defeat and is refused. The second, after defeat, starts
        // cycle 1. The last, after a second defeat, is refused because maxNewGamePlusCycles is 1.
        out = ConsoleHost.withConfig("{\"endgame\": {\"maxNewGamePlusCycles\": 1}}", "join Steve op", "Steve /hollowsteve newgameplus",
                "/hollowsteve setkills 10", "Steve /hollowsteve apparition", "/hollowsteve summon", "Steve /hollowsteve newgameplus",
                "/hollowsteve status", "/hollowsteve setkills 10", "/hollowsteve newgameplus");
        String refused = "New Game Plus is not available: Hollow Steve is not defeated yet, or no cycles are left.";
        assertTrue(out.contains("[chat Steve] " + refused) && out.contains("[console] " + refused), out);
        assertTrue(out.contains(ACTIVE + "\n[chat Steve] New Game Plus cycle 1 has begun. The hunt starts over."), out);
        // No removal appears at 0.50 64.00 -4.50, the spot where an apparition would stand behind
        // Steve.
        assertFalse(out.contains("removed hollowsteve:hollow_steve at 0.50 64.00 -4.50"), out);
        assertTrue(out.contains("[console] Kills: 0, phase: 1,") && out.contains("New Game Plus cycle: 1,"), out);
    }

    @Test
    void resetRemovesHollowSteveAndRestartsProgression() {
        String out = ConsoleHost.fresh("/hollowsteve setkills 10", "/hollowsteve newgameplus", "/hollowsteve setkills 4",
                "/hollowsteve summon", "/hollowsteve reset", "/hollowsteve status");
        // Reset discards the summoned Hollow Steve before confirming.
        assertTrue(out.contains(ACTIVE + "\n[console] Hollow Steve's progress has been reset."), out);
        // After reset the kills, phase, days and New Game Plus cycle are back to their starting
        // values.
        assertTrue(out.contains("[console] Kills: 0, phase: 1, day: 1, last death day: -1, last spawn day: -1, pause left: 0 ticks,"
                + " defeated: false, New Game Plus cycle: 0,"), out);
    }

    @Test
    void summonAtPhaseTargetsSurvivalSenderOnceAtATime() {
        // Steve is survival and far away at 300, 64, 300; Alex is creative at the origin.
        // Re-setting the kills between the summons ends the first encounter.
        String out = ConsoleHost.fresh("join Steve op", "join Alex op", "mode Alex creative", "tp Steve 300 64 300",
                "/hollowsteve setkills 2", "Alex /hollowsteve summon", "tick 5", "Steve /hollowsteve summon",
                "/hollowsteve setkills 2", "Steve /hollowsteve summon", "tick");
        // Two kills show as Phase 3 on the boss bar.
        assertTrue(out.contains("[bossbar Alex] added \"Hollow Steve - Phase 3\""), out);
        assertTrue(out.contains("[chat Steve] Hollow Steve is already hunting in this world."), out);
        // Alex is creative, so the first Hollow Steve neither attacks nor chases at his spot.
        assertFalse(out.contains("hollow_attack at 0.5") || out.contains("hollow_chase at 0.5"), out);
        // Steve's own summon hunts him: the attack sound plays at his position directly after the
        // reply.
        assertTrue(out.contains("[chat Steve] Hollow Steve has been summoned.\n[sound] hollowsteve:hollow_attack at 300.0 64.0 300.0"), out);
    }

    @Test
    void apparitionBehindPlayerOnSurfaceFacingThem() {
        // At yaw 90 Steve faces -x, so "behind" is +x, where the stone at 5 64 0 lifts the
        // apparition to y 65.
        String out = ConsoleHost.fresh("join Steve op", "look Steve 90 0", "place 5 64 0 minecraft:stone",
                "Steve /hollowsteve apparition", "/hollowsteve apparition", "show");
        assertTrue(out.contains("[entity] added hollowsteve:hollow_steve at 5.50 65.00 0.50 (spawned)"), out);
        assertTrue(out.contains("[chat Steve] An apparition stands behind you.\n[console] Only a player can use this command."), out);
        // Yaw 90 turns the apparition the same way as Steve, toward him.
        assertTrue(out.contains("hollowsteve:hollow_steve at 5.50 65.00 0.50: health 42.0/42.0, yaw 90.0"), out);
    }

    @Test
    void soundTestAroundPlayerOnly() {
        // Relative to Steve at 10, 64, 20, the heavy step is 2 blocks toward -z and the drag is
        // 1.5 blocks toward +x. Every sound is at y 64.9. The console is refused because the
        // sounds need a player.
        String out = ConsoleHost.fresh("join Steve op", "tp Steve 10 64 20", "Steve /hollowsteve soundtest", "/hollowsteve soundtest");
        assertTrue(out.contains("[sound] hollowsteve:hollow_step_heavy at 10.0 64.9 18.0 volume 1.70 pitch 0.42, heard by Steve\n"
                + "[sound] hollowsteve:hollow_step_drag at 11.5 64.9 20.0 volume 1.55 pitch 0.36, heard by Steve\n"
                + "[sound] hollowsteve:hollow_breath at 10.0 64.9 20.0 volume 1.15 pitch 0.40, heard by Steve\n"
                + "[sound] hollowsteve:hollow_low_growl at 10.0 64.9 20.0 volume 1.20 pitch 0.34, heard by Steve\n"
                + "[sound] hollowsteve:hollow_glitch at 10.0 64.9 20.0 volume 1.00 pitch 0.45, heard by Steve\n"
                + "[chat Steve] Playing the test sounds.\n[console] Only a player can use this command."), out);
    }

    @Test
    void setKillsWithinBoundsMovesPhaseAndTenDefeats() {
        // Values 11 and -1 fail the argument bounds of 0–10 before anything changes. Setting 10
        // then discards the active Hollow Steve.
        String out = ConsoleHost.fresh("/hollowsteve summon", "/hollowsteve setkills 11", "/hollowsteve setkills -1",
                "/hollowsteve setkills 10", "/hollowsteve status");
        assertTrue(out.contains("[error] Integer must not be more than 10, found 11\n[error] Integer must not be less than 0, found -1\n"
                + ACTIVE + "\n[console] Kill count set to 10."), out);
        // Ten kills keep the phase at 10 and mark Hollow Steve defeated.
        assertTrue(out.contains("[console] Kills: 10, phase: 10,") && out.contains("defeated: true,"), out);
    }
}
