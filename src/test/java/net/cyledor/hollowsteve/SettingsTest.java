/*
 * Checks the settings file: the defaults written on first start, a reload that picks up an edit, a
 * broken file that leaves the old settings in force, and bad or missing values that are clamped or
 * filled and then written back. After each run, ConsoleHost.CONFIG is read back with Gson, and
 * reloadAfterWriting edits the file partway through a run.
 */
package net.cyledor.hollowsteve;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.Map;
import java.util.TreeMap;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.jupiter.api.Test;

/** Job 3: the settings file, and /hollowsteve reloadconfig. */
class SettingsTest {
    /**
     * The text the status line shows once huntStartDay 7 is in use.
     */
    private static final String DAY_7 = "hunt starts on day: 7,";

    @Test
    void firstStartWritesEverySectionWithDefaults() throws Exception {
        ConsoleHost.fresh();
        JsonObject json = written();
        Map<String, Integer> sizes = new TreeMap<>();
        json.entrySet().forEach(section -> sizes.put(section.getKey(), section.getValue().getAsJsonObject().size()));
        // Every section's field count must match, so adding or removing a setting means updating
        // this map.
        assertEquals(Map.of("world", 14, "horror", 9, "ai", 32, "difficulty", 7, "rewards", 9, "environment", 18, "endgame", 9), sizes);
        // The default huntStartDay is 3.
        assertEquals(3, json.getAsJsonObject("world").get("huntStartDay").getAsInt());
    }

    @Test
    void editTakesEffectAfterReload() throws Exception {
        ConsoleHost.fresh();
        String out = reloadAfterWriting("{\"world\": {\"huntStartDay\": 7}}");
        assertTrue(out.contains("hunt starts on day: 3,"), out);
        // The reload message must be followed directly by the next status line, which starts with
        // the kill count.
        assertTrue(out.contains("[console] Settings reloaded from " + ConsoleHost.CONFIG + ".\n[console] Kills: 0"), out);
        assertTrue(out.contains(DAY_7), out);
    }

    @Test
    void brokenFileKeepsLastGoodSettings() throws Exception {
        ConsoleHost.withConfig("{\"world\": {\"huntStartDay\": 7}}");
        // The missing closing braces make this file unparsable.
        String out = reloadAfterWriting("{\"world\": {\"huntStartDay\": 9");
        assertTrue(out.contains("[console] The settings file could not be loaded. The current settings stay in use."), out);
        // split with limit -1 keeps trailing empty strings, so both status lines, before and after
        // the failed reload, are counted.
        assertEquals(2, out.split(DAY_7, -1).length - 1, out);
    }

    @Test
    void badValuesClampedAndMissingOnesFilledThenWrittenBack() throws Exception {
        // 99 is clamped to 30 and -1 to 0, a null horror section is filled, jumpMaxDistance 8 is
        // raised to match the minimum of 12, and stalkMaxTicks 50 is raised to 100.
        String out = ConsoleHost.withConfig("{\"world\": {\"huntStartDay\": 99, \"spawnChanceDay\": -1}, \"horror\": null,"
                + " \"ai\": {\"jumpMinDistance\": 12, \"jumpMaxDistance\": 8, \"stalkMinTicks\": 100, \"stalkMaxTicks\": 50}}", "/hollowsteve status");
        assertTrue(out.contains("hunt starts on day: 30,"), out);
        JsonObject json = written();
        JsonObject world = json.getAsJsonObject("world");
        JsonObject ai = json.getAsJsonObject("ai");
        assertEquals(30, world.get("huntStartDay").getAsInt());
        assertEquals(0.0, world.get("spawnChanceDay").getAsDouble());
        // spawnCheckTicks was absent, so its default of 400 is written.
        assertEquals(400, world.get("spawnCheckTicks").getAsInt());
        assertEquals(12.0, ai.get("jumpMaxDistance").getAsDouble());
        assertEquals(100, ai.get("stalkMaxTicks").getAsInt());
        assertEquals(1800, json.getAsJsonObject("horror").get("introDelayTicks").getAsInt());
        assertEquals(10, json.getAsJsonObject("endgame").get("maxNewGamePlusCycles").getAsInt());
    }

    private static JsonObject written() throws IOException {
        return JsonParser.parseString(Files.readString(ConsoleHost.CONFIG)).getAsJsonObject();
    }

    /** Status, reloadconfig, status on the last run's world and settings; the file becomes {@code json} as reloadconfig is typed. */
    private static String reloadAfterWriting(String json) throws IOException {
        String reload = "/hollowsteve reloadconfig";
        // readLine is overridden so the file is written when the reload line is read, after the
        // first status line has already been read.
        BufferedReader lines = new BufferedReader(new StringReader("/hollowsteve status\n" + reload + "\n/hollowsteve status")) {
            @Override
            public String readLine() throws IOException {
                String line = super.readLine();
                if (reload.equals(line)) {
                    Files.writeString(ConsoleHost.CONFIG, json);
                }
                return line;
            }
        };
        // Continues from the world and settings that the previous ConsoleHost call left.
        return ConsoleHost.run(lines);
    }
}
