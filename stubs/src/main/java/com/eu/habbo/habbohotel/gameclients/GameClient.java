// Stand-in for the host emulator's client connection.
package com.eu.habbo.habbohotel.gameclients;

import com.eu.habbo.messages.MessageComposer;
import io.netty.channel.Channel;

public class GameClient {
    private final Channel channel;
    private final Habbo habbo;

    public GameClient(Channel channel, Habbo habbo) { this.channel = channel; this.habbo = habbo; }

    public Habbo getHabbo() { return habbo; }

    public Channel getChannel() { return channel; }

    public synchronized void sendResponse(MessageComposer composer) { channel.writeAndFlush(composer.compose()); }
}
