// Stand-in for the host emulator: only what the snowball game calls, plus a start that feeds it from standard input.
package com.eu.habbo;

import com.eu.habbo.habbohotel.gameclients.GameClient;
import com.eu.habbo.habbohotel.gameclients.Habbo;
import com.eu.habbo.habbohotel.gameclients.HabboGender;
import com.eu.habbo.habbohotel.gameclients.HabboInfo;
import com.eu.habbo.habbohotel.games.snowstorm.NativeSnowStormService;
import com.eu.habbo.messages.ClientMessage;
import com.eu.habbo.messages.ServerMessage;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelOutboundHandlerAdapter;
import io.netty.channel.ChannelPromise;
import io.netty.channel.embedded.EmbeddedChannel;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

public final class Emulator {
    private static final ConfigurationManager config = new ConfigurationManager(Paths.get("config.ini"));
    private static final GameServer gameServer = new GameServer();
    private static final Logging logging = new Logging();

    public static ConfigurationManager getConfig() { return config; }
    public static GameServer getGameServer() { return gameServer; }
    public static Logging getLogging() { return logging; }

    /** Opens a connection for a user: each message sent to it is read back and handed to out as a string. */
    public static GameClient connect(int id, Consumer<String> out) {
        EmbeddedChannel channel = new EmbeddedChannel(new ChannelOutboundHandlerAdapter() {
            @Override public void write(ChannelHandlerContext ctx, Object msg, ChannelPromise promise) { out.accept(new ClientMessage((ServerMessage) msg).readString()); promise.setSuccess(); }
        });
        return new GameClient(channel, new Habbo(new HabboInfo(id, "Oyuncu" + id, "hr-100-61.hd-180-1.ch-210-66.lg-270-82.sh-290-80", id % 2 == 0 ? HabboGender.F : HabboGender.M)));
    }

    /**
     * Lines "<userId> <json>" reach the service as packet 6500; "<userId> close" closes that user's connection.
     * Once the input ends, the host keeps running until it is stopped.
     */
    public static void main(String[] args) throws Exception {
        NativeSnowStormService.start();
        Map<Integer, GameClient> clients = new HashMap<>();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            String[] part = line.trim().split("\\s+", 2);
            if (part.length < 2 || !part[0].matches("\\d{1,9}")) continue;
            int id = Integer.parseInt(part[0]); GameClient client = clients.get(id);
            if (part[1].equals("close")) { if (client != null) synchronized (client) { client.getChannel().close(); } continue; }
            if (client == null || !client.getChannel().isActive()) clients.put(id, client = connect(id, json -> System.out.println(id + " " + json)));
            gameServer.getPacketManager().handlePacket(client, new ClientMessage(new ServerMessage(6500).appendString(part[1])));
        }
        Thread.currentThread().join();
    }
}
