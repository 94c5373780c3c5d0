package com.eu.habbo.habbohotel.games.snowstorm;

import com.eu.habbo.messages.MessageHandler;

/** Packet 6500: one JSON command from the client. */
public class NativeSnowStormEvent extends MessageHandler {
    @Override
    public void handle() {
        NativeSnowStormService.submit(client, packet.readString());
    }
}
