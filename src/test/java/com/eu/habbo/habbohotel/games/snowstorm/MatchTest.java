/*
 * Plays whole snowball matches through TestUser and checks the JSON state messages the service
 * sends back. Each test joins a practice or private match, then moves the simulated clock with
 * advance(), which runs the service's loop tick once per second. The tests cover how loading,
 * countdown and play are timed, walking, collecting and throwing, bot play, and the results when a
 * match ends. Object variables are read by their engine number, so variable(o, 7) is the sixth
 * entry of the state's list.
 */
package com.eu.habbo.habbohotel.games.snowstorm;

import static com.eu.habbo.habbohotel.games.snowstorm.TestUser.*;
import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import to.ares.gamecenter.messages.outgoing.snowwar.parse.SerializeGameStatus;

class MatchTest {
    /**
     * MOVE takes a target tile x, y through String.format, while COLLECT has no arguments.
     */
    static final String MOVE = "{\"type\":\"action\",\"action\":\"move\",\"x\":%d,\"y\":%d}", COLLECT = "{\"type\":\"action\",\"action\":\"collect\"}";

    @Test
    void practiceFillsWithBotsAndSendsLevelPlayersObjectsAndChecksum() {
        // A practice join goes straight to loading, with no lobby.
        JsonObject s = new TestUser(1).send("{\"type\":\"join\",\"mode\":\"practice\",\"map\":2}").state("loading");
        JsonObject level = s.getAsJsonObject("level");
        assertEquals(2, s.get("map").getAsInt());
        assertEquals(22, level.get("width").getAsInt());
        // The height map has one row per carriage return, so this level is 20 rows by 22 columns.
        assertEquals(20, level.get("heightMap").getAsString().split("\r").length);
        assertTrue(level.getAsJsonArray("fuseObjects").size() > 4);
        // Practice adds 3 bots to the one human, which is why the results at the end list 4
        // entries.
        assertEquals(3, s.getAsJsonArray("players").asList().stream().filter(p -> p.getAsJsonObject().get("bot").getAsBoolean()).count());
        // This rebuilds the checksum: for each object, its type plus twice its id, plus each
        // variable i (numbered from 2) times i + 1, so variable 2 counts 3 times and variable 3
        // counts 4 times; the seed of the turn is then added.
        int sum = 0;
        for (JsonElement e : s.getAsJsonArray("objects")) {
            JsonObject o = e.getAsJsonObject(); sum += o.get("type").getAsInt() + 2 * o.get("id").getAsInt();
            for (int i = 2; i < o.getAsJsonArray("variables").size() + 2; i++) sum += (i + 1) * variable(o, i);
        }
        assertEquals(sum + SerializeGameStatus.seed(s.get("turn").getAsInt()), s.get("checksum").getAsInt());
        // Variable 7 starts at 5, and the throw test below sees each hit take 1 off it.
        assertEquals(5, variable(human(s, 1), 7));
        // There is one score per team, and both teams start at 0.
        assertEquals("[0,0]", s.get("scores").toString());
    }

    @Test
    void loadingEndsWhenAllLoadedOrAfter15sThenCountsDown3sAndPlays120s() {
        TestUser host = new TestUser(2).send("{\"type\":\"join\",\"mode\":\"private.create\"}");
        host.state("lobby"); host.send("{\"type\":\"start\",\"fillBots\":true}").state("loading");
        // After this loaded message, the first tick ends loading.
        host.send("{\"type\":\"loaded\",\"x\":1}");
        // The clock restarts from real time, so the countdown's start is known: it begins at this
        // tick, startsAt is clock + 3000, and play lasts 120000 ms after that.
        clock = System.currentTimeMillis(); advance(1000);
        JsonObject s = host.state("countdown");
        assertEquals(clock + 3000, s.get("startsAt").getAsLong());
        assertEquals(120000, s.get("endsAt").getAsLong() - s.get("startsAt").getAsLong());
        advance(3000); host.state("running");
        TestUser late = new TestUser(3).send("{\"type\":\"join\",\"mode\":\"private.create\"}");
        late.state("lobby"); late.send("{\"type\":\"start\",\"fillBots\":true}").state("loading");
        // This host never sends loaded, so the match is still loading at 14 s and sync reads it
        // without waiting; by 16 s the 15 s limit has passed.
        clock = System.currentTimeMillis(); advance(14000); assertEquals("loading", late.sync().get("status").getAsString());
        advance(2000); late.state("countdown");
    }

    @Test
    void moveWalksToAnOpenTileOnly() {
        TestUser a = privateMatch(4, 5)[0];
        a.send(String.format(MOVE, 5, 3)); advance(2000);
        JsonObject me = human(a.sync(), 4);
        // Variables 2 and 3 hold the position at 3200 per tile (5 × 3200 = 16000, 3 × 3200 =
        // 9600), and variables 4 and 5 hold the tile.
        assertArrayEquals(new int[]{16000, 9600, 5, 3}, new int[]{variable(me, 2), variable(me, 3), variable(me, 4), variable(me, 5)});
        // Both moves are refused, so the tile stays at x 5.
        a.send(String.format(MOVE, 0, 3)).send(String.format(MOVE, 8, 4)); advance(3000);
        assertEquals(5, variable(human(a.sync(), 4), 4), "a border and a tree can't be walked to");
    }

