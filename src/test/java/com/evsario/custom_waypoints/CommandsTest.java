/*
 * Types /customwaypoint commands through Game.play and checks what comes back: chat, error, sound
 * and suggestion lines, rendered text, WaypointManager state and the saved JSON. All tests share
 * one client, started once with no stored file. Before each test every waypoint is faded out and
 * the player is put at 0 64 0 in first-person view, so no test sees another's waypoints or camera.
 * Many set commands reuse TAIL, so only the id, position and text change.
 */
package com.evsario.custom_waypoints;

import static com.evsario.custom_waypoints.Game.SET;
import static com.evsario.custom_waypoints.Game.play;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evsario.custom_waypoints.client.WaypointManager;
import com.evsario.custom_waypoints.client.model.Waypoint;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Jobs 3 to 12: the /customwaypoint commands, typed in the stand-in client. */
class CommandsTest {
    /**
     * Fills the arguments between the position and the text. Read against the background test:
     * scale 1, rotation follow, render behind, background false, fade-in 0, animations none and
     * none, text background false. The trailing space separates it from the text.
     */
    private static final String TAIL = " 1 follow behind false 0 none none false ";

    @BeforeAll
    static void start() throws Exception {
        // Empty mode string and no stored file: the client starts with no waypoints loaded.
        Game.start("", null);
    }

    @BeforeEach
    void clear() {
        // Remove-all with 40 ticks lets every fade finish before the next test. The play line
        // undoes the player moves and the third-person view that some tests leave behind.
        Game.clear();
        play("player 0 64 0", "view first");
    }

    private static Waypoint waypoint(String id) {
        // orElseThrow fails the test when the id is absent. Lookups ignore case: "home" finds the
        // waypoint set as "Home".
        return WaypointManager.get(id).orElseThrow();
    }

    @Test
    void setStoresAWaypointAndBadRotationOrRenderStoresNothing() throws Exception {
        assertEquals("[chat] Waypoint 'Home' set.", play(SET + "Home 1 65 3" + TAIL + "Hello there"));
        assertEquals("Hello there", waypoint("home").rawText);
        // The file keeps the id as it was typed, even though lookups ignore case.
        assertTrue(Game.stored().contains("\"id\": \"Home\""));
        // A rotation that is neither "follow" nor a number is parsed as a double and rejected. An
        // unknown render mode gives the generic argument error. Neither command stores a waypoint.
        assertEquals("[error] Invalid double 'sideways'", play(SET + "bad 1 2 3 1 sideways behind false 0 none none false x"));
        assertEquals("[error] Incorrect argument for command", play(SET + "bad 1 2 3 1 90 upward false 0 none none false x"));
        assertTrue(WaypointManager.get("bad").isEmpty());
    }

    @Test
    void backgroundArgumentsComeOnlyAfterTrue() {
        // With background true, four extra arguments follow: colour, opacity, scale and style. The
        // rotation 0 gives STATIC.
        play(SET + "bg 0 64 5 1 0 front true gold 0.5 2 rounded_small 0 none none false x");
        Waypoint bg = waypoint("bg");
        assertTrue(bg.background);
        assertEquals(0xFFAA00, bg.backgroundColor);
        assertEquals(2.0F, bg.backgroundScale);
        assertEquals(Waypoint.BackgroundStyle.ROUNDED_SMALL, bg.backgroundStyle);
        assertEquals(Waypoint.RotationMode.STATIC, bg.rotationMode);
        assertEquals(Waypoint.RenderMode.FRONT, bg.renderMode);
        play(SET + "plain 0 64 5" + TAIL + "x");
        assertFalse(waypoint("plain").background);
        // With background false, the next token is the integer fade-in. A colour name there is
        // reported as an invalid integer.
        assertEquals("[error] Invalid integer 'gold' at position 51: ...ind false <--[HERE]", play(SET + "no 0 64 5 1 follow behind false gold 0.5 2 rounded 0 none none false x"));
    }

    @Test
    void removeFadesOutThenDropsTheWaypoint() throws Exception {
        play(SET + "a 0 64 5" + TAIL + "A", SET + "b 0 64 6" + TAIL + "B");
        // The file drops "a" as soon as the 4-tick fade starts. list still shows it after 3 ticks
        // and no longer after the 4th.
        assertEquals("[chat] Waypoint 'a' removed with 4 fadeout tick(s).", play("/customwaypoint remove a 4"));
        assertFalse(Game.stored().contains("\"id\": \"a\""));
        assertEquals("[chat] Waypoints (2): a, b", play("tick 3", "/customwaypoint list"));
        assertEquals("[chat] Waypoints (1): b", play("tick", "/customwaypoint list"));
        assertEquals("[error] Waypoint 'a' does not exist.", play("/customwaypoint remove a"));
        // Counts only "b", since "a" has already finished fading and been dropped.
        assertEquals("[chat] Removed 1 waypoint(s).", play("/customwaypoint remove all"));
        assertFalse(Game.stored().contains("\"id\": \"b\""));
        assertEquals("[chat] No waypoints.", play("tick 20", "/customwaypoint list"));
    }

