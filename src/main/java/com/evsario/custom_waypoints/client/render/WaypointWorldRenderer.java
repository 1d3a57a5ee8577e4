/*
 * Draws each waypoint from WaypointManager as a floating label in the world. Each label is placed
 * relative to the camera, then turned, animated and scaled, and its display text becomes lines of
 * text, item and texture segments, with an optional background behind them. render reads the
 * camera and tick delta and hands them to renderInternal. That method sorts waypoints farthest
 * first and draws non-front waypoints in one full pass, then front waypoints in a background pass
 * and a text pass with depth test and depth mask off. Parsing goes from parseInlineLine into
 * InlineSegment records grouped as InlineLine, whose widths and heights drive the layout.
 * Render-state switches, item sprite lookups and custom model data go through reflection, each
 * with a fallback.
 */
package com.evsario.custom_waypoints.client.render;

import com.evsario.custom_waypoints.client.WaypointManager;
import com.evsario.custom_waypoints.client.animation.AnimationType;
import com.evsario.custom_waypoints.client.model.Waypoint;
import com.evsario.custom_waypoints.client.util.WaypointText;
import com.mojang.blaze3d.systems.RenderSystem;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderContext;
import net.minecraft.class_1058;
import net.minecraft.class_12249;
import net.minecraft.class_124;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_5250;
import net.minecraft.class_5251;
import net.minecraft.class_5819;
import net.minecraft.class_7833;
import net.minecraft.class_7923;
import net.minecraft.class_811;
import net.minecraft.class_9280;
import net.minecraft.class_9334;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

@Environment(EnvType.CLIENT)
public final class WaypointWorldRenderer {
    /**
     * Base multiplier applied to the waypoint's renderScale; a renderScale of 2 gives 0.05 world
     * units per font unit.
     */
    private static final float WORLD_TEXT_SCALE = 0.025F;
    /**
     * Camera distance at which far-mode compensation is exactly 1; at 64 units the label is
     * doubled, and below 32 the FAR_MIN_SCALE clamp keeps it at 1.
     */
    private static final double FAR_REFERENCE_DISTANCE = 32.0D;
    private static final float FAR_MIN_SCALE = 1.0F;
    /**
     * Reached at 512 units (512 / 32 = 16); at 640 units the ratio of 20 is clamped back to 16.
     */
    private static final float FAR_MAX_SCALE = 16.0F;
    /**
     * Depth offsets for backgrounds and text shadows. Non-front waypoints use a nonzero z to
     * separate them from the text in depth. Front waypoints, drawn with depth testing off, keep 0,
     * so only draw order decides what is on top.
     */
    private static final float BACKGROUND_Z = 0.08F;
    private static final float FRONT_BACKGROUND_Z = 0.0F;
    private static final float TEXT_SHADOW_Z = 0.04F;
    private static final float FRONT_TEXT_SHADOW_Z = 0.0F;
    /**
     * Item and texture quads sit at a negative z, on the side of the text plane opposite
     * BACKGROUND_Z.
     */
    private static final float INLINE_QUAD_Z = -0.02F;
    /**
     * Group 1 captures the token inside a {"..."} form such as {"diamond,s:2"}. The
     * {entity_displayname} alternative has no group, so group 1 is null for it.
     */
    private static final Pattern INLINE_PATTERN = Pattern.compile("\\{\"([^\"]+)\"}|\\{entity_displayname}");

    /**
     * Static helpers only; never instantiated.
     */
    private WaypointWorldRenderer() {
    }

    /**
     * Entry point for each frame. It draws nothing when the context has no matrix stack or when
     * field_1687 or field_1724 of the client is null. Later code dereferences field_1724 when
     * sorting.
     */
    public static void render(WorldRenderContext context) {
        class_4587 matrices = context.matrices();
        if (matrices == null) {
            return;
        }
        class_310 minecraft = class_310.method_1551();
        if (minecraft.field_1687 == null || minecraft.field_1724 == null) {
            return;
        }
        // This buffer source is passed through every helper, and its method_22993 is called
        // between passes.
        class_4597.class_4598 consumers = minecraft.method_22940().method_23000();
        class_243 camera = context.worldState().field_63082.field_63078;
        Quaternionf cameraRotation = context.worldState().field_63082.field_63081;
        float tickDelta = minecraft.method_61966().method_60637(true);
        // ALL runs both the non-front phase and the front phase.
        renderInternal(minecraft, matrices, consumers, camera, cameraRotation, tickDelta, RenderScope.ALL);
    }

    /**
     * The scope chooses the phases: ALL runs both, NON_FRONT returns after the first, and
     * FRONT_ONLY skips the first. The same sorted list feeds all three loops.
     */
    private static void renderInternal(class_310 minecraft, class_4587 matrices, class_4597.class_4598 consumers,
            class_243 camera, Quaternionf cameraRotation, float tickDelta, RenderScope scope) {
        // Sorted by descending squared distance to the player, the value applyDynamicPlaceholders
        // takes the square root of, so labels run farthest first and nearer ones are drawn over
        // farther ones.
        List<Waypoint> ordered = new ArrayList<>(WaypointManager.all());
        ordered.sort(Comparator.comparingDouble(waypoint ->
                -minecraft.field_1724.method_5649(waypoint.x, waypoint.y, waypoint.z)));
        // Non-front waypoints get one FULL pass each, then a single method_22993 call after the
        // loop.
        if (scope != RenderScope.FRONT_ONLY) {
            for (Waypoint waypoint : ordered) {
                if (waypoint.renderMode.isFront()) {
                    continue;
                }
                renderWaypoint(cameraRotation, minecraft, matrices, consumers, camera, waypoint, tickDelta, RenderPass.FULL);
            }
            consumers.method_22993();
        }
        if (scope == RenderScope.NON_FRONT) {
            return;
        }
        // The two switches are undone in the finally block, so depth state is restored even if
        // drawing throws. depthMask and the invokeRenderState helpers throw IllegalStateException
        // when neither reflective route exists.
        disableDepthTest();
        depthMask(false);
        try {
            for (Waypoint waypoint : ordered) {
                if (!waypoint.renderMode.isFront()) {
                    continue;
                }
                // All front backgrounds go first and are submitted before any front text. With
                // depth testing off, this means a nearer label's background never covers a farther
                // label's text.
                renderWaypoint(cameraRotation, minecraft, matrices, consumers, camera, waypoint, tickDelta, RenderPass.BACKGROUND_ONLY);
            }
            consumers.method_22993();
            for (Waypoint waypoint : ordered) {
                if (!waypoint.renderMode.isFront()) {
                    continue;
                }
                renderWaypoint(cameraRotation, minecraft, matrices, consumers, camera, waypoint, tickDelta, RenderPass.TEXT_ONLY);
            }
            consumers.method_22993();
        } finally {
            depthMask(true);
            enableDepthTest();
        }
    }

