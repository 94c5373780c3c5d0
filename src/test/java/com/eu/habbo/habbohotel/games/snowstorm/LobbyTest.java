/*
 * Drives the SnowStorm lobby through TestUser clients that send JSON commands and read typed
 * replies. It covers private codes, the quick-match queue, resync after reconnecting, leaving,
 * offline forfeits and bad input. Several tests set the static clock and call advance, so their
 * assertions depend on exact millisecond sums. Expected error texts are compared word for word, so
 * any change to the server's wording breaks them.
 */
package com.eu.habbo.habbohotel.games.snowstorm;

import static com.eu.habbo.habbohotel.games.snowstorm.TestUser.*;
import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;

class LobbyTest {
    /**
     * Command bodies reused across tests; in each, the type field selects the command.
     */
    static final String CREATE = "{\"type\":\"join\",\"mode\":\"private.create\"}", START = "{\"type\":\"start\"}", LEAVE = "{\"type\":\"leave\"}", QUICK = "{\"type\":\"join\",\"mode\":\"quick\"}";

    static String error(TestUser u) { return u.next("error").get("message").getAsString(); }

    /**
     * The code is inserted without escaping, so it must contain no quote or backslash.
     */
    static String join(String code) { return "{\"type\":\"join\",\"mode\":\"private.join\",\"code\":\"" + code + "\"}"; }

    @Test
    void privateLobbyJoinsByCodeAndOnlyTheHostStartsOnceAllAreReady() {
        TestUser host = new TestUser(21).send(CREATE), guest = new TestUser(22);
        String code = host.state("lobby").get("code").getAsString();
        // A code that matches no lobby gets the not-found error before the guest has joined
        // anything.
        assertEquals("Özel saha bulunamadı veya dolu.", error(guest.send(join("ZZZZZZ"))));
        // Lowercasing the code still joins, bringing the lobby to two players.
        assertEquals(2, guest.send(join(code.toLowerCase())).state("lobby").getAsJsonArray("players").size());
        // Only the host may start, and the host is refused while the guest is not ready.
        assertEquals("Maçı yalnızca saha sahibi başlatabilir.", error(guest.send(START)));
        assertEquals("Oyuncuların hazır olmasını bekle.", error(host.send(START)));
        guest.send("{\"type\":\"ready\",\"ready\":true}");
        // Once the guest is ready, start moves both into loading, and the private match is not
        // ranked.
        JsonObject s = host.send(START).state("loading");
        assertEquals(2, s.getAsJsonArray("players").size()); assertFalse(s.get("ranked").getAsBoolean());
        TestUser alone = new TestUser(23).send(CREATE);
        // A lone host cannot start without fillBots; with it the match is filled up to four
        // players.
        assertEquals("En az iki oyuncu gerekli veya botlarla tamamlamalısın.", error(alone.send(START)));
        assertEquals(4, alone.send("{\"type\":\"start\",\"fillBots\":true}").state("loading").getAsJsonArray("players").size());
    }

    @Test
    void quickMatchStartsRankedWithFourOrWithBotsAfter20s() {
        TestUser[] users = new TestUser[4];
        // Each joiner sees a queue count equal to its position, 1 through 4.
        for (int i = 0; i < 4; i++) assertEquals(i + 1, (users[i] = new TestUser(31 + i).send(QUICK)).next("queue").get("count").getAsInt());
        // With four queued, advancing 100 ms from now is enough for the fourth user to see a
        // ranked four-player loading state.
        clock = System.currentTimeMillis(); advance(100);
        JsonObject s = users[3].state("loading");
        assertTrue(s.get("ranked").getAsBoolean()); assertEquals(4, s.getAsJsonArray("players").size());
        TestUser one = new TestUser(35).send(QUICK);
        long botsAt = one.next("queue").get("botsAt").getAsLong();
        // Starting 1100 ms before botsAt and advancing 1000 leaves the clock 100 ms short, so no
        // state may have arrived yet; the next 100 ms reaches botsAt exactly.
        clock = botsAt - 1100; advance(1000); assertTrue(one.inbox.stream().noneMatch(o -> o.get("type").getAsString().equals("state")));
        advance(100); s = one.state("loading");
        // The lone user plus three bots make four, and this bot-filled match is not ranked.
        assertFalse(s.get("ranked").getAsBoolean()); assertEquals(3, s.getAsJsonArray("players").asList().stream().filter(p -> p.getAsJsonObject().get("bot").getAsBoolean()).count());
    }

    @Test
    void syncResumeAndJoinFromANewConnectionSendTheStateAgain() {
        TestUser u = new TestUser(41).send("{\"type\":\"join\",\"mode\":\"practice\"}");
        String id = u.state("loading").get("id").getAsString();
        // sync, resume and a join sent after reconnecting must all report the same match id.
        assertEquals(id, u.sync().get("id").getAsString());
        assertEquals(id, u.send("{\"type\":\"resume\"}").next("state").get("id").getAsString());
        // After the channel closes and a new connection is made, a join returns the running
        // match's state instead of queueing.
        u.client.getChannel().close(); u.connect();
        assertEquals(id, u.send("{\"type\":\"join\",\"mode\":\"quick\"}").next("state").get("id").getAsString());
        // A user with no match gets a lobby message on resume.
        assertEquals("lobby", new TestUser(42).send("{\"type\":\"resume\"}").next("lobby").get("type").getAsString());
    }

