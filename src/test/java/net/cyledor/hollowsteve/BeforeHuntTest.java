/*
 * Drives the console host with a settings file and typed lines, then checks what it printed for
 * the intro, the anomalies, the apparitions and the bed nightmares. Each typed "~" is rejected by
 * the host as an unknown line, so it leaves a marker in the output. parts cuts the output at those
 * markers, and the tests read each stretch of game time from its own index. ticking builds long
 * runs of tick-and-marker lines, so that parts[i] ends at game time step × (i + 1). The regex
 * fields pick positions out of the printed lines.
 */
package net.cyledor.hollowsteve;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;

/** Jobs 5, 6, 7 and 14: the intro, anomalies and apparitions before the hunt, and nightmares in bed. */
class BeforeHuntTest {
    /**
     * A fragment placed inside the "horror" object. It turns off anomalies and apparitions, so the
     * intro and bed tests see only their own output.
     */
    private static final String QUIET = "\"anomaliesEnabled\":false,\"apparitionsEnabled\":false";
    /**
     * Matches " at " followed by a whole number from 100 to 299 and its decimal point. Players
     * placed at x 100 and x 200 would produce such a position if anything happened near them.
     */
    private static final Pattern FAR = Pattern.compile(" at [12]\\d\\d\\.");
    /**
     * Captures the first and third printed coordinates of an added Hollow Steve, which are x and
     * z, and skips y. The tests use them for the horizontal distance from a player at 0.5, 0.5.
     */
    private static final Pattern ADDED = Pattern.compile("added hollowsteve:hollow_steve at (\\S+) \\S+ (\\S+)");

    /** What was printed between the typed "~" lines, which the host answers as unknown. */
    private static String[] parts(String out) {
        // The limit of -1 keeps trailing empty pieces, so n markers always give n + 1 parts, and
        // the last part is whatever followed the final "~". \R accepts any line break.
        return out.split("\\[error\\] unknown line: ~\\R", -1);
    }

    /** The given lines, then "tick STEP" and "~" COUNT times. */
    private static String[] ticking(int count, int step, String... first) {
        // Copies the lines into an ArrayList because List.of returns a list that cannot grow.
        List<String> lines = new ArrayList<>(List.of(first));
        // For example, ticking(3, 100, "join Steve") gives join, tick 100, ~, tick 100, ~, tick
        // 100, ~. parts[0] then holds the join and the first 100 ticks.
        for (int i = 0; i < count; i++) {
            lines.add("tick " + step);
            lines.add("~");
        }
        return lines.toArray(String[]::new);
    }

    @Test
    void introTellsTheHuntDayAfterItsDelay() {
        // The intro delay is 5 ticks. "tick 4" stays one tick short of it and the bare "tick"
        // reaches it. Alex has already left by then, and Bob joins only after a whole day of 24000
        // ticks.
        String[] parts = parts(ConsoleHost.withConfig("{\"world\":{\"huntStartDay\":2,\"huntEnabled\":false},"
                        + "\"horror\":{\"introDelayTicks\":5," + QUIET + "}}",
                "join Steve", "join Alex", "leave Alex", "tick 4", "~", "tick", "~", "tick 24000", "join Bob", "tick 5"));
        assertFalse(parts[0].contains("[actionbar"), parts[0]);
        // The equality after strip proves that Steve alone got the intro, with the configured hunt
        // day. Alex, who left, gets nothing.
        assertEquals("[actionbar Steve] Something stirs below. The hunt begins on day 2.", parts[1].strip());
        assertTrue(parts[2].contains("[actionbar Bob] It is awake. It is hunting."), parts[2]);
    }