    /**
     * Selects which phases renderInternal runs; render always passes ALL.
     */
    @Environment(EnvType.CLIENT)
    private enum RenderScope {
        ALL,
        NON_FRONT,
        FRONT_ONLY
    }

    /**
     * Draws one waypoint for the given pass. Every exit after the method_22903 call at the start
     * of the transform runs method_22909, so the matrix stack stays balanced.
     */
    private static void renderWaypoint(Quaternionf cameraRotation, class_310 minecraft, class_4587 matrices, class_4597 consumers,
            class_243 camera, Waypoint waypoint, float tickDelta, RenderPass pass) {
        if (shouldHideSelfFollowInFirstPerson(minecraft, waypoint)) {
            return;
        }
        float alpha = waypoint.visibleAlpha(tickDelta);
        // Near-invisible labels are skipped before any matrix or buffer work.
        if (alpha <= 0.01F) {
            return;
        }
        double renderX = waypoint.renderX(tickDelta);
        double renderY = waypoint.renderY(tickDelta);
        double renderZ = waypoint.renderZ(tickDelta);
        matrices.method_22903();
        // Translating by position minus camera keeps coordinates small and relative to the viewer.
        matrices.method_22904(renderX - camera.field_1352, renderY - camera.field_1351, renderZ - camera.field_1350);
        // A waypoint that is being removed plays its out animation driven by exitProgress. Any
        // other waypoint plays its in animation driven by enterProgress.
        AnimationType animation = waypoint.removing
                ? waypoint.animationOut
                : waypoint.animationIn;
        float progress = waypoint.removing ? waypoint.exitProgress(tickDelta) : waypoint.enterProgress(tickDelta);
        // The animation offsets are multiplied by 0.01, so a returned offset of 40 moves the label
        // 0.4 units. Y is negated before use.
        matrices.method_46416(
                animation.getAnimatedOffsetX(progress, 0.0F, 40) * 0.01F,
                -animation.getAnimatedOffsetY(progress, 0.0F, 20) * 0.01F,
                0.0F);
        // Camera-following waypoints face the camera; the others use their own yaw.
        if (waypoint.rotationMode == Waypoint.RotationMode.FOLLOW_CAMERA) {
            matrices.method_22907(cameraRotation);
        } else {
            // For a fixed yaw, the animated rotation is subtracted from renderRotation before
            // negating. A yaw of 90 with an animation rotation of 10 becomes a turn of -80 degrees
            // about field_40716.
            matrices.method_22907(class_7833.field_40716.rotationDegrees(-(waypoint.renderRotation(tickDelta) - animation.getAnimatedRotation(progress))));
        }
        // Applied in both rotation modes, after the mode-specific turn.
        matrices.method_22907(class_7833.field_40716.rotationDegrees(180.0F));
        float animationRotation = animation.getAnimatedRotation(progress);
        // The same animated rotation is applied a second time here about field_40718. A zero
        // rotation skips the extra multiply.
        if (animationRotation != 0.0F) {
            matrices.method_22907(class_7833.field_40718.rotationDegrees(animationRotation));
        }
        float scale = WORLD_TEXT_SCALE * waypoint.renderScale(tickDelta);
        if (waypoint.renderMode.isFar()) {
            // Far mode grows with camera distance, clamped between FAR_MIN_SCALE and FAR_MAX_SCALE.
            double dx = renderX - camera.field_1352;
            double dy = renderY - camera.field_1351;
            double dz = renderZ - camera.field_1350;
            double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);
            float compensation = (float) (distance / FAR_REFERENCE_DISTANCE);
            scale *= Math.max(FAR_MIN_SCALE, Math.min(FAR_MAX_SCALE, compensation));
        }
        // Pixelate animations enlarge the label by block size × 0.12, never below 1. A block size
        // of 20 gives a factor of 2.4, while 5 gives 0.6, which is clamped to 1.
        if (animation.isPixelateType()) {
            scale *= Math.max(1.0F, animation.getPixelBlockSize(progress) * 0.12F);
        }
        // Negative scale on the first two axes and positive on the third; all later font-unit
        // coordinates are drawn in this space.
        matrices.method_22905(-scale, -scale, scale);
        // Placeholders are replaced before lines are split and measured, so the distance text
        // counts toward widths and centering.
        String displayText = applyDynamicPlaceholders(waypoint.displayText(), minecraft, renderX, renderY, renderZ);
        class_327 font = minecraft.field_1772;
        // Alpha goes into the top byte over white RGB. With alpha 0.5, round(127.5) = 128, giving
        // 0x80FFFFFF.
        int textColor = ((Math.round(alpha * 255.0F) & 0xFF) << 24) | 0x00FFFFFF;
        // Zero stands for no background; the check below skips drawing when it is zero.
        int backgroundColor = waypoint.background
                ? WaypointText.withAlpha(waypoint.backgroundColor, waypoint.backgroundOpacity * alpha)
                : 0;
        boolean frontRender = waypoint.renderMode.isFront();
        // The -1 limit keeps trailing empty lines, and each empty line still takes 9 units of
        // height through InlineLine.height.
        InlineLine[] lines = Arrays.stream(WaypointText.normalizeText(displayText).split("\\n", -1))
                .map(line -> parseInlineLine(line, minecraft, waypoint))
                .toArray(InlineLine[]::new);
        // The background width uses the widest line, rounded. Lines of 30.4 and 41.6 give 42.
        int maxLineWidth = 0;
        float totalTextHeight = 0.0F;
        for (InlineLine line : lines) {
            maxLineWidth = Math.max(maxLineWidth, Math.round(line.width()));
            totalTextHeight += line.height();
        }
        // Centers the block of lines vertically on the origin. Two 9-tall lines give 18, so the
        // first line starts at -9.
        float textTopY = -totalTextHeight * 0.5F;
        Matrix4f pose = matrices.method_23760().method_23761();
        // Backgrounds are drawn in the FULL and BACKGROUND_ONLY passes and skipped in TEXT_ONLY.
        if (pass != RenderPass.TEXT_ONLY && waypoint.background && backgroundColor != 0) {
            // Non-front backgrounds are drawn without depth writes, and the mask is turned back on
            // in finally. Front waypoints already run with the mask off from renderInternal, so
            // they leave it alone.
            boolean restoreDepthMask = !frontRender;
            if (restoreDepthMask) {
                depthMask(false);
            }
            try {
                drawBackground(pose, consumers, -maxLineWidth / 2.0F, textTopY, maxLineWidth, totalTextHeight,
                        backgroundColor, waypoint.backgroundScale, waypoint.backgroundStyle, waypoint.renderMode);
                // Non-front backgrounds are always submitted at once. A front background in the
                // BACKGROUND_ONLY pass waits for renderInternal's single call after the loop.
                if (!frontRender || pass == RenderPass.FULL) {
                    flushBackground(consumers);
                }
            } finally {
                if (restoreDepthMask) {
                    depthMask(true);
                }
            }
        }
        // The background pass ends here, after popping the matrix it pushed.
        if (pass == RenderPass.BACKGROUND_ONLY) {
            matrices.method_22909();
            return;
        }
        // Front waypoints draw text with field_33994; all others use field_33993.
        class_327.class_6415 displayMode = frontRender
                ? class_327.class_6415.field_33994
                : class_327.class_6415.field_33993;
        float currentY = textTopY;
        // Each line is centered on its own width, while all lines share the vertical start
        // computed above.
        for (InlineLine line : lines) {
            float x = -line.width() / 2.0F;
            drawInlineLine(font, line, x, currentY, textColor, waypoint.textBackground, pose, consumers, displayMode, minecraft, waypoint.renderMode);
            currentY += line.height();
        }
        // Glitch animations add a red copy shifted left and up and a cyan copy shifted right and
        // down, both without shadow. With alpha 1 and intensity 0.5, the offsets are 1
        // horizontally and 0.5 vertically, and the copy alpha is round(50) = 0x32. Below intensity
        // 0.05 nothing extra is drawn.
        if (animation.isGlitchType()) {
            float intensity = animation.getGlitchIntensity(progress);
            if (intensity > 0.05F) {
                int red = ((Math.round(alpha * intensity * 100.0F) & 0xFF) << 24) | 0xFF4444;
                int cyan = ((Math.round(alpha * intensity * 100.0F) & 0xFF) << 24) | 0x44FFFF;
                float glitchY = textTopY;
                for (InlineLine line : lines) {
                    float x = -line.width() / 2.0F;
                    drawInlineLine(font, line, x - intensity * 2.0F, glitchY - intensity, red, false, pose, consumers, displayMode, minecraft, waypoint.renderMode);
                    drawInlineLine(font, line, x + intensity * 2.0F, glitchY + intensity, cyan, false, pose, consumers, displayMode, minecraft, waypoint.renderMode);
                    glitchY += line.height();
                }
            }
        }
        matrices.method_22909();
    }

    /**
     * Only follow waypoints can be hidden, and only when field_1690.method_31044().method_31034()
     * is true and a player exists. A matching followUuid wins first; otherwise the name is
     * compared ignoring case.
     */
    private static boolean shouldHideSelfFollowInFirstPerson(class_310 minecraft, Waypoint waypoint) {
        if (!waypoint.isFollow() || minecraft.field_1724 == null || !minecraft.field_1690.method_31044().method_31034()) {
            return false;
        }
        if (waypoint.followUuid != null && waypoint.followUuid.equals(minecraft.field_1724.method_5667())) {
            return true;
        }
        return waypoint.followName != null && waypoint.followName.equalsIgnoreCase(minecraft.field_1724.method_5477().getString());
    }

    /**
     * The value from method_5649 is passed through Math.sqrt and formatted to one decimal, so
     * 30.25 becomes "5.5". String.format uses the default locale, so the decimal separator can
     * differ. Both {"distance"} and {distance} are replaced, and text is returned unchanged when
     * there is no player.
     */
    private static String applyDynamicPlaceholders(String text, class_310 minecraft, double x, double y, double z) {
        if (minecraft.field_1724 == null) {
            return text;
        }
        double distance = minecraft.field_1724.method_5649(x, y, z);
        String formattedDistance = String.format("%.1f", Math.sqrt(distance));
        return text.replace("{\"distance\"}", formattedDistance)
                .replace("{distance}", formattedDistance);
    }

    /**
     * Walks the matches with a cursor: the literal text between matches becomes text segments, and
     * each match becomes an entity name, an icon, or literal text.
     */
    private static InlineLine parseInlineLine(String rawLine, class_310 minecraft, Waypoint waypoint) {
        class_327 font = minecraft.field_1772;
        List<InlineSegment> segments = new ArrayList<>();
        Matcher matcher = INLINE_PATTERN.matcher(rawLine);
        int cursor = 0;
        while (matcher.find()) {
            if (matcher.start() > cursor) {
                addTextSegment(segments, rawLine.substring(cursor, matcher.start()), font);
            }
            String token = matcher.group(1);
            // A target is looked up only for follow waypoints. Without one, the name falls back to
            // followName, or to the waypoint id when followName is null.
            if (token == null && matcher.group().equals("{entity_displayname}")) {
                Optional<class_1297> target = waypoint.isFollow()
                        ? WaypointManager.findTarget(minecraft, waypoint)
                        : Optional.empty();
                class_2561 displayName = target.map(class_1297::method_5476)
                        .orElse(class_2561.method_43470(waypoint.followName == null ? waypoint.id : waypoint.followName));
                // Style codes written before the token are reapplied to the name as plain text.
                // When none apply, activeStyleAt returns field_24360 and the entity's own
                // component is kept with its styling.
                class_2583 overrideStyle = activeStyleAt(rawLine.substring(0, matcher.start()));
                addComponentSegment(segments, overrideStyle == class_2583.field_24360
                        ? displayName
                        : class_2561.method_43470(displayName.getString()).method_27696(overrideStyle), font);
            } else if (token != null && !tryAddSpecialSegment(segments, token)) {
                addTextSegment(segments, matcher.group(), font);
            }
            cursor = matcher.end();
        }
        // Text after the last match becomes a final segment; a line with no matches is handled
        // whole here.
        if (cursor < rawLine.length()) {
            addTextSegment(segments, rawLine.substring(cursor), font);
        }
        return new InlineLine(segments);
    }

    /**
     * The token is "id, key:value, ...". The keys scale/s and nbt/n are read; unknown keys,
     * entries without a colon and unparsable numbers are ignored. "diamond,s:2" becomes a
     * minecraft:diamond item segment 32 units wide. The method returns false when nothing
     * resolves.
     */
    private static boolean tryAddSpecialSegment(List<InlineSegment> segments, String token) {
        String[] parts = token.split(",", -1);
        String idPart = parts[0].trim();
        float scale = 1.0F;
        Integer customModelData = null;
        for (int i = 1; i < parts.length; i++) {
            String[] kv = parts[i].trim().split(":", 2);
            if (kv.length != 2) {
                continue;
            }
            String key = kv[0].trim().toLowerCase(Locale.ROOT);
            String value = kv[1].trim();
            try {
                if (key.equals("scale") || key.equals("s")) {
                    scale = Float.parseFloat(value);
                } else if (key.equals("nbt") || key.equals("n")) {
                    customModelData = Integer.parseInt(value);
                }
            } catch (NumberFormatException ignored) {
            }
        }
        // The texture form is tried first. If textureLocation yields null, the same id is tried as
        // an item.
        if (looksLikeTexture(idPart)) {
            class_2960 texture = textureLocation(idPart);
            if (texture != null) {
                segments.add(InlineSegment.texture(texture, scale));
                return true;
            }
        }
        // A bare id gets the minecraft namespace, so "stone" is looked up as "minecraft:stone". A
        // null result skips the registry lookup.
        class_2960 itemId = class_2960.method_12829(idPart.contains(":")
                ? idPart
                : "minecraft:" + idPart);
        if (itemId != null) {
            // An id missing from the registry yields an empty Optional, and the token falls back
            // to literal text.
            Optional<class_1792> item = class_7923.field_41178.method_17966(itemId);
            if (item.isPresent()) {
                class_1799 stack = new class_1799(item.get());
                if (customModelData != null) {
                    setCustomModelData(stack, customModelData);
                }
                segments.add(InlineSegment.item(stack, scale));
                return true;
            }
        }
        return false;
    }

    /**
     * Leaves the stack untouched when createCustomModelData finds no usable constructor.
     */
    private static void setCustomModelData(class_1799 stack, int value) {
        Object modelData = createCustomModelData(value);
        if (modelData != null) {
            stack.method_57379(class_9334.field_49637, (class_9280) modelData);
        }
    }

    /**
     * Looked up by class name. A one-argument constructor is tried first, then a four-argument one
     * taking a list holding the value as a float, then three empty lists. Returns null if neither
     * exists, and setCustomModelData then leaves the stack unchanged.
     */
    private static Object createCustomModelData(int value) {
        try {
            Class<?> modelDataClass = Class.forName("net.minecraft.world.item.component.CustomModelData");
            for (Constructor<?> constructor : modelDataClass.getConstructors()) {
                // The first public constructor with one parameter receives the boxed int. If it
                // fails, the four-parameter attempt below still runs.
                if (constructor.getParameterCount() == 1) {
                    return constructor.newInstance(value);
                }
            }
        } catch (ReflectiveOperationException ignored) {
        }
        try {
            Class<?> modelDataClass = Class.forName("net.minecraft.world.item.component.CustomModelData");
            for (Constructor<?> constructor : modelDataClass.getConstructors()) {
                if (constructor.getParameterCount() == 4) {
                    return constructor.newInstance(List.of((float) value), List.of(), List.of(), List.of());
                }
            }
        } catch (ReflectiveOperationException ignored) {
        }
        return null;
    }

    /**
     * "textures/gui/icon.png", "icon.png" and "resourcepack x" count as textures; "diamond" and
     * "minecraft:diamond" do not.
     */
    private static boolean looksLikeTexture(String value) {
        String lower = value.toLowerCase(Locale.ROOT);
        return lower.endsWith(".png")
                || lower.contains("/")
                || lower.contains("\\")
                || lower.startsWith("resourcepack ");
    }

    /**
     * "resourcepack assets/mymod/textures/x.png" becomes "mymod:textures/x.png" through the
     * assets/ branch, which returns without the .png step. "textures/x" becomes
     * "minecraft:textures/x" and then "minecraft:textures/x.png".
     */
    private static class_2960 textureLocation(String raw) {
        String value = raw.trim().replace('\\', '/');
        if (value.startsWith("resourcepack ")) {
            value = value.substring("resourcepack ".length()).trim();
        }
        int assetsIndex = value.indexOf("assets/");
        if (assetsIndex >= 0) {
            String afterAssets = value.substring(assetsIndex + "assets/".length());
            int slash = afterAssets.indexOf('/');
            // Requires a non-empty namespace before the slash and a path after it; otherwise
            // parsing continues with the whole value.
            if (slash > 0 && slash + 1 < afterAssets.length()) {
                return class_2960.method_12829(afterAssets.substring(0, slash) + ":" + afterAssets.substring(slash + 1));
            }
        }
        if (!value.contains(":")) {
            value = "minecraft:" + value;
        }
        class_2960 location = class_2960.method_12829(value);
        if (location != null && !location.method_12832().endsWith(".png")) {
            location = class_2960.method_12829(location.method_12836() + ":" + location.method_12832() + ".png");
        }
        return location;
    }

    /**
     * Empty slices produce no segment, so adjacent tokens add no zero-width text.
     */
    private static void addTextSegment(List<InlineSegment> segments, String text, class_327 font) {
        if (!text.isEmpty()) {
            addComponentSegment(segments, WaypointText.parseFormattedText(text), font);
        }
    }

    /**
     * The segment's width comes from the font's measurement of the component, which the layout and
     * cursor advances rely on.
     */
    private static void addComponentSegment(List<InlineSegment> segments, class_2561 component, class_327 font) {
        segments.add(InlineSegment.text(component, font.method_27525(component)));
    }

    /**
     * Draws segments left to right, advancing by each segment's width so positions match
     * InlineLine.width. A front waypoint with a text background draws every text shadow in the
     * line first, then the text and icons. Other cases draw the shadow with each text segment
     * inside drawText.
     */
    private static void drawInlineLine(class_327 font, InlineLine line, float x, float y, int color, boolean textShadow,
            Matrix4f pose, class_4597 consumers, class_327.class_6415 displayMode, class_310 minecraft,
            Waypoint.RenderMode renderMode) {
        if (textShadow && renderMode.isFront()) {
            float shadowCursor = x;
            for (InlineSegment segment : line.segments()) {
                if (segment.kind() == InlineKind.TEXT) {
                    drawTextShadow(font, segment.text(), shadowCursor, y, color, pose, consumers, displayMode, renderMode);
                }
                shadowCursor += segment.width();
            }
            // Shadows are submitted before the main text, because with depth testing off the order
            // of submission decides which is on top.
            flushBackground(consumers);
            float mainCursor = x;
            for (InlineSegment segment : line.segments()) {
                switch (segment.kind()) {
                    case TEXT -> drawText(font, segment.text(), mainCursor, y, color, false, pose, consumers, displayMode, renderMode);
                    // Icons are 16 × scale square and start at the line's top y. A 32-unit icon
                    // makes InlineLine.height 32, which pushes the next line down.
                    case ITEM -> drawItemIcon(minecraft, pose, consumers, segment.stack(), mainCursor, y, 16.0F * segment.scale(), renderMode);
                    case TEXTURE -> drawTexture(pose, consumers, segment.texture(), mainCursor, y, 16.0F * segment.scale(), renderMode);
                }
                mainCursor += segment.width();
            }
            return;
        }
        float cursor = x;
        for (InlineSegment segment : line.segments()) {
            switch (segment.kind()) {
                case TEXT -> drawText(font, segment.text(), cursor, y, color, textShadow, pose, consumers, displayMode, renderMode);
                case ITEM -> drawItemIcon(minecraft, pose, consumers, segment.stack(), cursor, y, 16.0F * segment.scale(), renderMode);
                case TEXTURE -> drawTexture(pose, consumers, segment.texture(), cursor, y, 16.0F * segment.scale(), renderMode);
            }
            cursor += segment.width();
        }
    }

    /**
     * Uses the item's sprite when one resolves, otherwise a texture path from resolveItemTexture;
     * if neither resolves, nothing is drawn but the cursor still advances.
     */
    private static void drawItemIcon(class_310 minecraft, Matrix4f pose, class_4597 consumers, class_1799 stack,
            float x, float y, float size, Waypoint.RenderMode renderMode) {
        class_1058 sprite = resolveItemSprite(minecraft, stack);
        if (sprite != null) {
            // Front waypoints use method_76028 and others method_76022, both keyed by the sprite's
            // atlas. The quad spans the sprite's own UV bounds rather than 0 to 1.
            class_4588 vertex = consumers.method_73477(renderMode.isFront()
                    ? class_12249.method_76028(sprite.method_45852())
                    : class_12249.method_76022(sprite.method_45852()));
            vertex.method_22918(pose, x, y + size, INLINE_QUAD_Z).method_1336(255, 255, 255, 255)
                    .method_22913(sprite.method_4594(), sprite.method_4575()).method_60803(15_728_880);
            vertex.method_22918(pose, x + size, y + size, INLINE_QUAD_Z).method_1336(255, 255, 255, 255)
                    .method_22913(sprite.method_4577(), sprite.method_4575()).method_60803(15_728_880);
            vertex.method_22918(pose, x + size, y, INLINE_QUAD_Z).method_1336(255, 255, 255, 255)
                    .method_22913(sprite.method_4577(), sprite.method_4593()).method_60803(15_728_880);
            vertex.method_22918(pose, x, y, INLINE_QUAD_Z).method_1336(255, 255, 255, 255)
                    .method_22913(sprite.method_4594(), sprite.method_4593()).method_60803(15_728_880);
            return;
        }
        class_2960 texture = resolveItemTexture(minecraft, stack);
        if (texture != null) {
            drawTexture(pose, consumers, texture, x, y, size, renderMode);
        }
    }

    /**
     * The render-state route is tried first and the model route second; both return null on any
     * reflective or runtime failure.
     */
    private static class_1058 resolveItemSprite(class_310 minecraft, class_1799 stack) {
        class_1058 sprite = resolveItemSpriteFromState(minecraft, stack);
        return sprite != null ? sprite : resolveItemSpriteFromBakedModel(minecraft, stack);
    }

    /**
     * Looks for the item texture, then the block texture of the same id. minecraft:stone tries
     * minecraft:textures/item/stone.png and then minecraft:textures/block/stone.png.
     */
    private static class_2960 resolveItemTexture(class_310 minecraft, class_1799 stack) {
        class_2960 itemId = class_7923.field_41178.method_10221(stack.method_7909());
        if (itemId == null) {
            return null;
        }
        class_2960 itemTexture = class_2960.method_12829(itemId.method_12836() + ":textures/item/" + itemId.method_12832() + ".png");
        if (resourceExists(minecraft, itemTexture)) {
            return itemTexture;
        }
        class_2960 blockTexture = class_2960.method_12829(itemId.method_12836() + ":textures/block/" + itemId.method_12832() + ".png");
        if (resourceExists(minecraft, blockTexture)) {
            return blockTexture;
        }
        return null;
    }

    /**
     * Builds the render state through reflection. updateForTopItem is tried with seven parameters,
     * including a boolean, then with six; the sprite is then read with pickParticleIcon.
     */
    private static class_1058 resolveItemSpriteFromState(class_310 minecraft, class_1799 stack) {
        try {
            Object resolver = class_310.class.getMethod("getItemModelResolver").invoke(minecraft);
            Class<?> stateClass = Class.forName("net.minecraft.client.renderer.item.ItemStackRenderState");
            Object state = stateClass.getConstructor().newInstance();
            try {
                resolver.getClass()
                        .getMethod("updateForTopItem",
                                stateClass,
                                class_1799.class,
                                class_811.class,
                                boolean.class,
                                class_1937.class,
                                class_1309.class,
                                int.class)
                        .invoke(resolver, state, stack, class_811.field_4317, false, minecraft.field_1687, minecraft.field_1724, 0);
            } catch (NoSuchMethodException ignored) {
                // The fallback signature without the boolean; a NoSuchMethodException here reaches
                // the outer catch and returns null.
                resolver.getClass()
                        .getMethod("updateForTopItem",
                                stateClass,
                                class_1799.class,
                                class_811.class,
                                class_1937.class,
                                class_1309.class,
                                int.class)
                        .invoke(resolver, state, stack, class_811.field_4317, minecraft.field_1687, minecraft.field_1724, 0);
            }
            Object sprite = stateClass.getMethod("pickParticleIcon", class_5819.class)
                    .invoke(state, class_5819.method_43047());
            // Anything that is not a class_1058, including null, gives null so the caller can try
            // the next route.
            return sprite instanceof class_1058 textureAtlasSprite ? textureAtlasSprite : null;
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            return null;
        }
    }

    /**
     * Calls getModel with a null entity and seed 0, then reads getParticleIcon from the returned
     * model.
     */
    private static class_1058 resolveItemSpriteFromBakedModel(class_310 minecraft, class_1799 stack) {
        try {
            Object model = minecraft.method_1480().getClass()
                    .getMethod("getModel", class_1799.class, class_1937.class, class_1309.class, int.class)
                    .invoke(minecraft.method_1480(), stack, minecraft.field_1687, null, 0);
            Object sprite = model.getClass().getMethod("getParticleIcon").invoke(model);
            return sprite instanceof class_1058 textureAtlasSprite ? textureAtlasSprite : null;
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            return null;
        }
    }

    /**
     * A null location counts as absent, so unparsable ids from method_12829 fall through to the
     * next candidate.
     */
    private static boolean resourceExists(class_310 minecraft, class_2960 location) {
        return location != null && minecraft.method_1478().method_14486(location).isPresent();
    }

    /**
     * Maps the whole texture, UV 0 to 1, onto a square whose top-left corner is at (x, y). The
     * corner order matches drawItemIcon.
     */
    private static void drawTexture(Matrix4f pose, class_4597 consumers, class_2960 texture, float x, float y,
            float size, Waypoint.RenderMode renderMode) {
        class_4588 vertex = consumers.method_73477(renderMode.isFront()
                ? class_12249.method_76028(texture)
                : class_12249.method_76022(texture));
        vertex.method_22918(pose, x, y + size, INLINE_QUAD_Z).method_1336(255, 255, 255, 255).method_22913(0.0F, 1.0F).method_60803(15_728_880);
        vertex.method_22918(pose, x + size, y + size, INLINE_QUAD_Z).method_1336(255, 255, 255, 255).method_22913(1.0F, 1.0F).method_60803(15_728_880);
        vertex.method_22918(pose, x + size, y, INLINE_QUAD_Z).method_1336(255, 255, 255, 255).method_22913(1.0F, 0.0F).method_60803(15_728_880);
        vertex.method_22918(pose, x, y, INLINE_QUAD_Z).method_1336(255, 255, 255, 255).method_22913(0.0F, 0.0F).method_60803(15_728_880);
    }

    /**
     * For a 40×9 text box at (-20, -4.5) with padding 1, the base box spans x -21..21 and y
     * -5.25..5.25. A bgScale of 1.5 then gives half-sizes 31.5 and 7.875 around the same center.
     * bgScale is floored at 0.01.
     */
    private static void drawBackground(Matrix4f pose, class_4597 consumers, float textX, float textY, float width,
            float height, int color, float bgScale, Waypoint.BackgroundStyle style, Waypoint.RenderMode renderMode) {
        float padding = style == Waypoint.BackgroundStyle.SQUARE_SMALL || style == Waypoint.BackgroundStyle.ROUNDED_SMALL
                ? 0.35F
                : 1.0F;
        float baseX1 = textX - padding;
        float baseY1 = textY - padding * 0.75F;
        float baseX2 = textX + width + padding;
        float baseY2 = textY + height + padding * 0.75F;
        float centerX = (baseX1 + baseX2) * 0.5F;
        float centerY = (baseY1 + baseY2) * 0.5F;
        float halfWidth = (baseX2 - baseX1) * Math.max(0.01F, bgScale) * 0.5F;
        float halfHeight = (baseY2 - baseY1) * Math.max(0.01F, bgScale) * 0.5F;
        float x1 = centerX - halfWidth;
        float y1 = centerY - halfHeight;
        float x2 = centerX + halfWidth;
        float y2 = centerY + halfHeight;
        // Rounded styles are three rectangles: a top strip and a bottom strip each inset by 1, and
        // a full-width middle. This leaves a 1×1 notch at each corner.
        if (style == Waypoint.BackgroundStyle.ROUNDED || style == Waypoint.BackgroundStyle.ROUNDED_SMALL) {
            fill(pose, consumers, x1 + 1.0F, y1, x2 - 1.0F, y1 + 1.0F, color, renderMode);
            fill(pose, consumers, x1, y1 + 1.0F, x2, y2 - 1.0F, color, renderMode);
            fill(pose, consumers, x1 + 1.0F, y2 - 1.0F, x2 - 1.0F, y2, color, renderMode);
            return;
        }
        fill(pose, consumers, x1, y1, x2, y2, color, renderMode);
    }

    /**
     * Unpacks ARGB into channels and emits one quad in the same corner order as the icons. The
     * render type and z depend on whether the waypoint is a front waypoint.
     */
    private static void fill(Matrix4f pose, class_4597 consumers, float x1, float y1, float x2, float y2, int color,
            Waypoint.RenderMode renderMode) {
        int a = (color >>> 24) & 0xFF;
        int r = (color >>> 16) & 0xFF;
        int g = (color >>> 8) & 0xFF;
        int b = color & 0xFF;
        float z = renderMode.isFront() ? FRONT_BACKGROUND_Z : BACKGROUND_Z;
        class_4588 vertex = consumers.method_73477(renderMode.isFront()
                ? class_12249.method_76001()
                : class_12249.method_75999());
        vertex.method_22918(pose, x1, y2, z).method_1336(r, g, b, a).method_60803(15_728_880);
        vertex.method_22918(pose, x2, y2, z).method_1336(r, g, b, a).method_60803(15_728_880);
        vertex.method_22918(pose, x2, y1, z).method_1336(r, g, b, a).method_60803(15_728_880);
        vertex.method_22918(pose, x1, y1, z).method_1336(r, g, b, a).method_60803(15_728_880);
    }

    /**
     * Only a class_4597.class_4598 has method_22993 called; any other consumer type is left as is.
     */
    private static void flushBackground(class_4597 consumers) {
        if (consumers instanceof class_4597.class_4598 bufferSource) {
            bufferSource.method_22993();
        }
    }

    private static void disableDepthTest() {
        invokeRenderState("disableDepthTest", "_disableDepthTest");
    }

    private static void enableDepthTest() {
        invokeRenderState("enableDepthTest", "_enableDepthTest");
    }

    /**
     * Tries RenderSystem.depthMask first, then GlStateManager._depthMask, and throws if neither
     * can be called.
     */
    private static void depthMask(boolean value) {
        try {
            RenderSystem.class.getMethod("depthMask", boolean.class).invoke(null, value);
        } catch (ReflectiveOperationException ignored) {
            try {
                Class.forName("com.mojang.blaze3d.opengl.GlStateManager")
                        .getMethod("_depthMask", boolean.class)
                        .invoke(null, value);
            } catch (ReflectiveOperationException exception) {
                throw new IllegalStateException("Unable to set depth mask", exception);
            }
        }
    }

    /**
     * Same two-step lookup as depthMask for methods without arguments; returns after the first
     * route that succeeds.
     */
    private static void invokeRenderState(String renderSystemMethod, String glStateManagerMethod) {
        try {
            RenderSystem.class.getMethod(renderSystemMethod).invoke(null);
            return;
        } catch (ReflectiveOperationException ignored) {
        }
        try {
            Class.forName("com.mojang.blaze3d.opengl.GlStateManager")
                    .getMethod(glStateManagerMethod)
                    .invoke(null);
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Unable to update render state", exception);
        }
    }

    /**
     * Replays style codes in a prefix to find the style active at its end. It reads &/§ codes,
     * &#RRGGBB, <#RRGGBB>, #(RRGGBB) and bare #RRGGBB. "<#FF8800>Name: " yields color 0xFF8800. A
     * prefix with no recognized code returns field_24360, the value parseInlineLine tests for.
     */
    private static class_2583 activeStyleAt(String text) {
        class_2583 currentStyle = class_2583.field_24360;
        boolean touched = false;
        for (int index = 0; index < text.length(); index++) {
            char c = text.charAt(index);
            if ((c == '&' || c == '\u00A7') && index + 1 < text.length()) {
                char next = text.charAt(index + 1);
                // Needs six characters after "&#". In "&#00FF00" at index 0, 7 < 8 holds and the
                // code consumes all eight characters.
                if (next == '#' && index + 7 < text.length()) {
                    Integer hex = tryParseHex(text.substring(index + 2, index + 8));
                    if (hex != null) {
                        currentStyle = currentStyle.method_27703(class_5251.method_27717(hex));
                        touched = true;
                        index += 7;
                        continue;
                    }
                }
                // A character that is neither a formatting code nor valid hex falls through to the
                // bracket and bare-hex checks.
                class_124 formatting = class_124.method_544(next);
                if (formatting != null) {
                    touched = true;
                    // field_1070 resets to the empty style. Codes for which method_543 is true
                    // replace through method_10977, and the other listed codes each set one flag.
                    if (formatting == class_124.field_1070) {
                        currentStyle = class_2583.field_24360;
                    } else if (formatting.method_543()) {
                        currentStyle = currentStyle.method_10977(formatting);
                    } else if (formatting == class_124.field_1067) {
                        currentStyle = currentStyle.method_10982(true);
                    } else if (formatting == class_124.field_1056) {
                        currentStyle = currentStyle.method_10978(true);
                    } else if (formatting == class_124.field_1073) {
                        currentStyle = currentStyle.method_30938(true);
                    } else if (formatting == class_124.field_1055) {
                        currentStyle = currentStyle.method_36140(true);
                    } else if (formatting == class_124.field_1051) {
                        currentStyle = currentStyle.method_36141(true);
                    }
                    // Skips the code character; the loop's increment skips the marker.
                    index++;
                    continue;
                }
            }
            if (c == '<' && index + 8 < text.length() && text.charAt(index + 1) == '#'
                    && text.charAt(index + 8) == '>') {
                Integer hex = tryParseHex(text.substring(index + 2, index + 8));
                if (hex != null) {
                    currentStyle = currentStyle.method_27703(class_5251.method_27717(hex));
                    touched = true;
                    index += 8;
                    continue;
                }
            }
            if (c == '#' && index + 8 < text.length() && text.charAt(index + 1) == '('
                    && text.charAt(index + 8) == ')') {
                Integer hex = tryParseHex(text.substring(index + 2, index + 8));
                if (hex != null) {
                    currentStyle = currentStyle.method_27703(class_5251.method_27717(hex));
                    touched = true;
                    index += 8;
                    continue;
                }
            }
            // No continue here: index += 6 plus the loop increment consumes all seven characters
            // of "#RRGGBB".
            if (c == '#' && index + 6 < text.length()) {
                Integer hex = tryParseHex(text.substring(index + 1, index + 7));
                if (hex != null) {
                    currentStyle = currentStyle.method_27703(class_5251.method_27717(hex));
                    touched = true;
                    index += 6;
                }
            }
        }
        return touched ? currentStyle : class_2583.field_24360;
    }

    /**
     * Parses six hex digits and masks the result to 24 bits; returns null for non-hex input.
     */
    private static Integer tryParseHex(String hex) {
        try {
            return Integer.parseInt(hex, 16) & 0xFFFFFF;
        } catch (NumberFormatException ignored) {
            return null;
        }
    }

    /**
     * The font's own shadow flag is always false. Shadows come from drawTextShadow, drawn before
     * the main text.
     */
    private static void drawText(class_327 font, class_2561 text, float x, float y, int color,
            boolean textBackground, Matrix4f pose, class_4597 consumers,
            class_327.class_6415 displayMode, Waypoint.RenderMode renderMode) {
        if (textBackground) {
            drawTextShadow(font, text, x, y, color, pose, consumers, displayMode, renderMode);
        }
        font.method_27522(text, x, y, color, false, pose, consumers, displayMode, 0, 15_728_880);
    }

    /**
     * Draws a copy one unit right and down, with darkened vertex color and darkened component
     * colors. It uses a copied pose shifted by the shadow z, so the caller's matrix is not
     * changed.
     */
    private static void drawTextShadow(class_327 font, class_2561 text, float x, float y, int color,
            Matrix4f pose, class_4597 consumers, class_327.class_6415 displayMode, Waypoint.RenderMode renderMode) {
        float shadowZ = renderMode.isFront() ? FRONT_TEXT_SHADOW_Z : TEXT_SHADOW_Z;
        Matrix4f shadowPose = new Matrix4f(pose).translate(0.0F, 0.0F, shadowZ);
        font.method_27522(darkenComponent(text), x + 1.0F, y + 1.0F, darkenColor(color), false, shadowPose, consumers,
                displayMode, 0, 15_728_880);
    }

    /**
     * Rebuilds the component tree recursively, darkening each level's style, so siblings with
     * their own colors are darkened too.
     */
    private static class_5250 darkenComponent(class_2561 component) {
        class_5250 copy = component.method_27662();
        copy.method_10862(darkenStyle(component.method_10866()));
        for (class_2561 sibling : component.method_10855()) {
            copy.method_10852(darkenComponent(sibling));
        }
        return copy;
    }

    /**
     * A style without a color is returned unchanged; the darkened vertex color then applies to it.
     */
    private static class_2583 darkenStyle(class_2583 style) {
        class_5251 color = style.method_10973();
        return color == null ? style : style.method_27703(class_5251.method_27717(darkenRgb(color.method_27716())));
    }

    /**
     * Keeps the alpha byte and darkens only RGB.
     */
    private static int darkenColor(int argb) {
        return (argb & 0xFF000000) | darkenRgb(argb & 0x00FFFFFF);
    }

    /**
     * Clearing the low two bits of each channel keeps the shift from moving bits into the next
     * channel, so each channel becomes a quarter. 0xFFFFFF becomes 0x3F3F3F.
     */
    private static int darkenRgb(int rgb) {
        return (rgb & 0xFCFCFC) >> 2;
    }

    /**
     * Width sums all segments; height is the tallest segment but at least 9. A 30-wide text
     * segment next to a scale-2 item gives width 62 and height 32.
     */
    @Environment(EnvType.CLIENT)
    private record InlineLine(List<InlineSegment> segments) {
        float width() {
            float width = 0.0F;
            for (InlineSegment segment : segments) {
                width += segment.width();
            }
            return width;
        }

        float height() {
            float height = 0.0F;
            for (InlineSegment segment : segments) {
                height = Math.max(height, segment.height());
            }
            return Math.max(9.0F, height);
        }
    }

    /**
     * One slot per kind; unused fields hold an empty component, class_1799.field_8037 or null.
     * Text segments are always 9 tall with scale 1. Item and texture sizes are 16 × scale with
     * scale floored at 0.01, so a scale of 0 gives 0.16.
     */
    @Environment(EnvType.CLIENT)
    private record InlineSegment(InlineKind kind, class_2561 text, class_1799 stack, class_2960 texture,
            float width, float height, float scale) {
        static InlineSegment text(class_2561 text, float width) {
            return new InlineSegment(InlineKind.TEXT, text, class_1799.field_8037, null, width, 9.0F, 1.0F);
        }

        static InlineSegment item(class_1799 stack, float scale) {
            float size = 16.0F * Math.max(0.01F, scale);
            return new InlineSegment(InlineKind.ITEM, class_2561.method_43473(), stack, null, size, size, Math.max(0.01F, scale));
        }

        static InlineSegment texture(class_2960 texture, float scale) {
            float size = 16.0F * Math.max(0.01F, scale);
            return new InlineSegment(InlineKind.TEXTURE, class_2561.method_43473(), class_1799.field_8037, texture, size, size,
                    Math.max(0.01F, scale));
        }
    }

    /**
     * Selects the draw branch in drawInlineLine's switches.
     */
    @Environment(EnvType.CLIENT)
    private enum InlineKind {
        TEXT,
        ITEM,
        TEXTURE
    }

    /**
     * FULL is used for non-front waypoints. BACKGROUND_ONLY and TEXT_ONLY split front waypoints
     * into the two ordered passes in renderInternal.
     */
    @Environment(EnvType.CLIENT)
    private enum RenderPass {
        FULL,
        BACKGROUND_ONLY,
        TEXT_ONLY
    }
}
