/*
 * Checks that a fresh start writes a seven-section settings file and answers the status command
 * with default values. It also checks that a summoned Hollow Steve is drawn with its geometry,
 * texture and animations, moves from its spawn animation to idle, and is re-added as "(loaded)" at
 * the same spot after a stop and start.
 */
package net.cyledor.hollowsteve;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import com.google.gson.JsonParser;

import org.junit.jupiter.api.Test;

/** Jobs 1 and 2: the mod loads, and the client draws a Hollow Steve with its animation. */
class StartTest {
    @Test
    void modLoadsWithItsSettingsAndCommand() throws Exception {
        String out = ConsoleHost.fresh("join Steve op", "Steve /hollowsteve status");
        assertTrue(out.contains("Hollow Steve is waiting."), out);
        // The top-level settings object holds seven sections.
        assertEquals(7, JsonParser.parseString(Files.readString(ConsoleHost.CONFIG)).getAsJsonObject().size());
        assertTrue(out.contains("[chat Steve] Kills: 0, phase: 1, day: 1, last death day: -1, last spawn day: -1, pause left: 0 ticks,"
                + " defeated: false, New Game Plus cycle: 0, hunt starts on day: 3, settings: " + ConsoleHost.CONFIG), out);
    }

    @Test
    void renderedHollowSteveAnimatesAndComesBackAfterRestart() {
        String out = ConsoleHost.fresh("/hollowsteve summon", "tick", "show", "tick 40", "show", "stop", "start", "show");
        assertTrue(out.contains("[entity] added hollowsteve:hollow_steve at 0.50 64.00 0.50 (spawned)"), out);
        assertTrue(out.contains("geometry found, texture found, animations found"), out);
        assertTrue(out.contains("controller base plays animation.hollow_steve.spawn"), out);
        assertTrue(out.contains("controller base plays animation.hollow_steve.idle"), out);
        assertTrue(out.contains("[entity] added hollowsteve:hollow_steve at 0.50 64.00 0.50 (loaded)"), out);
    }
}
