package to.ares.gamecenter.messages.outgoing.snowwar;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

/** A growable byte buffer with one saved place for an int that is known only later. toByteArray reads it back. */
public class MessageWriter extends ByteArrayOutputStream {
    private int saved;

    /** Remembers where the next int goes and returns value, to be written there as a place holder. */
    public int setSaved(int value) { saved = count; return value; }

    /** Writes value over the place holder, big-endian. */
    public void writeSaved(int value) { ByteBuffer.wrap(buf, saved, 4).putInt(value); }
}
