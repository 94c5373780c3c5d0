// Stand-in for the host emulator's incoming packet handler.
package com.eu.habbo.messages;

import com.eu.habbo.habbohotel.gameclients.GameClient;

public abstract class MessageHandler {
    public GameClient client;
    public ClientMessage packet;

    public abstract void handle() throws Exception;
}
