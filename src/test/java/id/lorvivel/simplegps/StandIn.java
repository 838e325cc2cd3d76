package id.lorvivel.simplegps;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import standin.StandInServer;

/** Runs the stand-in server on this build's plug-in, as the README's start command does with the jar. */
public final class StandIn {
    private StandIn() {}

    /** Feeds the lines to a server whose folder is dir, and returns all that it printed. */
    public static String run(Path dir, String... lines) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // This is the class folder or jar that SimpleGPS was loaded from.
        File plugin = new File(SimpleGPS.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        // UTF-8 output keeps symbols like ⬆ and ∞ comparable as text.
        new StandInServer(new PrintStream(out, true, StandardCharsets.UTF_8))
                .run(plugin, dir.toFile(), new BufferedReader(new StringReader(String.join("\n", lines))));
        return out.toString(StandardCharsets.UTF_8);
    }

    public static void assertSaid(String out, String... expected) {
        // Each expected text only has to appear somewhere. A failure prints the whole output.
        for (String e : expected) assertTrue(out.contains(e), "expected <" + e + "> in:\n" + out);
    }
}
