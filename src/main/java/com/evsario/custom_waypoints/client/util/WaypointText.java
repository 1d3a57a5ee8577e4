/*
 * Turns user-entered colour strings and formatted labels into colour ints and styled text
 * components. parseColor accepts hex with several prefixes, or one of the names in VANILLA_COLORS,
 * and withAlpha packs an opacity into the top byte. parseFormattedText first runs normalizeText,
 * then scans character by character. Plain characters collect in a buffer, which append flushes as
 * a styled sibling each time the style changes and once at the end. parseInlineHex backs every hex
 * colour form.
 */
package com.evsario.custom_waypoints.client.util;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_5250;
import net.minecraft.class_5251;

@Environment(EnvType.CLIENT)
public final class WaypointText {
    /**
     * Insertion-ordered, so vanillaColorNames iterates in the order of the puts below; parseColor
     * looks up lower-cased keys.
     */
    private static final Map<String, Integer> VANILLA_COLORS = new LinkedHashMap<>();

    static {
        VANILLA_COLORS.put("black", 0x000000);
        VANILLA_COLORS.put("dark_blue", 0x0000AA);
        VANILLA_COLORS.put("dark_green", 0x00AA00);
        VANILLA_COLORS.put("dark_aqua", 0x00AAAA);
        VANILLA_COLORS.put("dark_red", 0xAA0000);
        VANILLA_COLORS.put("dark_purple", 0xAA00AA);
        VANILLA_COLORS.put("gold", 0xFFAA00);
        VANILLA_COLORS.put("gray", 0xAAAAAA);
        VANILLA_COLORS.put("dark_gray", 0x555555);
        VANILLA_COLORS.put("blue", 0x5555FF);
        VANILLA_COLORS.put("green", 0x55FF55);
        VANILLA_COLORS.put("aqua", 0x55FFFF);
        VANILLA_COLORS.put("red", 0xFF5555);
        VANILLA_COLORS.put("light_purple", 0xFF55FF);
        VANILLA_COLORS.put("yellow", 0xFFFF55);
        VANILLA_COLORS.put("white", 0xFFFFFF);
    }

    private WaypointText() {
    }

    public static Set<String> vanillaColorNames() {
        // Returns the map's live key view rather than a copy, so removing through it changes the
        // map.
        return VANILLA_COLORS.keySet();
    }

    public static int parseColor(String value, int fallbackRgb) {
        if (value == null || value.isBlank()) {
            return fallbackRgb;
        }

        // Both "#" and "0x" prefixes are stripped after trimming and lower-casing, so " 0xFF8800 "
        // and "#ff8800" reach the hex check the same way.
        String normalized = value.trim().toLowerCase(Locale.ROOT);
        if (normalized.startsWith("#")) {
            normalized = normalized.substring(1);
        } else if (normalized.startsWith("0x")) {
            normalized = normalized.substring(2);
        }

        // Only exactly six characters are tried as hex: "#FF8800" gives 0xFF8800. A six-letter
        // name such as "yellow" fails parseInt, the failure is swallowed, and it falls through to
        // the name lookup.
        if (normalized.length() == 6) {
            try {
                return Integer.parseInt(normalized, 16) & 0xFFFFFF;
            } catch (NumberFormatException ignored) {
            }
        }

        // The lookup uses the trimmed, lower-cased input before the prefix was stripped, so "Gold"
        // resolves but "#gold" or "#abc" give the fallback.
        return VANILLA_COLORS.getOrDefault(value.trim().toLowerCase(Locale.ROOT), fallbackRgb);
    }

    public static int withAlpha(int rgb, float opacity) {
        // Opacity is clamped to 0..1, scaled to 0..255 and rounded: withAlpha(0xFF0000, 0.5f)
        // gives alpha 128 and the result 0x80FF0000. Any top byte already in rgb is discarded.
        int alpha = Math.round(clamp01(opacity) * 255.0F) & 0xFF;
        return (alpha << 24) | (rgb & 0xFFFFFF);
    }

