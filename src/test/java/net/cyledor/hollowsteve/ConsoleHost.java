package net.cyledor.hollowsteve;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import net.minecraft.server.Main;

/**
 * Runs the console host in this JVM on typed lines, in the test working directory, and returns all it
 * printed (log lines included).
 */
public final class ConsoleHost {
    public static final Path CONFIG = Path.of("config", "hollowsteve.json").toAbsolutePath();

    private ConsoleHost() {
    }

    /** Starts with no world and no settings file. */
    public static String fresh(String... lines) {
        delete(Path.of("world"));
        delete(Path.of("config"));
        return run(lines);
    }

    /** Starts on whatever world and settings the last run left. */
    public static String run(String... lines) {
        return run(new BufferedReader(new StringReader(String.join("\n", lines))));
    }

    /** As run(lines), reading the lines from a reader that may act as each is read. */
    public static String run(BufferedReader lines) {
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        PrintStream out = System.out;
        PrintStream err = System.err;
        PrintStream both = new PrintStream(captured, true, StandardCharsets.UTF_8);
        System.setOut(both);
        System.setErr(both);
        try {
            new Main().run(lines);
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        } finally {
            System.setOut(out);
            System.setErr(err);
        }
        String printed = captured.toString(StandardCharsets.UTF_8);
        out.print(printed);
        return printed;
    }

    /** Starts with these settings and no world. */
    public static String withConfig(String json, String... lines) {
        delete(Path.of("world"));
        try {
            Files.createDirectories(CONFIG.getParent());
            Files.writeString(CONFIG, json);
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
        return run(lines);
    }

    private static void delete(Path path) {
        if (!Files.exists(path)) {
            return;
        }
        try (Stream<Path> files = Files.walk(path)) {
            files.sorted(Comparator.reverseOrder()).forEach(file -> file.toFile().delete());
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }
}
