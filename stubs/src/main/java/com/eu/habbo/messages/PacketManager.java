// Stand-in for the host emulator's packet manager: hands each incoming packet to the handler registered for its header.
package com.eu.habbo.messages;

import com.eu.habbo.habbohotel.gameclients.GameClient;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PacketManager {
    private final Map<Integer, Class<? extends MessageHandler>> handlers = new ConcurrentHashMap<>();

    public void registerHandler(int header, Class<? extends MessageHandler> handler) { handlers.put(header, handler); }

    public void handlePacket(GameClient client, ClientMessage packet) throws Exception {
        Class<? extends MessageHandler> type = handlers.get(packet.getMessageId());
        if (type == null) return;
        MessageHandler handler = type.getDeclaredConstructor().newInstance();
        handler.client = client; handler.packet = packet; handler.handle();
    }
}
