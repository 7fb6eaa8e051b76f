/*
 * Checks what follows Hollow Steve's deaths: the death effects and the phase rise, kills that must
 * not count, the final defeat and its rewards, reward delivery by item ring or directly, and the
 * New Game Plus scaling. Each test feeds typed lines to the console host and then searches, counts
 * or orders the printed lines. count supplies exact occurrence numbers. CHESTPLATE is the
 * enchanted chestplate from the first kill's reward list, as the host prints it.
 */
package net.cyledor.hollowsteve;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/** Jobs 11, 12 and 13: defeat, rewards and New Game Plus. */
class DefeatTest {
    /**
     * The chestplate with its enchantments, as it appears after "minecraft:" in pickup, give and
     * show lines.
     */
    private static final String CHESTPLATE = "netherite_chestplate x1 {protection=4, unbreaking=3, mending=1, thorns=2}";

    /**
     * Pattern.quote makes the brackets literal, and the limit of -1 keeps trailing empty pieces,
     * so pieces minus one is the count. For example, "a" in "aba" splits to "", "b", "", which
     * gives 2.
     */
    private static long count(String out, String text) {
        return out.split(Pattern.quote(text), -1).length - 1L;
    }

    @Test
    void killPlaysItsDeathTellsNearbyPlayersAndRaisesThePhase() {
        // Steve is creative and 3 blocks from the summon point, while Alex is 200 blocks away. The
        // 33 ticks plus 1 let the death play out before status is read.
        String out = ConsoleHost.fresh("join Steve op", "join Alex", "tp Alex 200 64 0", "tp Steve 3 64 0", "mode Steve creative",
                "/hollowsteve summon", "attack Steve 100", "tick 33", "show", "tick 1", "/hollowsteve status");
        assertTrue(out.contains("[sound] hollowsteve:hollow_death at 0.5 64.0 0.5 volume 1.25 pitch 0.85"), out);
        assertTrue(out.contains("[particles] minecraft:large_smoke x36 at 0.5 65.5 0.5"), out);
        assertTrue(out.contains("[actionbar Steve] Hollow Steve falls. 1 of 10. It will return."), out);
        // Alex, far away, hears none of the death.
        assertFalse(out.contains("[actionbar Alex]"), out);
        // The killed-removal line must come after the death clip starts, so the body stays for the
        // animation.
        int clip = out.indexOf("controller base plays animation.hollow_steve.death");
        assertTrue(clip > 0 && out.indexOf("removed hollowsteve:hollow_steve at 0.50 64.00 0.50 (killed)") > clip, out);
        assertTrue(out.contains("[console] Kills: 1, phase: 2,"), out);
    }

    @Test
    void deathFromAnOlderEpochOrAfterReloadCountsNothing() {
        // Two Steves of one epoch: the first death advances it, so the second counts nothing.
        String out = ConsoleHost.withConfig("{\"world\":{\"singleActiveEncounter\":false}}",
                "join Steve op", "tp Steve 3 64 0", "mode Steve creative", "/hollowsteve summon", "/hollowsteve summon",
                "attack Steve 50", "attack Steve 50", "tick 5", "stop", "start", "join Steve", "tick 40", "/hollowsteve status");
        assertEquals(1, count(out, "[sound] hollowsteve:hollow_death"), out);
        assertEquals(1, count(out, "Hollow Steve falls."), out);
        // Both bodies are removed as killed, yet the sound, the message and the count record only
        // one death.
        assertEquals(2, count(out, "removed hollowsteve:hollow_steve at 0.50 64.00 0.50 (killed)"), out);
        assertTrue(out.contains("[console] Kills: 1, phase: 2,"), out);
    }