    @Test
    void leaveFromQueueLobbyAndLiveMatch() throws Exception {
        TestUser queued = new TestUser(51).send(QUICK); queued.next("queue");
        // Leaving the queue returns to the lobby, and a later resume still answers with the lobby.
        queued.send(LEAVE).next("lobby"); queued.send("{\"type\":\"resume\"}").next("lobby");
        TestUser host = new TestUser(52).send(CREATE), next = new TestUser(53), last = new TestUser(54);
        String code = host.state("lobby").get("code").getAsString();
        next.send(join(code)); last.send(join(code)); last.state("lobby");
        // When the host leaves, user 53, the next joiner, becomes host and is shown as ready.
        host.send(LEAVE).next("lobby");
        JsonObject s = next.next("state", o -> o.get("host").getAsInt() == 53);
        assertTrue(player(s, 53).get("ready").getAsBoolean());
        TestUser[] m = privateMatch(55, 56);
        m[1].send(LEAVE).next("lobby");
        // Leaving a live match marks the player forfeited; 100 ms later the match finishes with
        // reason forfeit and the leaver in place 3.
        s = m[0].next("state", o -> player(o, 56).get("forfeited").getAsBoolean());
        advance(100); s = m[0].state("finished");
        assertEquals("forfeit", s.get("reason").getAsString()); assertEquals(3, find(s.getAsJsonArray("results"), "userId", 56).get("place").getAsInt());
        TestUser solo = new TestUser(57).send("{\"type\":\"join\",\"mode\":\"practice\"}");
        String id = solo.state("loading").get("id").getAsString();
        solo.send(LEAVE).next("lobby");
        // The outbox file game-results-outbox/<id>.json is read only after on("WRITER", ...) runs,
        // and it must list user 57 as forfeited.
        on("WRITER", () -> null);
        JsonObject record = JsonParser.parseString(Files.readString(Paths.get("game-results-outbox", id + ".json"))).getAsJsonObject();
        assertTrue(find(record.getAsJsonArray("results"), "userId", 57).get("forfeited").getAsBoolean());
    }

    @Test
    void aPlayerOfflineForOver25sForfeits() {
        TestUser[] m = privateMatch(61, 62);
        m[1].client.getChannel().close(); advance(1000);
        // After 26000 ms offline the match still runs; 1000 ms more, 27000 in all, ends it by
        // forfeit with winner 1.
        advance(25000); assertEquals("running", m[0].sync().get("status").getAsString());
        advance(1000); JsonObject s = m[0].state("finished");
        assertEquals("forfeit", s.get("reason").getAsString()); assertEquals(1, s.get("winner").getAsInt());
        TestUser host = new TestUser(63).send(CREATE), guest = new TestUser(64);
        String code = host.state("lobby").get("code").getAsString();
        guest.send(join(code)).state("lobby"); host.client.getChannel().close(); advance(1000); advance(26000);
        // In a lobby, a host offline for 27000 ms is dropped and the guest becomes host of a
        // one-player lobby.
        assertEquals(64, guest.next("state", o -> o.getAsJsonArray("players").size() == 1).get("host").getAsInt());
        guest.client.getChannel().close(); advance(1000); advance(26000);
        // Once the last player is gone as well, the code no longer finds a lobby.
        assertEquals("Özel saha bulunamadı veya dolu.", error(new TestUser(65).send(join(code))));
    }

    @Test
    void badCommandsGetAnErrorAndFloodsAreDropped() throws Exception {
        TestUser u = new TestUser(71);
        // An unknown mode, a sync outside a match and JSON that fails to parse each get their own
        // error text.
        assertEquals("Geçersiz oyun modu.", error(u.send("{\"type\":\"join\",\"mode\":\"ranked\"}")));
        assertEquals("SnowStorm sahasında değilsin.", error(u.send("{\"type\":\"sync\"}")));
        assertEquals("SnowStorm isteği işlenemedi.", error(u.send("{type:")));
        TestUser a = privateMatch(72, 73)[0];
        // An action name the server does not know gets an error inside a live match.
        assertEquals("Bilinmeyen oyun hareketi.", error(a.send("{\"type\":\"action\",\"action\":\"dance\"}")));
        TestUser flood = new TestUser(74);
        for (int i = 0; i < 100; i++) flood.send("{\"type\":\"sync\"}");
        onLoop(() -> null);
        // Of 100 syncs sent at once, only 90 replies are in the inbox after onLoop runs; the rest
        // are dropped.
        assertEquals(90, flood.inbox.size());
    }
}
