/*
 * Checks that the hunt state and a live Hollow Steve survive a stop and start within one console
 * session. It also checks that a stop drops queued intros, reward drops and nightmare cooldowns,
 * and that the client plays animations in order. Status lines printed during the run are captured
 * by STATUS and compared before and after each restart. Other checks search the output for health,
 * dimension-change, vanish and animation lines.
 */
package net.cyledor.hollowsteve;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/** Jobs 15, 16 and 2: kept with the world, cleared at stop, and animated by the client. */
class PersistenceTest {
    /**
     * Captures everything from "Kills:" to the end of the line, after the "] " that closes either
     * a chat or a console prefix.
     */
    private static final Pattern STATUS = Pattern.compile("\\] (Kills: [^\\n]*)");

    @Test
    void huntAndLiveHollowSteveAreKeptAcrossRestarts() {
        // "tick 24040" carries the world into day 2, so the tick-20 check that follows can bring
        // the daily encounter.
        String out = ConsoleHost.withConfig(
                "{\"world\":{\"huntStartDay\":1,\"firstEncounterGraceTicks\":0,\"dailyEncounterDelayTicks\":0,\"spawnCheckTicks\":20}}",
                "join Steve op", "join Alex", "mode Steve creative", "mode Alex creative",
                "/hollowsteve setkills 10", "/hollowsteve newgameplus", "/hollowsteve setkills 8",
                "/hollowsteve summon", "attack Steve 1000", "tick 24040",
                // A daily encounter for two players; both then turn creative so it keeps only its hunted player.
                "mode Steve survival", "mode Alex survival", "tick 20", "mode Steve creative", "mode Alex creative",
                "/hollowsteve status", "show", "stop", "start", "/hollowsteve status", "show",
                // Steve joins and goes at once to the nether: only the saved hunted player can lead it there.
                "join Steve op", "tp Steve 0.5 64 0.5 minecraft:the_nether", "tick",
                // Lost target: it abandons (retry pause) and is stopped while vanishing.
                "mode Steve creative", "tick 305", "/hollowsteve status", "stop", "start", "/hollowsteve status",
                "show", "tick 20", "tick 24000", "/hollowsteve status");
        Matcher status = STATUS.matcher(out);
        // Holds five status lines in the order issued: before stop, after start, after the
        // abandon, after the second start, and a day later.
        String[] seen = new String[5];
        for (int i = 0; i < seen.length; i++) {
            assertTrue(status.find(), out);
            // The settings path at the end is cut away so the lines can be compared.
            seen[i] = status.group(1).replaceAll(", settings.*", "");
        }
        assertEquals("Kills: 9, phase: 10, day: 2, last death day: 0, last spawn day: 1, pause left: 0 ticks, defeated: false,"
                + " New Game Plus cycle: 1, hunt starts on day: 1", seen[0]);
        // The restart must not change the state.
        assertEquals(seen[0], seen[1]);
        // After abandoning, the last spawn day reads -1 and the pause is 100 to 199 ticks.
        assertTrue(seen[2].matches("Kills: 9, phase: 10, day: 2, last death day: 0, last spawn day: -1, pause left: 1\\d\\d ticks,"
                + " defeated: false, New Game Plus cycle: 1, hunt starts on day: 1"), seen[2]);
        // The retry pause itself must survive the second restart.
        assertEquals(seen[2], seen[3]);
        assertTrue(seen[4].startsWith("Kills: 9, phase: 10, day: 3,"), seen[4]);
        // Phase 10, New Game Plus 1 and two players give 1007.5 health: before stop and after each start.
        assertEquals(3, out.split("health 1007.5/1007.5").length - 1, out);
        assertTrue(out.matches("(?s).*added hollowsteve:hollow_steve at [^\\n]* \\(changed dimension\\).*"), out);
        // Searches only the output after the second start.
        String afterLastStart = out.substring(out.lastIndexOf("(loaded)"));
        assertTrue(afterLastStart.matches("(?s).*plays animation\\.hollow_steve\\.vanish.*removed hollowsteve:hollow_steve [^\\n]*\\(discarded\\).*"),
                afterLastStart);
    }

    @Test
    void stopLeavesNoIntroRewardDeliveryOrNightmareCooldownBehind() {
        // Before stop, Steve in creative kills the summon, which drops an item reward, and a bed
        // is used at night.
        String out = ConsoleHost.fresh("join Steve op", "Steve /hollowsteve summon", "tick", "mode Steve creative",
                "attack Steve 100", "place 5 64 5 red_bed", "time 14000", "use Steve 5 64 5", "stop", "start",
                // Defeated while Steve joins, so no new intro is queued; only one kept from before could fire.
                "/hollowsteve setkills 10", "join Steve op", "/hollowsteve setkills 1", "tp Steve 40 64 40",
                "place 5 64 5 red_bed", "time 14000", "use Steve 5 64 5", "tick 1800");
        // Takes everything from the first command after the restart onward.
        String afterStart = out.substring(out.indexOf("Kill count set to 10."));
        assertTrue(out.contains("added minecraft:item"), out);
        assertFalse(afterStart.contains("added minecraft:item"), afterStart);
        assertFalse(afterStart.contains("Something stirs below"), afterStart);
        // A creeper spawned above the bed shows the nightmare runs again at once, with no cooldown
        // kept.
        assertTrue(afterStart.contains("added minecraft:creeper at 5.50 65.00 5.50 (spawned)"), afterStart);
    }

    @Test
    void animationFollowsChaseAttackHurtAndDeathWithoutTilt() {
        String out = ConsoleHost.fresh("join Steve op", "tp Steve 3.5 64 0.5", "/hollowsteve summon",
                "tick", "show", "tick", "show", "mode Steve creative", "attack Steve 20", "show", "tick 10", "attack Steve 60",
                "tick 5", "show", "/hollowsteve setkills 9", "/hollowsteve summon", "tick", "attack Steve 2000", "tick 5", "show");
        int at = 0;
        for (String animation : new String[] {"chase", "attack", "hurt", "death", "final_death"}) {
            // Each search starts at the previous find, so the animations must appear in exactly
            // this order.
            at = out.indexOf("controller base plays animation.hollow_steve." + animation + "\n", at);
            assertTrue(at >= 0, animation + " missing in order:\n" + out);
        }
        assertEquals(2, out.split("dying, tilted ").length - 1, out);
        // Both dying lines, one from each death, must report a tilt of 0.0 degrees.
        assertEquals(2, out.split("dying, tilted 0.0 degrees").length - 1, out);
    }
}
