package com.evsario.custom_waypoints.client.animation;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Animationstypen für Wegpunkt fade-in und fade-out.
 * Steuert, wie Waypoints ein- und ausgefaded werden.
 */
@Environment(EnvType.CLIENT)
public enum AnimationType {
    NONE("none"),
    // Scale- und Slide-Animationen
    SCALE_IN("scale_in"),
    LEFT_IN("left_in"),
    RIGHT_IN("right_in"),
    UP_IN("up_in"),
    DOWN_IN("down_in"),
    SCALE_OUT("scale_out"),
    LEFT_OUT("left_out"),
    RIGHT_OUT("right_out"),
    UP_OUT("up_out"),
    DOWN_OUT("down_out"),
    // Pixelate-Animationen
    PIXELATE_IN("pixelate_in"),
    PIXELATE_OUT("pixelate_out"),
    // Glitch-Animationen
    GLITCH_IN("glitch_in"),
    GLITCH_OUT("glitch_out"),
    // Bounce-Animationen (scale springy)
    BOUNCE_IN("bounce_in"),
    BOUNCE_OUT("bounce_out"),
    // Spin-Animationen (rotation + Alpha)
    SPIN_IN("spin_in"),
    SPIN_OUT("spin_out");

    private final String name;

    AnimationType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Matches the lowercase names without regard to case, so "Scale_In" gives SCALE_IN. Null,
     * empty or unknown input gives NONE, never an exception.
     */
    public static AnimationType fromString(String raw) {
        if (raw == null || raw.isEmpty()) return NONE;
        for (AnimationType type : values()) {
            if (type.name.equalsIgnoreCase(raw)) return type;
        }
        return NONE;
    }

    /**
     * True for the types whose look comes from a render effect (glitch intensity or pixel block
     * size) rather than from scale, offset or rotation.
     */
    public boolean isSpecialRendering() {
        return this == GLITCH_IN || this == GLITCH_OUT
                || this == PIXELATE_IN || this == PIXELATE_OUT;
    }

    public boolean isGlitchType() {
        return this == GLITCH_IN || this == GLITCH_OUT;
    }

    public boolean isPixelateType() {
        return this == PIXELATE_IN || this == PIXELATE_OUT;
    }

    /**
     * Glitch-Intensität: 0.0 = stabil, 1.0 = maximaler Glitch-Effekt.
     */
    public float getGlitchIntensity(float progress) {
        // Progress is not clamped here, so a value outside 0..1 gives an intensity outside 0..1.
        return switch (this) {
            case GLITCH_IN -> 1.0f - progress;
            case GLITCH_OUT -> progress;
            default -> 0.0f;
        };
    }

    /**
     * Pixel-Block-Size: 24.0 = grosse Bloecke, 1.0 = pixel-perfekt.
     */
    public float getPixelBlockSize(float progress) {
        // Progress snaps to steps of 1/7, which gives eight block sizes from 24 down to 1. For
        // example, PIXELATE_IN at 0.5 gives floor(3.5) = 3, then 3/7 ≈ 0.429, then 1 + 0.571 × 23
        // ≈ 14.1.
        return switch (this) {
            case PIXELATE_IN -> {
                float snapped = (float) Math.floor(progress * 7.0f) / 7.0f;
                yield 1.0f + (1.0f - snapped) * 23.0f;
            }
            case PIXELATE_OUT -> {
                float snapped = (float) Math.floor(progress * 7.0f) / 7.0f;
                yield 1.0f + snapped * 23.0f;
            }
            default -> 1.0f;
        };
    }

    /**
     * Alpha-Step für quantisiertes Fade (Pixel-Art-Look).
     */
    public float getPixelateAlpha(float progress) {
        // Alpha moves in fifths. Because of ceil, any progress above zero already shows 0.2.
        // PIXELATE_IN at 0.5 gives ceil(2.5)/5 = 0.6, and min caps the result at 1 when progress
        // is above 1.
        return switch (this) {
            case PIXELATE_IN -> {
                float snapped = (float) Math.ceil(progress * 5.0f) / 5.0f;
                yield Math.min(snapped, 1.0f);
            }
            case PIXELATE_OUT -> {
                float snapped = (float) Math.ceil((1.0f - progress) * 5.0f) / 5.0f;
                yield Math.min(snapped, 1.0f);
            }
            default -> 1.0f;
        };
    }

