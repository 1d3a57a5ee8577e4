/*
 * Registers client-side commands under the root literal "customwaypoint" that create, list,
 * remove, move and control waypoints kept by WaypointManager. Each subcommand is a Brigadier tree.
 * The set, timer set, counter set and follow trees share one chain of visual arguments, built by
 * visualArgumentsWithoutText or followVisualArguments, then addBackgroundBranches and
 * animationTail. A VisualTail callback hangs each command's own final arguments and executor at
 * the deepest node. Executors read the parsed arguments into a Waypoint, hand it to
 * WaypointManager (put, or save after an in-place move), and report through success or error,
 * which return 1 or 0.
 */
package com.evsario.custom_waypoints.client.command;

import com.evsario.custom_waypoints.client.WaypointManager;
import com.evsario.custom_waypoints.client.animation.AnimationType;
import com.evsario.custom_waypoints.client.model.Waypoint;
import com.evsario.custom_waypoints.client.util.WaypointText;
import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_2172;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_3966;

/**
 * Holds only static builders, executors and suggestion providers. The class keeps no state of its
 * own, and WaypointManager holds every waypoint.
 */
@Environment(EnvType.CLIENT)
public final class WaypointClientCommands {
    /**
     * Private constructor, so the class is never instantiated and is used only through register.
     */
    private WaypointClientCommands() { }