    @Test
    void anomaliesHauntSurvivalPlayersEvery300TicksThenEvery100() {
        // Sam is a spectator at x 100 and Cat is creative at x 200. The 252 steps of 100 ticks run
        // to game time 25200, past the 24000 that ends day 0.
        String[] parts = parts(ConsoleHost.withConfig("{\"horror\":{\"anomalyStartTicks\":700,\"apparitionsEnabled\":false,"
                        + "\"affectCreativePlayers\":false}}",
                ticking(252, 100, "join Steve", "join Sam", "mode Sam spectator", "tp Sam 100 64 0",
                        "join Cat", "mode Cat creative", "tp Cat 200 64 0")));
        // parts[i] holds game time 100 * (i + 1), when an anomaly may come; day 1 starts after 24000.
        for (int i = 0; i < 252; i++) {
            // Smoke particles mark that an anomaly struck in this step.
            boolean haunted = parts[i].contains("[particles] minecraft:smoke");
            // Before the start at 700 and at 800, nothing may happen. After that, day 0 allows
            // anomalies only when (i + 1) is a multiple of 3, so i = 8 (time 900) may be haunted
            // but i = 9 (time 1000) may not. From i = 240 (time 24100) on, any step may be
            // haunted.
            if (i < 8 || i < 240 && (i + 1) % 3 != 0) {
                assertFalse(haunted, "at " + 100 * (i + 1));
            }
            // No output at x 100–299 shows that the spectator and the creative player are never
            // haunted.
            assertFalse(FAR.matcher(parts[i]).find(), parts[i]);
        }
        // A sound on a day-1 step that is not a multiple of 300 is what proves the spacing dropped
        // to 100 ticks.
        assertTrue(IntStream.range(240, 252).anyMatch(i -> (i + 1) % 3 != 0 && parts[i].contains("[sound] hollowsteve:")));
        String out = String.join("", parts);
        assertTrue(out.contains("[effect Steve] minecraft:darkness 45 ticks level 1"), out);
        assertTrue(out.contains("[effect Steve] minecraft:slowness 25 ticks level 1"), out);
    }

    @Test
    void defeatedWorldHasNoIntroAnomaliesOrApparitions() {
        // Ten kills mark Hollow Steve as defeated before Steve joins. The zero delays would
        // otherwise bring the intro and anomalies well within 3000 ticks.
        String out = ConsoleHost.withConfig("{\"horror\":{\"introDelayTicks\":0,\"anomalyStartTicks\":0}}",
                "/hollowsteve setkills 10", "join Steve", "tick 3000");
        assertFalse(out.contains("[actionbar") || out.contains("[particles]") || out.contains("[entity]"), out);
    }

    @Test
    void firstApparitionOfDayZeroAppearsBehindTouchesOnceAndVanishes() {
        // Only apparitions are active, starting at once. Steve's status request after "show" is
        // the last thing checked.
        String[] parts = parts(ConsoleHost.withConfig("{\"horror\":{\"anomaliesEnabled\":false,\"anomalyStartTicks\":0}}",
                "join Steve op", "tick 200", "~", "tick 100", "show", "Steve /hollowsteve status"));
        // The apparition appears 5 blocks toward -z from Steve's 0.5, 64, 0.5, behind a player at
        // the default yaw of 0.
        assertTrue(parts[0].contains("[entity] added hollowsteve:hollow_steve at 0.50 64.00 -4.50 (spawned)"), parts[0]);
        assertTrue(parts[0].contains("[actionbar Steve] Something is standing behind you."), parts[0]);
        assertTrue(parts[0].contains("[sound] hollowsteve:hollow_step_drag"), parts[0]);
        String after = parts[1];
        assertTrue(after.contains("[sound] hollowsteve:hollow_spawn"), after);
        // The attack sound at Steve's own position is the touch, and the health shown below limits
        // it to one.
        assertTrue(after.contains("[sound] hollowsteve:hollow_attack at 0.5 64.0 0.5 volume 1.15 pitch 0.62, heard by Steve\n"), after);
        assertTrue(after.contains("[effect Steve] minecraft:darkness 80 ticks level 1"), after);
        assertTrue(after.contains("[effect Steve] minecraft:slowness 50 ticks level 1"), after);
        assertTrue(after.contains("[actionbar Steve] It was there. Now it is not."), after);
        assertTrue(after.contains("[entity] removed hollowsteve:hollow_steve"), after);
        // Health 18.0 of 20.0 means the single touch cost 2 health.
        assertTrue(after.contains("[show] Steve in minecraft:overworld at 0.50 64.00 0.50, survival, health 18.0/20.0"), after);
        // A vanished apparition is not a kill: the count stays 0 and no item lines appear.
        assertTrue(after.contains("[chat Steve] Kills: 0,"), after);
        assertFalse(after.contains("[item"), after);
    }