    /**
     * Berechnet den Skalierungsfaktor basierend auf dem Animationstyp und Fortschritt.
     *
     * @param progress    Eased progress 0→1 (smootherStep bereits angewendet)
     * @param baseScale   Basis-Skalierung des Waypoints (normalerweise 1.0)
     * @return Skalierungsfaktor für die Animation
     */
    public float getAnimatedScale(float progress, float baseScale) {
        // Progress is clamped to 0..1 and eased with smootherStep here. SCALE_IN grows from half
        // to full base scale, and BOUNCE_IN grows from 0.35 of it.
        progress = clamp01(progress);
        progress = smootherStep(progress);
        return switch (this) {
            case SCALE_IN -> baseScale * (0.5f + 0.5f * progress);
            case SCALE_OUT -> baseScale * (1.0f - 0.5f * progress);
            case BOUNCE_IN -> baseScale * (0.35f + 0.65f * bounceOut(progress));
            case BOUNCE_OUT -> baseScale * (1.0f - 0.65f * bounceOut(progress));
            default -> baseScale;
        };
    }

    /**
     * Berechnet den X-Versatz basierend auf Richtungs-Animationstyp.
     *
     * @param progress      Eased progress 0→1
     * @param baseX         Basis-Versatz des Waypoints
     * @param screenWidth   Bildschirmbreite für den Slide
     * @return X-Versatz in Pixeln
     */
    public float getAnimatedOffsetX(float progress, float baseX, int screenWidth) {
        progress = clamp01(progress);
        progress = smootherStep(progress);
        return switch (this) {
            // The IN slides start one full screen width to the left or right and end at 0. The OUT
            // slides go from 0 to one width away.
            case LEFT_IN -> -screenWidth * (1.0f - progress);
            case RIGHT_IN -> screenWidth * (1.0f - progress);
            case LEFT_OUT -> -screenWidth * progress;
            case RIGHT_OUT -> screenWidth * progress;
            default -> 0.0f;
        };
    }

    /**
     * Berechnet den Y-Versatz basierend auf Richtungs-Animationstyp.
     *
     * @param progress      Eased progress 0→1
     * @param baseY         Basis-Versatz des Waypoints
     * @param screenHeight  Bildschirmhöhe für den Slide
     * @return Y-Versatz in Pixeln
     */
    public float getAnimatedOffsetY(float progress, float baseY, int screenHeight) {
        progress = clamp01(progress);
        progress = smootherStep(progress);
        return switch (this) {
            // Negative means up, so UP_IN starts one screen height above and settles at 0.
            case UP_IN -> -screenHeight * (1.0f - progress);
            case DOWN_IN -> screenHeight * (1.0f - progress);
            case UP_OUT -> -screenHeight * progress;
            case DOWN_OUT -> screenHeight * progress;
            default -> 0.0f;
        };
    }

    /**
     * Berechnet den Rotationswinkel für Spin-Animationen.
     *
     * @param progress  Eased progress 0→1
     * @return Rotationswinkel in Grad
     */
    public float getAnimatedRotation(float progress) {
        progress = clamp01(progress);
        progress = smootherStep(progress);
        return switch (this) {
            // SPIN_IN starts at -360 and unwinds to 0, so it ends at the resting angle. SPIN_OUT
            // turns from 0 to 360.
            case SPIN_IN -> (1.0f - progress) * -360.0f;
            case SPIN_OUT -> progress * 360.0f;
            default -> 0.0f;
        };
    }

    // ==================== Hilfs-Methoden ====================

    /**
     * Prueft, ob diese Animation fade-only ist (kein Scale/Slide/Rotation).
     */
    public boolean isFadeOnly() {
        return false;
    }

    /**
     * Prueft, ob diese Animation Scale-basiert ist (Scale + Alpha).
     */
    public boolean isScaleAnimation() {
        return this == SCALE_IN || this == SCALE_OUT
                || this == BOUNCE_IN || this == BOUNCE_OUT;
    }

    /**
     * Bounce-Out Easing-Funktion für springende Scale-Effekte.
     * Erzeugt mehrere kleiner werdende Abpraller vor dem Erreichen des Ziels.
     */
    private static float bounceOut(float t) {
        // There are four parabolic segments, and each one starts where the previous one ends. At t
        // = 1 the result is exactly 1: 7.5625 × (0.125/2.75)² + 0.984375. So 0..1 maps to 0..1,
        // with small dips before the end.
        if (t < 1.0f / 2.75f) {
            return 7.5625f * t * t;
        } else if (t < 2.0f / 2.75f) {
            t -= 1.5f / 2.75f;
            return 7.5625f * t * t + 0.75f;
        } else if (t < 2.5f / 2.75f) {
            t -= 2.25f / 2.75f;
            return 7.5625f * t * t + 0.9375f;
        } else {
            t -= 2.625f / 2.75f;
            return 7.5625f * t * t + 0.984375f;
        }
    }

    private static float clamp01(float value) {
        return Math.max(0.0f, Math.min(1.0f, value));
    }

    private static float smootherStep(float t) {
        // Computes 6t⁵ − 15t⁴ + 10t³. It gives 0 at 0, 0.5 at 0.5 and 1 at 1, with flat first and
        // second derivatives at both ends.
        return t * t * t * (t * (t * 6.0f - 15.0f) + 10.0f);
    }
}
