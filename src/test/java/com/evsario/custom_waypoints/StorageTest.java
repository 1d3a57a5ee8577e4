/*
 * Checks that waypoints made by chat commands come back field by field, compared by reflection,
 * after WaypointStorage saves and loads them. Per-session fields are skipped, and so are the
 * target fields of a waypoint that is still moving. A corrupt file must be logged and load as an
 * empty map, and nothing may be written while a server set is active.
 */
package com.evsario.custom_waypoints;

import static com.evsario.custom_waypoints.Game.SET;
import static com.evsario.custom_waypoints.Game.play;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evsario.custom_waypoints.client.WaypointManager;
import com.evsario.custom_waypoints.client.model.Waypoint;
import com.evsario.custom_waypoints.client.storage.WaypointStorage;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Job 13: what the commands store, and what comes back from the file. */
class StorageTest {
    /** Per-session state that the file does not keep. */
    private static final Set<String> NOT_STORED = Set.of("previousX", "previousY", "previousZ", "previousScale",
            "previousRotationDegrees", "removeDurationTicks", "missingTargetTicks", "ageTicks", "removing", "removeAgeTicks", "movement");
    /** Stored at the target while a move runs. */
    private static final Set<String> MOVED = Set.of("x", "y", "z", "scale", "rotationMode", "rotationDegrees");

    @BeforeAll
    static void start() throws Exception {
        Game.start("", null);
    }

    @Test
    void waypointsMadeByCommandsComeBackWithTheSameFields() throws Exception {
        // Timer runs 30 ticks before it is stopped. The last command starts a 40-tick move of
        // Counter with no tick after it, so the move is still under way when the file is read.
        play("spawn Alex 4 64 0",
                SET + "Static 1 65 3 1.5 45 far_front true #FF5555 0.4 2 square_small 12 spin_in glitch_out true &cHi/nthere",
                "/customwaypoint timer set Timer 0 64 5 1 follow behind false 0 none none block.note_block.bell false Left: \"00:01:00\"",
                "/customwaypoint counter set Counter 0 64 6 1 0 front false 5 pixelate_in none none true false {counter}",
                "/customwaypoint follow Follow Alex 0 0.5 0 2 behind false 0 none none false {entity_displayname}",
                "tick 30", "/customwaypoint stoptimer Timer", "/customwaypoint remove_radius Static 2 7", "tick 5",
                "/customwaypoint move Counter 5 70 9 3 90 smooth 40");
        Map<String, Waypoint> stored = WaypointStorage.load();
        // Keys are the lower-cased ids in the order the waypoints were made, so load must give an
        // ordered map for this list to match.
        assertEquals(List.of("static", "timer", "counter", "follow"), List.copyOf(stored.keySet()));
        for (Waypoint live : WaypointManager.all()) {
            Waypoint back = stored.get(live.id.toLowerCase());
            // getFields gives only public fields, so private state is not compared.
            for (Field field : Waypoint.class.getFields()) {
                boolean moved = live.movement != null && MOVED.contains(field.getName());
                if (!NOT_STORED.contains(field.getName()) && !moved && !Modifier.isStatic(field.getModifiers())) {
                    // The message names the waypoint and the field, such as Static.scale, so a
                    // failure shows which one differs.
                    assertEquals(field.get(live), field.get(back), live.id + "." + field.getName());
                }
            }
        }
        Waypoint moving = stored.get("counter");
        // Before any tick of the move runs, Counter is already stored at the move's target (5 70
        // 9, scale 3, 90 degrees) with STATIC rotation.
        assertEquals(List.of(5.0, 70.0, 9.0, 3.0F, 90.0F, Waypoint.RotationMode.STATIC),
                List.of(moving.x, moving.y, moving.z, moving.scale, moving.rotationDegrees, moving.rotationMode));
    }

    @Test
    void aCorruptFileIsLoggedAndGivesNoWaypoints() throws Exception {
        String kept = Game.stored();
        // The array and the outer object are left open, so the JSON cannot be read.
        Files.writeString(Game.STORE, "{\"waypoints\": [{\"x\": 1}");
        assertTrue(WaypointStorage.load().isEmpty());
        assertTrue(Game.log().contains("Failed to load custom waypoints from"));
        // The kept content is written back so that later tests read a valid file.
        Files.writeString(Game.STORE, kept);
    }

    @Test
    void nothingIsWrittenWhileAServerManagesTheSet() throws Exception {
        play(SET + "Local 0 64 2 1 0 behind false 0 none none false x");
        String before = Game.stored();
        // Other is added, all waypoints are removed and 30 ticks run while the server set is
        // active; none of this may reach the file.
        play("server {\"op\": \"full\", \"waypoints\": [{\"id\": \"Remote\"}]}", SET + "Other 0 64 2 1 0 behind false 0 none none false x",
                "/customwaypoint remove all", "tick 30");
        assertEquals(before, Game.stored());
        assertTrue(play("disconnect", "/customwaypoint list").contains("Local"));
    }
}
