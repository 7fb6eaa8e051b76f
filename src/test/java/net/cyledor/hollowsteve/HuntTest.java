/*
 * Checks the hunt's spawning, Hollow Steve's pursuit, its effects on blocks and the player, its
 * phase damage scaling and its hearing. Each test feeds scripted console lines to ConsoleHost and
 * then searches the printed text for lines such as "added ... (spawned)", "[show]" or "pause
 * left". A run starts either from default settings (fresh) or from a JSON settings string
 * (withConfig). The helper hunt builds a day-1 hunt config, distance measures horizontal distance
 * from printed coordinates, spawns counts spawn lines, and heard stages the hearing scenes.
 */
package net.cyledor.hollowsteve;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/** Jobs 8, 9 and 10: the hunt's spawns, Hollow Steve's hunting and its hearing. */
class HuntTest {
    /**
     * The bare hunt with no extra world fields, shared by several tests.
     */
    private static final String HUNT = hunt("");
    /**
     * Only the difficulty damage multiplier is set, to 0.0, and every other setting keeps its
     * default.
     */
    private static final String HARMLESS = "{\"difficulty\":{\"damageMultiplier\":0.0}}";
    /**
     * Groups 1 and 2 capture x and z and skip the y between them. Only additions marked
     * "(spawned)" match, so "(loaded)" and "(changed dimension)" entries are never counted.
     */
    private static final Pattern SPAWNED = Pattern.compile("added hollowsteve:hollow_steve at (\\S+) \\S+ (\\S+) \\(spawned\\)");
    /**
     * Matches Hollow Steve's line in "show" output, again capturing x and z.
     */
    private static final Pattern SHOWN = Pattern.compile("\\[show\\] hollowsteve:hollow_steve at (\\S+) \\S+ (\\S+): health");

    /** The hunt from day 1, checked every 20 ticks, its daily encounter due at once unless `world` says more. */
    private static String hunt(String world) {
        // `world` is pasted after the last field, so it must begin with a comma. For example,
        // hunt(",\"crossDimensionHunt\":false") ends as
        // "firstEncounterGraceTicks":0,"crossDimensionHunt":false}}.
        return "{\"world\":{\"huntStartDay\":1,\"spawnCheckTicks\":20,\"firstEncounterGraceTicks\":0" + world + "}}";
    }

    /** The horizontal distance from (x, z) to the first (or, for shown, last) place the pattern found. */
    private static double distance(Pattern pattern, String out, double x, double z) {
        Matcher matcher = pattern.matcher(out);
        double[] place = null;
        // For SPAWNED the loop ends once place is set, which keeps the first match. For SHOWN it
        // runs until find fails, which keeps the last match. The test is by reference, so only the
        // SHOWN constant itself gets the last match.
        while (matcher.find() && (place == null || pattern == SHOWN)) {
            place = new double[] {Double.parseDouble(matcher.group(1)), Double.parseDouble(matcher.group(2))};
        }
        // If there is no match the test fails, with the whole output as its message.
        assertTrue(place != null, out);
        // Height is ignored: a match at (12.5, 0.5) measured from (0.5, 0.5) gives 12.0.
        return Math.hypot(place[0] - x, place[1] - z);
    }

    private static long spawns(String out) {
        // Counts each "(spawned)" addition, including those made by /hollowsteve summon.
        return SPAWNED.matcher(out).results().count();
    }

    @Test
    void huntDaySpawnsHollowSteveNearThePlayer() {
        String out = ConsoleHost.withConfig(HUNT, "join Steve", "tick 77");
        double distance = distance(SPAWNED, out, 0.5, 0.5);
        // The spawn must land 11.5 to 26.5 blocks horizontally from (0.5, 0.5).
        assertTrue(distance >= 11.5 && distance <= 26.5, out);
        // The spawn also plays its sound, gives Steve 65 ticks of darkness at level 1, and shows
        // two titles.
        assertTrue(out.contains("[sound] hollowsteve:hollow_spawn"), out);
        assertTrue(out.contains("[effect Steve] minecraft:darkness 65 ticks level 1"), out);
        assertTrue(out.contains("[title Steve] Phase 1"), out);
        assertTrue(out.contains("[title Steve] Something hollow has found you."), out);
    }

