package to.ares.gamecenter.messages.outgoing.snowwar;

import java.nio.ByteBuffer;

public class Composer {
    /** Appends the int as 4 bytes, big-endian. */
    public static void add(int value, MessageWriter writer) { writer.writeBytes(ByteBuffer.allocate(4).putInt(value).array()); }
}
