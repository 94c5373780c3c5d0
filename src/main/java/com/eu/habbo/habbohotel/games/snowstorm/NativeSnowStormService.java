/*
 * Runs SnowStorm matches inside the emulator: client JSON commands are rate-limited in submit and
 * handed to a single loop thread, which forms matches from a quick queue, private lobbies or
 * practice, simulates each arena in fixed 50 ms steps and pushes JSON state snapshots back. The
 * session maps are read and written only by tasks on that loop thread, so handle, leave, tick and
 * the Session methods need no locking among themselves. A session moves from lobby through
 * loading, countdown and running to finished. Finishing builds a result record that a second
 * thread writes to disk and posts with an HMAC signature until it is accepted. start must run
 * first to register the handler, reset the shared player map and schedule both threads.
 */
package com.eu.habbo.habbohotel.games.snowstorm;

import com.eu.habbo.Emulator;
import com.eu.habbo.habbohotel.gameclients.GameClient;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import to.ares.gamecenter.games.snowwar.SnowWar;
import to.ares.gamecenter.games.snowwar.data.MapData;
import to.ares.gamecenter.games.snowwar.events.BaseEvent;
import to.ares.gamecenter.games.snowwar.events.MakeSnowBallEvent;
import to.ares.gamecenter.games.snowwar.events.UserMoveEvent;
import to.ares.gamecenter.games.snowwar.objects.BaseObject;
import to.ares.gamecenter.games.snowwar.objects.HumanObject;
import to.ares.gamecenter.games.snowwar.objects.SnowBallObject;
import to.ares.gamecenter.games.snowwar.player.SnowWarPlayer;
import to.ares.gamecenter.games.snowwar.room.SnowWarRoom;
import to.ares.gamecenter.games.snowwar.room.items.GameItem;
import to.ares.gamecenter.games.snowwar.room.pathfinding.Tile;
import to.ares.gamecenter.messages.outgoing.snowwar.parse.SerializeGameStatus;

