/*
 * Receives server-to-client payloads that carry a JSON string, and applies them to the client's
 * waypoint state. register() sets up the payload type and a receiver that passes each payload's
 * JSON to handle on the client thread. handle parses the JSON, reads an "op" field and dispatches
 * to WaypointManager or to the per-operation helpers, which read fields through the get* helpers
 * that tolerate missing or null values. The static active flag turns on once any payload parses,
 * and disconnect() clears it and leaves server-managed mode. Any exception during handling is
 * logged and that payload is dropped, so later payloads are still processed.
 */
package com.evsario.custom_waypoints.client.network;

import com.evsario.Custom_waypoints;
import com.evsario.custom_waypoints.client.WaypointManager;
import com.evsario.custom_waypoints.client.model.Waypoint;
import com.evsario.custom_waypoints.client.storage.WaypointStorage;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

@Environment(EnvType.CLIENT)
public final class ServerWaypointSync {
    /**
     * Identifier built from the mod id and "sync"; SyncPayload.TYPE is created from it.
     */
    private static final class_2960 CHANNEL = class_2960.method_60655(Custom_waypoints.MOD_ID, "sync");
    /**
     * The same bound is passed to both the write and the read call in SyncPayload.CODEC, so the
     * JSON text is limited by one value in both directions.
     */
    private static final int MAX_SYNC_JSON_LENGTH = 1048576;

    /**
     * Guards register() so the payload type and receiver are set up at most once.
     */
    private static boolean registered;
    /**
     * Set by handle and cleared only by disconnect; read through isActive.
     */
    private static boolean active;

    private ServerWaypointSync() {
    }

    public static void register() {
        if (registered) {
            return;
        }

        // The flag is set before registering, so any later call returns at the guard above.
        registered = true;
        PayloadTypeRegistry.playS2C().register(SyncPayload.TYPE, SyncPayload.CODEC);
        // The receiver hands off to the client's executor, so handle and the WaypointManager calls
        // it makes run on the client thread rather than the network thread.
        ClientPlayNetworking.registerGlobalReceiver(SyncPayload.TYPE, (payload, context) -> context.client().execute(() -> handle(payload.json())));
    }

    public static boolean isActive() {
        return active;
    }

    public static void disconnect() {
        active = false;
        WaypointManager.leaveServerManaged();
    }

    private static void handle(String json) {
        try {
            // Text that is not JSON, or a root that is not an object, throws here and is caught
            // below before active changes.
            JsonObject root = JsonParser.parseString(json).getAsJsonObject();
            // A payload with no "op" field is treated as a full sync.
            String operation = getString(root, "op", "full");
            // Set before dispatch, so an unknown or failing operation still marks sync active once
            // the JSON has parsed.
            active = true;
            switch (operation) {
                case "full" -> handleFull(root);
                case "upsert" -> handleUpsert(root);
                // A missing id becomes "" and a missing fadeout becomes 0.
                case "remove" -> WaypointManager.removeFromServer(getString(root, "id", ""), getInt(root, "fadeout", 0));
                case "remove_all" -> WaypointManager.removeAllFromServer(getInt(root, "fadeout", 0));
                // A missing radius is passed as -1.
                case "remove_radius" -> WaypointManager.setRemoveRadius(getString(root, "id", ""), getDouble(root, "radius", -1), getInt(root, "fadeout", 0));
                case "timer_pause" -> handleTimerPause(root);
                case "timer_update" -> handleTimerUpdate(root);
                case "move" -> handleMove(root, false);
                case "move_reset" -> handleMove(root, true);
                default -> Custom_waypoints.LOGGER.warn("Unknown server waypoint sync operation: {}", operation);
            }
        } catch (Exception exception) {
            Custom_waypoints.LOGGER.warn("Failed to handle server waypoint sync payload", exception);
        }
    }

    private static void handleFull(JsonObject root) {
        List<Waypoint> waypoints = new ArrayList<>();
        // A missing "waypoints" array still enters server-managed mode, with an empty list. Every
        // element is read before enterServerManaged, so one bad element throws and nothing is
        // applied.
        JsonArray array = root.has("waypoints") ? root.getAsJsonArray("waypoints") : new JsonArray();
        for (JsonElement element : array) {
            waypoints.add(WaypointStorage.readWaypoint(element.getAsJsonObject()));
        }

        WaypointManager.enterServerManaged(waypoints);
    }

    private static void handleUpsert(JsonObject root) {
        // An upsert without a "waypoint" object is ignored.
        if (!root.has("waypoint")) {
            return;
        }
        WaypointManager.putFromServer(WaypointStorage.readWaypoint(root.getAsJsonObject("waypoint")));
    }

