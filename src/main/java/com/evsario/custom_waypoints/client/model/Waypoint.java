/*
 * Holds the client-side state of one waypoint and turns it into values for drawing. Each tick,
 * calling preparePreviousPosition before tickMovement saves the last tick's position, scale and
 * rotation, so that renderX/Y/Z, renderScale and renderRotation can blend the old and new values
 * by tickDelta. startMove records a Movement, and tickMovement then advances it one tick at a
 * time. On top of the blended values, the enter and exit progress (driven by ageTicks, removing
 * and removeAgeTicks) feeds the AnimationType in and out effects. The static helpers build the
 * timer and counter text that displayText returns.
 */
package com.evsario.custom_waypoints.client.model;

import com.evsario.custom_waypoints.client.animation.AnimationType;

import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public class Waypoint {
    /**
     * Matches a double-quoted HH:MM:SS with exactly two digits per field, and group 1 holds the
     * time without quotes; in Time: "01:00:00" group 1 is 01:00:00.
     */
    private static final Pattern QUOTED_TIMER_PATTERN = Pattern.compile("\\\"(\\d{2}:\\d{2}:\\d{2})\\\"");

    /**
     * Decides which branch displayText takes, and FOLLOW also makes canMove return false.
     */
    @Environment(EnvType.CLIENT)
    public enum Kind {
        STATIC,
        TIMER,
        COUNTER,
        FOLLOW
    }

    @Environment(EnvType.CLIENT)
    public enum RotationMode {
        STATIC,
        FOLLOW_CAMERA
    }

    @Environment(EnvType.CLIENT)
    public enum RenderMode {
        BEHIND, FRONT, FAR_BEHIND, FAR_FRONT;

        /**
         * Turns dashes into underscores and compares ignoring case, so "far-front" gives
         * FAR_FRONT; null or an unknown value gives BEHIND.
         */
        public static RenderMode fromString(String raw) {
            String normalized = raw == null ? "" : raw.replace('-', '_');
            for (RenderMode mode : values()) {
                if (mode.name().equalsIgnoreCase(normalized)) return mode;
            }
            return BEHIND;
        }

        public boolean isFront() {
            return this == FRONT || this == FAR_FRONT;
        }

        public boolean isFar() {
            return this == FAR_BEHIND || this == FAR_FRONT;
        }
    }

    /**
     * Snapshot of the start and target values of one move; tickMovement raises elapsedTicks up to
     * durationTicks, then raises finishAgeTicks through a settle phase that renderScale reads for
     * the bounce wobble.
     */
    @Environment(EnvType.CLIENT)
    public static class Movement {
        public final double startX, startY, startZ;
        public final float startScale;
        public final RotationMode startRotationMode;
        public final float startRotationDegrees;
        public final double targetX, targetY, targetZ;
        public final float targetScale;
        public final RotationMode targetRotationMode;
        public final float targetRotationDegrees;
        public final MoveInterpolation interpolation;
        public final int durationTicks;
        public int elapsedTicks;
        public int finishAgeTicks;

        private Movement(double startX, double startY, double startZ, float startScale,
                RotationMode startRotationMode, float startRotationDegrees,
                double targetX, double targetY, double targetZ, float targetScale,
                RotationMode targetRotationMode, float targetRotationDegrees,
                MoveInterpolation interpolation, int durationTicks) {
            this.startX = startX;
            this.startY = startY;
            this.startZ = startZ;
            this.startScale = startScale;
            this.startRotationMode = startRotationMode;
            this.startRotationDegrees = startRotationDegrees;
            this.targetX = targetX;
            this.targetY = targetY;
            this.targetZ = targetZ;
            this.targetScale = targetScale;
            this.targetRotationMode = targetRotationMode;
            this.targetRotationDegrees = targetRotationDegrees;
            this.interpolation = interpolation;
            // Keeps durationTicks at least 1, so the progress division in tickMovement never
            // divides by zero.
            this.durationTicks = Math.max(1, durationTicks);
        }

        public boolean isFinished() {
            return elapsedTicks >= durationTicks;
        }
    }

    @Environment(EnvType.CLIENT)
    public enum MoveInterpolation {
        SMOOTH, LINEAR, STEP, BOUNCE;

        /**
         * A null or unknown value matches no constant, because equalsIgnoreCase(null) is false, so
         * it falls back to LINEAR.
         */
        public static MoveInterpolation fromString(String raw) {
            for (MoveInterpolation value : values()) {
                if (value.name().equalsIgnoreCase(raw)) return value;
            }
            return LINEAR;
        }
    }

    @Environment(EnvType.CLIENT)
    public enum BackgroundStyle {
        SQUARE,
        SQUARE_SMALL,
        ROUNDED,
        ROUNDED_SMALL;

        /**
         * Like MoveInterpolation.fromString: null or unknown input gives SQUARE.
         */
        public static BackgroundStyle fromString(String raw) {
            for (BackgroundStyle value : values()) {
                if (value.name().equalsIgnoreCase(raw)) return value;
            }
            return SQUARE;
        }
    }

    public final String id;
    public Kind kind;
    public double x;
    public double y;
    public double z;

    /**
     * Values at the start of the current tick, written by preparePreviousPosition; the render
     * methods blend from these toward x/y/z.
     */
    public double previousX;
    public double previousY;
    public double previousZ;

    /**
     * Snapshot written by setHomeToCurrent.
     */
    public double homeX;
    public double homeY;
    public double homeZ;

    public double offsetX;
    public double offsetY;
    public double offsetZ;

    public float scale;
    public float previousScale;
    public float homeScale;
    public RotationMode rotationMode;
    public RotationMode homeRotationMode;
    public RenderMode renderMode;
    public float rotationDegrees;
    public float previousRotationDegrees;
    public float homeRotationDegrees;
    public boolean background;
    public int backgroundColor;
    public float backgroundOpacity;
    public float backgroundScale;
    public BackgroundStyle backgroundStyle;

    /**
     * 0 or less makes enterProgress return 1 at once, so there is no fade-in.
     */
    public int fadeInTicks;
    /**
     * Length of the exit phase; exitProgress divides by at least 1, so 0 still works.
     */
    public int removeDurationTicks = 20;
    public AnimationType animationIn;
    public AnimationType animationOut;

    public boolean textBackground;
    public String rawText;
    public UUID followUuid;
    public String followName;
    public long timerRemainingTicks;
    public boolean timerPaused;
    public String timerTemplate;
    public String sound;
    public long counterTicks;
    public boolean counterDecimals;
    public String counterTemplate;

    public int missingTargetTicks;

    public int ageTicks;
    public boolean removing;
    public int removeAgeTicks;
    /**
     * -1 means no radius; hasRemoveRadius needs a value above 0, so 0 also turns it off.
     */
    public double removeRadius = -1.0;
    public int removeRadiusFadeoutTicks;
    public Movement movement;

    public Waypoint(String id) {
        this.id = id;
        this.kind = Kind.STATIC;
        this.scale = 1.0f;
        this.previousScale = 1.0f;
        this.homeScale = 1.0f;
        this.rotationMode = RotationMode.FOLLOW_CAMERA;
        this.homeRotationMode = RotationMode.FOLLOW_CAMERA;
        this.renderMode = RenderMode.BEHIND;
        this.backgroundColor = 0xFF000000;
        this.backgroundOpacity = 0.35f;
        this.backgroundScale = 1.0f;
        this.backgroundStyle = BackgroundStyle.SQUARE;
        this.fadeInTicks = 0;
        this.animationIn = AnimationType.NONE;
        this.animationOut = AnimationType.NONE;
        this.textBackground = false;
        // The displayed text starts out as the id until it is set.
        this.rawText = id;
        this.sound = "none";
        this.counterTemplate = "counter";
    }

    public boolean isFollow() {
        return kind == Kind.FOLLOW;
    }

    public boolean isTimer() {
        return kind == Kind.TIMER;
    }

    public boolean isCounter() {
        return kind == Kind.COUNTER;
    }

    /**
     * Follow waypoints and waypoints that are being removed do not accept moves.
     */
    public boolean canMove() {
        return kind != Kind.FOLLOW && !removing;
    }

    public boolean hasRemoveRadius() {
        return removeRadius > 0.0;
    }

    public float enterProgress() {
        return enterProgress(0.0f);
    }

    /**
     * Divides age plus tickDelta by fadeInTicks, clamps, then eases; with fadeInTicks 20 and
     * ageTicks 5 the raw 0.25 becomes about 0.104, while ageTicks 10 gives 0.5.
     */
    public float enterProgress(float tickDelta) {
        if (fadeInTicks <= 0) return 1.0f;
        return smootherStep(clamp01((ageTicks + tickDelta) / fadeInTicks));
    }

    public float exitProgress() {
        return exitProgress(0.0f);
    }

    /**
     * Returns 0 while not removing; otherwise the same easing over removeAgeTicks and
     * removeDurationTicks.
     */
    public float exitProgress(float tickDelta) {
        if (!removing) return 0.0f;
        return smootherStep(clamp01((removeAgeTicks + tickDelta) / Math.max(1, removeDurationTicks)));
    }

    public float visibleAlpha() {
        return visibleAlpha(0.0f);
    }

    /**
     * Multiplies the enter fade by the inverse exit fade, then by the stepped pixelate alpha; for
     * PIXELATE_IN at enter progress 0.5 the result is 0.5 times ceil(2.5)/5 = 0.6, giving 0.3.
     */
    public float visibleAlpha(float tickDelta) {
        float alpha = enterProgress(tickDelta);
        if (removing) alpha *= 1.0f - exitProgress(tickDelta);
        if (animationIn.isPixelateType()) {
            alpha *= animationIn.getPixelateAlpha(enterProgress(tickDelta));
        }
        if (removing && animationOut.isPixelateType()) {
            alpha *= animationOut.getPixelateAlpha(exitProgress(tickDelta));
        }
        return clamp01(alpha);
    }

    public float renderScale() {
        return renderScale(0.0f);
    }

    /**
     * Blends the scale by tickDelta and applies the in animation, or the out animation while
     * removing; the progress passed in is already eased, and getAnimatedScale eases it once more.
     */
    public float renderScale(float tickDelta) {
        float base = lerp(previousScale, scale, clamp01(tickDelta));
        float animated;
        if (!removing) {
            animated = animationIn.getAnimatedScale(enterProgress(tickDelta), base);
        } else {
            animated = animationOut.getAnimatedScale(exitProgress(tickDelta), base);
        }
        // Kurzes Nachwippen nach Abschluss einer BOUNCE-Bewegung,
        // gesteuert über movement.finishAgeTicks (0 bis 10 Ticks).
        if (movement != null && movement.interpolation == MoveInterpolation.BOUNCE
                && movement.isFinished()) {
            // finishAgeTicks runs from 0 to 10, so the sine goes 0, up to 1 at tick 5, and back to
            // 0; the scale factor peaks at 1.12.
            float t = Math.min(10, Math.max(0, movement.finishAgeTicks));
            float wobble = (float) Math.sin(t / 10.0f * Math.PI) * 0.12f;
            animated *= 1.0f + wobble;
        }
        // The 0.01 floor keeps the scale positive whatever the animation returns.
        return Math.max(0.01f, animated);
    }

    public float renderRotation() {
        return renderRotation(0.0f);
    }

    /**
     * Adds the spin angle to the blended base rotation; SPIN_IN at enter progress 0 adds -360
     * degrees, which shrinks to 0 as the fade-in ends.
     */
    public float renderRotation(float tickDelta) {
        float base = lerp(previousRotationDegrees, rotationDegrees, clamp01(tickDelta));
        return base + (!removing ? animationIn.getAnimatedRotation(enterProgress(tickDelta))
                : animationOut.getAnimatedRotation(exitProgress(tickDelta)));
    }

    public double renderX(float tickDelta) {
        return lerp(previousX, x, clamp01(tickDelta));
    }

    public double renderY(float tickDelta) {
        return lerp(previousY, y, clamp01(tickDelta));
    }

    public double renderZ(float tickDelta) {
        return lerp(previousZ, z, clamp01(tickDelta));
    }

    /**
     * Must run before tickMovement changes the values in a tick; otherwise the render lerp has no
     * old value to start from.
     */
    public void preparePreviousPosition() {
        previousX = x;
        previousY = y;
        previousZ = z;
        previousScale = scale;
        previousRotationDegrees = rotationDegrees;
    }

    public void setHomeToCurrent() {
        homeX = x;
        homeY = y;
        homeZ = z;
        homeScale = scale;
        homeRotationMode = rotationMode;
        homeRotationDegrees = rotationDegrees;
    }

    /**
     * Counters fill counterTemplate, or rawText if the template is blank; 50 ticks without
     * decimals gives "2". Timers without a template show the bare formatTimer result.
     */
    public String displayText() {
        if (!isTimer()) {
            if (isCounter()) return replaceCounter(counterTemplate == null || counterTemplate.isBlank() ? rawText : counterTemplate, counterTicks, counterDecimals);
            return rawText;
        }
        if (timerTemplate == null || timerTemplate.isBlank()) return formatTimer(timerRemainingTicks);
        return replaceQuotedTimer(timerTemplate, timerRemainingTicks);
    }

    /**
     * STEP or a duration of 0 or less applies the target at once and drops any running movement.
     * Otherwise a new Movement starts from the current values and replaces the old one, so a move
     * started mid-way begins from the in-between position.
     */
    public void startMove(double targetX, double targetY, double targetZ, float targetScale, RotationMode targetRotationMode, float targetRotationDegrees, MoveInterpolation interpolation, int durationTicks) {
        if (interpolation == MoveInterpolation.STEP || durationTicks <= 0) {
            x = targetX;
            y = targetY;
            z = targetZ;
            scale = targetScale;
            rotationMode = targetRotationMode;
            rotationDegrees = targetRotationDegrees;
            movement = null;
            return;
        }
        movement = new Movement(x, y, z, scale, rotationMode, rotationDegrees, targetX, targetY, targetZ, targetScale, targetRotationMode, targetRotationDegrees, interpolation, durationTicks);
    }

    /**
     * After the duration ends, it counts finishAgeTicks for up to 10 more ticks before clearing
     * movement, so renderScale can still see a finished BOUNCE move.
     */
    public void tickMovement() {
        if (movement == null) return;
        if (movement.isFinished()) {
            movement.finishAgeTicks++;
            if (movement.finishAgeTicks > 10) movement = null;
            return;
        }
        movement.elapsedTicks++;
        // With SMOOTH, duration 10 and elapsed 5, raw is 0.5 and eased is 1 - 0.5³ = 0.875.
        float raw = clamp01(movement.elapsedTicks / (float) movement.durationTicks);
        float eased = switch (movement.interpolation) {
            case SMOOTH -> 1.0f - (float) Math.pow(1.0f - raw, 3.0);
            // easeOutBack goes above 1 before settling, so the waypoint overshoots its target; at
            // raw 0.8 it gives about 1.047.
            case BOUNCE -> easeOutBack(raw);
            case LINEAR, STEP -> raw;
        };
        x = lerp(movement.startX, movement.targetX, eased);
        y = lerp(movement.startY, movement.targetY, eased);
        z = lerp(movement.startZ, movement.targetZ, eased);
        scale = lerp(movement.startScale, movement.targetScale, eased);
        // The rotation mode switches to the target on the first tick; it cannot be blended.
        rotationMode = movement.targetRotationMode;
        rotationDegrees = lerp(movement.startRotationDegrees, movement.targetRotationDegrees, eased);
        // Sets the exact targets on the last tick so float rounding in the lerp leaves no small
        // offset.
        if (movement.elapsedTicks >= movement.durationTicks) {
            x = movement.targetX;
            y = movement.targetY;
            z = movement.targetZ;
            scale = movement.targetScale;
            rotationMode = movement.targetRotationMode;
            rotationDegrees = movement.targetRotationDegrees;
        }
    }

    public static String formatTimer(long remainingTicks) {
        // Rounds up to whole seconds, so 21 ticks show 2 seconds and 20 ticks show 1; zero or
        // negative shows 00. Leading zero units are dropped: 3661 s gives 01:01:01, 61 s gives
        // 01:01 and 5 s gives 05.
        long totalSeconds = remainingTicks <= 0 ? 0 : (remainingTicks + 19) / 20;
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;
        if (hours > 0) {
            return String.format("%02d:%02d:%02d", hours, minutes, seconds);
        }
        if (minutes > 0) {
            return String.format("%02d:%02d", minutes, seconds);
        }
        return String.format("%02d", seconds);
    }

    public static String formatCounter(long counterTicks, boolean decimals) {
        if (decimals) {
            // Uses the default locale, so the decimal mark may be a comma; 25 ticks gives 1.3. The
            // whole-number branch truncates, so 39 ticks gives 1.
            return String.format("%.1f", counterTicks / 20.0);
        }
        return Long.toString(counterTicks / 20L);
    }

    public static long parseTimerTicks(String raw) {
        // Needs exactly two digits per field, so hours can be 00 to 99; "01:30:00" gives 5400
        // seconds, which is 108000 ticks.
        if (!raw.matches("\\d{2}:\\d{2}:\\d{2}")) {
            throw new IllegalArgumentException("Timer text must contain a quoted time using \"HH:MM:SS\".");
        }
        String[] parts = raw.split(":");
        if (parts.length != 3) throw new IllegalArgumentException("Timer must use HH:MM:SS");
        long hours = Long.parseLong(parts[0]);
        long minutes = Long.parseLong(parts[1]);
        long seconds = Long.parseLong(parts[2]);
        if (hours < 0 || minutes < 0 || minutes > 59 || seconds < 0 || seconds > 59) {
            throw new IllegalArgumentException("Timer must use HH:MM:SS with minutes/seconds from 00 to 59");
        }
        return (hours * 3600 + minutes * 60 + seconds) * 20L;
    }

    /**
     * Returns the first quoted time found, and throws if there is none.
     */
    public static String extractQuotedTimer(String raw) {
        Matcher matcher = QUOTED_TIMER_PATTERN.matcher(raw);
        if (!matcher.find()) {
            throw new IllegalArgumentException("Timer text must contain a quoted time using \"HH:MM:SS\", for example: Time: \"01:00:00\".");
        }
        return matcher.group(1);
    }

    /**
     * Replaces the first quoted time, quotes included, with the formatted time; quoteReplacement
     * stops a $ or \ in the text from acting as a group reference. With no match, the time is
     * appended after a space.
     */
    public static String replaceQuotedTimer(String template, long remainingTicks) {
        String formatted = formatTimer(remainingTicks);
        Matcher matcher = QUOTED_TIMER_PATTERN.matcher(template);
        if (!matcher.find()) return template + " " + formatted;
        return matcher.replaceFirst(Matcher.quoteReplacement(formatted));
    }

    public static String replaceCounter(String template, long counterTicks, boolean decimals) {
        String formatted = formatCounter(counterTicks, decimals);
        if (template == null || template.isBlank()) return formatted;
        // The braced form is checked first so its braces are replaced too; both branches replace
        // every occurrence, and the plain-word branch also changes "counter" inside longer words.
        if (template.contains("{counter}")) return template.replace("{counter}", formatted);
        if (template.contains("counter")) return template.replace("counter", formatted);
        return template + " " + formatted;
    }

    /**
     * The curve starts at 0 and ends exactly at 1 (both power terms vanish at t = 1), and it rises
     * above 1 in between.
     */
    private static float easeOutBack(float t) {
        float c1 = 1.70158f;
        float c3 = c1 + 1.0f;
        return 1.0f + c3 * (float) Math.pow(t - 1.0f, 3.0) + c1 * (float) Math.pow(t - 1.0f, 2.0);
    }

    private static double lerp(double start, double end, float alpha) {
        return start + (end - start) * alpha;
    }

    private static float lerp(float start, float end, float alpha) {
        return start + (end - start) * alpha;
    }

    private static float clamp01(float value) {
        return Math.max(0.0f, Math.min(1.0f, value));
    }

    private static float smootherStep(float t) {
        return t * t * t * (t * (t * 6.0f - 15.0f) + 10.0f);
    }
}
