/*
 * Drives the menu end to end. It adds two locations, opens /gps and clicks. It then checks the
 * printed items, the filler, the close and sound, and that reopening marks the tracked entry.
 */
package id.lorvivel.simplegps.gui;

import static id.lorvivel.simplegps.StandIn.assertSaid;
import static id.lorvivel.simplegps.StandIn.run;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GpsMenuTest {
    @TempDir
    Path dir;

    @Test
    void menuListsLocationsAndAClickStartsThenStopsTracking() throws Exception {
        // Anvil sorts before Home, so Anvil gets slot 10 and Home slot 11. click 3 hits a slot
        // with no location, the first click 11 starts tracking Home, and the second click 11 stops
        // it.
        String out = run(dir, "/gps add Home", "tp 40 64 0", "/gps add Anvil", "wait 10", "/gps icon Home beacon",
                "/gps color Home #FFAA00", "wait 5", "/gps", "click 3", "click 11", "wait 5", "/gps", "click 11", "/gps version", "wait 25");
        assertSaid(out, "[menu] <!italic><#aeebff><bold>GPS</bold> <#eaf7ff>Locations",
                "slot 10: COMPASS <!italic><bold><#bfe9ff>Anvil",
                "slot 11: BEACON <!italic><bold><gold>Home | <!italic><#eaf7ff> | <!italic><gray>World: <white>world | <!italic><gray>X <white>0 <gray>Y <white>64 <gray>Z <white>0 | <!italic><gray>Owner: <white>Steve | <!italic><#bfe9ff>Click to track\n",
                "slot 0: GRAY_STAINED_GLASS_PANE",
                "[menu] closed\n[sound] UI_BUTTON_CLICK", "GPS START",
                "Owner: <white>Steve | <!italic><bold><#ffb3c6>Tracking now");
        // Every click in the menu must have been cancelled.
        assertFalse(out.contains("not cancelled"));
        // No action bar may appear after the version marker, which shows the second click on Home
        // stopped tracking.
        assertFalse(out.substring(out.indexOf("SimpleGPS <#bfe9ff>1.0.0")).contains("[actionbar]"));
    }
}