    @Test
    void finalDeathEndsTheHuntForEveryone() {
        // The hunt starts on day 1 with no grace or daily delay, and spawns are checked every 20
        // ticks. Nine kills put the next death as the last. Alex is a spectator, Ann is in the
        // Nether, and the 24100 ticks carry play into day 2.
        String out = ConsoleHost.withConfig("{\"world\":{\"huntStartDay\":1,\"spawnCheckTicks\":20,\"firstEncounterGraceTicks\":0,"
                        + "\"dailyEncounterDelayTicks\":0},\"horror\":{\"anomaliesEnabled\":false,\"apparitionsEnabled\":false}}",
                "join Steve op", "join Alex", "join Ann", "tp Steve 3 64 0", "mode Alex spectator", "tp Ann 0 64 0 minecraft:the_nether",
                "/hollowsteve setkills 9", "/hollowsteve summon", "attack Steve 2000", "show", "tick 24100", "/hollowsteve status");
        assertTrue(out.contains("[sound] hollowsteve:hollow_final_death at 0.5 64.0 0.5 volume 1.25 pitch 0.70"), out);
        // A second final-death sound plays at Steve's position, heard by both overworld players
        // but not by Ann.
        assertTrue(out.contains("[sound] hollowsteve:hollow_final_death at 3.0 64.0 0.0 volume 1.35 pitch 0.62, heard by Steve, Alex\n"), out);
        assertTrue(out.contains("controller base plays animation.hollow_steve.final_death"), out);
        assertTrue(out.contains("[title Steve] Hollow Steve is gone\n[subtitle Steve] The hunt is over. The silence stays."), out);
        assertTrue(out.contains("[actionbar Alex] The hollow is gone. You survived."), out);
        assertFalse(out.contains("[title Ann]"), out);
        // The advancement reaches everyone, even Ann in the Nether.
        for (String name : List.of("Steve", "Alex", "Ann")) {
            assertTrue(out.contains("[advancement " + name + "] hollowsteve:final_hollow (final)"), out);
        }
        // The spectator gets the whole final reward into his inventory, while Ann picks up her
        // star.
        assertTrue(out.contains("[item Alex] given minecraft:nether_star x1"), out);
        assertEquals(6, count(out, "[item Alex] given minecraft:netherite_block x64"), out);
        assertEquals(4, count(out, "[item Alex] given minecraft:enchanted_golden_apple x64"), out);
        assertTrue(out.contains("[item Alex] given minecraft:totem_of_undying x2"), out);
        assertTrue(out.contains("[item Ann] picked up minecraft:nether_star x1"), out);
        // Day 2 passed with a survival player online, and no Hollow Steve came.
        assertEquals(1, count(out, "added hollowsteve:hollow_steve"), out);
        assertTrue(out.contains("[console] Kills: 10, phase: 10, day: 2, last death day: 0, last spawn day: -1, pause left: 0 ticks,"
                + " defeated: true"), out);
    }

    @Test
    void rewardRingIsPickedUpByItsOwnerAndSpectatorsGetItDirectly() {
        // Steve is creative beside the summon point, and Alex is a spectator.
        String out = ConsoleHost.fresh("join Steve op", "join Alex", "mode Alex spectator", "tp Steve 3 64 0", "mode Steve creative",
                "/hollowsteve summon", "attack Steve 50", "tick 40", "show");
        // The ring's first item appears 4 blocks toward +x from the summon point, at y 70, with
        // soul and end-rod particles.
        assertTrue(out.contains("[entity] added minecraft:item at 4.50 70.00 0.00 (spawned)\n"
                + "[particles] minecraft:soul x5 at 4.5 70.0 0.0\n[particles] minecraft:end_rod x3 at 4.5 70.0 0.0"), out);
        assertTrue(out.contains("[item Steve] picked up minecraft:" + CHESTPLATE), out);
        assertTrue(out.contains("[show] Steve has minecraft:" + CHESTPLATE), out);
        assertTrue(out.contains("[item Alex] given minecraft:" + CHESTPLATE), out);
        // Four item entities match the four items on the first kill's list, all in Steve's ring.
        // The spectator's copy is not dropped.
        assertEquals(4, count(out, "[entity] added minecraft:item"), out);
    }

