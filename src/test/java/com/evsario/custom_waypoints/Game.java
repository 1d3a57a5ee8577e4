package com.evsario.custom_waypoints;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.stream.Collectors;

import standin.StandInClient;

/** Plays the stand-in client as a player would: typed lines in, what the game printed (and logged) out. */
final class Game {
    static final Path STORE = Path.of("config", "custom_waypoints.json");
    static final String SET = "/customwaypoint set ";
    private static final ByteArrayOutputStream LOG = new ByteArrayOutputStream();

    private Game() {
    }

    /** Starts the client with the given stored file (null: none) and a captured log. */
    static void start(String mode, String stored) throws Exception {
        Files.createDirectories(STORE.getParent());
        Files.deleteIfExists(STORE);
        if (stored != null) {
            Files.writeString(STORE, stored);
        }
        System.setErr(new PrintStream(LOG, true, StandardCharsets.UTF_8));
        StandInClient.start(mode);
    }

    static String play(String... lines) {
        return Arrays.stream(lines).flatMap(line -> StandInClient.run(line).stream()).collect(Collectors.joining("\n"));
    }

    /** Fades every waypoint out and lets the fades finish. */
    static void clear() {
        play("/customwaypoint remove all", "tick 40");
    }

    static String log() {
        return LOG.toString(StandardCharsets.UTF_8);
    }

    static String stored() throws IOException {
        return Files.readString(STORE);
    }
}
