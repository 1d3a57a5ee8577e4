/*
 * Stores the client's waypoints in a JSON file and reads them back. load parses the whole file and
 * builds each entry with readWaypoint, keyed by lower-cased id. save turns a collection into one
 * object with writeWaypoint, skipping waypoints that are fading out, and replaces the file. Both
 * directions use one key set, and present() gates every read, so an absent or null key keeps the
 * default from new Waypoint(id). The class keeps no state besides the path and the Gson instance,
 * so its methods can be called in any order.
 */
package com.evsario.custom_waypoints.client.storage;

import com.evsario.Custom_waypoints;
import com.evsario.custom_waypoints.client.animation.AnimationType;
import com.evsario.custom_waypoints.client.model.Waypoint;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Keeps the local waypoints in config/custom_waypoints.json in the game directory, as {"waypoints": [...]}: the
 * same shape as the server's full sync message. Each waypoint's keys are its field names.
 */
@Environment(EnvType.CLIENT)
public final class WaypointStorage {
    /**
     * A relative path, so it is resolved against the process working directory each time Files
     * uses it; load and save both go through it.
     */
    private static final Path FILE = Path.of("config", "custom_waypoints.json");
    /**
     * Pretty printing changes only the whitespace of the saved file. load parses with JsonParser
     * and does not use this instance.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private WaypointStorage() {
    }

    /**
     * Keyed by lower-cased id, in file order. A missing file gives no waypoints; one that cannot be read is
     * logged and also gives none, so the client still starts.
     */
    public static Map<String, Waypoint> load() {
        // LinkedHashMap keeps insertion order, so iterating the result follows the array order in
        // the file. The same map object is returned on every path: missing file, good file or
        // cleared failure.
        Map<String, Waypoint> waypoints = new LinkedHashMap<>();
        // Without this check a missing file would reach readString, throw NoSuchFileException and
        // be logged as a warning on every first start.
        if (!Files.exists(FILE)) {
            return waypoints;
        }
        try {
            // Malformed JSON, a root that is not an object, or a missing "waypoints" array (a null
            // array makes the for loop throw) raises a RuntimeException that the catch below
            // handles. So do a non-object element and any failure inside readWaypoint, such as a
            // missing id, an unknown enum name or a bad UUID.
            JsonObject root = JsonParser.parseString(Files.readString(FILE)).getAsJsonObject();
            for (JsonElement element : root.getAsJsonArray("waypoints")) {
                Waypoint waypoint = readWaypoint(element.getAsJsonObject());
                // Ids that differ only in case collide. The later waypoint replaces the value, but
                // the key keeps its first position. For example, "Home" followed by "HOME" leaves
                // one entry under "home" holding the second waypoint, which still has the id
                // "HOME".
                waypoints.put(waypoint.id.toLowerCase(Locale.ROOT), waypoint);
            }
        } catch (IOException | RuntimeException exception) {
            Custom_waypoints.LOGGER.warn("Failed to load custom waypoints from {}", FILE, exception);
            // Clearing drops the entries parsed before the failure. A file with one bad entry
            // among good ones therefore loads as no waypoints at all, not as a partial list.
            waypoints.clear();
        }
        return waypoints;
    }

    /**
     * Fading waypoints are left out, so a removal is stored as soon as it starts. A failed write is only logged.
     */
    public static void save(Collection<Waypoint> waypoints) {
        // The array is rebuilt on each call from exactly the given collection, so an empty
        // collection writes {"waypoints": []} over whatever the file held.
        JsonArray array = new JsonArray();
        for (Waypoint waypoint : waypoints) {
            if (!waypoint.removing) {
                array.add(writeWaypoint(waypoint));
            }
        }
        JsonObject root = new JsonObject();
        root.add("waypoints", array);
        try {
            // Creates the config directory when it is absent and does nothing when it exists, so
            // the write below works on a fresh directory.
            Files.createDirectories(FILE.getParent());
            // With default options writeString creates the file or truncates an existing one, then
            // writes the JSON as UTF-8.
            Files.writeString(FILE, GSON.toJson(root));
        } catch (IOException exception) {
            Custom_waypoints.LOGGER.warn("Failed to save custom waypoints to {}", FILE, exception);
        }
    }