    @Test
    void eachKillHandsOutItsListAndSpectatorOverflowIsDropped() {
        // Six summons and kills in a row. Then eight kills are set, Bob joins as a spectator, and
        // the final summon gives the ninth kill.
        String out = ConsoleHost.fresh("join Steve op", "join Alex", "mode Alex spectator", "tp Steve 3 64 0", "mode Steve creative",
                "/hollowsteve summon", "attack Steve 1000", "/hollowsteve summon", "attack Steve 1000",
                "/hollowsteve summon", "attack Steve 1000", "/hollowsteve summon", "attack Steve 1000",
                "/hollowsteve summon", "attack Steve 1000", "/hollowsteve summon", "attack Steve 1000",
                "/hollowsteve setkills 8", "join Bob", "mode Bob spectator", "/hollowsteve summon", "attack Steve 1000");
        // Each piece after a summon reply keeps Alex's "given" lines and all of Bob's lines. The
        // first colon at or after index 15 is the one after "minecraft", so only the item text
        // remains.
        List<String> kills = Arrays.stream(out.split("Hollow Steve has been summoned.")).skip(1)
                .map(kill -> kill.lines().filter(line -> line.startsWith("[item Alex] given minecraft:") || line.startsWith("[item Bob]"))
                        .map(line -> line.substring(line.indexOf(":", 15) + 1)).collect(Collectors.joining(", ")))
                .toList();
        String healing = "potion x1 (healing), potion x1 (healing)";
        String armour = "protection=4, unbreaking=3, mending=1, thorns=2";
        // One entry per kill, in order: kills one to six, then the ninth. The ninth entry is
        // Alex's three given items followed by Bob's twelve.
        assertEquals(List.of("totem_of_undying x1, " + healing + ", " + CHESTPLATE,
                "totem_of_undying x1, potion x1 (strong_swiftness), potion x1 (strong_swiftness), netherite_leggings x1 {" + armour
                        + ", swift_sneak=3}",
                "totem_of_undying x1, " + healing + ", potion x1 (night_vision), milk_bucket x1, netherite_boots x1 {" + armour
                        + ", feather_falling=5, depth_strider=3, soul_speed=3}, netherite_sword x1 {sharpness=5, unbreaking=3, mending=1}",
                "totem_of_undying x1, bow x1 {power=4, unbreaking=3}, netherite_helmet x1 {" + armour
                        + ", respiration=3, aqua_affinity=1}, arrow x64, enchanted_golden_apple x1, potion x1 (night_vision), milk_bucket x1",
                "totem_of_undying x1, potion x1 (strong_healing), potion x1 (strong_healing), potion x1 (long_fire_resistance), arrow x64",
                "totem_of_undying x1, potion x1 (strong_healing), potion x1 (strong_healing), potion x1 (strong_swiftness),"
                        + " potion x1 (night_vision), milk_bucket x1, shield x1",
                // Alex has two free slots left, and the apple joins his stack; Bob joined with none used.
                "totem_of_undying x1, potion x1 (strong_healing), enchanted_golden_apple x1, totem_of_undying x1,"
                        + " potion x1 (strong_healing), potion x1 (strong_healing), potion x1 (strong_healing), potion x1 (strong_healing),"
                        + " potion x1 (strong_swiftness), potion x1 (strong_swiftness), potion x1 (night_vision), potion x1 (night_vision),"
                        + " milk_bucket x2, arrow x64, enchanted_golden_apple x1"), kills);
        // The nine that did not fit Alex are dropped beside him, the first at angle 0.
        String ninth = out.substring(out.lastIndexOf("Hollow Steve has been summoned."));
        // Nine overflow drops for Alex, plus twelve more item entities.
        assertEquals(9 + 12, count(ninth, "[entity] added minecraft:item"), out);
        // The first drop lies 1.5 blocks toward +x from Alex's starting x of 0.5.
        assertTrue(ninth.contains("[entity] added minecraft:item at 2.00 70.00 0.50 (spawned)"), out);
    }

