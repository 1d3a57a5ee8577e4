// Stand-in for Minecraft's packet codec.
package net.minecraft;

import java.util.function.BiConsumer;
import java.util.function.Function;

public interface class_9139<B, V> {
    V decode(B buffer);

    void encode(B buffer, V value);

    static <B, V> class_9139<B, V> method_56437(BiConsumer<B, V> encoder, Function<B, V> decoder) {
        return new class_9139<>() {
            @Override
            public V decode(B buffer) {
                return decoder.apply(buffer);
            }

            @Override
            public void encode(B buffer, V value) {
                encoder.accept(buffer, value);
            }
        };
    }
}