    @Test
    void collectMakesSnowballsUpToFive() {
        TestUser a = privateMatch(6, 7)[0];
        a.send(COLLECT); advance(500);
        // Variable 11 reads 1 while a collect is in progress and 0 once the human is idle again.
        assertEquals(1, variable(human(a.sync(), 6), 11));
        // Six collects at 1.2 s each would make six snowballs, but variable 8 stops at 5.
        for (int i = 0; i < 6; i++) { a.send(COLLECT); advance(1200); }
        JsonObject me = human(a.sync(), 6);
        assertEquals(5, variable(me, 8)); assertEquals(0, variable(me, 11));
    }

    @Test
    void throwsHitLowerHitPointsAndAKnockOutCountsAKillAndADeath() throws Exception {
        TestUser[] m = privateMatch(8, 9); TestUser a = m[0];
        for (int i = 0; i < 5; i++) { a.send(COLLECT); advance(1200); }
        JsonObject s = a.sync(); int target = player(s, 9).get("objectId").getAsInt(), x = variable(human(s, 9), 4), y = variable(human(s, 9), 5);
        // Trajectory 0 aims at an object id, and one hit takes 5 to 4 and scores 1 for team 1.
        a.send("{\"type\":\"action\",\"action\":\"throw\",\"target\":" + target + ",\"trajectory\":0}"); advance(3000);
        s = a.sync();
        assertEquals(4, variable(human(s, 9), 7)); assertEquals(1, player(s, 8).get("hits").getAsInt()); assertEquals("[1,0]", s.get("scores").toString());
        // The sleeps space the throws in wall-clock time, which advance does not move.
        for (int i = 0; i < 3; i++) { Thread.sleep(260); a.send("{\"type\":\"action\",\"action\":\"throw\",\"target\":" + target + ",\"trajectory\":1}"); }
        // Trajectory 2 aims at the tile the target was on. The score adds up like this: three lobs
        // take 4 to 1 for 1 point each, so the total is 4, and this knock-out adds 5, giving 9;
        // the five shots are 1 + 3 + 1.
        Thread.sleep(260); a.send("{\"type\":\"action\",\"action\":\"throw\",\"x\":" + x + ",\"y\":" + y + ",\"trajectory\":2}"); advance(6000);
        s = a.sync();
        assertEquals(0, variable(human(s, 9), 7)); assertEquals(2, variable(human(s, 9), 11));
        assertEquals(1, player(s, 8).get("kos").getAsInt()); assertEquals(1, player(s, 9).get("deaths").getAsInt());
        assertEquals(5, player(s, 8).get("shots").getAsInt()); assertEquals("[9,0]", s.get("scores").toString());
    }

    /**
     * Joins a practice match and collects every message the user gets while ms of simulated time
     * pass in 1 s ticks.
     */
    static List<JsonObject> practice(int uid, long ms) {
        TestUser u = new TestUser(uid).send("{\"type\":\"join\",\"mode\":\"practice\"}"); u.state("loading"); u.send("{\"type\":\"loaded\"}");
        clock = System.currentTimeMillis(); List<JsonObject> states = new ArrayList<>();
        for (long t = 0; t < ms; t += 1000) { advance(1000); u.inbox.drainTo(states); }
        return states;
    }

    @Test
    void botsMakeSnowballsWalkTowardTheEnemyAndThrow() {
        List<JsonObject> states = practice(10, 30000);
        JsonObject first = states.get(1), last = states.get(states.size() - 1);
        // User id -2 is one of the bots, and variable 8 is its snowball count.
        assertTrue(states.stream().anyMatch(s -> variable(human(s, -2), 8) > 0), "a bot made a snowball");
        // Variable 2 falling means the bot moved toward lower x.
        assertTrue(variable(human(last, -2), 2) < variable(human(first, -2), 2), "a team 2 bot walked toward team 1");
        // An object of type 1 is a ball in flight.
        assertTrue(states.stream().anyMatch(s -> s.getAsJsonArray("objects").asList().stream().anyMatch(o -> o.getAsJsonObject().get("type").getAsInt() == 1)), "a snowball flew");
        assertTrue(player(last, -2).get("shots").getAsInt() > 0 && last.getAsJsonArray("scores").asList().stream().mapToInt(JsonElement::getAsInt).sum() > 0);
    }

    @Test
    void matchEndsByTimeWithAWinnerAndResults() {
        // 124 s is enough to cover loading, the 3 s countdown and the 120 s of play.
        JsonObject end = practice(11, 124000).stream().filter(s -> s.get("status").getAsString().equals("finished")).findFirst().orElseThrow();
        assertEquals("time", end.get("reason").getAsString());
        int[] scores = {end.getAsJsonArray("scores").get(0).getAsInt(), end.getAsJsonArray("scores").get(1).getAsInt()};
        // The winner is 0 on a tie, and otherwise the team with the higher score.
        assertEquals(scores[0] == scores[1] ? 0 : scores[0] > scores[1] ? 1 : 2, end.get("winner").getAsInt());
        JsonObject me = find(end.getAsJsonArray("results"), "userId", 11);
        // A tie gives winner 0, so every player then gets place 2.
        assertEquals(me.get("team").getAsInt() == end.get("winner").getAsInt() ? 1 : 2, me.get("place").getAsInt());
        // Stars are hits plus 3 per knock-out, so 2 hits and 1 knock-out make 5 stars.
        assertEquals(me.get("hits").getAsInt() + 3 * me.get("kos").getAsInt(), me.get("stars").getAsInt());
        assertEquals(0, me.get("reward").getAsInt(), "practice gives no reward");
        assertEquals(4, end.getAsJsonArray("results").size());
    }
}
