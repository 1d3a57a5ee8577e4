// Stand-in for Minecraft's vertex consumer provider and its buffer source, which draws (prints) what was queued
// when flushed.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public interface class_4597 {
    class_4588 method_73477(class_12249 layer);

    class class_4598 implements class_4597 {
        private final List<class_4588> queued = new ArrayList<>();

        @Override
        public class_4588 method_73477(class_12249 layer) {
            class_4588 consumer = new class_4588(layer);
            queued.add(consumer);
            return consumer;
        }

        public void method_22993() {
            queued.forEach(class_4588::draw);
            queued.clear();
        }
    }
}
