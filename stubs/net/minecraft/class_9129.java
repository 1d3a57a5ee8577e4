// Stand-in for Minecraft's packet buffer: strings as a length and their UTF-8 bytes.
package net.minecraft;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public final class class_9129 {
    private final ByteArrayOutputStream written = new ByteArrayOutputStream();
    private ByteBuffer reading;

    public class_9129 method_10788(String value, int maxLength) {
        if (value.length() > maxLength) {
            throw new IllegalArgumentException("String too big (was " + value.length() + " characters, max " + maxLength + ")");
        }
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        // Unlike Minecraft's VarInt prefix, a fixed four-byte big-endian length.
        written.writeBytes(ByteBuffer.allocate(4).putInt(bytes.length).array());
        written.writeBytes(bytes);
        return this;
    }

    public String method_10800(int maxLength) {
        if (reading == null) {
            // Bytes copy once, so writes after the first read stay unread.
            reading = ByteBuffer.wrap(written.toByteArray());
        }
        byte[] bytes = new byte[reading.getInt()];
        reading.get(bytes);
        String value = new String(bytes, StandardCharsets.UTF_8);
        if (value.length() > maxLength) {
            throw new IllegalStateException("String too big (was " + value.length() + " characters, max " + maxLength + ")");
        }
        return value;
    }
}