    public static class_2561 parseFormattedText(String raw) {
        if (raw == null || raw.isEmpty()) {
            return class_2561.method_43473();
        }

        // Normalising first means "/n" sequences and pipes are converted before codes are scanned.
        raw = normalizeText(raw);

        class_5250 result = class_2561.method_43473();
        class_2583 currentStyle = class_2583.field_24360;
        StringBuilder current = new StringBuilder();

        for (int index = 0; index < raw.length(); index++) {
            char c = raw.charAt(index);

            // Prefix codes need a following character, so a trailing '&' or '§' is kept as text.
            if ((c == '&' || c == '§') && index + 1 < raw.length()) {
                char next = raw.charAt(index + 1);
                // "&#RRGGBB" needs six characters after "&#". A valid hex replaces only the colour
                // and keeps the other style attributes, then skips the seven code characters.
                if (next == '#' && index + 7 < raw.length()) {
                    Optional<Integer> hex = parseInlineHex(raw.substring(index + 2, index + 8));
                    if (hex.isPresent()) {
                        append(result, current, currentStyle);
                        currentStyle = currentStyle.method_27703(class_5251.method_27717(hex.get()));
                        index += 7;
                        continue;
                    }
                }

                // Any other prefixed character is looked up as a formatting code. If none matches,
                // the prefix goes on to the later checks and is finally kept as literal text.
                class_124 formatting = class_124.method_544(next);
                if (formatting != null) {
                    // Buffered text is flushed with the old style first. The first matching branch
                    // then sets the style: one code resets to the empty style and the others add
                    // to the current one, so codes stack until a reset. Both the prefix and the
                    // code character are consumed.
                    append(result, current, currentStyle);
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
                    index++;
                    continue;
                }
            }

            // "<#RRGGBB>" spans nine characters, so index+8 must hold the closing bracket.
            if (c == '<' && index + 8 < raw.length() && raw.charAt(index + 1) == '#' && raw.charAt(index + 8) == '>') {
                Optional<Integer> hex = parseInlineHex(raw.substring(index + 2, index + 8));
                if (hex.isPresent()) {
                    append(result, current, currentStyle);
                    currentStyle = currentStyle.method_27703(class_5251.method_27717(hex.get()));
                    index += 8;
                    continue;
                }
            }

            // "#(RRGGBB)" also spans nine characters, with the closing parenthesis at index+8.
            if (c == '#' && index + 8 < raw.length() && raw.charAt(index + 1) == '(' && raw.charAt(index + 8) == ')') {
                Optional<Integer> hex = parseInlineHex(raw.substring(index + 2, index + 8));
                if (hex.isPresent()) {
                    append(result, current, currentStyle);
                    currentStyle = currentStyle.method_27703(class_5251.method_27717(hex.get()));
                    index += 8;
                    continue;
                }
            }

            // Bare "#RRGGBB" is tried last, so any '#' followed by six hex digits becomes a colour
            // change even inside ordinary text: "#123456abc" shows only "abc".
            if (c == '#' && index + 6 < raw.length()) {
                Optional<Integer> hex = parseInlineHex(raw.substring(index + 1, index + 7));
                if (hex.isPresent()) {
                    append(result, current, currentStyle);
                    currentStyle = currentStyle.method_27703(class_5251.method_27717(hex.get()));
                    index += 6;
                    continue;
                }
            }

            current.append(c);
        }

        // Flushes the final run, which would otherwise be lost.
        append(result, current, currentStyle);
        return result;
    }

    public static String normalizeText(String raw) {
        if (raw == null) {
            return "";
        }

        // Replaces each two-character "/n" with a newline and every '|' with a space; null becomes
        // "".
        return raw.replace("/n", "\n").replace("|", " ");
    }

    private static void append(class_5250 result, StringBuilder current, class_2583 style) {
        // Empty runs are skipped so consecutive codes add no empty siblings; clearing the buffer
        // starts the next run.
        if (current.isEmpty()) {
            return;
        }

        result.method_10852(class_2561.method_43470(current.toString()).method_27696(style));
        current.setLength(0);
    }

    /**
     * Any string that parseInt rejects in base 16 gives empty, leaving the caller to treat those
     * characters as text.
     */
    private static Optional<Integer> parseInlineHex(String hex) {
        try {
            return Optional.of(Integer.parseInt(hex, 16) & 0xFFFFFF);
        } catch (NumberFormatException ignored) {
            return Optional.empty();
        }
    }

    /**
     * Limits opacity to the 0..1 range before withAlpha scales it.
     */
    private static float clamp01(float value) {
        return Math.max(0.0F, Math.min(1.0F, value));
    }
}
