/*
 * Starts the game twice, first as a Forge dedicated server and then as a Forge client, and checks
 * the log and command output each time. The server logs the Forge load line but has no
 * /customwaypoint command. The client loads zero waypoints and answers list.
 */
package com.evsario.custom_waypoints;

import static com.evsario.custom_waypoints.Game.play;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Job 2: the mod as Forge loads it, on a dedicated server and then on the client. */
class ForgeLoadTest {
    @Test
    void forgeInitializesTheClientCoreOnlyOnTheClient() throws Exception {
        Game.start("--forge-server", null);
        assertTrue(Game.log().contains("Custom Waypoints loaded for Forge."));
        // "custom waypoints." is the tail of the client's "Loaded N custom waypoints." line, so
        // its absence shows the client part did not run on the server.
        assertFalse(Game.log().contains("custom waypoints."));
        assertTrue(play("/customwaypoint list").startsWith("[error] Unknown or incomplete command"));

        Game.start("--forge", null);
        assertTrue(Game.log().contains("Loaded 0 custom waypoints."));
        assertEquals("[chat] No waypoints.", play("/customwaypoint list"));
    }
}
