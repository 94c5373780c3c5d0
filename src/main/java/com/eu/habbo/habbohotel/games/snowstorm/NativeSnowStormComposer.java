/*
 * Sends a JSON text to the client as a server message of id 6500 whose only payload is that one
 * appended string.
 */
package com.eu.habbo.habbohotel.games.snowstorm;

import com.eu.habbo.messages.MessageComposer;
import com.eu.habbo.messages.ServerMessage;

/** Packet 6500 to the client, carrying one JSON message. */
public class NativeSnowStormComposer extends MessageComposer {
    private final String json;

    public NativeSnowStormComposer(String json) { this.json = json; }

    @Override
    public ServerMessage compose() { return new ServerMessage(6500).appendString(json); }
}
