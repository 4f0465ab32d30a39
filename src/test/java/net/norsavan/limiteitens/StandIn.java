/*
 * Test helpers that run the server as a child JVM fed console lines or, through printed, inside
 * this JVM with System.out captured. They also build fresh game directories, delete trees, derive
 * offline UUIDs and player-file paths, and assert that output contains given lines.
 */
package net.norsavan.limiteitens;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.stream.Stream;

/**
 * Starts the stand-in server as README.md does, in a game directory of its own under target/, feeds
 * it console lines and returns all it printed.
 */
final class StandIn {
    private StandIn() {
    }

    static Path freshGame(String name) throws IOException {
        // The directory is runs/<name> under the working directory, made absolute and emptied
        // first so each test starts clean.
        Path game = Path.of("runs", name).toAbsolutePath();
        delete(game);
        return Files.createDirectories(game);
    }

    static void delete(Path path) throws IOException {
        if (Files.exists(path)) {
            try (Stream<Path> files = Files.walk(path)) {
                // Reverse order puts each entry before its parent directory, so every directory is
                // empty when it is deleted.
                for (Path file : files.sorted(Comparator.reverseOrder()).toList()) {
                    Files.delete(file);
                }
            }
        }
    }

    static String run(Path game, boolean withFtb, String... lines) throws Exception {
        // Launches the running JVM's own java with the test class path that Maven Surefire sets in
        // surefire.test.class.path.
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("surefire.test.class.path"), "standin.StandInServer"));
        if (withFtb) {
            command.add("--with-ftb");
        }
        // Errors are merged into the output stream, and the game directory becomes the child's
        // working directory.
        Process process = new ProcessBuilder(command).directory(game.toFile()).redirectErrorStream(true).start();
        try (Writer console = new OutputStreamWriter(process.getOutputStream(), StandardCharsets.UTF_8)) {
            // All lines are written at once and the stream is then closed, which ends the child's
            // console input.
            console.write(String.join("\n", lines) + "\n");
        }
        // Output is read to the end before waitFor, so the child never blocks on a full output
        // pipe.
        String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        process.waitFor();
        return out;
    }

    /** What the code run here printed, for the stand-in server started in this JVM. */
    static String printed(Runnable action) {
        PrintStream console = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
        try {
            action.run();
        } finally {
            // Restored in finally so that a failing action doesn't leave System.out captured.
            System.setOut(console);
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    static void assertShows(String out, String... lines) {
        for (String line : lines) {
            assertTrue(out.contains(line), () -> "missing \"" + line + "\" in:\n" + out);
        }
    }

    /** The UUID an offline-mode server gives the name. */
    static UUID uuid(String name) {
        // A type-3, MD5 name-based UUID of "OfflinePlayer:" plus the name.
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    static Path playerFile(Path game, String name) {
        return game.resolve("config/limiteitens/playerdata/" + uuid(name) + ".json");
    }
}
