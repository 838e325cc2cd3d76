/*
 * Follows tracking of Home through the action bar. Each /gps version prints a marker that splits
 * the output into phases.
 */
package id.lorvivel.simplegps.tracking;

import static id.lorvivel.simplegps.StandIn.assertSaid;
import static id.lorvivel.simplegps.StandIn.run;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TrackerServiceTest {
    private static final String MARK = "SimpleGPS <#bfe9ff>1.0.0";

    @TempDir
    Path dir;

    @Test
    void actionBarGivesTheDistanceUntilArrivalOrQuit() throws Exception {
        // Home is at 0 64 0, so from 40 64 0 the bar shows 40m. In the nether it shows ∞m. At 1 64
        // 1, about 1.4 blocks away, arrival ends tracking. Tracking is then restarted before quit.
        String out = run(dir, "/gps add Home", "wait 10", "tp 40 64 0 90", "/gps", "click 10", "wait 25",
                "tp 10 64 0 0 world_nether", "wait 10", "tp 1 64 1 0 world", "wait 15", "/gps version", "wait 15",
                "/gps version", "tp 40 64 0", "/gps", "click 10", "wait 5", "quit", "/gps version", "wait 25");
        String[] phases = out.split(MARK);
        // Phase 0 holds the first session, from start through the other world to arrival.
        assertSaid(phases[0], "Tracking <#bfe9ff>Home <#eaf7ff>- <#bfe9ff>40",
                "[actionbar] <!italic><#eaf7ff><bold>⬆</bold> <bold><#bfe9ff>Home</#bfe9ff></bold></#eaf7ff> <#eaf7ff>• <#bfe9ff>40<#eaf7ff>m",
                "<bold>✦</bold>", "∞<#eaf7ff>m", "[particle] DUST 1.80 64.15 0.00 #BFE9FF", "DESTINATION REACHED", "[sound] ENTITY_PLAYER_LEVELUP");
        assertFalse(phases[1].contains("[actionbar]"), "arrival ends tracking");
        assertSaid(phases[2], "[actionbar]");
        assertFalse(phases[3].contains("[actionbar]"), "quitting ends tracking");
    }
}
