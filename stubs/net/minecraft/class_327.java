// Stand-in for Minecraft's font: 6 pixels a character, and each draw queued as one printed line (text, place,
// colour, layer) into the vertex consumers.
package net.minecraft;

import java.util.Locale;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public class class_327 {
    public int method_27525(class_2561 text) {
        return text.getString().length() * 6;
    }

    public void method_27522(class_2561 text, float x, float y, int color, boolean shadow, Matrix4f pose,
            class_4597 consumers, class_6415 layer, int backgroundColor, int light) {
        String run = String.format(Locale.ROOT, "text \"%s\" #%08X at %s layer %s",
                ((class_5250) text).describe(class_2583.field_24360), color,
                class_4588.point(pose.transformPosition(x, y, 0.0F, new Vector3f())), layer.name);
        consumers.method_73477(new class_12249("text")).glyphs(run);
    }

    public enum class_6415 {
        field_33993("normal"),
        field_33994("see_through");

        private final String name;

        class_6415(String name) {
            this.name = name;
        }
    }
}