    /**
     * "id" is required; any other missing key keeps the default of new Waypoint(id). Without home keys the home
     * is the waypoint's own transform.
     */
    public static Waypoint readWaypoint(JsonObject object) {
        // With no "id" key, get returns null and getAsString throws NullPointerException. load's
        // catch turns that into an empty result.
        Waypoint waypoint = new Waypoint(object.get("id").getAsString());
        // valueOf needs the exact constant name that writeWaypoint writes with name(), and it
        // throws on anything else. This differs from the fromString lookups below; RulesTest shows
        // AnimationType.fromString mapping an unknown name to NONE.
        if (present(object, "kind")) waypoint.kind = Waypoint.Kind.valueOf(object.get("kind").getAsString());
        if (present(object, "x")) waypoint.x = object.get("x").getAsDouble();
        if (present(object, "y")) waypoint.y = object.get("y").getAsDouble();
        if (present(object, "z")) waypoint.z = object.get("z").getAsDouble();
        if (present(object, "scale")) waypoint.scale = object.get("scale").getAsFloat();
        if (present(object, "rotationMode")) waypoint.rotationMode = Waypoint.RotationMode.valueOf(object.get("rotationMode").getAsString());
        if (present(object, "rotationDegrees")) waypoint.rotationDegrees = object.get("rotationDegrees").getAsFloat();
        // The order matters. The current transform is read first, then copied into the home
        // fields, then the home keys override it. Any home key left out keeps the just-read value:
        // a file with "x": 5 and no "homeX" gives homeX 5.
        waypoint.setHomeToCurrent();
        if (present(object, "homeX")) waypoint.homeX = object.get("homeX").getAsDouble();
        if (present(object, "homeY")) waypoint.homeY = object.get("homeY").getAsDouble();
        if (present(object, "homeZ")) waypoint.homeZ = object.get("homeZ").getAsDouble();
        if (present(object, "homeScale")) waypoint.homeScale = object.get("homeScale").getAsFloat();
        if (present(object, "homeRotationMode")) waypoint.homeRotationMode = Waypoint.RotationMode.valueOf(object.get("homeRotationMode").getAsString());
        if (present(object, "homeRotationDegrees")) waypoint.homeRotationDegrees = object.get("homeRotationDegrees").getAsFloat();
        if (present(object, "offsetX")) waypoint.offsetX = object.get("offsetX").getAsDouble();
        if (present(object, "offsetY")) waypoint.offsetY = object.get("offsetY").getAsDouble();
        if (present(object, "offsetZ")) waypoint.offsetZ = object.get("offsetZ").getAsDouble();
        if (present(object, "renderMode")) waypoint.renderMode = Waypoint.RenderMode.fromString(object.get("renderMode").getAsString());
        if (present(object, "background")) waypoint.background = object.get("background").getAsBoolean();
        if (present(object, "backgroundColor")) waypoint.backgroundColor = object.get("backgroundColor").getAsInt();
        if (present(object, "backgroundOpacity")) waypoint.backgroundOpacity = object.get("backgroundOpacity").getAsFloat();
        if (present(object, "backgroundScale")) waypoint.backgroundScale = object.get("backgroundScale").getAsFloat();
        if (present(object, "backgroundStyle")) waypoint.backgroundStyle = Waypoint.BackgroundStyle.fromString(object.get("backgroundStyle").getAsString());
        if (present(object, "fadeInTicks")) waypoint.fadeInTicks = object.get("fadeInTicks").getAsInt();
        // Animations are written with getName(), not name(), and come back through fromString.
        // RulesTest shows that lookup ignoring case, so "Scale_In" still reads as SCALE_IN.
        if (present(object, "animationIn")) waypoint.animationIn = AnimationType.fromString(object.get("animationIn").getAsString());
        if (present(object, "animationOut")) waypoint.animationOut = AnimationType.fromString(object.get("animationOut").getAsString());
        if (present(object, "textBackground")) waypoint.textBackground = object.get("textBackground").getAsBoolean();
        if (present(object, "rawText")) waypoint.rawText = object.get("rawText").getAsString();
        // A string that is not a valid UUID makes UUID.fromString throw IllegalArgumentException,
        // which fails the whole load.
        if (present(object, "followUuid")) waypoint.followUuid = UUID.fromString(object.get("followUuid").getAsString());
        if (present(object, "followName")) waypoint.followName = object.get("followName").getAsString();
        if (present(object, "timerRemainingTicks")) waypoint.timerRemainingTicks = object.get("timerRemainingTicks").getAsLong();
        if (present(object, "timerPaused")) waypoint.timerPaused = object.get("timerPaused").getAsBoolean();
        if (present(object, "timerTemplate")) waypoint.timerTemplate = object.get("timerTemplate").getAsString();
        if (present(object, "sound")) waypoint.sound = object.get("sound").getAsString();
        if (present(object, "counterTicks")) waypoint.counterTicks = object.get("counterTicks").getAsLong();
        if (present(object, "counterDecimals")) waypoint.counterDecimals = object.get("counterDecimals").getAsBoolean();
        if (present(object, "counterTemplate")) waypoint.counterTemplate = object.get("counterTemplate").getAsString();
        if (present(object, "removeRadius")) waypoint.removeRadius = object.get("removeRadius").getAsDouble();
        if (present(object, "removeRadiusFadeoutTicks")) waypoint.removeRadiusFadeoutTicks = object.get("removeRadiusFadeoutTicks").getAsInt();
        waypoint.preparePreviousPosition();
        return waypoint;
    }