    @Test
    void apparitionsComeAtMostTheirCountPerDaySpacedByTheirDelay() {
        // Day 0 allows 2 apparitions and later days allow 1, with 3000 ticks between them on day
        // 0. Steve is creative, and 240 steps of 200 ticks cover two days (48000 ticks).
        String out = ConsoleHost.withConfig("{\"horror\":{\"anomaliesEnabled\":false,\"anomalyStartTicks\":0,\"apparitionsFirstDay\":2,"
                        + "\"apparitionsLaterDays\":1,\"apparitionDelayFirstDayTicks\":3000}}",
                ticking(240, 200, "join Steve", "mode Steve creative"));
        String[] parts = parts(out);
        List<Integer> times = new ArrayList<>();
        for (int i = 0; i < 240; i++) {
            Matcher added = ADDED.matcher(parts[i]);
            if (added.find()) {
                times.add(200 * (i + 1));
                // Horizontal distance from Steve at x 0.5, z 0.5.
                double distance = Math.hypot(Double.parseDouble(added.group(1)) - 0.5, Double.parseDouble(added.group(2)) - 0.5);
                // Steps i < 120 end at or before 24000, which is still day 0.
                boolean dayZero = i < 120;
                // On day 0 apparitions stand closer (3–7 blocks) than on later days (5.7–12).
                assertTrue(dayZero ? distance > 3.0 && distance < 7.0 : distance > 5.7 && distance < 12.0, "distance " + distance);
            }
        }
        // Two on day 0 plus one on day 1. Any extra would show the per-day count is not kept.
        assertEquals(3, times.size(), out);
        assertEquals(200, times.get(0));
        // The lower bound lies past 200 + 3000, so the first-day delay holds. The upper bound
        // keeps the second apparition on day 0.
        assertTrue(times.get(1) >= 3400 && times.get(1) <= 24000, "second at " + times.get(1));
        // The day-1 apparition comes on the first step of the new day.
        assertEquals(24200, times.get(2));
    }

    @Test
    void apparitionIsSeenOnlyInViewWithinRangeAndLineOfSight() {
        // After 200 ticks an apparition stands behind Steve. Three checks follow: a stone wall
        // between them while Steve faces it (yaw 180), the wall gone but Steve turned to yaw 120,
        // and Steve moved to z 30, too far away. Only the last step, at z 10 facing it, has all
        // three conditions.
        String[] parts = parts(ConsoleHost.withConfig("{\"horror\":{\"anomaliesEnabled\":false,\"anomalyStartTicks\":0}}",
                "join Steve", "mode Steve creative", "tick 200", "place 0 64 -2 stone", "place 0 65 -2 stone",
                "look Steve 180 0", "tick 5", "~",
                "place 0 64 -2 air", "place 0 65 -2 air", "look Steve 120 0", "tick 5", "~",
                "tp Steve 0.5 64 30", "look Steve 180 0", "tick 5", "~",
                "tp Steve 0.5 64 10", "tick"));
        // None of the blocked, out-of-view or out-of-range segments may count as a sighting.
        for (int i = 0; i < 3; i++) {
            assertFalse(parts[i].contains("It was there"), parts[i]);
        }
        assertTrue(parts[3].contains("[actionbar Steve] It was there. Now it is not."), parts[3]);
        assertTrue(parts[3].contains("[sound] hollowsteve:hollow_stare"), parts[3]);
        assertTrue(parts[3].contains("[effect Steve] minecraft:darkness 95 ticks level 1"), parts[3]);
        assertTrue(parts[3].contains("[effect Steve] minecraft:slowness 55 ticks level 2"), parts[3]);
        assertTrue(parts[3].contains("[effect Steve] minecraft:weakness 70 ticks level 1"), parts[3]);
    }