    /**
     * Only adds a listener to ClientCommandRegistrationCallback.EVENT. The tree is built each time
     * the event fires, not when register is called, so nothing here depends on a world or player
     * existing yet.
     */
    public static void register() {
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) ->
                dispatcher.register(ClientCommandManager.literal("customwaypoint")
                        .then(setCommand())
                        .then(removeCommand())
                        .then(removeRadiusCommand())
                        .then(listCommand())
                        .then(timerCommand())
                        .then(counterCommand())
                        .then(stopTimerCommand())
                        .then(resumeTimerCommand())
                        .then(moveCommand())
                        .then(moveResetCommand())
                        .then(followCommand())));
    }

    /**
     * Full argument order: id x y z scale rotation render (true bgcolor bgopacity bgscale bgstyle
     * | false) fade_in anim_in anim_out textbackground text. For example "set home 10 64 -5 1
     * follow front false 0 none none true Hello" builds a STATIC waypoint with no background and
     * the text "Hello".
     */
    private static LiteralArgumentBuilder<FabricClientCommandSource> setCommand() {
        return ClientCommandManager.literal("set")
                .then(ClientCommandManager.argument("id", StringArgumentType.word())
                        .then(ClientCommandManager.argument("x", DoubleArgumentType.doubleArg())
                                .suggests(WaypointClientCommands::suggestPlayerX)
                                .then(ClientCommandManager.argument("y", DoubleArgumentType.doubleArg())
                                        .suggests(WaypointClientCommands::suggestPlayerY)
                                        .then(ClientCommandManager.argument("z", DoubleArgumentType.doubleArg())
                                                .suggests(WaypointClientCommands::suggestPlayerZ)
                                                .then(visualArguments(context -> {
                                                    // createBaseWaypoint reads scale, rotation, render
                                                    // and the visual tail. It may throw
                                                    // CommandSyntaxException for a bad rotation or
                                                    // render word, in which case nothing is stored.
                                                    Waypoint waypoint = createBaseWaypoint(context, Waypoint.Kind.STATIC);
                                                    waypoint.x = DoubleArgumentType.getDouble(context, "x");
                                                    waypoint.y = DoubleArgumentType.getDouble(context, "y");
                                                    waypoint.z = DoubleArgumentType.getDouble(context, "z");
                                                    // text is a greedy string, so it keeps every
                                                    // remaining word including spaces.
                                                    waypoint.rawText = StringArgumentType.getString(context, "text");
                                                    // Called only after the coordinates and all visual
                                                    // fields are set, so the home transform that
                                                    // move_reset later reads describes this command's
                                                    // final values.
                                                    waypoint.setHomeToCurrent();
                                                    WaypointManager.put(waypoint);
                                                    return success(context, "Waypoint '" + waypoint.id + "' set.");
                                                }))))));
    }

    /**
     * Two children: the literal "all" and a word argument id. Brigadier picks the literal child
     * when the input matches it, so the word all always selects the remove-all branch.
     */
    private static LiteralArgumentBuilder<FabricClientCommandSource> removeCommand() {
        return ClientCommandManager.literal("remove")
                .then(ClientCommandManager.literal("all")
                        .executes(context -> success(context, "Removed " + WaypointManager.removeAll(0) + " waypoint(s)."))
                        .then(ClientCommandManager.argument("fadeout", IntegerArgumentType.integer(0))
                                .executes(context -> {
                                    int fadeout = IntegerArgumentType.getInteger(context, "fadeout");
                                    return success(context, "Removed " + WaypointManager.removeAll(fadeout) + " waypoint(s) with " + fadeout + " fadeout tick(s).");
                                })))
                .then(ClientCommandManager.argument("id", StringArgumentType.word())
                        .suggests((context, builder) -> suggest(WaypointManager.ids(true), builder))
                        .executes(context -> {
                            String id = StringArgumentType.getString(context, "id");
                            // remove returns false for an unknown id. That case is reported
                            // through error, so the command's result is 0 rather than an
                            // exception.
                            if (!WaypointManager.remove(id, 0)) {
                                return error(context, "Waypoint '" + id + "' does not exist.");
                            }
                            return success(context, "Waypoint '" + id + "' removed.");
                        })
                        .then(ClientCommandManager.argument("fadeout", IntegerArgumentType.integer(0))
                                .executes(context -> {
                                    String id = StringArgumentType.getString(context, "id");
                                    int fadeout = IntegerArgumentType.getInteger(context, "fadeout");
                                    // Same as the plain id branch, except the parsed fadeout is
                                    // passed instead of 0.
                                    if (!WaypointManager.remove(id, fadeout)) {
                                        return error(context, "Waypoint '" + id + "' does not exist.");
                                    }
                                    return success(context, "Waypoint '" + id + "' removed with " + fadeout + " fadeout tick(s).");
                                })));
    }

    /**
     * All three arguments are required; the tree has no shorter executable form. Example:
     * "remove_radius home 5 20" asks for auto-removal within 5 blocks, with 20 fadeout ticks.
     */
    private static LiteralArgumentBuilder<FabricClientCommandSource> removeRadiusCommand() {
        return ClientCommandManager.literal("remove_radius")
                .then(ClientCommandManager.argument("id", StringArgumentType.word())
                        .suggests((context, builder) -> suggest(WaypointManager.ids(true), builder))
                        .then(ClientCommandManager.argument("radius", DoubleArgumentType.doubleArg(0.0))
                                .then(ClientCommandManager.argument("fade_out", IntegerArgumentType.integer(0))
                                        .executes(context -> {
                                            String id = StringArgumentType.getString(context, "id");
                                            double radius = DoubleArgumentType.getDouble(context, "radius");
                                            int fadeOut = IntegerArgumentType.getInteger(context, "fade_out");
                                            // Called even when radius is 0, so the same call both
                                            // sets and clears the radius. Only the reply text
                                            // differs.
                                            if (!WaypointManager.setRemoveRadius(id, radius, fadeOut)) {
                                                return error(context, "Waypoint '" + id + "' does not exist.");
                                            }
                                            // doubleArg(0.0) already rejects negatives, so this
                                            // branch is taken only for an exact 0.
                                            if (radius <= 0.0) {
                                                return success(context, "Remove radius disabled for waypoint '" + id + "'.");
                                            }
                                            return success(context, "Waypoint '" + id + "' will auto-remove within " + radius + " block(s) with " + fadeOut + " fadeout tick(s).");
                                        }))));
    }

    /**
     * Takes no arguments and changes nothing. It only reports the ids from WaypointManager.all().
     */
    private static LiteralArgumentBuilder<FabricClientCommandSource> listCommand() {
        return ClientCommandManager.literal("list")
                .executes(context -> {
                    // Ids keep the order in which WaypointManager.all() yields them. Two waypoints
                    // "a" and "b" give "Waypoints (2): a, b".
                    List<String> ids = WaypointManager.all().stream().map(waypoint -> waypoint.id).toList();
                    if (ids.isEmpty()) {
                        return success(context, "No waypoints.");
                    }
                    return success(context, "Waypoints (" + ids.size() + "): " + String.join(", ", ids));
                });
    }

    /**
     * Same visual chain as set, but the tail inserts a sound word before textbackground and text,
     * and offers timer-specific text completions.
     */
    private static LiteralArgumentBuilder<FabricClientCommandSource> timerCommand() {
        return ClientCommandManager.literal("timer")
                .then(ClientCommandManager.literal("set")
                        .then(ClientCommandManager.argument("id", StringArgumentType.word())
                                .then(ClientCommandManager.argument("x", DoubleArgumentType.doubleArg())
                                        .suggests(WaypointClientCommands::suggestPlayerX)
                                        .then(ClientCommandManager.argument("y", DoubleArgumentType.doubleArg())
                                                .suggests(WaypointClientCommands::suggestPlayerY)
                                                .then(ClientCommandManager.argument("z", DoubleArgumentType.doubleArg())
                                                        .suggests(WaypointClientCommands::suggestPlayerZ)
                                                        .then(visualArgumentsWithoutText(() -> ClientCommandManager.argument("sound", StringArgumentType.word())
                                                                .suggests(WaypointClientCommands::suggestSounds)
                                                                .then(textArgument(WaypointClientCommands::suggestTimerText, WaypointClientCommands::executeTimerSet)))))))));
    }

    /**
     * The timer duration is taken from a quoted part of the free text, and the whole text is kept
     * as the display template.
     */
    private static int executeTimerSet(CommandContext<FabricClientCommandSource> context) throws CommandSyntaxException {
        Waypoint waypoint = createBaseWaypoint(context, Waypoint.Kind.TIMER);
        waypoint.x = DoubleArgumentType.getDouble(context, "x");
        waypoint.y = DoubleArgumentType.getDouble(context, "y");
        waypoint.z = DoubleArgumentType.getDouble(context, "z");
        String text = StringArgumentType.getString(context, "text");
        // extractQuotedTimer and parseTimerTicks signal bad input with IllegalArgumentException.
        // Its message goes to the user, and the early return skips put, so a malformed timer is
        // never stored. An input like Time: "01:00:00" matches the shape suggestTimerText offers.
        try {
            waypoint.timerRemainingTicks = Waypoint.parseTimerTicks(Waypoint.extractQuotedTimer(text));
        } catch (IllegalArgumentException exception) {
            return error(context, exception.getMessage());
        }
        // The template keeps the surrounding words and the quoted time, and rawText starts out
        // equal to it.
        waypoint.timerTemplate = text;
        waypoint.rawText = waypoint.timerTemplate;
        waypoint.sound = StringArgumentType.getString(context, "sound");
        waypoint.setHomeToCurrent();
        WaypointManager.put(waypoint);
        return success(context, "Timer waypoint '" + waypoint.id + "' set.");
    }

    /**
     * Extends the timer layout with a boolean decimals argument between sound and textbackground.
     * Example tail: "... pling true false Time: {counter}s".
     */
    private static LiteralArgumentBuilder<FabricClientCommandSource> counterCommand() {
        return ClientCommandManager.literal("counter")
                .then(ClientCommandManager.literal("set")
                        .then(ClientCommandManager.argument("id", StringArgumentType.word())
                                .then(ClientCommandManager.argument("x", DoubleArgumentType.doubleArg())
                                        .suggests(WaypointClientCommands::suggestPlayerX)
                                        .then(ClientCommandManager.argument("y", DoubleArgumentType.doubleArg())
                                                .suggests(WaypointClientCommands::suggestPlayerY)
                                                .then(ClientCommandManager.argument("z", DoubleArgumentType.doubleArg())
                                                        .suggests(WaypointClientCommands::suggestPlayerZ)
                                                        .then(visualArgumentsWithoutText(() -> ClientCommandManager.argument("sound", StringArgumentType.word())
                                                                .suggests(WaypointClientCommands::suggestSounds)
                                                                .then(ClientCommandManager.argument("decimals", BoolArgumentType.bool())
                                                                        .then(textArgument(WaypointClientCommands::suggestCounterText, WaypointClientCommands::executeCounterSet))))))))));
    }

    /**
     * Unlike the timer, the counter text is stored without parsing, so this executor has no error
     * path of its own beyond createBaseWaypoint.
     */
    private static int executeCounterSet(CommandContext<FabricClientCommandSource> context) throws CommandSyntaxException {
        Waypoint waypoint = createBaseWaypoint(context, Waypoint.Kind.COUNTER);
        waypoint.x = DoubleArgumentType.getDouble(context, "x");
        waypoint.y = DoubleArgumentType.getDouble(context, "y");
        waypoint.z = DoubleArgumentType.getDouble(context, "z");
        waypoint.sound = StringArgumentType.getString(context, "sound");
        waypoint.counterDecimals = BoolArgumentType.getBool(context, "decimals");
        waypoint.counterTemplate = StringArgumentType.getString(context, "text");
        waypoint.rawText = waypoint.counterTemplate;
        // Each counter set starts from zero ticks, even when it reuses an existing id.
        waypoint.counterTicks = 0L;
        waypoint.setHomeToCurrent();
        WaypointManager.put(waypoint);
        return success(context, "Counter waypoint '" + waypoint.id + "' set.");
    }

    /**
     * The argument is named timerID, not id, so the executor must read that exact name.
     * Completions come from WaypointManager.timerIds().
     */
    private static LiteralArgumentBuilder<FabricClientCommandSource> stopTimerCommand() {
        return ClientCommandManager.literal("stoptimer")
                .then(ClientCommandManager.argument("timerID", StringArgumentType.word())
                        .suggests((context, builder) -> suggest(WaypointManager.timerIds(), builder))
                        .executes(context -> {
                            String id = StringArgumentType.getString(context, "timerID");
                            // A false result from stopTimer is reported as a missing timer.
                            if (!WaypointManager.stopTimer(id)) {
                                return error(context, "Timer waypoint '" + id + "' does not exist.");
                            }
                            return success(context, "Timer waypoint '" + id + "' stopped.");
                        }));
    }

    /**
     * Mirror of stoptimer, using the same timerID argument and completions, and calling
     * resumeTimer.
     */
    private static LiteralArgumentBuilder<FabricClientCommandSource> resumeTimerCommand() {
        return ClientCommandManager.literal("resumetimer")
                .then(ClientCommandManager.argument("timerID", StringArgumentType.word())
                        .suggests((context, builder) -> suggest(WaypointManager.timerIds(), builder))
                        .executes(context -> {
                            String id = StringArgumentType.getString(context, "timerID");
                            if (!WaypointManager.resumeTimer(id)) {
                                return error(context, "Timer waypoint '" + id + "' does not exist.");
                            }
                            return success(context, "Timer waypoint '" + id + "' resumed.");
                        }));
    }

    /**
     * Order: id x y z scale rotation interpolation speed. No background, animation or text
     * arguments apply here. The scale must be at least 0.01 and the speed at least 0.
     */
    private static LiteralArgumentBuilder<FabricClientCommandSource> moveCommand() {
        return ClientCommandManager.literal("move")
                .then(ClientCommandManager.argument("id", StringArgumentType.word())
                        .suggests((context, builder) -> suggest(WaypointManager.ids(false), builder))
                        .then(ClientCommandManager.argument("x", DoubleArgumentType.doubleArg())
                                .suggests(WaypointClientCommands::suggestPlayerX)
                                .then(ClientCommandManager.argument("y", DoubleArgumentType.doubleArg())
                                        .suggests(WaypointClientCommands::suggestPlayerY)
                                        .then(ClientCommandManager.argument("z", DoubleArgumentType.doubleArg())
                                                .suggests(WaypointClientCommands::suggestPlayerZ)
                                                .then(ClientCommandManager.argument("scale", FloatArgumentType.floatArg(0.01F))
                                                        .then(ClientCommandManager.argument("rotation", StringArgumentType.word())
                                                                .suggests(WaypointClientCommands::suggestRotation)
                                                                .then(ClientCommandManager.argument("interpolation", StringArgumentType.word())
                                                                        .suggests((context, builder) -> suggest(Arrays.stream(Waypoint.MoveInterpolation.values())
                                                                                .map(value -> value.name().toLowerCase(Locale.ROOT))
                                                                                .toList(), builder))
                                                                        .then(ClientCommandManager.argument("speed", IntegerArgumentType.integer(0))
                                                                                .executes(WaypointClientCommands::executeMove)))))))));
    }

    private static int executeMove(CommandContext<FabricClientCommandSource> context) throws CommandSyntaxException {
        String id = StringArgumentType.getString(context, "id");
        // An unknown id maps to null, which is turned into an error reply below.
        Waypoint waypoint = WaypointManager.get(id).orElse(null);
        if (waypoint == null) {
            return error(context, "Waypoint '" + id + "' does not exist.");
        }
        // Waypoints for which canMove is false are refused before any argument is parsed. The
        // reply names the follow kind.
        if (!waypoint.canMove()) {
            return error(context, "Follow waypoints cannot be moved with /waypoint move.");
        }
        // Parsed before startMove, so an invalid rotation word throws CommandSyntaxException and
        // leaves the waypoint untouched.
        Rotation rotation = parseRotation(StringArgumentType.getString(context, "rotation"));
        // Arguments go in the order x, y, z, scale, rotation mode, degrees, interpolation, then
        // speed. The speed is the last integer argument.
        waypoint.startMove(
                DoubleArgumentType.getDouble(context, "x"),
                DoubleArgumentType.getDouble(context, "y"),
                DoubleArgumentType.getDouble(context, "z"),
                FloatArgumentType.getFloat(context, "scale"),
                rotation.mode,
                rotation.degrees,
                Waypoint.MoveInterpolation.fromString(StringArgumentType.getString(context, "interpolation")),
                IntegerArgumentType.getInteger(context, "speed"));
        // The waypoint is changed in place rather than passed to put, so save is called explicitly
        // to persist it.
        WaypointManager.save();
        return success(context, "Waypoint '" + id + "' moving.");
    }

    /**
     * Order: id interpolation time. The target transform is not typed; it is the stored home.
     */
    private static LiteralArgumentBuilder<FabricClientCommandSource> moveResetCommand() {
        return ClientCommandManager.literal("move_reset")
                .then(ClientCommandManager.argument("id", StringArgumentType.word())
                        .suggests((context, builder) -> suggest(WaypointManager.ids(false), builder))
                        .then(ClientCommandManager.argument("interpolation", StringArgumentType.word())
                                .suggests((context, builder) -> suggest(Arrays.stream(Waypoint.MoveInterpolation.values())
                                        .map(value -> value.name().toLowerCase(Locale.ROOT))
                                        .toList(), builder))
                                .then(ClientCommandManager.argument("time", IntegerArgumentType.integer(0))
                                        .executes(WaypointClientCommands::executeMoveReset))));
    }

    /**
     * Declares no CommandSyntaxException because every value except interpolation and time comes
     * from the waypoint, and nothing here parses rotation or render.
     */
    private static int executeMoveReset(CommandContext<FabricClientCommandSource> context) {
        String id = StringArgumentType.getString(context, "id");
        Waypoint waypoint = WaypointManager.get(id).orElse(null);
        if (waypoint == null) {
            return error(context, "Waypoint '" + id + "' does not exist.");
        }
        if (!waypoint.canMove()) {
            return error(context, "Follow waypoints cannot be reset with /waypoint move_reset.");
        }
        // The home fields act as the target of a normal move, so the return path is animated like
        // any other move, with the given interpolation and tick count.
        waypoint.startMove(
                waypoint.homeX,
                waypoint.homeY,
                waypoint.homeZ,
                waypoint.homeScale,
                waypoint.homeRotationMode,
                waypoint.homeRotationDegrees,
                Waypoint.MoveInterpolation.fromString(StringArgumentType.getString(context, "interpolation")),
                IntegerArgumentType.getInteger(context, "time"));
        WaypointManager.save();
        return success(context, "Waypoint '" + id + "' moving back to its original transform.");
    }

    /**
     * Order: id target offsetx offsety offsetz, then scale render (background branch) fade_in
     * anim_in anim_out textbackground text. There is no rotation argument, and id gets no
     * completions.
     */
    private static LiteralArgumentBuilder<FabricClientCommandSource> followCommand() {
        return ClientCommandManager.literal("follow")
                .then(ClientCommandManager.argument("id", StringArgumentType.word())
                        .then(ClientCommandManager.argument("target", StringArgumentType.word())
                                .suggests(WaypointClientCommands::suggestTargets)
                                .then(ClientCommandManager.argument("offsetx", DoubleArgumentType.doubleArg())
                                        .then(ClientCommandManager.argument("offsety", DoubleArgumentType.doubleArg())
                                                .then(ClientCommandManager.argument("offsetz", DoubleArgumentType.doubleArg())
                                                        .then(followVisualArguments()))))));
    }

    /**
     * Like visualArgumentsWithoutText but without the rotation node, because follow waypoints
     * always use FOLLOW_CAMERA.
     */
    private static RequiredArgumentBuilder<FabricClientCommandSource, Float> followVisualArguments() {
        RequiredArgumentBuilder<FabricClientCommandSource, Float> scale = ClientCommandManager.argument("scale", FloatArgumentType.floatArg(0.01F));
        RequiredArgumentBuilder<FabricClientCommandSource, String> render = ClientCommandManager.argument("render", StringArgumentType.word())
                .suggests(WaypointClientCommands::suggestRenderModes);
        // The branches are added to render before render is attached to scale. Brigadier's then
        // builds the child node at the moment it is called, so children added afterwards would be
        // missing from the attached node.
        addBackgroundBranches(render, () -> textArgument(WaypointClientCommands::suggestFollowText, WaypointClientCommands::executeFollow));
        scale.then(render);
        return scale;
    }

    /**
     * Builds the waypoint directly instead of through createBaseWaypoint, because this tree has no
     * rotation argument for that helper to read.
     */
    private static int executeFollow(CommandContext<FabricClientCommandSource> context) throws CommandSyntaxException {
        Waypoint waypoint = new Waypoint(StringArgumentType.getString(context, "id"));
        waypoint.kind = Waypoint.Kind.FOLLOW;
        // parseFollowTarget turns the target word into a uuid and a player name, and both are
        // stored on the waypoint.
        WaypointManager.FollowTarget target = WaypointManager.parseFollowTarget(StringArgumentType.getString(context, "target"));
        waypoint.followUuid = target.uuid();
        waypoint.followName = target.playerName();
        waypoint.offsetX = DoubleArgumentType.getDouble(context, "offsetx");
        waypoint.offsetY = DoubleArgumentType.getDouble(context, "offsety");
        waypoint.offsetZ = DoubleArgumentType.getDouble(context, "offsetz");
        waypoint.scale = FloatArgumentType.getFloat(context, "scale");
        // Rotation is fixed here, since the command offers no way to set it.
        waypoint.rotationMode = Waypoint.RotationMode.FOLLOW_CAMERA;
        // A render word outside the four accepted values throws here, before put, so nothing is
        // stored.
        waypoint.renderMode = parseRenderMode(StringArgumentType.getString(context, "render"));
        readVisualTail(context, waypoint);
        waypoint.rawText = StringArgumentType.getString(context, "text");
        // Unlike set, timer and counter, no home transform is recorded before storing.
        WaypointManager.put(waypoint);
        return success(context, "Follow waypoint '" + waypoint.id + "' set.");
    }

    /**
     * Plain set uses this variant. The text argument gets no suggestion provider, so null is
     * passed.
     */
    private static RequiredArgumentBuilder<FabricClientCommandSource, Float> visualArguments(Command<FabricClientCommandSource> execute) {
        return visualArgumentsWithoutText(() -> textArgument(null, execute));
    }

    /**
     * Returns the textbackground boolean node with text as its only child, and only text executes.
     * So the full text is required, and stopping after textbackground is an incomplete command.
     */
    private static RequiredArgumentBuilder<FabricClientCommandSource, Boolean> textArgument(
            SuggestionProvider<FabricClientCommandSource> suggestions,
            Command<FabricClientCommandSource> execute) {
        // greedyString consumes the rest of the input, which is why text must always be the final
        // node of every tree.
        RequiredArgumentBuilder<FabricClientCommandSource, String> text = ClientCommandManager.argument("text", StringArgumentType.greedyString())
                .executes(execute);
        // A null provider leaves text with Brigadier's default completion, which lets
        // visualArguments share this builder.
        if (suggestions != null) {
            text.suggests(suggestions);
        }
        return ClientCommandManager.argument("textbackground", BoolArgumentType.bool()).then(text);
    }

    /**
     * The tail is supplied as a VisualTail rather than a builder because animationTail calls
     * tail.build() once for each background branch, so two separate subtrees are produced.
     */
    private static RequiredArgumentBuilder<FabricClientCommandSource, Float> visualArgumentsWithoutText(VisualTail tail) {
        RequiredArgumentBuilder<FabricClientCommandSource, Float> scale = ClientCommandManager.argument("scale", FloatArgumentType.floatArg(0.01F));
        RequiredArgumentBuilder<FabricClientCommandSource, String> rotation = ClientCommandManager.argument("rotation", StringArgumentType.word())
                .suggests(WaypointClientCommands::suggestRotation);
        RequiredArgumentBuilder<FabricClientCommandSource, String> render = ClientCommandManager.argument("render", StringArgumentType.word())
                .suggests(WaypointClientCommands::suggestRenderModes);
        // Same bottom-up order as followVisualArguments: render gets its children first, then
        // rotation gets render, then scale gets rotation.
        addBackgroundBranches(render, tail);
        rotation.then(render);
        scale.then(rotation);
        return scale;
    }

    /**
     * The literal "true" demands the four background arguments, with bgopacity limited to 0..1 and
     * bgscale to at least 0.01. The literal "false" goes straight to the animation arguments. The
     * literal taken is what readVisualTail later detects.
     */
    private static void addBackgroundBranches(ArgumentBuilder<FabricClientCommandSource, ?> parent, VisualTail tail) {
        parent.then(ClientCommandManager.literal("true")
                .then(ClientCommandManager.argument("bgcolor", StringArgumentType.word())
                        .suggests(WaypointClientCommands::suggestColors)
                        .then(ClientCommandManager.argument("bgopacity", FloatArgumentType.floatArg(0.0F, 1.0F))
                                .then(ClientCommandManager.argument("bgscale", FloatArgumentType.floatArg(0.01F))
                                        .then(ClientCommandManager.argument("bgstyle", StringArgumentType.word())
                                                .suggests(WaypointClientCommands::suggestBackgroundStyles)
                                                .then(animationTail(tail)))))));
        // Each branch receives its own animationTail call, so the fade and animation nodes appear
        // once under "true" and once under "false".
        parent.then(ClientCommandManager.literal("false").then(animationTail(tail)));
    }

    /**
     * fade_in must be 0 or more. anim_in and anim_out are free words; their completions are
     * filtered by name, but only AnimationType.fromString interprets the typed value.
     */
    private static RequiredArgumentBuilder<FabricClientCommandSource, Integer> animationTail(VisualTail tail) {
        return ClientCommandManager.argument("fade_in", IntegerArgumentType.integer(0))
                .then(ClientCommandManager.argument("anim_in", StringArgumentType.word())
                        .suggests(WaypointClientCommands::suggestAnimIn)
                        .then(ClientCommandManager.argument("anim_out", StringArgumentType.word())
                                .suggests(WaypointClientCommands::suggestAnimOut)
                                .then(tail.build())));
    }

    /**
     * Reads "scale", "rotation" and "render" from the context, so it works only for trees built
     * with visualArgumentsWithoutText, which define all three. Either parse may throw, aborting
     * the command before anything is stored.
     */
    private static Waypoint createBaseWaypoint(CommandContext<FabricClientCommandSource> context, Waypoint.Kind kind) throws CommandSyntaxException {
        Waypoint waypoint = new Waypoint(StringArgumentType.getString(context, "id"));
        waypoint.kind = kind;
        waypoint.scale = FloatArgumentType.getFloat(context, "scale");
        Rotation rotation = parseRotation(StringArgumentType.getString(context, "rotation"));
        waypoint.rotationMode = rotation.mode;
        waypoint.rotationDegrees = rotation.degrees;
        waypoint.renderMode = parseRenderMode(StringArgumentType.getString(context, "render"));
        readVisualTail(context, waypoint);
        return waypoint;
    }

    /**
     * Reads the background, fade, animation and textbackground values shared by every
     * waypoint-creating command.
     */
    private static void readVisualTail(CommandContext<FabricClientCommandSource> context, Waypoint waypoint) {
        // The background arguments exist only when the "true" literal branch was taken.
        waypoint.background = hasNode(context, "true");
        if (waypoint.background) {
            // The color word goes through WaypointText.parseColor with 0 as its second argument.
            // Opacity and scale are already range-checked by their argument types.
            waypoint.backgroundColor = WaypointText.parseColor(StringArgumentType.getString(context, "bgcolor"), 0);
            waypoint.backgroundOpacity = FloatArgumentType.getFloat(context, "bgopacity");
            waypoint.backgroundScale = FloatArgumentType.getFloat(context, "bgscale");
            waypoint.backgroundStyle = Waypoint.BackgroundStyle.fromString(StringArgumentType.getString(context, "bgstyle"));
        } else {
            // Without a background, fixed values are written (color 0, opacity 0, scale 1,
            // SQUARE), so a reused id never keeps old background settings.
            waypoint.backgroundColor = 0;
            waypoint.backgroundOpacity = 0.0F;
            waypoint.backgroundScale = 1.0F;
            waypoint.backgroundStyle = Waypoint.BackgroundStyle.SQUARE;
        }
        // Read on both branches, because animationTail sits under both "true" and "false".
        waypoint.fadeInTicks = IntegerArgumentType.getInteger(context, "fade_in");
        waypoint.animationIn = AnimationType.fromString(StringArgumentType.getString(context, "anim_in"));
        waypoint.animationOut = AnimationType.fromString(StringArgumentType.getString(context, "anim_out"));
        // Every visual chain ends in textArgument, so textbackground is always present here.
        waypoint.textBackground = BoolArgumentType.getBool(context, "textbackground");
    }

    /**
     * Scans the nodes parsed for this command by name. A literal node's name is its literal text,
     * so "true" matches the background literal, and no argument in these trees shares that name.
     */
    private static boolean hasNode(CommandContext<FabricClientCommandSource> context, String name) {
        return context.getNodes().stream().anyMatch(node -> node.getNode().getName().equals(name));
    }

    /**
     * "follow", in any case, gives FOLLOW_CAMERA with 0 degrees. Any other word must parse as a
     * float, so "90" gives STATIC 90 and "-45.5" gives STATIC -45.5, while "abc" raises
     * Brigadier's invalid-double error.
     */
    private static Rotation parseRotation(String value) throws CommandSyntaxException {
        if (value.equalsIgnoreCase("follow")) {
            return new Rotation(Waypoint.RotationMode.FOLLOW_CAMERA, 0.0F);
        }
        try {
            return new Rotation(Waypoint.RotationMode.STATIC, Float.parseFloat(value));
        } catch (NumberFormatException exception) {
            throw CommandSyntaxException.BUILT_IN_EXCEPTIONS.readerInvalidDouble().create(value);
        }
    }

    /**
     * Checks the four accepted words, case-insensitively, before RenderMode.fromString is called,
     * so fromString only ever sees one of them. Anything else throws Brigadier's unknown-argument
     * error.
     */
    private static Waypoint.RenderMode parseRenderMode(String value) throws CommandSyntaxException {
        if (!value.equalsIgnoreCase("behind") && !value.equalsIgnoreCase("front")
                && !value.equalsIgnoreCase("far_behind") && !value.equalsIgnoreCase("far_front")) {
            throw CommandSyntaxException.BUILT_IN_EXCEPTIONS.dispatcherUnknownArgument().create();
        }
        return Waypoint.RenderMode.fromString(value);
    }

    /**
     * Always returns 1, whether or not feedback is shown, so the command result does not depend on
     * chat settings.
     */
    private static int success(CommandContext<FabricClientCommandSource> context, String message) {
        if (shouldShowChatFeedback()) {
            context.getSource().sendFeedback(class_2561.method_43470(message));
        }
        return 1;
    }

    /**
     * Returns 0 instead of throwing, so a failed lookup still counts as executed, with result 0
     * and an optional red chat line.
     */
    private static int error(CommandContext<FabricClientCommandSource> context, String message) {
        if (shouldShowChatFeedback()) {
            context.getSource().sendError(class_2561.method_43470(message));
        }
        return 0;
    }

    /**
     * Feedback is sent only when there is a local player and command feedback is shown to it. In
     * every other case, commands run silently.
     */
    private static boolean shouldShowChatFeedback() {
        return class_310.method_1551().field_1724 != null && class_310.method_1551().field_1724.method_68878();
    }

    /**
     * Fixed completions added directly to the builder, without passing through suggest. Any other
     * number is still accepted by parseRotation.
     */
    private static CompletableFuture<Suggestions> suggestRotation(CommandContext<FabricClientCommandSource> context, SuggestionsBuilder builder) {
        builder.suggest("follow");
        builder.suggest("0");
        builder.suggest("90");
        builder.suggest("180");
        builder.suggest("270");
        return builder.buildFuture();
    }

    /**
     * Colors are offered from WaypointText.vanillaColorNames, and the typed word is later read by
     * WaypointText.parseColor.
     */
    private static CompletableFuture<Suggestions> suggestColors(CommandContext<FabricClientCommandSource> context, SuggestionsBuilder builder) {
        return suggest(WaypointText.vanillaColorNames(), builder);
    }

    /**
     * These four words must stay equal to the set accepted by parseRenderMode, or offered
     * completions would be rejected.
     */
    private static CompletableFuture<Suggestions> suggestRenderModes(CommandContext<FabricClientCommandSource> context, SuggestionsBuilder builder) {
        builder.suggest("behind");
        builder.suggest("front");
        builder.suggest("far_behind");
        builder.suggest("far_front");
        return builder.buildFuture();
    }

    /**
     * Keeps "none" and every AnimationType name ending in "_in", so a name ending in "_out"
     * appears only under anim_out.
     */
    private static CompletableFuture<Suggestions> suggestAnimIn(CommandContext<FabricClientCommandSource> context, SuggestionsBuilder builder) {
        return suggest(Arrays.stream(AnimationType.values()).map(AnimationType::getName)
                .filter(name -> name.equals("none") || name.endsWith("_in")).toList(), builder);
    }

    /**
     * Mirror of suggestAnimIn: keeps "none" and the names ending in "_out".
     */
    private static CompletableFuture<Suggestions> suggestAnimOut(CommandContext<FabricClientCommandSource> context, SuggestionsBuilder builder) {
        return suggest(Arrays.stream(AnimationType.values()).map(AnimationType::getName)
                .filter(name -> name.equals("none") || name.endsWith("_out")).toList(), builder);
    }

    /**
     * Lower-cased enum names, matching what readVisualTail passes to BackgroundStyle.fromString.
     */
    private static CompletableFuture<Suggestions> suggestBackgroundStyles(CommandContext<FabricClientCommandSource> context, SuggestionsBuilder builder) {
        return suggest(Arrays.stream(Waypoint.BackgroundStyle.values())
                .map(style -> style.name().toLowerCase(Locale.ROOT)).toList(), builder);
    }

    /**
     * Only completions: the sound argument is a word(), so any unquoted token, dots included, is
     * accepted and stored unchecked.
     */
    private static CompletableFuture<Suggestions> suggestSounds(CommandContext<FabricClientCommandSource> context, SuggestionsBuilder builder) {
        return suggest(List.of("none",
                "block.note_block.pling",
                "block.note_block.hat",
                "block.note_block.bell",
                "block.amethyst_block.chime",
                "entity.experience_orb.pickup",
                "ui.button.click"), builder);
    }

    /**
     * Each completion contains a quoted time, which is what extractQuotedTimer looks for in
     * executeTimerSet. A text with no quotes would hit the error path.
     */
    private static CompletableFuture<Suggestions> suggestTimerText(CommandContext<FabricClientCommandSource> context, SuggestionsBuilder builder) {
        builder.suggest("\"01:00:00\"");
        builder.suggest("\"00:10:00\"");
        builder.suggest("\"00:05:00\"");
        builder.suggest("Time: \"01:00:00\"");
        return builder.buildFuture();
    }

    /**
     * Counter templates are stored as typed. These completions show the {counter} placeholder
     * alone and inside surrounding text.
     */
    private static CompletableFuture<Suggestions> suggestCounterText(CommandContext<FabricClientCommandSource> context, SuggestionsBuilder builder) {
        builder.suggest("{counter}");
        builder.suggest("Time: {counter}s");
        return builder.buildFuture();
    }

    /**
     * Follow text is stored as rawText without parsing. These completions show the placeholders it
     * may contain.
     */
    private static CompletableFuture<Suggestions> suggestFollowText(CommandContext<FabricClientCommandSource> context, SuggestionsBuilder builder) {
        builder.suggest("{entity_displayname}");
        builder.suggest("{entity_displayname}/nDistance: {distance}");
        return builder.buildFuture();
    }

    /**
     * The three axis providers differ only in the CoordinateAxis they pass, and each offers one
     * coordinate for its own argument.
     */
    private static CompletableFuture<Suggestions> suggestPlayerX(CommandContext<FabricClientCommandSource> context, SuggestionsBuilder builder) {
        return suggestPlayerCoordinate(builder, CoordinateAxis.X);
    }

    private static CompletableFuture<Suggestions> suggestPlayerY(CommandContext<FabricClientCommandSource> context, SuggestionsBuilder builder) {
        return suggestPlayerCoordinate(builder, CoordinateAxis.Y);
    }

    private static CompletableFuture<Suggestions> suggestPlayerZ(CommandContext<FabricClientCommandSource> context, SuggestionsBuilder builder) {
        return suggestPlayerCoordinate(builder, CoordinateAxis.Z);
    }

    /**
     * Offers nothing when there is no local player. Locale.ROOT keeps '.' as the decimal separator
     * so the suggestion parses as a double, e.g. 12.3456 is offered as "12.35".
     */
    private static CompletableFuture<Suggestions> suggestPlayerCoordinate(SuggestionsBuilder builder, CoordinateAxis axis) {
        class_310 minecraft = class_310.method_1551();
        if (minecraft.field_1724 == null) {
            return builder.buildFuture();
        }
        // The switch covers every CoordinateAxis constant, so it needs no default branch.
        double value = switch (axis) {
            case X -> minecraft.field_1724.method_23317();
            case Y -> minecraft.field_1724.method_23318();
            case Z -> minecraft.field_1724.method_23321();
        };
        builder.suggest(String.format(Locale.ROOT, "%.2f", value));
        return builder.buildFuture();
    }

    /**
     * When the crosshair is on an entity, both its UUID and its name are offered. The names of the
     * world's players follow when a world is loaded.
     */
    private static CompletableFuture<Suggestions> suggestTargets(CommandContext<FabricClientCommandSource> context, SuggestionsBuilder builder) {
        class_310 minecraft = class_310.method_1551();
        if (minecraft.field_1765 instanceof class_3966 entityHitResult) {
            class_1297 entity = entityHitResult.method_17782();
            builder.suggest(entity.method_5667().toString());
            builder.suggest(entity.method_5477().getString());
        }
        if (minecraft.field_1687 != null) {
            // Runs whether or not an entity is under the crosshair. With no world loaded, only the
            // crosshair entries, if any, are offered.
            for (class_1657 player : minecraft.field_1687.method_18456()) {
                builder.suggest(player.method_5477().getString());
            }
        }
        return builder.buildFuture();
    }

    /**
     * Every list-based completion in this class goes through this single helper to
     * class_2172.method_9265. The fixed lists that call builder.suggest themselves do not.
     */
    private static CompletableFuture<Suggestions> suggest(Collection<String> suggestions, SuggestionsBuilder builder) {
        return class_2172.method_9265(suggestions, builder);
    }

    /**
     * Carries the parsed rotation word: a mode plus degrees, where degrees is 0 whenever the mode
     * is FOLLOW_CAMERA.
     */
    @Environment(EnvType.CLIENT)
    private record Rotation(Waypoint.RotationMode mode, float degrees) { }

    /**
     * Supplies the innermost builder of a visual chain. Being a factory, it yields a fresh subtree
     * for each of the two background branches.
     */
    @FunctionalInterface
    @Environment(EnvType.CLIENT)
    private interface VisualTail {
        RequiredArgumentBuilder<FabricClientCommandSource, ?> build();
    }

    /**
     * Tells suggestPlayerCoordinate which position component of the player to offer.
     */
    @Environment(EnvType.CLIENT)
    private enum CoordinateAxis {
        X,
        Y,
        Z
    }
}