    @Test
    void spawnGatesAllowOneEncounterAtATime() {
        // With the daily encounter never due, a sure chance brings it 18 to 42 blocks away.
        String chance = ConsoleHost.withConfig("{\"world\":{\"huntStartDay\":1,\"spawnCheckTicks\":20,\"firstEncounterGraceTicks\":24000,"
                + "\"spawnChanceDay\":1.0,\"maxSpawnChance\":1.0}}", "join Steve", "tick 20");
        double distance = distance(SPAWNED, chance, 0.5, 0.5);
        // The range 17.5 to 42.5 is the 18 to 42 blocks of the comment above, with half a block of
        // slack on each side.
        assertTrue(distance >= 17.5 && distance <= 42.5, chance);
        // With no one in survival (one creative player and one spectator), there is no spawn in
        // 100 ticks.
        assertEquals(0, spawns(ConsoleHost.withConfig(HUNT, "join Steve", "join Alex",
                "mode Steve creative", "mode Alex spectator", "tick 100")));
        // Ten kills is the count the persistence tests treat as defeating Hollow Steve, and then
        // nothing spawns.
        assertEquals(0, spawns(ConsoleHost.withConfig(HUNT, "join Steve", "/hollowsteve setkills 10", "tick 100")));
        // With crossDimensionHunt off, a player in the nether draws no spawn.
        assertEquals(0, spawns(ConsoleHost.withConfig(hunt(",\"crossDimensionHunt\":false"), "join Steve",
                "tp Steve 0 64 0 minecraft:the_nether", "tick 100")));
        // Only the summoned one: it holds the lease, is within 96 blocks, or died today.
        assertEquals(1, spawns(ConsoleHost.withConfig(HUNT, "join Steve", "/hollowsteve summon", "tp Steve 300 64 0", "tick 100")));
        // With singleActiveEncounter off the lease no longer applies, but the summoned one is
        // still within 96 blocks of Steve.
        assertEquals(1, spawns(ConsoleHost.withConfig(hunt(",\"singleActiveEncounter\":false"), "join Steve",
                "/hollowsteve summon", "tick 100")));
        // Steve's 1000-damage attack kills the summoned one, so the died-today gate is the one
        // that holds here.
        assertEquals(1, spawns(ConsoleHost.withConfig(HUNT, "join Steve", "/hollowsteve summon", "attack Steve 1000", "tick 100")));
        // A blow that kills the player ends the encounter and pauses the hunt.
        String kill = ConsoleHost.withConfig(HUNT, "join Steve", "/hollowsteve setkills 9", "/hollowsteve summon",
                "tick 200", "/hollowsteve status");
        assertTrue(kill.contains("[chat Steve] Steve died, killed by Hollow Steve"), kill);
        // The encounter is removed as "discarded" at its summon point, 0.5 64 0.5.
        assertTrue(kill.contains("removed hollowsteve:hollow_steve at 0.50 64.00 0.50 (discarded)"), kill);
        // At the status call the pause must read anything from 2200 to 2399 ticks.
        assertTrue(kill.matches("(?s).*pause left: 2[23]\\d\\d ticks.*"), kill);
        // The paused hunt brings no further spawn, so the summon is the only one.
        assertEquals(1, spawns(kill));
    }

    @Test
    void encounterThatLosesTheLeaseIsRemoved() throws Exception {
        // Makes two summons with the single-encounter rule off; the next ConsoleHost.run continues
        // this world.
        ConsoleHost.withConfig(hunt(",\"singleActiveEncounter\":false"), "/hollowsteve summon", "/hollowsteve summon");
        // Rewrites the settings to HUNT, leaving singleActiveEncounter at its default, before the
        // next run loads them.
        Files.writeString(ConsoleHost.CONFIG, HUNT);
        // One tick on the saved world must remove exactly one of the two; splitting on the phrase
        // and subtracting one counts its occurrences.
        assertEquals(1, ConsoleHost.run("tick 1").split("removed hollowsteve:hollow_steve").length - 1);
    }