    @Test
    void removeRadiusFadesOutWhenThePlayerComesWithinItAndZeroDisablesIt() {
        play(SET + "near 0 64 10" + TAIL + "x", SET + "off 0 64 0" + TAIL + "x");
        assertEquals("[chat] Waypoint 'near' will auto-remove within 3.0 block(s) with 5 fadeout tick(s).",
                play("/customwaypoint remove_radius near 3 5"));
        assertEquals("[chat] Remove radius disabled for waypoint 'off'.", play("/customwaypoint remove_radius off 0 5"));
        // At z 6 the player is 4 blocks from "near", outside the radius of 3. At z 7 the distance
        // is exactly 3, which already starts the removal, and 5 more ticks finish the 5-tick fade.
        play("player 0 64 6", "tick");
        assertFalse(waypoint("near").removing);
        play("player 0 64 7", "tick");
        assertTrue(waypoint("near").removing);
        assertEquals("[chat] Waypoints (1): off", play("tick 5", "/customwaypoint list"));
    }

    @Test
    void timerCountsDownWithASoundEachSecondAndFadesOutAtZero() {
        assertEquals("[chat] Timer waypoint 't' set.",
                play("/customwaypoint timer set t 0 64 5 1 0 behind false 0 none none block.note_block.pling false Time: \"00:00:02\" left"));
        // "00:00:02" is 40 ticks. After 20 ticks one sound plays at the waypoint's position, and
        // the quoted time in the text is replaced by the remaining seconds. The next 20 ticks
        // reach zero and start the fade.
        assertEquals("[sound] minecraft:block.note_block.pling at 0.00 64.00 5.00", play("tick 20"));
        assertTrue(play("render").startsWith("text \"Time: 01 left\""));
        play("tick 20");
        assertTrue(waypoint("t").removing);
        // A time without quotes is rejected and no timer is stored.
        assertEquals("[error] Timer text must contain a quoted time using \"HH:MM:SS\", for example: Time: \"01:00:00\".",
                play("/customwaypoint timer set u 0 64 5 1 0 behind false 0 none none none false Time: 00:01:00"));
        assertTrue(WaypointManager.get("u").isEmpty());
    }

    @Test
    void counterCountsUpAndStopsAndResumes() {
        assertEquals("[chat] Counter waypoint 'c' set.",
                play("/customwaypoint counter set c 0 64 5 1 0 behind false 0 none none block.note_block.hat true false Count: {counter}s"));
        // Decimals are on, so 30 counted ticks render as 1.5 seconds in the locale's number
        // format.
        assertTrue(play("tick 30").startsWith("[sound] minecraft:block.note_block.hat"));
        assertTrue(play("render").startsWith(String.format("text \"Count: %.1fs\"", 1.5)));
        assertEquals("[chat] Timer waypoint 'c' stopped.", play("/customwaypoint stoptimer c"));
        // While stopped, ticks produce no output and counterTicks stays at 30. After resume, one
        // tick adds one.
        assertEquals("", play("tick 40"));
        assertEquals(30L, waypoint("c").counterTicks);
        assertEquals("[chat] Timer waypoint 'c' resumed.", play("/customwaypoint resumetimer c"));
        play("tick");
        assertEquals(31L, waypoint("c").counterTicks);
        play(SET + "s 0 64 5" + TAIL + "x");
        // stoptimer accepts only timer or counter waypoints; a plain one is reported as missing.
        assertEquals("[error] Timer waypoint 's' does not exist.", play("/customwaypoint stoptimer s"));
    }

    @Test
    void moveAndMoveResetEndExactlyOnTheirTargets() {
        play(SET + "m 0 64 10" + TAIL + "x");
        assertEquals("[chat] Waypoint 'm' moving.", play("/customwaypoint move m 0 64 20 2 90 bounce 7"));
        play("tick 3");
        // The bounce easing overshoots: after 3 of 7 ticks z is already past the target of 20, and
        // after the 7th it lands on 20 exactly, with scale and rotation also at their targets.
        assertTrue(waypoint("m").z > 20.0);
        play("tick 4");
        assertEquals(20.0, waypoint("m").z);
        assertEquals(2.0F, waypoint("m").scale);
        assertEquals(90.0F, waypoint("m").rotationDegrees);
        // move_reset returns to the home set by the original command: z 10 and the follow rotation
        // mode from TAIL.
        play("/customwaypoint move_reset m smooth 4", "tick 4");
        assertEquals(10.0, waypoint("m").z);
        assertEquals(Waypoint.RotationMode.FOLLOW_CAMERA, waypoint("m").rotationMode);
        play("/customwaypoint move m 0 64 30 1 0 step 50");
        // With the step easing the waypoint sits at the target with no tick in between.
        assertEquals(30.0, waypoint("m").z);
        play("spawn Alex 5 64 0", "/customwaypoint follow f Alex 0 0 0 1 behind false 0 none none false x");
        assertEquals("[error] Follow waypoints cannot be moved with /waypoint move.", play("/customwaypoint move f 0 0 0 1 0 linear 5"));
    }

