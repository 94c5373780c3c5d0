/*
 * Sends packet 6500 through the host's packet manager and checks that the running loop moves a
 * practice match from loading to countdown to running on its own. No advance() is called, so each
 * state has to arrive within the 8-second wait in next().
 */
package com.eu.habbo.habbohotel.games.snowstorm;

import com.eu.habbo.Emulator;
import com.eu.habbo.messages.ClientMessage;
import com.eu.habbo.messages.ServerMessage;

import org.junit.jupiter.api.Test;

class StartTest {
    @Test
    void startHandlesPacket6500AndRunsTheLoop() throws Exception {
        NativeSnowStormService.start();
        TestUser u = new TestUser(1);
        Emulator.getGameServer().getPacketManager().handlePacket(u.client, new ClientMessage(new ServerMessage(6500).appendString("{\"type\":\"join\",\"mode\":\"practice\"}")));
        u.state("loading");
        u.send("{\"type\":\"loaded\"}").state("countdown");
        u.state("running");
    }
}
