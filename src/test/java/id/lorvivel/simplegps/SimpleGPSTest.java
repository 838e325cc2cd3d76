package id.lorvivel.simplegps;

import static id.lorvivel.simplegps.StandIn.assertSaid;
import static id.lorvivel.simplegps.StandIn.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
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

        // This second run reuses the folder; completing gps remove with Home proves the location
        // was loaded from home.yml.
        assertSaid(run(dir, "tab gps remove "), "[tab] Home");
    }

    @Test
    void disableWritesTheChangesStillQueued() throws Exception {
        // Reset first, so the scheduler and plug-in manager exist before onEnable and no players
        // or worlds are left from another run.
        Bukkit.reset();
        SimpleGPS plugin = new SimpleGPS();
        plugin.init("SimpleGPS", dir.resolve("plugins/SimpleGPS").toFile(), Map.of("gps", new PluginCommand()));
        plugin.onEnable();
        Location at = new Location(new World("world"), 1, 64, 2);
        // The proxy answers only getWorld, getLocation and getName; any other method returns null,
        // which fails for a primitive return type.
        Player steve = (Player) Proxy.newProxyInstance(Player.class.getClassLoader(), new Class<?>[] {Player.class},
                (proxy, method, args) -> switch (method.getName()) {
                    case "getWorld" -> at.getWorld();
                    // A copy is returned on each call, so changes to a returned location don't
                    // reach at.
                    case "getLocation" -> at.clone();
                    case "getName" -> "Steve";
                    default -> null;
                });
        plugin.locationStore().add(steve, "Home");
        plugin.locationStore().setDescription("Home", "by the gate");
        // No tick passes between the change and onDisable, so the file holds the description only
        // if disabling writes what is still queued.
        plugin.onDisable();

        YamlConfiguration saved = YamlConfiguration.loadConfiguration(dir.resolve("plugins/SimpleGPS/locations/home.yml").toFile());
        assertEquals("by the gate", saved.getString("description", null));
    }
}