    @Test
    void hollowSteveFollowsTheHuntedPlayerToAnotherDimension() {
        // Index 4 is the nether teleport, which the second half of the test replaces.
        String[] lines = {"join Steve op", "tp Steve 10 64 0", "/hollowsteve summon", "tick 5", "tp Steve 100 64 100 minecraft:the_nether",
                "tick 1", "/hollowsteve status"};
        String out = ConsoleHost.withConfig(HARMLESS, lines);
        Matcher moved = Pattern.compile("added hollowsteve:hollow_steve at (\\S+) \\S+ (\\S+) \\(changed dimension\\)").matcher(out);
        assertTrue(moved.find(), out);
        // Measured from Steve's nether spot (100, 100), with the same 11.5 to 26.5 range as a hunt
        // spawn.
        double distance = Math.hypot(Double.parseDouble(moved.group(1)) - 100, Double.parseDouble(moved.group(2)) - 100);
        assertTrue(distance >= 11.5 && distance <= 26.5, out);
        // With no safe spot near them it gives up and the next encounter waits escapeRetryTicks.
        lines[4] = "tp Steve 100 200 100 minecraft:the_nether";
        out = ConsoleHost.withConfig(HARMLESS, lines);
        assertFalse(out.contains("(changed dimension)"), out);
        // Under these settings, 200 ticks is the pause that escapeRetryTicks gives.
        assertTrue(out.contains("pause left: 200 ticks"), out);
    }

    @Test
    void summonedHollowSteveLeapsStrikesAndShowsItsBar() {
        // fresh uses default settings, so the strike does hurt Steve.
        String out = ConsoleHost.fresh("join Steve op", "tp Steve 10 64 0", "/hollowsteve summon", "tick 40", "show");
        assertTrue(out.contains("[bossbar Steve] added \"Hollow Steve - Phase 1\" white 100%"), out);
        assertTrue(out.contains("hollowsteve:hollow_breath at 0.5 64.0 0.5 volume 0.90 pitch 0.55"), out);
        assertTrue(out.contains("[sound] hollowsteve:hollow_attack"), out);
        // Steve starts at x 10 and must end between x 15.00 and 29.99, with 17 of 20 health left
        // after 40 ticks.
        assertTrue(out.matches("(?s).*\\[show\\] Steve in minecraft:overworld at (1[5-9]|2\\d)\\.\\d\\d .*health 17\\.0/20\\.0.*"), out);
    }

    @Test
    void hollowSteveTeleportsThenGivesUpOnLostTargets() {
        // Past teleportDistance it reappears 6 to 16 blocks from the target.
        String far = ConsoleHost.fresh("join Steve op", "/hollowsteve setkills 2", "tp Steve 38 64 0", "/hollowsteve summon",
                "tick 10", "show");
        // The last shown position must be within 16.5 blocks of Steve at (38, 0), which is the top
        // of the 6-to-16 range plus half a block.
        assertTrue(distance(SHOWN, far, 38, 0) <= 16.5, far);
        // With no safe spot near the target, teleportFailureLimit failed tries give the encounter up.
        String tower = ConsoleHost.fresh("join Steve op", "/hollowsteve setkills 4", "place 40 100 0 stone",
                "tp Steve 40.5 101 0.5", "/hollowsteve summon", "tick 120");
        assertTrue(tower.contains("removed hollowsteve:hollow_steve"), tower);
        // Out of sight it forgets the target after targetMemoryTicks, gives up after targetLostTicks more,
        // and the next encounter comes escapeRetryTicks later.
        String hidden = ConsoleHost.withConfig(HUNT, "join Steve", "place 0 60 0 air", "place 0 61 0 air",
                "tp Steve 0.5 60 0.5", "tick 500", "mark1", "tick 210", "mark2", "tick 40");
        // mark1 and mark2 are located with indexOf in the output, so they act as points in time.
        // The removal must fall in the 210 ticks between them.
        int gone = hidden.indexOf("removed hollowsteve:hollow_steve");
        assertTrue(gone > hidden.indexOf("mark1") && gone < hidden.indexOf("mark2"), hidden);
        // A new "(spawned)" line must follow mark2, within the last 40 ticks.
        assertTrue(hidden.lastIndexOf("(spawned)") > hidden.indexOf("mark2"), hidden);
        assertEquals(2, spawns(hidden));
    }