    @Test
    void failSafeDropsUndeliveredRewardsAgainBesideTheirOwnerOnce() {
        // Steve goes to another level, Alex more than 16 blocks away, and Bob's ring falls out of the world.
        String out = ConsoleHost.withConfig("{\"rewards\":{\"ringRadius\":1.0}}", "join Steve op", "join Alex", "join Bob",
                "mode Steve creative", "mode Alex creative", "mode Bob creative", "tp Steve 3 64 0", "tp Alex 40 64 0", "tp Bob 0 -100 0",
                "/hollowsteve summon", "attack Steve 50", "tp Steve 3 64 0 minecraft:the_nether", "tp Alex 80 64 0",
                "tick 199", "show", "tick 30", "tp Alex 40 64 0", "tick 200");
        // The first "show" separates the normal drops from the fail-safe ones.
        String before = out.substring(0, out.indexOf("[show]"));
        String after = out.substring(out.indexOf("[show]"));
        // Three rings of four items each.
        assertEquals(12, count(before, "[entity] added minecraft:item"), out);
        // Each owner's four undelivered items drop again beside them, for example at x 2.80 for
        // Steve at x 3 in the Nether, and at x 79.80 for Alex at x 80.
        assertEquals(4, count(after, "[entity] added minecraft:item at 2.80 70.00 0.98 (spawned)"), out);
        assertEquals(4, count(after, "[entity] added minecraft:item at 79.80 70.00 0.98 (spawned)"), out);
        assertEquals(4, count(after, "[entity] added minecraft:item at 0.30 70.00 1.48 (spawned)"), out);
        for (String name : List.of("Steve", "Alex", "Bob")) {
            // This time each owner picks up the chestplate.
            assertTrue(after.contains("[item " + name + "] picked up minecraft:" + CHESTPLATE), out);
        }
        // Delivered items are forgotten: the next pass drops nothing.
        assertEquals(12, count(after, "[entity] added minecraft:item"), out);
    }

    @Test
    void newGamePlusStartsAStrongerCycle() {
        // The first "show" lists Hollow Steve just after the summon. The second follows 20 ticks
        // in which it hits Steve.
        String out = ConsoleHost.fresh("join Steve op", "tp Steve 3 64 0", "/hollowsteve setkills 10", "/hollowsteve newgameplus",
                "/hollowsteve status", "/hollowsteve summon", "show", "tick 20", "show");
        assertTrue(out.contains("[console] New Game Plus cycle 1 has begun. The hunt starts over."), out);
        assertTrue(out.contains("[console] Kills: 0, phase: 1, day: 1, last death day: -1, last spawn day: -1, pause left: 0 ticks,"
                + " defeated: false, New Game Plus cycle: 1,"), out);
        // Phase 1: 42 health × 1.25 and 3 damage × 1.1.
        assertTrue(out.contains("health 52.5/52.5"), out);
        // 20 − 3 × 1.1 = 16.7.
        assertTrue(out.contains("survival, health 16.7/20.0"), out);
    }

    @Test
    void cyclesScaleAfterThePlayerCapAndEndAtTheMaximum() {
        String refused = "[console] New Game Plus is not available: Hollow Steve is not defeated yet, or no cycles are left.";
        // Two cycles are allowed. The first attempt comes before defeat and the fourth after the
        // limit, so both fail. Alex, 100 blocks away, still counts as a second player for scaling.
        String out = ConsoleHost.withConfig("{\"endgame\":{\"maxNewGamePlusCycles\":2}}", "join Steve op", "join Alex",
                "tp Alex 100 64 0", "tp Steve 3 64 0", "/hollowsteve newgameplus", "/hollowsteve setkills 10", "/hollowsteve newgameplus",
                "/hollowsteve setkills 10", "/hollowsteve newgameplus", "/hollowsteve setkills 10", "/hollowsteve newgameplus",
                "/hollowsteve setkills 0", "/hollowsteve summon", "show", "tick 20", "show", "/hollowsteve reset", "/hollowsteve status");
        assertEquals(2, count(out, refused), out);
        // The last refusal comes after cycle 2 began, so it is the cycle limit, not a missing
        // defeat.
        assertTrue(out.indexOf("cycle 2 has begun") < out.lastIndexOf(refused), out);
        // Two players: 42 × min(3.5, 1.55) × 1.5 health, 3 × min(1.32, 1.08) × 1.2 damage.
        assertTrue(out.contains("health 97.65/97.65"), out);
        // 3 × 1.08 × 1.2 = 3.888, so 20 − 3.888 = 16.112.
        assertTrue(out.contains("survival, health 16.112/20.0"), out);
        // Reset also sets the New Game Plus cycle back to 0.
        assertTrue(out.contains("defeated: false, New Game Plus cycle: 0,"), out);
    }
}