public final class NativeSnowStormService {
    private static final Gson GSON = new Gson();
    /**
     * Single daemon thread that owns all match state; every command, tick and post-save update is
     * queued onto it, so they run one at a time in order.
     */
    private static final ScheduledExecutorService LOOP = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "NativeSnowStorm"); t.setDaemon(true); return t;
    });
    /**
     * Separate daemon thread for file and network work, so slow disk syncs or HTTP timeouts never
     * stall the 50 ms simulation.
     */
    private static final ScheduledExecutorService WRITER = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "SnowStormResults"); t.setDaemon(true); return t;
    });
    /**
     * User id to the session the user belongs to; join calls leave first, so a user sits in at
     * most one session or the queue.
     */
    private static final Map<Integer, Session> MEMBERS = new HashMap<>();
    /**
     * Sessions by six-character code in insertion order; private.join looks sessions up here by
     * the uppercased code the player sent.
     */
    private static final Map<String, Session> ROOMS = new LinkedHashMap<>();
    /**
     * Quick-match waiting list in arrival order, so the first value is the longest waiter and
     * becomes host of the next match.
     */
    private static final Map<Integer, Actor> QUEUE = new LinkedHashMap<>();
    /**
     * Per-user rate window: element 0 is the window start in ms, element 1 the number of commands
     * counted in it. submit is called from outside LOOP, hence the concurrent map and the lock on
     * each array.
     */
    private static final ConcurrentHashMap<Integer, long[]> LIMITS = new ConcurrentHashMap<>();
    /**
     * Counter for SnowWarRoom ids; begin pre-increments it, so the first room gets 1001.
     */
    private static int roomSerial = 1000;
    /**
     * Relative path, resolved against the process working directory, that holds result files until
     * the game center accepts them.
     */
    private static final Path OUTBOX = Paths.get("game-results-outbox");

    private NativeSnowStormService() {}

    public static void start() throws Exception {
        // Packet id 6500 is routed to NativeSnowStormEvent, and the shared player map is replaced
        // so it starts empty.
        Emulator.getGameServer().getPacketManager().registerHandler(6500, NativeSnowStormEvent.class);
        SnowWar.PLAYERS = new HashMap<>();
        // Exceptions are caught inside the task because an uncaught one would cancel every later
        // run of a fixed-rate task.
        LOOP.scheduleAtFixedRate(() -> {
            try { tick(System.currentTimeMillis()); } catch (Exception e) { System.err.println("Native SnowStorm tick: " + e); }
        }, 50, 50, TimeUnit.MILLISECONDS);
        // Retries stored results every 5 s after a 2 s delay; a fixed delay makes a slow drain
        // push the next one back instead of piling runs up.
        WRITER.scheduleWithFixedDelay(NativeSnowStormService::drainResults, 2, 5, TimeUnit.SECONDS);
    }

    public static void submit(GameClient client, String json) {
        int uid = client.getHabbo().getHabboInfo().getId();
        long now = System.currentTimeMillis();
        // At most 90 commands per user in a 5 second window.
        long[] rate = LIMITS.computeIfAbsent(uid, k -> new long[]{now, 0});
        // Example: commands at 0, 100, 200 ms and on are counted up to 90; the 91st within 5000 ms
        // of the window start is dropped with no reply, and the first command more than 5000 ms
        // after the start opens a new window with count 1.
        synchronized (rate) {
            if (now - rate[0] > 5000) { rate[0] = now; rate[1] = 0; }
            if (++rate[1] > 90) return;
        }
        // Parsing and handling run on LOOP, so the caller's thread only pays for the rate check.
        // IllegalArgumentException messages are the user-facing errors raised by handle and
        // Session; any other failure, including malformed JSON, gets a generic message.
        LOOP.execute(() -> {
            try {
                handle(client, JsonParser.parseString(json).getAsJsonObject(), System.currentTimeMillis());
            } catch (Exception e) {
                error(client, e instanceof IllegalArgumentException ? e.getMessage() : "SnowStorm isteği işlenemedi.");
            }
        });
    }

    static String text(JsonObject o, String k, String fallback) {
        // A nested object, an array or a JSON null is not a primitive, so those values also give
        // fallback.
        return o.has(k) && o.get(k).isJsonPrimitive() ? o.get(k).getAsString() : fallback;
    }

    static int number(JsonObject o, String k, int fallback) {
        // Gives fallback when the key is absent or the value cannot be read as an int, for example
        // a non-numeric string.
        try { return o.has(k) ? o.get(k).getAsInt() : fallback; } catch (Exception ignored) { return fallback; }
    }

    static JsonObject object(String type) {
        // Every outgoing message starts with its type field.
        JsonObject o = new JsonObject();
        o.addProperty("type", type);
        return o;
    }

    static void send(GameClient client, JsonObject o) {
        // Messages to a null client or a closed channel are dropped, so callers can send to
        // players inside the disconnect grace period without checks.
        if (client != null && client.getChannel() != null && client.getChannel().isActive()) {
            client.sendResponse(new NativeSnowStormComposer(GSON.toJson(o)));
        }
    }

    static void error(GameClient c, String text) {
        JsonObject o = object("error"); o.addProperty("message", text); send(c, o);
    }

    /**
     * Routes one command for the client's user. join and resume can also reattach a reconnecting
     * client to its existing actor; every other type needs the user to be in a session.
     */
    private static void handle(GameClient client, JsonObject cmd, long now) {
        int uid = client.getHabbo().getHabboInfo().getId();
        Session current = MEMBERS.get(uid);
        String type = text(cmd, "type", "");
        if (type.equals("join")) {
            // Rejoining while a match is under way only swaps in the new client and clears the
            // disconnect timer, ignoring the requested mode, so a reconnect returns to the same
            // match.
            if (current != null && Arrays.asList("loading", "countdown", "running").contains(current.status)) {
                Actor actor = current.actors.get(uid);
                actor.client = client;
                actor.disconnectedAt = 0;
                current.send(uid);
                return;
            }
            String mode = text(cmd, "mode", "practice");
            String code = text(cmd, "code", "").toUpperCase(Locale.ROOT);
            if (!Arrays.asList("quick", "practice", "private.create", "private.join").contains(mode)) throw new IllegalArgumentException("Geçersiz oyun modu.");
            Session target = mode.equals("private.join") ? ROOMS.get(code) : null;
            // A private lobby can be joined only while still in lobby status and holding fewer
            // than 10 actors.
            if (mode.equals("private.join") && (target == null || !target.status.equals("lobby") || target.actors.size() >= 10)) throw new IllegalArgumentException("Özel saha bulunamadı veya dolu.");
            // Joining the lobby the user is already in keeps their actor and ready flag instead of
            // leaving and re-adding them.
            if (target != null && target.actors.containsKey(uid)) {
                target.actors.get(uid).client = client;
                target.send(uid);
                return;
            }
            // Clears any previous queue spot or session first; leaving a match in loading,
            // countdown or running this way counts as a forfeit.
            leave(uid, now);
            Actor actor = new Actor(client, now);
            if (mode.equals("quick")) {
                QUEUE.put(uid, actor);
                sendQueue(actor, now);
            } else if (mode.equals("private.join")) {
                target.actors.put(uid, actor); MEMBERS.put(uid, target); target.broadcast();
            } else {
                // The creator is host and ready by default; practice starts at once with bots
                // filling up to four actors, while a private lobby waits for a start command.
                Session s = new Session(mode.equals("private.create") ? "private" : "practice", number(cmd, "map", 0), uid, now);
                s.actors.put(uid, actor); actor.ready = true; ROOMS.put(s.code, s); MEMBERS.put(uid, s);
                if (mode.equals("practice")) s.begin(true, now); else s.broadcast();
            }
            return;
        }
        if (type.equals("resume")) {
            // resume only reattaches the client and resends state; it never creates a session, and
            // users in neither place get a lobby message.
            if (current != null) { Actor p = current.actors.get(uid); p.client = client; p.disconnectedAt = 0; current.send(uid); }
            else if (QUEUE.containsKey(uid)) { QUEUE.get(uid).client = client; sendQueue(QUEUE.get(uid), now); }
            else send(client, object("lobby"));
            return;
        }
        if (type.equals("leave")) { leave(uid, now); send(client, object("lobby")); return; }
        // All remaining command types act on the user's current session.
        if (current == null) throw new IllegalArgumentException("SnowStorm sahasında değilsin.");
        Actor actor = current.actors.get(uid); actor.client = client;
        if (type.equals("ready") && current.status.equals("lobby")) {
            // The host's flag is forced to true whatever the command says, so the host can never
            // block the all-ready check in start.
            actor.ready = uid == current.host || (cmd.has("ready") && cmd.get("ready").getAsBoolean());
            current.broadcast();
        } else if (type.equals("start") && current.status.equals("lobby")) {
            if (current.host != uid) throw new IllegalArgumentException("Maçı yalnızca saha sahibi başlatabilir.");
            if (current.actors.values().stream().anyMatch(a -> !a.ready)) throw new IllegalArgumentException("Oyuncuların hazır olmasını bekle.");
            // Without fillBots, begin rejects a lobby of fewer than two actors.
            current.begin(cmd.has("fillBots") && cmd.get("fillBots").getAsBoolean(), now);
        } else if (type.equals("loaded")) actor.loaded = true;
        else if (type.equals("sync")) current.send(uid);
        else if (type.equals("action")) current.action(actor, cmd, now);
        else throw new IllegalArgumentException("Bu işlem şu anda kullanılamıyor.");
    }

    /**
     * Removes the user from the queue and the shared player map, then acts by session status: in a
     * lobby the actor is deleted and hosting passes on; in loading, countdown or running the actor
     * stays as forfeited so results still list them; a finished session is left as it is.
     */
    private static void leave(int uid, long now) {
        QUEUE.remove(uid);
        SnowWar.PLAYERS.remove(uid);
        Session s = MEMBERS.remove(uid);
        if (s == null) return;
        Actor p = s.actors.get(uid);
        if (p == null) return;
        if (s.status.equals("lobby")) {
            s.actors.remove(uid);
            // The next host is the earliest remaining joiner, marked ready because start checks
            // every actor's flag.
            if (s.host == uid && !s.actors.isEmpty()) { s.host = s.actors.keySet().iterator().next(); s.actors.get(s.host).ready = true; }
            s.broadcast();
        } else if (!s.status.equals("finished")) {
            p.forfeited = true;
            // The arena object is queued for deletion and dropped from room.players, but the actor
            // keeps its human reference so results and team checks can still read it.
            if (p.human != null) { s.room.queueDeleteObject(p.human); s.room.players.remove(uid); }
            s.broadcast();
        }
        // With no human left active the session ends as abandoned; for an emptied lobby this marks
        // it finished with no room, so no result is written and tick drops it.
        if (s.actors.values().stream().noneMatch(a -> !a.bot && !a.forfeited)) s.finish(now, "abandoned");
    }

    private static void sendQueue(Actor a, long now) {
        // botsAt is when this actor's own 20 s wait ends; the match actually starts when the
        // oldest waiter reaches 20 s, which can be earlier.
        JsonObject o = object("queue"); o.addProperty("count", QUEUE.size()); o.addProperty("capacity", 10); o.addProperty("botsAt", a.joinedAt + 20000); send(a.client, o);
    }

    private static void tick(long now) {
        // Waiters whose connection closed are dropped before matching, so they are not pulled into
        // a match.
        QUEUE.values().removeIf(a -> a.client.getChannel() == null || !a.client.getChannel().isActive());
        // Start a quick match once four players wait, or the oldest has waited 20 seconds.
        if (QUEUE.size() >= 4 || (!QUEUE.isEmpty() && now - QUEUE.values().iterator().next().joinedAt >= 20000)) {
            // Takes up to ten of the oldest waiters; the first becomes host. With fewer than four,
            // begin adds bots, which also makes the match unranked. Example: three waiters after
            // 20 s become three humans and one bot.
            List<Actor> actors = new ArrayList<>(QUEUE.values()).subList(0, Math.min(10, QUEUE.size()));
            Session s = new Session("quick", 0, actors.get(0).id, now);
            for (Actor a : actors) { QUEUE.remove(a.id); s.actors.put(a.id, a); MEMBERS.put(a.id, s); }
            ROOMS.put(s.code, s); s.begin(actors.size() < 4, now);
        }
        // Iterates a copy because sessions are removed from ROOMS inside the loop.
        for (Session s : new ArrayList<>(ROOMS.values())) {
            s.tick(now);
            // Finished sessions stay for 90 s so players can read results; a lobby emptied by
            // leave is dropped on the next tick.
            if ((s.status.equals("finished") && now - s.finishedAt > 90000) || s.actors.isEmpty()) {
                // Only actors still mapped to this session are sent back to the lobby, so a player
                // who already joined another match is not disturbed.
                for (Actor a : s.actors.values()) if (MEMBERS.get(a.id) == s) { MEMBERS.remove(a.id); SnowWar.PLAYERS.remove(a.id); send(a.client, object("lobby")); }
                ROOMS.remove(s.code);
            }
        }
        // With 50 ms ticks this usually fires once per second, though timing drift can skip a
        // second or fire twice. Rate windows that started over a minute ago are discarded.
        if (now % 1000 < 50) {
            for (Actor a : QUEUE.values()) sendQueue(a, now);
            LIMITS.entrySet().removeIf(e -> now - e.getValue()[0] > 60000);
        }
    }

    /**
     * One participant, human or bot. The final fields are fixed at creation; the rest is mutable
     * state read by the simulation, results and snapshots.
     */
    static class Actor {
        final int id;
        final String name;
        final String figure;
        final String gender;
        final boolean bot;
        final long joinedAt;
        GameClient client;
        HumanObject human;
        SnowWarPlayer helper;
        boolean ready;
        boolean loaded;
        boolean forfeited;
        /**
         * When the connection was first seen closed; 0 means connected or not yet checked.
         */
        long disconnectedAt;
        /**
         * Earliest time the bot may make its next decision.
         */
        long botAt;
        /**
         * Time of the last accepted throw; drives the 250 ms throw cooldown and the throwUntil
         * value sent to clients.
         */
        long throwAt;
        int shots;
        int deaths;
        /**
         * Last read of variable 7 on the human, starting at 5; a death is counted when it drops
         * from above zero to zero.
         */
        int lastHealth = 5;

        Actor(GameClient c, long now) {
            client = c; id = c.getHabbo().getHabboInfo().getId(); name = c.getHabbo().getHabboInfo().getUsername(); figure = c.getHabbo().getHabboInfo().getLook(); gender = c.getHabbo().getHabboInfo().getGender().toString(); bot = false; joinedAt = now;
        }

        /**
         * Bot actor: begin passes a negative id, the name cycles through four entries by index,
         * and it is created ready and loaded so it never holds up start or loading.
         */
        Actor(int id, int index, long now) {
            this.id = id; name = new String[]{"Kar Tilkisi", "Buz Kaptanı", "Kutup Kartalı", "Kar Fırtınası"}[index % 4];
            figure = "hr-100-61.hd-180-1.ch-210-66.lg-270-82.sh-305-62"; gender = "M"; bot = true; ready = true; loaded = true; joinedAt = now;
        }

        /**
         * Per-actor fields for state and result messages; arena fields read 0 or -1 until begin
         * assigns a human object.
         */
        JsonObject json() {
            JsonObject o = new JsonObject(); o.addProperty("id", id); o.addProperty("name", name); o.addProperty("figure", figure); o.addProperty("bot", bot); o.addProperty("ready", ready); o.addProperty("loaded", loaded); o.addProperty("forfeited", forfeited); o.addProperty("team", human == null ? 0 : human.team); o.addProperty("objectId", human == null ? -1 : human.objectId); o.addProperty("hits", human == null ? 0 : human.hits); o.addProperty("kos", human == null ? 0 : human.kills); o.addProperty("deaths", deaths); o.addProperty("shots", shots); o.addProperty("throwUntil", throwAt + 300L); return o;
        }
    }

    /**
     * One match from lobby to finished. status walks lobby, loading, countdown, running, finished;
     * room stays null until begin, so code that reads it either checks for null or runs only after
     * loading starts.
     */
    static class Session {
        final String id = UUID.randomUUID().toString();
        /**
         * Join code made from a random UUID's first six hex characters, uppercased to match the
         * uppercased code handle reads.
         */
        final String code = UUID.randomUUID().toString().substring(0, 6).toUpperCase(Locale.ROOT);
        final String mode;
        final LinkedHashMap<Integer, Actor> actors = new LinkedHashMap<>();
        final int mapIndex;
        int host;
        /**
         * Count of 50 ms simulation steps; every third one applies queued events and advances
         * room.turn.
         */
        int subturn;
        SnowWarRoom room;
        String status = "lobby";
        String reason = "";
        int winner;
        boolean ranked;
        boolean saved;
        long createdAt;
        long startsAt;
        long endsAt;
        long finishedAt;
        /**
         * Simulated clock; trails real time by less than one step unless the 30-step catch-up cap
         * is hit.
         */
        long lastSim;
        long lastBroadcast;
        JsonArray results = new JsonArray();

        /**
         * The map index is clamped to 0..2, so an out-of-range request picks the first or third
         * arena.
         */
        Session(String mode, int map, int host, long now) { this.mode = mode; this.mapIndex = Math.max(0, Math.min(2, map)); this.host = host; createdAt = now; }

        /**
         * Builds the arena, places every actor in it and moves to loading.
         */
        void begin(boolean bots, long now) {
            if (actors.size() < 2 && !bots) throw new IllegalArgumentException("En az iki oyuncu gerekli veya botlarla tamamlamalısın.");
            // Bots are added until four actors exist, with ids -(index+1): two humans get bots -3
            // and -4.
            if (bots) while (actors.size() < 4) { int index = actors.size(); actors.put(-(index + 1), new Actor(-(index + 1), index, now)); }
            // Ranked only for quick matches of at least four actors with no bots.
            ranked = mode.equals("quick") && actors.size() >= 4 && actors.values().stream().noneMatch(a -> a.bot);
            room = new SnowWarRoom(++roomSerial, mapIndex);
            room.objectIdCounter = 0;
            room.arenaType.gameObjects(room.gameObjects, room);
            // Renumber the arena's decor objects from zero.
            List<BaseObject> decor = new ArrayList<>(room.gameObjects.values());
            // Clearing and reinserting keeps map keys equal to the new ids, and objectIdCounter
            // ends one past the last decor object.
            room.gameObjects.clear();
            for (BaseObject obj : decor) { obj.objectId = room.objectIdCounter++; obj._active = true; room.gameObjects.put(obj.objectId, obj); }
            int index = 0;
            for (Actor a : actors.values()) {
                // Actors alternate between teams 1 and 2 in insertion order, so the first is on
                // team 1; only human helpers go into the shared player map.
                HumanObject p = new HumanObject(room, 1 + (index++ % 2)); a.human = p; a.helper = new SnowWarPlayer(a.client == null ? null : a.client.getHabbo()); a.helper.setHumanObject(p); a.helper.setRoom(room);
                p.userId = a.id; p.userName = a.name; p.look = a.figure; p.sex = a.gender; p.motto = ""; p.status = 1; room.addGameObject(p); room.players.put(a.id, p); room.teamPlayers.get(p.team).put(a.id, p); if (!a.bot) SnowWar.PLAYERS.put(a.id, a.helper);
            }
            // createdAt is reset here because tick measures the 15 s loading timeout from it.
            status = "loading"; createdAt = now; room.status = 2; broadcast();
        }

        /**
         * Validates and queues one move, collect or throw. Moves and collects become events
         * applied on the next event step; throws go straight through the helper.
         */
        void action(Actor a, JsonObject cmd, long now) {
            if (!status.equals("running") || a.forfeited || a.human == null) throw new IllegalArgumentException("Maç henüz başlamadı veya oyuncun hazır değil.");
            String kind = text(cmd, "action", ""); HumanObject p = a.human;
            if (kind.equals("move")) {
                int x = number(cmd, "x", -1), y = number(cmd, "y", -1); Tile tile = room.map.getTile(x, y);
                // Closed or out-of-map tiles are ignored without an error; tile coordinates are
                // multiplied by 3200, the same scale bot() divides positions by.
                if (tile == null || !tile.isOpen(p)) return; room.gameEvents.add(new UserMoveEvent(p, x * 3200, y * 3200));
            } else if (kind.equals("collect")) {
                // A collect is queued only while variable 8 is below 5 and variable 11 is not 1.
                if (p.getVariable(8) < 5 && p.getVariable(11) != 1) room.gameEvents.add(new MakeSnowBallEvent(p));
            } else if (kind.equals("throw")) {
                // Throws closer than 250 ms apart are dropped silently.
                if (now - a.throwAt < 250 || !p.canThrowSnowBall()) return;
                // trajectory is clamped to 0..2 and defaults to 1.
                int target = number(cmd, "target", -1); int trajectory = Math.max(0, Math.min(2, number(cmd, "trajectory", 1)));
                // A target counts only if it is an active actor on the other team; any other id
                // falls through to a position throw when x and y are given.
                Actor victim = actors.values().stream().filter(v -> v.human != null && v.human.objectId == target && !v.forfeited && v.human.team != p.team).findFirst().orElse(null);
                if (victim != null) { a.helper.throwSnowballAtHuman(victim.human.objectId, trajectory); a.shots++; a.throwAt = now; }
                else if (cmd.has("x") && cmd.has("y")) { int x = number(cmd, "x", -1), y = number(cmd, "y", -1); if (room.map.getTile(x, y) != null) { a.helper.throwSnowballAtPosition(x * 3200, y * 3200, trajectory); a.shots++; a.throwAt = now; } }
            } else throw new IllegalArgumentException("Bilinmeyen oyun hareketi.");
        }

        void tick(long now) {
            if (status.equals("finished")) return;
            // Players offline for more than 25 seconds forfeit, or leave a lobby. A copy is walked
            // because leaving a lobby removes the actor.
            for (Actor a : new ArrayList<>(actors.values())) {
                // Bots and forfeited actors are never timed out.
                if (a.bot || a.forfeited) continue;
                boolean online = a.client != null && a.client.getChannel() != null && a.client.getChannel().isActive();
                if (online) a.disconnectedAt = 0;
                else if (a.disconnectedAt == 0) a.disconnectedAt = now;
                else if (now - a.disconnectedAt > 25000) leave(a.id, now);
            }
            // Rechecked because a timeout in the loop above can finish the session.
            if (status.equals("finished") || status.equals("lobby")) return;
            // Loading ends when every actor is loaded or forfeited, or after 15 s; then a 3 s
            // countdown and a 120 s match follow, with simulation time starting at startsAt.
            if (status.equals("loading") && (actors.values().stream().allMatch(a -> a.loaded || a.forfeited) || now - createdAt > 15000)) { status = "countdown"; startsAt = now + 3000; endsAt = startsAt + 120000; lastSim = startsAt; broadcast(); }
            if (status.equals("countdown") && now >= startsAt) { status = "running"; room.status = 5; }
            if (status.equals("running")) {
                int steps = 0;
                // Catches up in fixed 50 ms steps to now or endsAt, at most 30 steps per tick.
                // Example: lastSim 1000 and now 1120 run steps at 1050 and 1100, leaving 20 ms for
                // the next tick.
                while (lastSim + 50 <= Math.min(now, endsAt) && steps++ < 30) {
                    lastSim += 50;
                    // Bot decisions and queued events run only on every third step; the list is
                    // copied and cleared before applying, so events added during apply wait for
                    // the next round.
                    if (subturn % 3 == 0) {
                        for (Actor a : actors.values()) if (a.bot && !a.forfeited) bot(a, lastSim);
                        List<BaseEvent> ev = new ArrayList<>(room.gameEvents); room.gameEvents.clear(); for (BaseEvent e : ev) e.onApply();
                    }
                    // Inactive snowballs are removed after each step so snapshots and later steps
                    // skip them.
                    room.subTurn(); room.gameObjects.values().removeIf(obj -> obj instanceof SnowBallObject && !obj._active); subturn++; if (subturn % 3 == 0) room.turn++;
                    // Variable 7 is read after every step so each drop to zero is counted once.
                    for (Actor a : actors.values()) { int hp = a.human.getVariable(7); if (a.lastHealth > 0 && hp == 0) a.deaths++; a.lastHealth = hp; }
                }
                // Ends at endsAt when time runs out; otherwise as abandoned when humans took part
                // but none is still active, or as forfeit when team 1 or team 2 has no active
                // actor, bots counting as active.
                if (now >= endsAt) finish(endsAt, "time");
                else if (actors.values().stream().anyMatch(a -> !a.bot) && actors.values().stream().noneMatch(a -> !a.bot && !a.forfeited)) finish(now, "abandoned");
                else if (Arrays.stream(new int[]{1, 2}).anyMatch(team -> actors.values().stream().noneMatch(a -> !a.forfeited && a.human.team == team))) finish(now, "forfeit");
            }
            // Pushes state at most every 150 ms while loading, counting down or running, and on
            // the tick that finishes the match.
            if (now - lastBroadcast >= 150) { lastBroadcast = now; broadcast(); }
        }

        void bot(Actor a, long now) {
            // Returns while variable 11 is 2, and otherwise spaces decisions 450 ms apart.
            HumanObject p = a.human; if (now < a.botAt || p.getVariable(11) == 2) return; a.botAt = now + 450;
            // With variable 8 at zero the bot only queues a collect.
            if (p.getVariable(8) == 0) { if (p.getVariable(11) != 1) room.gameEvents.add(new MakeSnowBallEvent(p)); return; }
            if (p.getVariable(11) == 1) return;
            // Targets the nearest enemy whose variable 7 is above zero, measuring distance on
            // variables 2 and 3.
            Actor enemy = actors.values().stream().filter(e -> !e.forfeited && e.human.team != p.team && e.human.getVariable(7) > 0).min(Comparator.comparingDouble(e -> Math.hypot(e.human.getVariable(2) - p.getVariable(2), e.human.getVariable(3) - p.getVariable(3)))).orElse(null);
            if (enemy == null) return;
            double distance = Math.hypot(enemy.human.getVariable(2) - p.getVariable(2), enemy.human.getVariable(3) - p.getVariable(3)) / 3200.0;
            // Throws when the enemy is under 12 tiles away, with trajectory 0 under 8 tiles and 1
            // otherwise; else it queues one path step, only while variables 2 and 3 equal
            // variables 14 and 15.
            if (distance < 12 && p.canThrowSnowBall()) { a.helper.throwSnowballAtHuman(enemy.human.objectId, distance < 8 ? 0 : 1); a.shots++; a.throwAt = now; }
            else if (p.getVariable(2) == p.getVariable(14) && p.getVariable(3) == p.getVariable(15)) {
                Tile next = nextStep(p, enemy.human); if (next != null) room.gameEvents.add(new UserMoveEvent(p, next._4gH[0] * 3200, next._4gH[1] * 3200));
            }
        }

        // Breadth-first search; returns the first step towards a tile within 7 tiles of the target.
        Tile nextStep(HumanObject p, HumanObject target) {
            // Searches from variables 4 and 5 of p toward those of target.
            int sx = p.getVariable(4), sy = p.getVariable(5), tx = target.getVariable(4), ty = target.getVariable(5);
            // Each entry holds x, y and the first step on its path; the start carries -1 so it is
            // never returned itself. Visited tiles are keyed as y*1000+x.
            ArrayDeque<int[]> q = new ArrayDeque<>(); Set<Integer> seen = new HashSet<>(); q.add(new int[]{sx, sy, -1, -1}); seen.add(sy * 1000 + sx);
            while (!q.isEmpty()) {
                // The first dequeued tile within distance 7 is the fewest steps away, so its
                // stored first step is returned; null means no such tile is reachable.
                int[] n = q.remove(); if (n[2] >= 0 && Math.hypot(n[0] - tx, n[1] - ty) < 7) return room.map.getTile(n[2], n[3]);
                for (int[] d : new int[][]{{1, 0}, {0, 1}, {-1, 0}, {0, -1}}) {
                    int x = n[0] + d[0], y = n[1] + d[1]; Tile t = room.map.getTile(x, y);
                    // Neighbours of the start record themselves as the first step; deeper tiles
                    // inherit their parent's.
                    if (t != null && t.isOpen(p) && seen.add(y * 1000 + x)) q.add(new int[]{x, y, n[2] < 0 ? x : n[2], n[2] < 0 ? y : n[3]});
                }
            }
            return null;
        }

        void finish(long now, String why) {
            // Repeated calls are ignored. winner is 0 on a tie or with no room, 1 if teamScore[0]
            // leads, else 2.
            if (status.equals("finished")) return; status = "finished"; reason = why; finishedAt = now; winner = room == null ? 0 : room.teamScore[0] == room.teamScore[1] ? 0 : room.teamScore[0] > room.teamScore[1] ? 1 : 2;
            // On forfeit the team that still has an active actor wins, whatever the score.
            if (why.equals("forfeit")) winner = actors.values().stream().anyMatch(a -> !a.forfeited && a.human.team == 1) ? 1 : 2;
            for (Actor a : actors.values()) {
                // Rewards need the actor to have stayed and hit someone or thrown at least three
                // times. Places: 1 for the winning team, 2 for the losers and for everyone on a
                // tie, 3 for forfeited actors.
                if (a.human == null) continue; HumanObject p = a.human; boolean eligible = !a.forfeited && (p.hits > 0 || a.shots >= 3); int place = a.forfeited ? 3 : (winner == 0 ? 2 : p.team == winner ? 1 : 2);
                // stars caps hits plus three per kill at 200. Rewards are paid only in ranked
                // matches: a winner with score 90 gets min(100, 105) = 100, a loser with score 40
                // gets 45.
                JsonObject r = a.json(); r.addProperty("userId", a.id); r.addProperty("place", place); r.addProperty("eligible", eligible); r.addProperty("served", 0); r.addProperty("stars", Math.min(200, p.hits + p.kills * 3)); r.addProperty("score", p.score); r.addProperty("reward", ranked && eligible ? Math.min(100, p.score + (place == 1 ? 15 : 5)) : 0); results.add(r);
            }
            // A record is stored only for sessions that reached an arena and had a human; unranked
            // quick matches are reported as practice.
            if (room != null && actors.values().stream().anyMatch(a -> !a.bot)) {
                JsonObject record = new JsonObject(); record.addProperty("id", id); record.addProperty("game", "snowstorm"); record.addProperty("mode", mode.equals("quick") && !ranked ? "practice" : mode); record.addProperty("ranked", ranked); record.addProperty("finishedAt", now); record.add("results", results); queueResult(record);
            }
            broadcast();
        }

        JsonObject level() {
            // Arena layout sent while loading or on a single-user send: size, height map and each
            // fuse object.
            JsonObject o = new JsonObject(); o.addProperty("width", room.arenaType.arenaWidth); o.addProperty("height", room.arenaType.arenaHeight); o.addProperty("heightMap", room.arenaType.heightMap); JsonArray fuses = new JsonArray();
            for (GameItem f : room.arenaType.fuseObjects) {
                // Item height is multiplied by 3200 and truncated to an int.
                JsonObject d = new JsonObject(); d.addProperty("id", f.itemId); d.addProperty("name", f.baseItem.name); d.addProperty("x", f.X); d.addProperty("y", f.Y); d.addProperty("xDimension", f.baseItem.xDim); d.addProperty("yDimension", f.baseItem.yDim); d.addProperty("direction", f.Rot); d.addProperty("altitude", f.Z); d.addProperty("height", (int) (f.baseItem.height * 3200.0f)); d.addProperty("canStandOn", f.baseItem.allowWalk); JsonObject stuff = new JsonObject();
                // Map-data items copy their entries except imageUrl; other items send their legacy
                // string as state.
                if (f.extraData instanceof MapData) for (Map.Entry<String, String> e : ((MapData) f.extraData).extraData.entrySet()) { if (!e.getKey().equals("imageUrl")) stuff.addProperty(e.getKey(), e.getValue()); } else stuff.addProperty("state", f.extraData.getWallLegacyString());
                d.add("stuff", stuff); fuses.add(d);
            }
            o.add("fuseObjects", fuses); return o;
        }

        JsonObject snapshot(boolean withLevel) {
            // Full state message; the arena part appears only once begin has created a room, and
            // the level only when requested.
            JsonObject o = object("state"); o.addProperty("id", id); o.addProperty("code", code); o.addProperty("status", status); o.addProperty("mode", mode); o.addProperty("ranked", ranked); o.addProperty("host", host); o.addProperty("map", mapIndex); o.addProperty("startsAt", startsAt); o.addProperty("endsAt", endsAt); o.addProperty("finishedAt", finishedAt); o.addProperty("reason", reason); o.addProperty("winner", winner); o.addProperty("saved", saved); o.addProperty("serverNow", System.currentTimeMillis());
            JsonArray people = new JsonArray(); for (Actor a : actors.values()) people.add(a.json()); o.add("players", people); o.add("results", results);
            if (room != null) {
                if (withLevel) o.add("level", level());
                // checksum is zeroed so the GenerateCHECKSUM calls below start from a fresh total
                // for this snapshot.
                o.addProperty("turn", room.turn); room.checksum = 0; JsonArray objects = new JsonArray();
                for (BaseObject obj : room.gameObjects.values()) if (obj._active) {
                    // Variables are sent from index 2 up; index 0 goes out separately as type and
                    // index 1 is not sent.
                    obj.GenerateCHECKSUM(room, 1); JsonObject state = new JsonObject(); state.addProperty("type", obj.getVariable(0)); state.addProperty("id", obj.objectId); JsonArray vars = new JsonArray(); for (int i = 2; i < obj.variablesCount; i++) vars.add(obj.getVariable(i)); state.add("variables", vars); JsonArray strings = new JsonArray();
                    if (obj instanceof HumanObject) { HumanObject h = (HumanObject) obj; strings.add(h.userName); strings.add(h.motto); strings.add(h.look); strings.add(h.sex); }
                    state.add("strings", strings); objects.add(state);
                }
                // The reported checksum adds the turn-based seed to the object total.
                o.add("objects", objects); o.addProperty("checksum", room.checksum + SerializeGameStatus.seed(room.turn)); JsonArray scores = new JsonArray(); scores.add(room.teamScore[0]); scores.add(room.teamScore[1]); o.add("scores", scores);
            }
            return o;
        }

        /**
         * A single-user send always includes the level so a joining or reconnecting client can
         * build the arena.
         */
        void send(int uid) { Actor a = actors.get(uid); if (a != null) NativeSnowStormService.send(a.client, snapshot(true)); }

        /**
         * One packet is built and shared by all recipients; the level is added only during
         * loading, and bots and forfeited actors are skipped.
         */
        void broadcast() { JsonObject packet = snapshot(status.equals("loading")); for (Actor a : actors.values()) if (!a.bot && !a.forfeited) NativeSnowStormService.send(a.client, packet); }
    }

    // Writes the result to the outbox atomically before trying to deliver it.
    private static void queueResult(JsonObject record) {
        // The .tmp file is synced to disk and then renamed, so the drain, which reads only names
        // of a UUID plus .json, never sees a partial file.
        WRITER.execute(() -> {
            try {
                Files.createDirectories(OUTBOX);
                Path tmp = OUTBOX.resolve(record.get("id").getAsString() + ".tmp");
                Path file = OUTBOX.resolve(record.get("id").getAsString() + ".json");
                byte[] bytes = GSON.toJson(record).getBytes(StandardCharsets.UTF_8);
                try (FileOutputStream stream = new FileOutputStream(tmp.toFile())) { stream.write(bytes); stream.getFD().sync(); }
                Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING);
                // Delivery is tried right away on this same thread; if it fails, the scheduled
                // drain retries later.
                drainResults();
            } catch (Exception e) { System.err.println("SnowStorm result journal failed: " + e.getClass().getSimpleName()); }
        });
    }

    // Posts each journaled result with an HMAC-SHA256 signature and deletes it once accepted.
    private static void drainResults() {
        if (!Files.isDirectory(OUTBOX)) return;
        try (Stream<Path> files = Files.list(OUTBOX)) {
            // Session ids are random UUID strings, which match this pattern.
            files.filter(p -> p.getFileName().toString().matches("[a-f0-9-]{36}\\.json")).forEach(file -> {
                try {
                    byte[] body = Files.readAllBytes(file);
                    String key = Emulator.getConfig().getValue("gamecenter.secret", "");
                    // Without a secret of at least 32 characters nothing is sent and the files
                    // stay for a later pass.
                    if (key.length() < 32) return;
                    // gamecenter.results.url takes precedence over gamecenter.url, which has a
                    // built-in default.
                    String base = Emulator.getConfig().getValue("gamecenter.results.url", Emulator.getConfig().getValue("gamecenter.url", "http://127.0.0.1:3040/"));
                    if (!base.endsWith("/")) base += "/";
                    URL url = new URL(base + "internal/snowstorm-results");
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setConnectTimeout(2000); conn.setReadTimeout(3000); conn.setRequestMethod("POST"); conn.setDoOutput(true);
                    Mac mac = Mac.getInstance("HmacSHA256"); mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
                    // The signature covers the exact bytes sent, encoded as unpadded URL-safe
                    // Base64.
                    String signature = Base64.getUrlEncoder().withoutPadding().encodeToString(mac.doFinal(body));
                    conn.setRequestProperty("Content-Type", "application/json"); conn.setRequestProperty("X-Game-Signature", signature);
                    try (OutputStream out = conn.getOutputStream()) { out.write(body); }
                    int status = conn.getResponseCode(); conn.disconnect();
                    // Only status 200 deletes the file; any other status or exception leaves it
                    // for the next pass.
                    if (status == 200) {
                        JsonObject record = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject(); String id = record.get("id").getAsString(); Files.delete(file);
                        // The saved flag is set on LOOP, since the session maps belong to that
                        // thread.
                        LOOP.execute(() -> { for (Session s : ROOMS.values()) if (s.id.equals(id)) { s.saved = true; s.broadcast(); } });
                    }
                } catch (Exception ignored) {}
            });
        } catch (Exception e) { System.err.println("SnowStorm result retry: " + e.getClass().getSimpleName()); }
    }
}