    private static void handleTimerPause(JsonObject root) {
        String id = getString(root, "id", "");
        // A missing "paused" field resolves to false, so the waypoint is unpaused.
        boolean paused = getBoolean(root, "paused", false);
        // An unknown id is a no-op.
        WaypointManager.get(id).ifPresent(waypoint -> waypoint.timerPaused = paused);
    }

    private static void handleTimerUpdate(JsonObject root) {
        String id = getString(root, "id", "");
        WaypointManager.get(id).ifPresent(waypoint -> {
            // Each field falls back to the waypoint's current value, so a payload carrying only
            // counterTicks leaves the remaining time and pause state unchanged.
            waypoint.timerRemainingTicks = getLong(root, "timerRemainingTicks", waypoint.timerRemainingTicks);
            waypoint.counterTicks = getLong(root, "counterTicks", waypoint.counterTicks);
            waypoint.timerPaused = getBoolean(root, "paused", waypoint.timerPaused);
        });
    }

    private static void handleMove(JsonObject root, boolean reset) {
        String id = getString(root, "id", "");
        Waypoint waypoint = WaypointManager.get(id).orElse(null);
        // Unknown waypoints and those whose canMove() is false ignore move requests.
        if (waypoint == null || !waypoint.canMove()) {
            return;
        }

        // Interpolation defaults to "linear" and duration to 0 when absent.
        Waypoint.MoveInterpolation interpolation = Waypoint.MoveInterpolation.fromString(getString(root, "interpolation", "linear"));
        int duration = getInt(root, "duration", 0);

        // A reset targets the stored home values and ignores any position fields in the payload.
        if (reset) {
            waypoint.startMove(
                waypoint.homeX,
                waypoint.homeY,
                waypoint.homeZ,
                waypoint.homeScale,
                waypoint.homeRotationMode,
                waypoint.homeRotationDegrees,
                interpolation,
                duration
            );
            return;
        }

        // Absent fields keep the current value. rotationMode goes through valueOf, which is
        // case-sensitive and throws on an unknown name; handle catches that, and no move starts.
        waypoint.startMove(
            getDouble(root, "x", waypoint.x),
            getDouble(root, "y", waypoint.y),
            getDouble(root, "z", waypoint.z),
            getFloat(root, "scale", waypoint.scale),
            Waypoint.RotationMode.valueOf(getString(root, "rotationMode", waypoint.rotationMode.name())),
            getFloat(root, "rotationDegrees", waypoint.rotationDegrees),
            interpolation,
            duration
        );
    }

    /**
     * Same pattern for every get* helper: an absent key or a JSON null gives the fallback, while a
     * present value of the wrong type throws from Gson's getAs* call and is caught in handle.
     */
    private static String getString(JsonObject object, String key, String fallback) {
        return object.has(key) && !object.get(key).isJsonNull() ? object.get(key).getAsString() : fallback;
    }

    private static int getInt(JsonObject object, String key, int fallback) {
        return object.has(key) && !object.get(key).isJsonNull() ? object.get(key).getAsInt() : fallback;
    }

    private static double getDouble(JsonObject object, String key, double fallback) {
        return object.has(key) && !object.get(key).isJsonNull() ? object.get(key).getAsDouble() : fallback;
    }

    private static float getFloat(JsonObject object, String key, float fallback) {
        return object.has(key) && !object.get(key).isJsonNull() ? object.get(key).getAsFloat() : fallback;
    }

    private static long getLong(JsonObject object, String key, long fallback) {
        return object.has(key) && !object.get(key).isJsonNull() ? object.get(key).getAsLong() : fallback;
    }

    private static boolean getBoolean(JsonObject object, String key, boolean fallback) {
        return object.has(key) && !object.get(key).isJsonNull() ? object.get(key).getAsBoolean() : fallback;
    }

    @Environment(EnvType.CLIENT)
    private record SyncPayload(String json) implements class_8710 {
        private static final class_8710.class_9154<SyncPayload> TYPE = new class_8710.class_9154<>(CHANNEL);
        private static final class_9139<class_9129, SyncPayload> CODEC = class_9139.method_56437(
            (buffer, payload) -> buffer.method_10788(payload.json, MAX_SYNC_JSON_LENGTH),
            buffer -> new SyncPayload(buffer.method_10800(MAX_SYNC_JSON_LENGTH))
        );

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() {
            return TYPE;
        }
    }
}
