// Stand-in for Minecraft's client world: its entities, and sounds played in it (printed).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import standin.StandInClient;

public class class_1937 {
    public final List<class_1297> entities = new ArrayList<>();

    public Iterable<class_1297> method_18112() {
        return entities;
    }

    public List<class_1657> method_18456() {
        return entities.stream().filter(class_1657.class::isInstance).map(class_1657.class::cast).toList();
    }

    /**
     * Only prints id and place; volume, pitch, category and useDistance are ignored.
     */
    public void method_8486(double x, double y, double z, class_3414 sound, class_3419 category, float volume,
            float pitch, boolean useDistance) {
        StandInClient.print(String.format(Locale.ROOT, "[sound] %s at %.2f %.2f %.2f",
                class_7923.field_41172.method_10221(sound), x, y, z));
    }
}