    @Test
    void environmentActionsStartAtTheirPhases() {
        // Index 1 is the kill count, which is changed to 0 below.
        String[] door = {"join Steve op", "/hollowsteve setkills 1", "place 5 64 0 oak_door", "place 5 65 0 oak_door",
                "tp Steve 10 64 0", "/hollowsteve summon", "tick 60", "show"};
        // At one kill, Hollow Steve gets within 4 blocks of Steve at (10, 0) past the door. At
        // zero kills, it stays more than 5 blocks away.
        assertTrue(distance(SHOWN, ConsoleHost.withConfig(HARMLESS, door), 10, 0) < 4.0);
        door[1] = "/hollowsteve setkills 0";
        assertTrue(distance(SHOWN, ConsoleHost.withConfig(HARMLESS, door), 10, 0) > 5.0);
        String lights = ConsoleHost.withConfig(HARMLESS, "join Steve op", "/hollowsteve setkills 6", "place 3 64 2 torch",
                "place 4 64 2 lantern", "place 2 64 2 soul_torch", "tp Steve 10 64 0", "/hollowsteve summon", "tick 1");
        // At six kills, exactly two of the three light blocks must be destroyed after one tick.
        assertEquals(2, lights.split("\\[block\\] destroyed").length - 1, lights);
        String cover = ConsoleHost.withConfig(HARMLESS, "join Steve op", "/hollowsteve setkills 3", "place 10 66 0 stone",
                "place 11 66 0 bedrock", "place 9 66 0 red_bed", "tp Steve 10.5 64 0.5", "/hollowsteve summon", "tick 40");
        // Steve stands at 10.5 64 0.5. The stone two blocks over his head goes, while the bedrock
        // and the bed beside it stay.
        assertTrue(cover.contains("[block] destroyed minecraft:stone at 10 66 0"), cover);
        assertFalse(cover.contains("destroyed minecraft:bedrock") || cover.contains("destroyed minecraft:red_bed"), cover);
        String[] boat = {"join Steve op", "/hollowsteve setkills 2", "tp Steve 5 64 0", "ride Steve boat", "/hollowsteve summon", "tick 10"};
        // At two kills, the boat Steve rides is removed.
        assertTrue(ConsoleHost.withConfig(HARMLESS, boat).contains("removed minecraft:boat"));
        // Replaces the kill count line with mobGriefing off, and the boat must then stay.
        boat[1] = "/gamerule mobGriefing false";
        assertFalse(ConsoleHost.withConfig(HARMLESS, boat).contains("removed minecraft:boat"));
    }

