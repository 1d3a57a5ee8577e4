/*
 * Checks how server sync payloads replace, edit and clear the client's waypoints, and that a
 * disconnect brings back the local set. Each payload is a JSON object chosen by its op field. Both
 * tests run on one game started once, so each test disconnects before it ends.
 */
package com.evsario.custom_waypoints;

import static com.evsario.custom_waypoints.Game.SET;
import static com.evsario.custom_waypoints.Game.play;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evsario.custom_waypoints.client.WaypointManager;
import com.evsario.custom_waypoints.client.model.Waypoint;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Job 14: waypoint sets sent by a server over the custom_waypoints:sync channel. */
class ServerSyncTest {
    @BeforeAll
    static void start() throws Exception {
        Game.start("", null);
    }

    private static String server(String json) {
        return play("server " + json);
    }

    /**
     * orElseThrow fails the test at once when no waypoint has this id.
     */
    private static Waypoint waypoint(String id) {
        return WaypointManager.get(id).orElseThrow();
    }

    @Test
    void aServerSetReplacesTheLocalOneUntilDisconnect() throws Exception {
        play(SET + "Local 0 64 2 1 0 behind false 0 none none false x");
        String stored = Game.stored();
        // far-front is written in lower case with a hyphen, yet it is read as FAR_FRONT, as the
        // next assertion checks.
        server("{\"op\": \"full\", \"waypoints\": [{\"id\": \"A\", \"x\": 1, \"y\": 64, \"z\": 2, \"renderMode\": \"far-front\","
                + " \"animationIn\": \"Scale_In\"}, {\"id\": \"B\", \"kind\": \"TIMER\", \"timerRemainingTicks\": 100}]}");
        assertEquals("[chat] Waypoints (2): A, B", play("/customwaypoint list"));
        assertEquals(Waypoint.RenderMode.FAR_FRONT, waypoint("A").renderMode);
        server("{\"op\": \"upsert\", \"waypoint\": {\"id\": \"C\", \"kind\": \"COUNTER\"}}");
        server("{\"op\": \"timer_update\", \"id\": \"B\", \"timerRemainingTicks\": 40, \"counterTicks\": 3}");
        assertEquals(40L, waypoint("B").timerRemainingTicks);
        // C is paused, so 20 ticks leave its counter at 0 while B's timer drops from 40 to 20.
        server("{\"op\": \"timer_pause\", \"id\": \"C\", \"paused\": true}");
        play("tick 20");
        assertEquals(20L, waypoint("B").timerRemainingTicks);
        assertEquals(0L, waypoint("C").counterTicks);
        server("{\"op\": \"move\", \"id\": \"A\", \"x\": 5, \"rotationMode\": \"STATIC\", \"interpolation\": \"linear\", \"duration\": 4}");
        play("tick 4");
        assertEquals(5.0, waypoint("A").x);
        // With duration 0, A goes straight back to x 1, and its rotation mode is FOLLOW_CAMERA
        // again, undoing the STATIC set by the move.
        server("{\"op\": \"move_reset\", \"id\": \"A\", \"duration\": 0}");
        assertEquals(1.0, waypoint("A").x);
        assertEquals(Waypoint.RotationMode.FOLLOW_CAMERA, waypoint("A").rotationMode);
        server("{\"op\": \"remove_radius\", \"id\": \"A\", \"radius\": 2.5, \"fadeout\": 3}");
        assertEquals(2.5, waypoint("A").removeRadius);
        server("{\"op\": \"remove\", \"id\": \"C\", \"fadeout\": 2}");
        // C's 2-tick fadeout is over after tick 2, so only A and B are listed.
        assertEquals("[chat] Waypoints (2): A, B", play("tick 2", "/customwaypoint list"));
        server("{\"op\": \"remove_all\", \"fadeout\": 1}");
        assertEquals("[chat] No waypoints.", play("tick", "/customwaypoint list"));
        // None of the server ops above changed the stored file.
        assertEquals(stored, Game.stored());
        play("disconnect");
        assertEquals("[chat] Waypoints (1): Local", play("/customwaypoint list"));
    }

    @Test
    void aBadPayloadIsLoggedAndIgnored() {
        server("{\"op\": \"full\", \"waypoints\": [{\"id\": \"Kept\"}]}");
        server("{\"op\": \"full\", \"waypoints\": [{\"id\": \"New\"}, {\"x\": 1}]}");
        server("not json");
        // The split with limit -1 keeps the empty pieces, so the number of pieces minus one counts
        // every logged failure. Here that is 2: one for the full set whose second entry has no id,
        // and one for the text that is not JSON.
        assertEquals(2, Game.log().split("Failed to handle server waypoint sync payload", -1).length - 1);
        // The failed full set is dropped whole, so New never replaces Kept.
        assertEquals("[chat] Waypoints (1): Kept", play("/customwaypoint list"));
        play("disconnect");
    }
}
