package com.eu.habbo.habbohotel.games.snowstorm;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.eu.habbo.Emulator;
import com.eu.habbo.habbohotel.gameclients.GameClient;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

/** A user connected through the host stand-in, the messages it gets, and the service's loop driven at chosen times. */
final class TestUser {
    static long clock = System.currentTimeMillis();
    final int id;
    final BlockingQueue<JsonObject> inbox = new LinkedBlockingQueue<>();
    GameClient client;

    TestUser(int id) { this.id = id; connect(); }

    void connect() { client = Emulator.connect(id, json -> inbox.add(JsonParser.parseString(json).getAsJsonObject())); }

    TestUser send(String json) { NativeSnowStormService.submit(client, json); return this; }

    /** The next message of that type that matches, skipping the others. */
    JsonObject next(String type, Predicate<JsonObject> match) {
        JsonObject last = null;
        try {
            for (JsonObject o; (o = inbox.poll(8, TimeUnit.SECONDS)) != null; last = o) if (o.get("type").getAsString().equals(type) && match.test(o)) return o;
        } catch (InterruptedException e) { throw new AssertionError(e); }
        throw new AssertionError("user " + id + " got no matching " + type + " after " + last);
    }

    JsonObject next(String type) { return next(type, o -> true); }

    JsonObject state(String status) { return next("state", o -> o.get("status").getAsString().equals(status)); }

    /** The state as it is now. */
    JsonObject sync() { onLoop(() -> { inbox.clear(); return null; }); send("{\"type\":\"sync\"}"); return next("state"); }

    /** The entry of a list whose key has that value. */
    static JsonObject find(JsonArray list, String key, int value) {
        for (var e : list) if (e.getAsJsonObject().get(key).getAsInt() == value) return e.getAsJsonObject();
        return null;
    }

    /** This user's object in a state. */
    static JsonObject human(JsonObject state, int userId) {
        return find(state.getAsJsonArray("objects"), "id", player(state, userId).get("objectId").getAsInt());
    }

    static JsonObject player(JsonObject state, int userId) { return find(state.getAsJsonArray("players"), "id", userId); }

    /** Variable i of an object, as numbered in the engine (the state's list starts at 2). */
    static int variable(JsonObject object, int i) { assertNotNull(object); return object.getAsJsonArray("variables").get(i - 2).getAsInt(); }

    /** Runs the service's loop step at clock + ms, moving on in 1 s steps so that the simulation keeps up. */
    static void advance(long ms) {
        long end = clock + ms;
        while (clock < end) { clock = Math.min(end, clock + 1000); long now = clock; onLoop(() -> tick().invoke(null, now)); }
    }

    static Method tick() throws Exception { Method m = NativeSnowStormService.class.getDeclaredMethod("tick", long.class); m.setAccessible(true); return m; }

    /** Runs on the service's own thread, after every command sent before. */
    static void onLoop(Callable<Object> task) { on("LOOP", task); }

    /** Runs on the service's thread of that name (LOOP or WRITER), after all it was given before. */
    static void on(String thread, Callable<Object> task) {
        try {
            Field executor = NativeSnowStormService.class.getDeclaredField(thread); executor.setAccessible(true);
            ((ExecutorService) executor.get(null)).submit(task).get();
        } catch (Exception e) { throw new AssertionError(e); }
    }

    /** A private match of two users, started, loaded and running. */
    static TestUser[] privateMatch(int a, int b) {
        TestUser host = new TestUser(a).send("{\"type\":\"join\",\"mode\":\"private.create\"}"), guest = new TestUser(b);
        String code = host.state("lobby").get("code").getAsString();
        guest.send("{\"type\":\"join\",\"mode\":\"private.join\",\"code\":\"" + code + "\"}").send("{\"type\":\"ready\",\"ready\":true}");
        host.send("{\"type\":\"start\"}").state("loading");
        host.send("{\"type\":\"loaded\"}"); guest.send("{\"type\":\"loaded\"}");
        clock = System.currentTimeMillis(); advance(4000); host.state("running");
        return new TestUser[]{host, guest};
    }
}