    @Test
    void followSitsAboveItsTargetAndIsDroppedWhenItDies() {
        // spawn prints a line whose third space-separated word is the entity's UUID, and follow
        // accepts it as the target.
        String uuid = play("spawn Alex 10 64 0").split(" ")[2];
        assertEquals("[chat] Follow waypoint 'f' set.",
                play("/customwaypoint follow f " + uuid + " 0 0.5 0 1 behind false 0 none none false {entity_displayname} {distance}"));
        play("tick");
        // The height is the target's y of 64 plus 1.8 plus the 0.5 offset.
        assertEquals(64 + 1.8 + 0.5, waypoint("f").y, 1e-6);
        String frame = play("render");
        assertTrue(frame.contains("text \"Alex\""));
        // The player is at 0 64 0 and the waypoint at 10 66.3 0, so the distance is sqrt(10² +
        // 2.3²), printed with one decimal. The placeholders render as separate text runs.
        assertTrue(frame.contains("text \" " + String.format("%.1f", Math.sqrt(100 + 2.3 * 2.3)) + "\""));
        play("kill Alex", "tick");
        assertTrue(WaypointManager.get("f").isEmpty());
    }

    @Test
    void followIsDroppedAfter200TicksWithoutItsTarget() {
        play("spawn Bob 3 64 0", "/customwaypoint follow g Bob 0 0 0 1 behind false 0 none none false x", "despawn Bob", "tick 199");
        // The missing-target count goes up once per tick while the target is gone.
        assertEquals(199, waypoint("g").missingTargetTicks);
        // Seeing the target again for one tick resets the count, so another 199 missing ticks keep
        // the waypoint and the 200th drops it.
        play("spawn Bob 3 64 0", "tick", "despawn Bob", "tick 199");
        assertTrue(WaypointManager.get("g").isPresent());
        play("tick");
        assertTrue(WaypointManager.get("g").isEmpty());
    }

    @Test
    void followOnYourselfIsHiddenInFirstPerson() {
        // "Player" is the local player's own name, so the label is left out of the first-person
        // frame and drawn in third person.
        play("/customwaypoint follow me Player 0 0.5 0 1 behind false 0 none none false Me", "tick");
        assertEquals("", play("render"));
        assertTrue(play("view third", "render").startsWith("text \"Me\""));
    }

    @Test
    void tabCompletionOffersWhatEachArgumentTakes() {
        play(SET + "Alpha 0 64 5" + TAIL + "x", "/customwaypoint timer set Tick 0 64 5 1 0 behind false 0 none none none false \"00:01:00\"",
                "spawn Steve 1 64 1");
        // Suggestions filter by the typed prefix. Waypoint ids are offered after "all" in their
        // original case, and stoptimer offers only the timer waypoint.
        assertEquals("[suggestions] remove, remove_radius, resumetimer", play("suggest /customwaypoint re"));
        assertEquals("[suggestions] 0.00", play("suggest /customwaypoint set a "));
        assertEquals("[suggestions] all, Alpha, Tick", play("suggest /customwaypoint remove "));
        assertEquals("[suggestions] Tick", play("suggest /customwaypoint stoptimer "));
        assertEquals("[suggestions] follow, 0, 90, 180, 270", play("suggest /customwaypoint set a 1 2 3 1 "));
        assertEquals("[suggestions] behind, front, far_behind, far_front", play("suggest /customwaypoint set a 1 2 3 1 0 far"));
        assertEquals("[suggestions] gold, gray, green", play("suggest /customwaypoint set a 1 2 3 1 0 front true g"));
        assertEquals("[suggestions] rounded, rounded_small", play("suggest /customwaypoint set a 1 2 3 1 0 front true red 1 1 r"));
        assertEquals("[suggestions] none, scale_in, left_in, right_in, up_in, down_in, pixelate_in, glitch_in, bounce_in, spin_in",
                play("suggest /customwaypoint set a 1 2 3 1 0 front false 0 "));
        assertEquals("[suggestions] block.note_block.pling, block.note_block.hat, block.note_block.bell",
                play("suggest /customwaypoint timer set t 1 2 3 1 0 front false 0 none none block.note_block."));
        assertEquals("[suggestions] {counter}, Time: {counter}s",
                play("suggest /customwaypoint counter set c 1 2 3 1 0 front false 0 none none none false true "));
        // The regex only requires the player first and Steve somewhere later.
        assertTrue(play("suggest /customwaypoint follow f ").matches("\\[suggestions] Player, .*Steve"));
        assertEquals("[suggestions] linear", play("suggest /customwaypoint move_reset Alpha l"));
    }

    @Test
    void listNamesEveryWaypoint() {
        assertEquals("[chat] No waypoints.", play("/customwaypoint list"));
        play(SET + "one 0 64 5" + TAIL + "x", SET + "Two 0 64 6" + TAIL + "x");
        // list shows the ids as typed, in the order they were set.
        assertEquals("[chat] Waypoints (2): one, Two", play("/customwaypoint list"));
    }
}