    @Test
    void apparitionVanishesUnhurtWhenHitAndQuietlyWhenUnseen() {
        String config = "{\"horror\":{\"anomaliesEnabled\":false,\"anomalyStartTicks\":0}}";
        // Steve strikes it for 100, yet "show" still reports 42.0 of 42.0 health and the kill
        // count stays 0.
        String hit = ConsoleHost.withConfig(config, "join Steve op", "mode Steve creative", "tick 200", "attack Steve 100", "show",
                "tick 30", "Steve /hollowsteve status");
        assertTrue(hit.contains("[actionbar Steve] It was there. Now it is not."), hit);
        assertTrue(hit.contains("health 42.0/42.0"), hit);
        assertTrue(hit.contains("[chat Steve] Kills: 0,"), hit);
        // With nobody looking, it lingers past 350 ticks and leaves within the next 40, using the
        // fake-vanish sound and no action-bar text.
        String[] unseen = parts(ConsoleHost.withConfig(config, "join Steve", "mode Steve creative", "tick 350", "~", "tick 40"));
        assertFalse(unseen[0].contains("vanish"), unseen[0]);
        assertTrue(unseen[1].contains("[sound] hollowsteve:hollow_fake_vanish"), unseen[1]);
        assertTrue(unseen[1].contains("[entity] removed hollowsteve:hollow_steve"), unseen[1]);
        assertFalse(unseen[1].contains("It was there"), unseen[1]);
    }

    @Test
    void bedAtNightBringsANightmareInsteadOfSleep() {
        // At time 14000 it is night, and anomalies and apparitions are quiet, so every line
        // checked comes from using the bed.
        String out = ConsoleHost.withConfig("{\"horror\":{" + QUIET + "}}",
                "join Steve", "place 2 64 2 red_bed", "time 14000", "use Steve 2 64 2", "show");
        assertTrue(out.contains("[actionbar Steve] "), out);
        // No sleep translation key may appear, so the normal sleep message was replaced.
        assertFalse(out.contains("text.hollowsteve.sleep_"), out);
        assertTrue(out.contains("[sound] hollowsteve:hollow_breath at 0.5 64.0 0.5 volume 1.00 pitch 0.38, heard by Steve\n"), out);
        assertTrue(out.contains("[sound] hollowsteve:hollow_behind at 0.5 64.0 0.5 volume 0.85 pitch 0.48, heard by Steve\n"), out);
        assertTrue(out.contains("[effect Steve] minecraft:darkness 80 ticks level 1"), out);
        // The creeper appears one block above the bed block at 2, 64, 2.
        assertTrue(out.contains("[entity] added minecraft:creeper at 2.50 65.00 2.50 (spawned)"), out);
        assertTrue(out.contains("[show] minecraft:creeper at 2.50 65.00 2.50 targets Steve"), out);
        // The newline right after the health means no ", sleeping" suffix: the nightmare kept
        // Steve awake.
        assertTrue(out.contains("[show] Steve in minecraft:overworld at 0.50 64.00 0.50, survival, health 20.0/20.0\n"), out);
    }

