package id.lorvivel.simplegps;

import static id.lorvivel.simplegps.StandIn.assertSaid;
import static id.lorvivel.simplegps.StandIn.run;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SimpleGPSTest {
    @TempDir
    Path dir;

    @Test
    void startWritesTheDefaultFilesAndKeepsLocationsAcrossARestart() throws Exception {
        String out = run(dir, "/gps version", "/gps help", "/gps add Home", "wait 10", "stop");
        assertSaid(out, "»</bold> SimpleGPS <#bfe9ff>1.0.0", "»</bold> Commands:", "/gps add \\<name>", "Saved <#bfe9ff>Home");
        Path data = dir.resolve("plugins/SimpleGPS");
        for (String file : new String[] {"config.yml", "gui.yml", "message/en_us.yml", "locations/home.yml"}) {
            assertTrue(Files.isRegularFile(data.resolve(file)), file);
        }

        assertSaid(run(dir, "tab gps remove "), "[tab] Home");
    }
}