    /**
     * The exact keys readWaypoint reads. A move still running is written at its target, where it will end.
     */
    private static JsonObject writeWaypoint(Waypoint waypoint) {
        // A movement counts only while it is unfinished; a null or finished movement writes the
        // live fields. For example, a move from z 10 to z 20 saved halfway writes z 20.
        // readWaypoint reads no movement key, so a reload starts at the target.
        Waypoint.Movement move = waypoint.movement != null && !waypoint.movement.isFinished() ? waypoint.movement : null;
        JsonObject object = new JsonObject();
        object.addProperty("id", waypoint.id);
        object.addProperty("kind", waypoint.kind.name());
        object.addProperty("x", move != null ? move.targetX : waypoint.x);
        object.addProperty("y", move != null ? move.targetY : waypoint.y);
        object.addProperty("z", move != null ? move.targetZ : waypoint.z);
        object.addProperty("scale", move != null ? move.targetScale : waypoint.scale);
        object.addProperty("rotationMode", (move != null ? move.targetRotationMode : waypoint.rotationMode).name());
        object.addProperty("rotationDegrees", move != null ? move.targetRotationDegrees : waypoint.rotationDegrees);
        // Home fields are written as stored and never taken from the movement. A reload therefore
        // keeps the home apart from a moved position, even when the save happened mid-move.
        object.addProperty("homeX", waypoint.homeX);
        object.addProperty("homeY", waypoint.homeY);
        object.addProperty("homeZ", waypoint.homeZ);
        object.addProperty("homeScale", waypoint.homeScale);
        object.addProperty("homeRotationMode", waypoint.homeRotationMode.name());
        object.addProperty("homeRotationDegrees", waypoint.homeRotationDegrees);
        object.addProperty("offsetX", waypoint.offsetX);
        object.addProperty("offsetY", waypoint.offsetY);
        object.addProperty("offsetZ", waypoint.offsetZ);
        // Enums are written with name(). RenderMode and BackgroundStyle are read back with
        // fromString, while kind and both rotation modes need valueOf's exact match.
        object.addProperty("renderMode", waypoint.renderMode.name());
        object.addProperty("background", waypoint.background);
        object.addProperty("backgroundColor", waypoint.backgroundColor);
        object.addProperty("backgroundOpacity", waypoint.backgroundOpacity);
        object.addProperty("backgroundScale", waypoint.backgroundScale);
        object.addProperty("backgroundStyle", waypoint.backgroundStyle.name());
        object.addProperty("fadeInTicks", waypoint.fadeInTicks);
        object.addProperty("animationIn", waypoint.animationIn.getName());
        object.addProperty("animationOut", waypoint.animationOut.getName());
        object.addProperty("textBackground", waypoint.textBackground);
        object.addProperty("rawText", waypoint.rawText);
        // Gson stores a null string as JSON null. present() treats that as absent, so an unset
        // followUuid, and likewise a null rawText, followName, template or sound, keeps its
        // default on reload.
        object.addProperty("followUuid", waypoint.followUuid == null ? null : waypoint.followUuid.toString());
        object.addProperty("followName", waypoint.followName);
        object.addProperty("timerRemainingTicks", waypoint.timerRemainingTicks);
        object.addProperty("timerPaused", waypoint.timerPaused);
        object.addProperty("timerTemplate", waypoint.timerTemplate);
        object.addProperty("sound", waypoint.sound);
        object.addProperty("counterTicks", waypoint.counterTicks);
        object.addProperty("counterDecimals", waypoint.counterDecimals);
        object.addProperty("counterTemplate", waypoint.counterTemplate);
        object.addProperty("removeRadius", waypoint.removeRadius);
        object.addProperty("removeRadiusFadeoutTicks", waypoint.removeRadiusFadeoutTicks);
        return object;
    }

    /**
     * An absent key and a JSON null both keep the default.
     */
    private static boolean present(JsonObject object, String key) {
        // has() alone is true for a key stored as null, and asking a JsonNull for a double, string
        // or boolean throws UnsupportedOperationException. The extra check is what lets a null
        // value fall back to the default.
        return object.has(key) && !object.get(key).isJsonNull();
    }
}
