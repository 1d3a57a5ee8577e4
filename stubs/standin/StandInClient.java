// Stand-in for the game client and its mod loaders (Fabric Loader, Forge): it loads the mod as they do, joins a
// local world, and plays the game's part for lines typed on standard input, printing what the game would show.
// Not part of the mod: the real game does all of this.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.WorldRenderState;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_5498;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.loading.FMLEnvironment;

import org.joml.Quaternionf;

public final class StandInClient {
    private static final class_2960 SYNC_CHANNEL = class_2960.method_60655("custom_waypoints", "sync");
    private static final List<String> PRINTED = new ArrayList<>();
    private static final class_310 CLIENT = class_310.method_1551();
    private static final FabricClientCommandSource SOURCE = new FabricClientCommandSource() {
        @Override
        public void sendFeedback(class_2561 message) {
            print("[chat] " + message.getString());
        }

        @Override
        public void sendError(class_2561 message) {
            print("[error] " + message.getString());
        }
    };
    private static final CommandDispatcher<FabricClientCommandSource> DISPATCHER = new CommandDispatcher<>();

    private StandInClient() {
    }

    /** Arguments: none to load as Fabric does, --forge as Forge on the client, --forge-server on a server. */
    public static void main(String[] args) throws Exception {
        // Maven's -q sets the default level of every simple logger in its JVM; the game's log shows the mod's lines.
        System.setProperty("org.slf4j.simpleLogger.log.custom_waypoints", "info");
        start(args.length > 0 ? args[0] : "");
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = input.readLine(); line != null; line = input.readLine()) {
            run(line);
        }
    }

    /** Loads the mod, joins a local world as the player "Player" at 0 64 0, and lets the mod register commands. */
    public static void start(String mode) throws Exception {
        if (mode.startsWith("--forge")) {
            loadForge(mode.equals("--forge-server") ? Dist.DEDICATED_SERVER : Dist.CLIENT);
        } else {
            loadFabric();
        }
        CLIENT.field_1687 = new class_1937();
        CLIENT.field_1724 = new class_1657("Player");
        CLIENT.field_1724.setPosition(0, 64, 0);
        CLIENT.field_1687.entities.add(CLIENT.field_1724);
        ClientCommandRegistrationCallback.EVENT.invoker().register(DISPATCHER, null);
    }

    /** Fabric Loader's part: the entrypoints named in fabric.mod.json, and the mixin classes its configs list. */
    private static void loadFabric() throws Exception {
        JsonObject mod = readJson("fabric.mod.json");
        for (JsonElement mixins : mod.getAsJsonArray("mixins")) {
            JsonObject config = readJson(mixins.isJsonObject() ? mixins.getAsJsonObject().get("config").getAsString() : mixins.getAsString());
            for (String side : new String[] {"mixins", "client"}) {
                for (JsonElement name : config.has(side) ? config.getAsJsonArray(side) : new JsonArray()) {
                    Class.forName(config.get("package").getAsString() + "." + name.getAsString(), false, StandInClient.class.getClassLoader());
                }
            }
        }
        JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
        for (JsonElement name : entrypoints.getAsJsonArray("main")) {
            ((ModInitializer) Class.forName(name.getAsString()).getConstructor().newInstance()).onInitialize();
        }
        for (JsonElement name : entrypoints.getAsJsonArray("client")) {
            ((ClientModInitializer) Class.forName(name.getAsString()).getConstructor().newInstance()).onInitializeClient();
        }
    }

    /** Forge's part: the @Mod class of the mod that META-INF/mods.toml names, constructed on the given side. */
    private static void loadForge(Dist dist) throws Exception {
        Matcher modId = Pattern.compile("modId\\s*=\\s*\"([^\"]+)\"").matcher(readResource("META-INF/mods.toml"));
        Class<?> modClass = Class.forName("com.evsario.forge.CustomWaypointsForge");
        if (!modId.find() || !modId.group(1).equals(modClass.getAnnotation(Mod.class).value())) {
            throw new IllegalStateException("mods.toml does not name the mod of " + modClass.getName());
        }
        FMLEnvironment.dist = dist;
        modClass.getConstructor().newInstance();
    }

    /** Plays one typed line and returns what it printed. */
    public static List<String> run(String line) {
        int first = PRINTED.size();
        String[] words = line.trim().split(" ");
        try {
            switch (words[0]) {
                case "tick" -> {
                    for (int i = words.length > 1 ? Integer.parseInt(words[1]) : 1; i > 0; i--) {
                        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(CLIENT);
                    }
                }
                case "render" -> render();
                case "player" -> CLIENT.field_1724.setPosition(Double.parseDouble(words[1]), Double.parseDouble(words[2]), Double.parseDouble(words[3]));
                case "view" -> CLIENT.field_1690.perspective = words[1].equals("first") ? class_5498.FIRST_PERSON : class_5498.THIRD_PERSON;
                case "spawn" -> spawn(words[1], Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]));
                case "kill" -> find(words[1]).kill();
                case "despawn" -> CLIENT.field_1687.entities.remove(find(words[1]));
                case "server" -> receive(line.trim().substring("server".length()).trim());
                case "disconnect" -> ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(null, CLIENT);
                case "suggest" -> print("[suggestions] " + String.join(", ", DISPATCHER.getCompletionSuggestions(
                        line.substring(line.indexOf("suggest") + "suggest ".length()).replaceFirst("^/", ""), SOURCE).join().getList()));
                default -> {
                    if (!line.startsWith("/")) {
                        throw new IllegalArgumentException("unknown line");
                    }
                    DISPATCHER.execute(line.substring(1), SOURCE);
                }
            }
        } catch (CommandSyntaxException exception) {
            print("[error] " + exception.getMessage());
        } catch (RuntimeException exception) {
            print("[stand-in] cannot play '" + line + "': " + exception.getMessage());
        }
        return List.copyOf(PRINTED.subList(first, PRINTED.size()));
    }

    /** One frame: the world-render event with the camera at the player, then the frame's buffers drawn. */
    private static void render() {
        class_1657 player = CLIENT.field_1724;
        class_243 camera = new class_243(player.method_23317(), player.method_23318(), player.method_23321());
        WorldRenderEvents.END_MAIN.invoker().endMain(new WorldRenderContext(new class_4587(), new WorldRenderState(camera, new Quaternionf())));
        CLIENT.method_22940().method_23000().method_22993();
    }

    private static void spawn(String name, double x, double y, double z) {
        class_1657 player = player(name).orElseGet(() -> {
            class_1657 joined = new class_1657(name);
            CLIENT.field_1687.entities.add(joined);
            return joined;
        });
        player.setPosition(x, y, z);
        print("[world] " + name + " " + player.method_5667());
    }

    private static Optional<class_1657> player(String name) {
        return CLIENT.field_1687.method_18456().stream().filter(player -> player.method_5477().getString().equals(name)).findFirst();
    }

    private static class_1657 find(String name) {
        return player(name).orElseThrow(() -> new IllegalArgumentException("no player " + name));
    }

    /** The server's sync payload: written into a packet buffer, read back with the mod's codec, handed to its receiver. */
    private static void receive(String json) {
        class_9139<? super class_9129, ? extends class_8710> codec = PayloadTypeRegistry.playS2C().codec(SYNC_CHANNEL);
        if (codec == null || !ClientPlayNetworking.receive(codec.decode(new class_9129().method_10788(json, Integer.MAX_VALUE)))) {
            print("[network] nothing receives " + SYNC_CHANNEL);
        }
    }

    /** Prints a line of what the game shows; run() hands back the lines of each typed line. */
    public static void print(String line) {
        System.out.println(line);
        PRINTED.add(line);
    }

    private static JsonObject readJson(String resource) throws IOException {
        return JsonParser.parseString(readResource(resource)).getAsJsonObject();
    }

    private static String readResource(String resource) throws IOException {
        try (InputStream stream = StandInClient.class.getClassLoader().getResourceAsStream(resource)) {
            if (stream == null) {
                throw new IOException("missing resource " + resource);
            }
            return new String(stream.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
