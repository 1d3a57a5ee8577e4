/*
 * Starts once with a stored file holding one waypoint and checks the Fabric side. The log reports
 * the load, and the stored waypoint lists and renders. A server full sync replaces the list and
 * disconnect brings the stored list back. Calling the client initializer again does not double
 * tick or render work. The first client mixin named in the mod's config runs its handler without
 * cancelling the callback.
 */
package com.evsario.custom_waypoints;

import static com.evsario.custom_waypoints.Game.play;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evsario.client.Custom_waypointsClient;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Jobs 1, 13 (read at start) and 16: the mod as Fabric Loader loads it. */
class LoadTest {
    @BeforeAll
    static void start() throws Exception {
        Game.start("", "{\"waypoints\": [{\"id\": \"Stored\", \"x\": 0, \"y\": 64, \"z\": 4}]}");
    }

    @Test
    void fabricLoadsTheModWithItsStoredWaypointsAndHandlers() {
        assertTrue(Game.log().contains("Custom Waypoints loaded."));
        assertTrue(Game.log().contains("Loaded 1 custom waypoints."));
        assertEquals("[chat] Waypoints (1): Stored", play("/customwaypoint list"));
        assertTrue(play("render").startsWith("text \"Stored\""));
        // A full sync with no waypoints array leaves the list empty and prints nothing. After
        // disconnect the stored waypoint is listed again.
        assertEquals("", play("server {\"op\": \"full\"}"));
        assertEquals("[chat] No waypoints.", play("/customwaypoint list"));
        assertEquals("[chat] Waypoints (1): Stored", play("disconnect", "/customwaypoint list"));
    }

    @Test
    void aSecondInitializeRegistersNothingTwice() {
        new Custom_waypointsClient().onInitializeClient();
        String counted = play("/customwaypoint counter set twice 0 64 2 1 0 behind false 0 none none block.note_block.hat false false counter",
                "tick 20", "render");
        // Splitting on "[sound]" with limit -1 gives one more piece than the matches, so exactly
        // one sound in 20 ticks shows the tick handler runs once.
        assertEquals(1, counted.split("\\[sound]", -1).length - 1);
        assertTrue(counted.contains("text \"1\""));
        // One "1" label per render shows the render handler is registered once.
        assertEquals(1, play("render").split("text \"1\"", -1).length - 1);
        // The class has no per-test clear, so this waypoint is faded out here.
        play("/customwaypoint remove twice", "tick 20");
    }

    @Test
    void theClientMixinConfigDeclaresTheExampleMixinWhoseHandlerChangesNothing() throws Exception {
        var mod = JsonParser.parseReader(new InputStreamReader(getClass().getResourceAsStream("/fabric.mod.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        String configName = mod.getAsJsonArray("mixins").get(0).getAsJsonObject().get("config").getAsString();
        var config = JsonParser.parseReader(new InputStreamReader(getClass().getResourceAsStream("/" + configName), StandardCharsets.UTF_8)).getAsJsonObject();
        // The package joined with the first "client" entry gives the fully qualified mixin class
        // name.
        String mixin = config.get("package").getAsString() + "." + config.getAsJsonArray("client").get(0).getAsString();
        assertEquals("com.evsario.client.mixin.ExampleClientMixin", mixin);
        var handler = Class.forName(mixin).getDeclaredMethod("init", CallbackInfo.class);
        handler.setAccessible(true);
        // The second argument makes the callback cancellable, so isCancelled would turn true if
        // the handler cancelled it.
        CallbackInfo info = new CallbackInfo("method_1514", true);
        handler.invoke(Class.forName(mixin).getConstructor().newInstance(), info);
        assertFalse(info.isCancelled());
    }
}
