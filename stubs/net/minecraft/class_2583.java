// Stand-in for Minecraft's immutable text style: a colour and five flags, each unset (null) until given.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public final class class_2583 {
    public static final class_2583 field_24360 = new class_2583(null, null, null, null, null, null);
    private final class_5251 color;
    private final Boolean bold;
    private final Boolean italic;
    private final Boolean underlined;
    private final Boolean strikethrough;
    private final Boolean obfuscated;

    private class_2583(class_5251 color, Boolean bold, Boolean italic, Boolean underlined, Boolean strikethrough,
            Boolean obfuscated) {
        this.color = color;
        this.bold = bold;
        this.italic = italic;
        this.underlined = underlined;
        this.strikethrough = strikethrough;
        this.obfuscated = obfuscated;
    }

    public class_5251 method_10973() {
        return color;
    }

    public class_2583 method_27703(class_5251 color) {
        return new class_2583(color, bold, italic, underlined, strikethrough, obfuscated);
    }

    /** Only colour codes reach here from the mod; they set the colour. */
    public class_2583 method_10977(class_124 formatting) {
        // Non-colour codes leave the style unchanged here, whereas the game sets the matching flag
        // for k l m n o and returns the empty style for r.
        return formatting.method_543() ? method_27703(class_5251.method_27717(formatting.rgb)) : this;
    }

    public class_2583 method_10982(Boolean bold) {
        return new class_2583(color, bold, italic, underlined, strikethrough, obfuscated);
    }

    public class_2583 method_10978(Boolean italic) {
        return new class_2583(color, bold, italic, underlined, strikethrough, obfuscated);
    }

    public class_2583 method_30938(Boolean underlined) {
        return new class_2583(color, bold, italic, underlined, strikethrough, obfuscated);
    }

    public class_2583 method_36140(Boolean strikethrough) {
        return new class_2583(color, bold, italic, underlined, strikethrough, obfuscated);
    }

    public class_2583 method_36141(Boolean obfuscated) {
        return new class_2583(color, bold, italic, underlined, strikethrough, obfuscated);
    }

    /** This style, with each unset part taken from the parent. */
    class_2583 withParent(class_2583 parent) {
        return new class_2583(color != null ? color : parent.color, bold != null ? bold : parent.bold,
                italic != null ? italic : parent.italic, underlined != null ? underlined : parent.underlined,
                strikethrough != null ? strikethrough : parent.strikethrough,
                obfuscated != null ? obfuscated : parent.obfuscated);
    }

    /** For the stand-in's printed frames: "#rrggbb bold italic ...", empty when nothing is set. */
    @Override
    public String toString() {
        List<String> parts = new ArrayList<>();
        if (color != null) {
            parts.add(String.format("#%06x", color.method_27716()));
        }
        String[] names = {"bold", "italic", "underlined", "strikethrough", "obfuscated"};
        Boolean[] flags = {bold, italic, underlined, strikethrough, obfuscated};
        for (int i = 0; i < names.length; i++) {
            if (Boolean.TRUE.equals(flags[i])) {
                parts.add(names[i]);
            }
        }
        return String.join(" ", parts);
    }
}