    @Test
    void nightmareWaitsOutItsCooldownAndPutsTheCreeperAtTheFirstFreeSpot() {
        // Five bed uses, each in its own segment: the first at once, a second only 100 ticks
        // later, a third with the spot above the bed and 2 64 1 filled, a fourth with the rest of
        // the neighbours filled, and a fifth with the top freed but mob spawning turned off.
        String[] parts = parts(ConsoleHost.withConfig("{\"horror\":{" + QUIET + "}}",
                "join Steve op", "place 2 64 2 red_bed", "time 14000", "use Steve 2 64 2", "~",
                "tick 100", "use Steve 2 64 2", "show", "~",
                "tick 100", "place 2 65 2 stone", "place 2 64 1 stone", "use Steve 2 64 2", "~",
                "tick 200", "place 2 64 3 stone", "place 1 64 2 stone", "place 3 64 2 stone", "use Steve 2 64 2", "~",
                "tick 200", "place 2 65 2 air", "Steve /gamerule doMobSpawning false", "use Steve 2 64 2"));
        assertTrue(parts[0].contains("[entity] added minecraft:creeper at 2.50 65.00 2.50"), parts[0]);
        // Within the cooldown, using the bed does nothing at all: no text, no creeper, and no
        // sleep.
        assertFalse(parts[1].contains("[actionbar") || parts[1].contains("[entity] added") || parts[1].contains(", sleeping"), parts[1]);
        // With the spot above and the one at z 1 blocked, the creeper goes to 2 64 3.
        assertTrue(parts[2].contains("[entity] added minecraft:creeper at 2.50 64.00 3.50"), parts[2]);
        // With every tried spot blocked, or with mob spawning off, the nightmare still darkens the
        // screen but spawns no creeper.
        for (int i = 3; i < 5; i++) {
            assertTrue(parts[i].contains("[effect Steve] minecraft:darkness"), parts[i]);
            assertFalse(parts[i].contains("[entity] added"), parts[i]);
        }
    }

    @Test
    void bedIsLeftToItsNormalUseByDayInTheNetherInAnOccupiedBedAndFromTheHuntDay() {
        // Sleep prevention and the bed creeper are off. Steve tries the bed by day, then a Nether
        // bed at night, then Alex's occupied bed. Alex, in the overworld at night, gets into the
        // bed.
        String out = ConsoleHost.withConfig("{\"horror\":{" + QUIET + "},\"environment\":{\"preventSleeping\":false,\"sleepCreeperEnabled\":false}}",
                "join Steve", "join Alex", "place 2 64 2 red_bed", "place 2 64 2 red_bed minecraft:the_nether",
                "use Steve 2 64 2", "time 14000", "tp Steve 0.5 64 0.5 minecraft:the_nether", "use Steve 2 64 2",
                "use Alex 2 64 2", "tick", "tp Steve 0.5 64 0.5 minecraft:overworld", "use Steve 2 64 2", "tick 300", "show");
        assertTrue(out.contains("[actionbar Steve] You can sleep only at night"), out);
        assertTrue(out.contains("[actionbar Steve] The bed does not work in this dimension"), out);
        assertTrue(out.contains("[actionbar Steve] This bed is occupied"), out);
        // Splitting on "[effect" and subtracting one counts the effect lines: exactly one in the
        // whole run.
        assertEquals(1, out.split("\\[effect").length - 1, out);
        assertTrue(out.contains("Alex in minecraft:overworld at 2.50"), out);
        assertTrue(out.contains("20.0/20.0, sleeping"), out);
        // The hunt day is set to 1 and nightmares are limited to the days before the hunt, so this
        // bed use at night must be ordinary sleep, even though huntEnabled is false.
        String hunt = ConsoleHost.withConfig("{\"world\":{\"huntStartDay\":1,\"huntEnabled\":false},\"horror\":{" + QUIET + "},"
                + "\"environment\":{\"nightmaresBeforeHuntOnly\":true}}", "join Steve", "place 2 64 2 red_bed", "time 14000",
                "use Steve 2 64 2", "show");
        assertFalse(hunt.contains("[effect"), hunt);
        assertTrue(hunt.contains(", sleeping"), hunt);
    }
}
