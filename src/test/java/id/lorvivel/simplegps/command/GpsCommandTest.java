package id.lorvivel.simplegps.command;

import static id.lorvivel.simplegps.StandIn.assertSaid;
import static id.lorvivel.simplegps.StandIn.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GpsCommandTest {
    private static final String TAKEN = "A location with that name exists already.";
    private static final String NOT_FOUND = "No location has that name.";

    @TempDir
    Path dir;

    /**
     * Reads a location's file straight from disk, so assertions see what was written.
     */
    private YamlConfiguration saved(String key) {
        return YamlConfiguration.loadConfiguration(dir.resolve("plugins/SimpleGPS/locations/" + key + ".yml").toFile());
    }

    @Test
    void addSavesWhereThePlayerStands() throws Exception {
        // tp sets x, y, z and yaw to 12.5, 70, -3 and 90, which add records. "old mill" clashes
        // with "Old Mill" through the shared key, "bad$name" breaks the name rule, and the console
        // line is refused as a non-player.
        String out = run(dir, "tp 12.5 70 -3 90", "/gps add Old Mill", "wait 10", "/gps add old mill", "/gps add bad$name",
                "console gps add Barn", "wait 5");
        assertSaid(out, "Saved <#bfe9ff>Old Mill", TAKEN, "Names are 1 to 32 letters", "Only players can do that.");
        YamlConfiguration loc = saved("old_mill");
        assertEquals("Old Mill", loc.getString("display-name", null));
        assertEquals("world", loc.getString("world", null));
        assertEquals(12.5, loc.getDouble("x"));
        assertEquals(90, loc.getDouble("yaw"));
        assertEquals("Steve", loc.getString("owner-name", null));
        // sky is the colour a new location gets.
        assertEquals("sky", loc.getString("style.color", null));
        assertTrue(loc.getString("created-at", "").startsWith("20"));
    }

    @Test
    void removeDeletesTheFile() throws Exception {
        // The console may remove. The second remove finds nothing, and with no locations left the
        // completion prints an empty line.
        String out = run(dir, "/gps add Home", "wait 10", "console gps remove home", "wait 5", "/gps remove Home", "wait 5", "tab gps remove ");
        assertSaid(out, "Removed <#bfe9ff>Home", NOT_FOUND, "[tab] \n");
        assertFalse(Files.exists(dir.resolve("plugins/SimpleGPS/locations/home.yml")));
    }

    @Test
    void descTakesANameAndTextOfSeveralWords() throws Exception {
        // The name and the text both contain spaces; only the words after Old Mill become the
        // description.
        String out = run(dir, "/gps add Old Mill", "wait 10", "/gps desc Old Mill by the river bank", "wait 5");
        assertSaid(out, "Description of <#bfe9ff>Old Mill");
        assertEquals("by the river bank", saved("old_mill").getString("description", null));
    }

    @Test
    void colorStoresNamedHexAndGradientColours() throws Exception {
        // mint and #FFAA00 are accepted and listcolors only prints the list. blurple and the
        // five-digit #FFAA0 are each refused, and the last accepted value stays saved.
        String out = run(dir, "/gps add Old Mill", "wait 10", "/gps color Old Mill mint", "wait 2", "/gps color Old Mill #FFAA00", "wait 2",
                "/gps color Old Mill listcolors", "/gps color Old Mill blurple", "/gps color Old Mill #FFAA0", "wait 5");
        assertSaid(out, "Colour of <#bfe9ff>Old Mill", "[chat] Named colors: aqua, gold, green, lime, mint, pink, purple, sky, violet, white, yellow", "Unknown colour.");
        // split with limit -1 keeps trailing empty pieces, so the number of pieces minus one
        // counts the occurrences: here 3 pieces, 2 replies.
        assertEquals(2, out.split("Unknown colour", -1).length - 1);
        assertEquals("#FFAA00", saved("old_mill").getString("style.color", null));
    }

    @Test
    void fontStoresOneOfTheFourFonts() throws Exception {
        // smallcaps is stored; fancy is refused and leaves it as it is.
        String out = run(dir, "/gps add Old Mill", "wait 10", "/gps font Old Mill smallcaps", "/gps font Old Mill fancy", "wait 5");
        assertSaid(out, "Font of <#bfe9ff>Old Mill", "Unknown font.");
        assertEquals("smallcaps", saved("old_mill").getString("style.font", null));
    }

    @Test
    void iconStoresAnItemUpperCase() throws Exception {
        // beacon is stored upper-cased as BEACON; water and foo each get the not-an-item reply.
        String out = run(dir, "/gps add Old Mill", "wait 10", "/gps icon Old Mill beacon", "/gps icon Old Mill water", "/gps icon Old Mill foo", "wait 5");
        assertSaid(out, "Icon of <#bfe9ff>Old Mill");
        assertEquals(2, out.split("That is not an item.", -1).length - 1);
        assertEquals("BEACON", saved("old_mill").getString("style.icon", null));
    }

    @Test
    void tabCompletesSubCommandsNamesAndStyles() throws Exception {
        // Each tab line completes its last argument: a subcommand prefix, a name matched
        // regardless of case ("o" gives Old Mill), a colour, a font and an item.
        String out = run(dir, "/gps add Old Mill", "wait 10", "tab gps co", "tab gps remove o", "tab gps color Old Mill m",
                "tab gps font Old Mill bo", "tab gps icon Old Mill be");
        assertSaid(out, "[tab] color\n", "[tab] Old Mill\n", "[tab] mint\n", "[tab] bold, bold_smallcaps\n", "[tab] BEACON\n");
    }

    @Test
    void unknownSubCommandsAndMissingPermissionsAreAnswered() throws Exception {
        // gps.setup is off only for the first add. The bare add after it gets its usage line, so
        // Saved must never appear.
        String out = run(dir, "/gps frob", "perm gps.setup off", "/gps add Barn", "perm gps.setup on", "/gps add", "wait 5");
        assertSaid(out, "Usage: <#eaf7ff>/gps help", "You don't have permission to do that.", "Usage: <#eaf7ff>/gps add \\<name>");
        assertFalse(out.contains("Saved"));
    }
}
