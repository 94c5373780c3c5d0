// Stand-in for the host emulator's outgoing packet: big-endian ints, strings as a 2-byte length and UTF-8 bytes.
package com.eu.habbo.messages;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.nio.charset.StandardCharsets;

public class ServerMessage {
    private final int header;
    private final ByteBuf buffer = Unpooled.buffer();

    public ServerMessage(int header) { this.header = header; }

    public ServerMessage appendInt(int value) { buffer.writeInt(value); return this; }

    public ServerMessage appendString(String value) { byte[] bytes = value.getBytes(StandardCharsets.UTF_8); buffer.writeShort(bytes.length).writeBytes(bytes); return this; }

    public int getHeader() { return header; }

    /** What was written so far, to read back without moving this message. */
    public ByteBuf getBuffer() { return buffer.duplicate(); }
}