    @Test
    void damageDrawsAggroAndIsCutByPhase() {
        // Index 8 is Alex's hit, which is swapped below for a second hit by Steve.
        String[] lines = {"join Steve op", "join Alex", "/hollowsteve setkills 4", "tp Steve 3 64 0", "tp Alex -4 64 0",
                "/hollowsteve summon", "tick 2", "attack Steve 1", "attack Alex 10", "tick 250", "show"};
        // Alex's 10-damage hit draws Hollow Steve to him, so Alex no longer stands at his starting
        // spot. When only Steve hits, Alex stays put.
        assertFalse(ConsoleHost.withConfig(HARMLESS, lines).contains("Alex in minecraft:overworld at -4.00 64.00 0.00"));
        lines[8] = "attack Steve 1";
        assertTrue(ConsoleHost.withConfig(HARMLESS, lines).contains("Alex in minecraft:overworld at -4.00 64.00 0.00"));
        // Steve is in creative so he survives. The first summon comes at zero kills and the second
        // at nine.
        String cut = ConsoleHost.fresh("join Steve op", "mode Steve creative", "/hollowsteve summon", "attack Steve 11", "show",
                "/hollowsteve setkills 9", "/hollowsteve summon", "attack Steve 100", "show");
        // 42 max health minus 31.616001 means 10.383999 of the 11 damage got through.
        assertTrue(cut.contains("health 31.616001/42.0"), cut);
        // At nine kills, the 100 damage costs 62 of 520 health.
        assertTrue(cut.contains("health 458.0/520.0"), cut);
        // A nightmare's creeper blows up beside it: the blast is cut to 0.572 and the creeper is struck back.
        String blast = ConsoleHost.fresh("join Steve op", "mode Steve creative", "place 0 64 3 red_bed", "time 14000",
                "/hollowsteve summon", "use Steve 0 64 3", "tick 45", "show");
        // 42 minus 33.876087 means 8.123913 health is lost to the blast.
        assertTrue(blast.contains("health 33.876087/42.0"), blast);
        // The explosion line must be followed straight away by the hurt sound and then the attack
        // sound.
        assertTrue(blast.contains("explode at 0.50 64.00 2.95\n[sound] hollowsteve:hollow_hurt at 0.5 64.0 0.5 volume 1.00 pitch 1.00, heard by Steve\n"
                + "[sound] hollowsteve:hollow_attack"), blast);
    }

    /** Steve hides in the stone x blocks from where a Hollow Steve is summoned later: how far it walks in 40 ticks. */
    private static double heard(String config, String mode, String noise, String x, int wait) {
        // `x` gets ".5" appended, so it must be a whole number. The noise is made, `wait` ticks
        // pass before the summon, then 40 more ticks follow. The result is the last shown distance
        // from (0.5, 0.5), which is 0.0 if Hollow Steve never moved.
        String out = ConsoleHost.withConfig(config, "join Steve op", "place " + x + " 60 0 air", "place " + x + " 61 0 air",
                "tp Steve " + x + ".5 60 0.5", "mode Steve " + mode, noise, "tick " + wait, "/hollowsteve summon", "tick 40", "show");
        return distance(SHOWN, out, 0.5, 0.5);
    }

    @Test
    void noiseDrawsHollowSteveWithoutTarget() {
        // Breaking the block under Steve, 18 blocks out, draws Hollow Steve more than 9 blocks in
        // 40 ticks. A bare tick as the "noise" leaves it standing still.
        assertTrue(heard("{}", "survival", "break Steve 18 59 0", "18", 2) > 9.0);
        assertEquals(0.0, heard("{}", "survival", "tick", "18", 2));
    }

    @Test
    void noisesReachTheirRangeUntilTheyExpire() {
        // Using a block or an item is heard from 18 blocks, but an item use is not heard from 20.
        assertTrue(heard("{}", "survival", "use Steve 18 59 0", "18", 2) > 9.0);
        assertTrue(heard("{}", "survival", "useitem Steve", "18", 2) > 9.0);
        assertEquals(0.0, heard("{}", "survival", "useitem Steve", "20", 2));
        // Sprinting is heard from 10 blocks with the summon 25 ticks later.
        assertTrue(heard("{}", "survival", "sprint Steve on", "10", 25) > 4.0);
        // A block break is still heard 190 ticks later but is gone by 205.
        assertTrue(heard("{}", "survival", "break Steve 18 59 0", "18", 190) > 2.0);
        assertEquals(0.0, heard("{}", "survival", "break Steve 18 59 0", "18", 205));
        // No noise counts while Steve is in creative or when hearingEnabled is false.
        assertEquals(0.0, heard("{}", "creative", "break Steve 18 59 0", "18", 2));
        assertEquals(0.0, heard("{\"ai\":{\"hearingEnabled\":false}}", "survival", "break Steve 18 59 0", "18", 2));
    }
}
