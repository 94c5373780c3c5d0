/*
 * Holds one match's state: the arena chosen by index, its tile map, objects keyed by id, and a
 * queue of player events. Ids come from objectIdCounter, which CreateSnowBallEvent also advances.
 * subTurn steps each active object once, in insertion order. The map is built after arenaType is
 * set, because SnowWarMap reads it.
 */
package to.ares.gamecenter.games.snowwar.room;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import to.ares.gamecenter.games.snowwar.events.BaseEvent;
import to.ares.gamecenter.games.snowwar.events.PlayerLeftEvent;
import to.ares.gamecenter.games.snowwar.objects.BaseObject;
import to.ares.gamecenter.games.snowwar.objects.HumanObject;
import to.ares.gamecenter.games.snowwar.room.pathfinding.SnowWarMap;

/** One match's arena, its objects and the events waiting to apply. */
public class SnowWarRoom {
    public final int id;
    public final ArenaType arenaType;
    public final SnowWarMap map;
    public int objectIdCounter, status, turn, checksum;
    public final Map<Integer, BaseObject> gameObjects = new LinkedHashMap<>();
    public final Map<Integer, HumanObject> players = new HashMap<>();
    public final Map<Integer, Map<Integer, HumanObject>> teamPlayers = Map.of(1, new HashMap<>(), 2, new HashMap<>());
    /** Events may queue further events while they apply, even while the list is being read. */
    public final List<BaseEvent> gameEvents = new CopyOnWriteArrayList<>();
    public final int[] teamScore = new int[2];

    /**
     * mapIndex must be 0, 1 or 2, the indexes of ARENAS; any other value throws.
     */
    public SnowWarRoom(int id, int mapIndex) { this.id = id; arenaType = ArenaType.ARENAS[mapIndex]; map = new SnowWarMap(this); }

    public void addGameObject(BaseObject obj) { obj.objectId = objectIdCounter++; gameObjects.put(obj.objectId, obj); }

    /**
     * Leaving is deferred: the human stays active until the queued event applies.
     */
    public void queueDeleteObject(HumanObject human) { gameEvents.add(new PlayerLeftEvent(human)); }

    public void subTurn() { for (BaseObject obj : gameObjects.values()) if (obj._active) obj.subTurn(); }
}
