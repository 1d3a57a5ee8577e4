/*
 * Each test sets waypoints, runs one tick and one render, and compares the printed draw lines:
 * background quads, then shadow and main text, each with colour, position and layer. The class
 * shares one client and fades every waypoint out before each test.
 */
package com.evsario.custom_waypoints;

import static com.evsario.custom_waypoints.Game.SET;
import static com.evsario.custom_waypoints.Game.play;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Job 15: the labels drawn each frame, as the stand-in font and buffers print them. */
class RenderTest {
    @BeforeAll
    static void start() throws Exception {
        Game.start("", null);
    }

    @BeforeEach
    void clear() {
        Game.clear();
    }

    private static List<String> frame(String... lines) {
        play(lines);
        // Output from the setup lines is discarded; only the lines after the extra tick and the
        // render are compared.
        return List.of(play("tick", "render").split("\n"));
    }

    @Test
    void frontLabelsDrawTheirBackgroundThenShadowThenFormattedTextThroughWalls() {
        // Front mode draws on the see-through layer. The shadow comes before the text, offset and
        // darker. The § and & bold codes and the <#...> colour become style runs, while the
        // unknown "&z" stays literal.
        List<String> frame = frame(SET + "f 0 64 5 1 follow front true blue 1 1 square 0 none none true §lBold <#00FF00>green &zraw");
        assertEquals(List.of(
                "quad color_see_through #FF5555FF from -1.23 -0.13 5.00 to 1.23 0.13 5.00",
                "text \"{bold}Bold {#003f00 bold}green &zraw\" #FF3F3F3F at -1.18 0.09 5.00 layer see_through",
                "text \"{bold}Bold {#00ff00 bold}green &zraw\" #FFFFFFFF at -1.20 0.11 5.00 layer see_through"), frame);
    }

    @Test
    void roundedBackgroundsLinesAndFarModeScaleWithDistance() {
        List<String> frame = frame(SET + "r 0 64 64 1 follow behind true green 0.5 1 rounded 0 none none false ab/ncd",
                SET + "far 0 64 64 1 follow far_behind false 0 none none false ab");
        // The rounded background is drawn as three quads of the half-opacity colour, and "/n"
        // breaks the text into two lines.
        assertEquals(3, frame.stream().filter(line -> line.startsWith("quad color #8055FF55")).count());
        // The far_behind copy of "ab" starts at -0.30 where the plain one starts at -0.15, so at
        // 64 blocks it is drawn at twice the width.
        assertTrue(frame.containsAll(List.of("text \"ab\" #FFFFFFFF at -0.30 0.23 64.00 layer normal",
                "text \"ab\" #FFFFFFFF at -0.15 0.23 64.00 layer normal",
                "text \"cd\" #FFFFFFFF at -0.15 0.00 64.00 layer normal")));
    }

    @Test
    void fadeInAndAnimationsChangeAlphaAndAddGlitchCopies() {
        // Four ticks into a 20-tick fade the label is faint. glitch_in adds two shifted, tinted
        // copies at lower alpha.
        List<String> entering = frame(SET + "g 0 64 5 1 follow behind false 20 glitch_in pixelate_out false G", "tick 4");
        assertEquals(List.of("text \"G\" #2AFFFFFF at -0.08 0.11 5.00 layer normal",
                "text \"G\" #0EFF4444 at -0.12 0.13 5.00 layer normal",
                "text \"G\" #0E44FFFF at -0.03 0.09 5.00 layer normal"), entering);
        assertEquals(List.of("text \"G\" #FFFFFFFF at -0.08 0.11 5.00 layer normal"), frame("tick 20"));
        // Four ticks into a 20-tick removal the alpha has dropped only slightly.
        assertEquals(List.of("text \"G\" #D5FFFFFF at -0.08 0.11 5.00 layer normal"), frame("/customwaypoint remove g 20", "tick 4"));
    }

    @Test
    void inlineItemsAndTexturesAreDrawnAndUnknownTokensStayText() {
        // The item token becomes a textured quad at scale 2. A path token gets the default
        // namespace and ".png". An unknown token is drawn as its literal text.
        List<String> frame = frame(SET + "i 0 64 5 1 follow behind false 0 none none false a{\"stone, scale:2\"}{\"textures/gui/icon\"}{\"nope\"}");
        assertEquals(List.of("text \"a\" #FFFFFFFF at -1.27 0.40 5.00 layer normal",
                "quad textured minecraft:textures/item/stone.png #FFFFFFFF from -1.13 -0.40 5.00 to -0.33 0.40 5.00",
                "quad textured minecraft:textures/gui/icon.png #FFFFFFFF from -0.33 0.00 5.00 to 0.08 0.40 5.00",
                "text \"{\"nope\"}\" #FFFFFFFF at 0.08 0.40 5.00 layer normal"), frame);
    }

    @Test
    void aTokenOfOnlyCommasStaysText() {
        // Commas alone name no item or texture, so the token is drawn as text.
        assertEquals(List.of("text \"a\" #FFFFFFFF at -0.53 0.11 5.00 layer normal",
                "text \"{\",,\"}\" #FFFFFFFF at -0.38 0.11 5.00 layer normal"),
                frame(SET + "c 0 64 5 1 follow behind false 0 none none false a{\",,\"}"));
    }
}
