// Stand-in for the host emulator's game server: it only holds the packet manager.
package com.eu.habbo;

import com.eu.habbo.messages.PacketManager;

public class GameServer {
    private final PacketManager packetManager = new PacketManager();

    public PacketManager getPacketManager() { return packetManager; }
}
