// Stand-in for Minecraft's vertex consumer: it keeps the vertices (placed by the pose matrix) and glyph runs of
// one layer, and prints each quad and text when the frame's buffer source is flushed.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.joml.Matrix4f;
import org.joml.Vector3f;

import standin.StandInClient;

public final class class_4588 {
    private final class_12249 layer;
    private final List<Vector3f> corners = new ArrayList<>();
    private final List<Integer> colors = new ArrayList<>();
    private final List<String> glyphs = new ArrayList<>();

    class_4588(class_12249 layer) {
        this.layer = layer;
    }

    public class_4588 method_22918(Matrix4f pose, float x, float y, float z) {
        corners.add(pose.transformPosition(x, y, z, new Vector3f()));
        colors.add(0xFFFFFFFF);
        return this;
    }

    public class_4588 method_1336(int red, int green, int blue, int alpha) {
        colors.set(colors.size() - 1, alpha << 24 | red << 16 | green << 8 | blue);
        return this;
    }

    public class_4588 method_22913(float u, float v) {
        return this;
    }

    public class_4588 method_60803(int light) {
        return this;
    }

    /** Where the stand-in font puts a run of text it draws. */
    void glyphs(String run) {
        glyphs.add(run);
    }

    void draw() {
        glyphs.forEach(StandInClient::print);
        for (int i = 0; i + 3 < corners.size(); i += 4) {
            StandInClient.print(String.format(Locale.ROOT, "quad %s #%08X from %s to %s", layer, colors.get(i),
                    point(corners.get(i)), point(corners.get(i + 2))));
        }
    }

    static String point(Vector3f at) {
        return String.format(Locale.ROOT, "%.2f %.2f %.2f", at.x, at.y, at.z);
    }
}
