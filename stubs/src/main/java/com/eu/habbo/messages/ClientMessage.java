// Stand-in for the host emulator's incoming packet, read from the bytes of a written message.
package com.eu.habbo.messages;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;

public class ClientMessage {
    private final int header;
    private final ByteBuf buffer;

    public ClientMessage(ServerMessage written) { header = written.getHeader(); buffer = written.getBuffer(); }

    public int getMessageId() { return header; }

    public String readString() { byte[] bytes = new byte[buffer.readUnsignedShort()]; buffer.readBytes(bytes); return new String(bytes, StandardCharsets.UTF_8); }
}
