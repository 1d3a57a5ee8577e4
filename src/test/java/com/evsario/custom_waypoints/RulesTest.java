/*
 * Calls the static helpers that the commands and renderer rely on, without starting a client. It
 * covers timer parsing and formatting, counter templates, colour parsing, formatted-text runs and
 * animation curves. Times work at 20 ticks per second: "01:30:00" is 5400 s, or 108 000 ticks.
 */
package com.evsario.custom_waypoints;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evsario.custom_waypoints.client.animation.AnimationType;
import com.evsario.custom_waypoints.client.model.Waypoint;
import com.evsario.custom_waypoints.client.util.WaypointText;

import java.util.List;

import net.minecraft.class_2561;

import org.junit.jupiter.api.Test;

/** The rules the jobs rest on: timer and counter text, colours and formatted text, animation curves. */
class RulesTest {
    @Test
    void timersParseQuotedTimesAndFormatRemainingTime() {
        // extractQuotedTimer takes the first quoted time and ignores the second.
        assertEquals(108_000L, Waypoint.parseTimerTicks(Waypoint.extractQuotedTimer("Go \"01:30:00\" then \"00:00:01\"")));
        // Minutes of 60 and a single-digit hour field are both rejected, and so is a time given
        // without quotes.
        assertThrows(IllegalArgumentException.class, () -> Waypoint.parseTimerTicks("00:60:00"));
        assertThrows(IllegalArgumentException.class, () -> Waypoint.parseTimerTicks("1:00:00"));
        assertThrows(IllegalArgumentException.class, () -> Waypoint.extractQuotedTimer("01:00:00"));
        // Seconds round up and empty leading fields are dropped. -5 ticks gives "00", 21 ticks
        // gives "02", 1200 gives "01:00" and 72 000 gives "01:00:00".
        assertEquals(List.of("00", "02", "01:00", "01:00:00"), List.of(Waypoint.formatTimer(-5), Waypoint.formatTimer(21),
                Waypoint.formatTimer(1200), Waypoint.formatTimer(72_000)));
        assertEquals("Time: 01:00 left", Waypoint.replaceQuotedTimer("Time: \"00:10:00\" left", 1200));
        // With no quoted time in the text, the remaining time is appended after a space: 100 ticks
        // gives "05".
        assertEquals("Soon 05", Waypoint.replaceQuotedTimer("Soon", 100));
    }

    @Test
    void counterTemplatesTakeTheSecondsCounted() {
        // Without decimals whole seconds are truncated: 30 ticks is 1 and 19 ticks is 0. A bare
        // "counter" is replaced as well.
        assertEquals("[1] s", Waypoint.replaceCounter("[{counter}] s", 30, false));
        assertEquals("2 and 2", Waypoint.replaceCounter("counter and counter", 40, false));
        // A template with no placeholder gets the value appended, and a blank template becomes the
        // number alone.
        assertEquals("Count " + String.format("%.1f", 1.5), Waypoint.replaceCounter("Count", 30, true));
        assertEquals("0", Waypoint.replaceCounter(" ", 19, false));
    }

    @Test
    void coloursParseFromHexOrNames() {
        // Hex works with "#", "0x" or surrounding spaces, and names ignore case. "#red" is neither
        // a hex value nor a name, so the fallback 7 comes back.
        assertEquals(List.of(0xFF5555, 0x00FF00, 0x123ABC, 0xFFAA00, 7),
                List.of(WaypointText.parseColor("#FF5555", 7), WaypointText.parseColor("0x00ff00", 7),
                        WaypointText.parseColor(" 123abc ", 7), WaypointText.parseColor("Gold", 7), WaypointText.parseColor("#red", 7)));
        // An opacity of 0.5 becomes alpha 0x80 in the top byte.
        assertEquals(0x80123456, WaypointText.withAlpha(0x123456, 0.5F));
    }

    @Test
    void formattedTextSplitsIntoStyledRuns() {
        // "/n" becomes a line break, "|" a space, and the unknown "&z" stays in the text.
        class_2561 text = WaypointText.parseFormattedText("&cRed&l B&r plain&#00FF00g<#0000FF>b#(FFFF00)y#00FFFFc&zz/nx|y");
        assertEquals("Red B plaingbyc&zz\nx y", text.getString());
        List<class_2561> runs = text.method_10855();
        // The first two runs keep &c's colour; run 1 adds bold, and &r clears the colour in run 2.
        // The next four runs take the four hex colour syntaxes in order.
        assertEquals(List.of(0xFF5555, 0xFF5555), List.of(runs.get(0).method_10866().method_10973().method_27716(),
                runs.get(1).method_10866().method_10973().method_27716()));
        assertTrue(runs.get(1).method_10866().toString().contains("bold"));
        assertNull(runs.get(2).method_10866().method_10973());
        assertEquals(List.of(0x00FF00, 0x0000FF, 0xFFFF00, 0x00FFFF), runs.subList(3, 7).stream()
                .map(run -> run.method_10866().method_10973().method_27716()).toList());
    }

    @Test
    void animationCurvesEndWhereTheyShould() {
        // SCALE_IN goes from 0.5 to the full scale over progress 0 to 1, and SCALE_OUT goes the
        // other way.
        assertEquals(List.of(0.5F, 1.0F, 1.0F, 0.5F), List.of(AnimationType.SCALE_IN.getAnimatedScale(0, 1),
                AnimationType.SCALE_IN.getAnimatedScale(1, 1), AnimationType.SCALE_OUT.getAnimatedScale(0, 1),
                AnimationType.SCALE_OUT.getAnimatedScale(1, 1)));
        assertEquals(2.0F, AnimationType.BOUNCE_IN.getAnimatedScale(1, 2), 1e-6F);
        assertEquals(0.35F, AnimationType.BOUNCE_OUT.getAnimatedScale(1, 1), 1e-6F);
        // Spin and slide curves start or end at the given distance and reach a signed zero at
        // rest.
        assertEquals(List.of(-360.0F, -0.0F, 360.0F), List.of(AnimationType.SPIN_IN.getAnimatedRotation(0),
                AnimationType.SPIN_IN.getAnimatedRotation(1), AnimationType.SPIN_OUT.getAnimatedRotation(1)));
        assertEquals(List.of(-40.0F, -0.0F, 20.0F), List.of(AnimationType.LEFT_IN.getAnimatedOffsetX(0, 0, 40),
                AnimationType.LEFT_IN.getAnimatedOffsetX(1, 0, 40), AnimationType.DOWN_OUT.getAnimatedOffsetY(1, 0, 20)));
        // PIXELATE_IN starts with blocks of size 24 at alpha 0, and GLITCH_IN's intensity falls
        // from 1 to 0.
        assertEquals(List.of(24.0F, 1.0F, 0.0F, 1.0F), List.of(AnimationType.PIXELATE_IN.getPixelBlockSize(0),
                AnimationType.PIXELATE_IN.getPixelBlockSize(1), AnimationType.PIXELATE_IN.getPixelateAlpha(0),
                AnimationType.PIXELATE_OUT.getPixelateAlpha(0)));
        assertEquals(List.of(1.0F, 0.0F), List.of(AnimationType.GLITCH_IN.getGlitchIntensity(0), AnimationType.GLITCH_IN.getGlitchIntensity(1)));
        assertEquals(AnimationType.SCALE_IN, AnimationType.fromString("Scale_In"));
        // An unknown name falls back to NONE instead of throwing.
        assertEquals(AnimationType.NONE, AnimationType.fromString("wobble"));
    }
}
