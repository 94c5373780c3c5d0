package to.ares.gamecenter.games.snowwar;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import to.ares.gamecenter.games.snowwar.events.*;
import to.ares.gamecenter.games.snowwar.objects.HumanObject;
import to.ares.gamecenter.games.snowwar.objects.SnowBallMachineObject;
import to.ares.gamecenter.games.snowwar.room.SnowWarRoom;

/**
 * Drives SnowWarRoom directly, with no service or clock. Each test places humans, queues events,
 * runs sub-turns and reads variables.
 */
class EngineTest {
    final SnowWarRoom room = new SnowWarRoom(1, 0);

    /** A human of that team standing on tile x, y with 5 snowballs. */
    HumanObject human(int team, int x, int y) {
        HumanObject h = new HumanObject(room, team); room.addGameObject(h);
        // Positions are 3200 per tile. Variables 14 and 15 take the same values as 2 and 3; a
        // UserMoveEvent sets 14 to its target, as SerializeTest shows.
        int[] v = h.variables; v[2] = v[14] = x * 3200; v[3] = v[15] = y * 3200; v[4] = x; v[5] = y; v[8] = 5;
        return h;
    }

    /** Sub-turns as the service runs them: queued events apply on every third. */
    void run(int subTurns) {
        for (int i = 0; i < subTurns; i++) {
            // The queue is copied and cleared first, so events queued while applying wait for a
            // later round. Rounds apply at i = 0, 3, 6 and so on, so run(1) applies once and runs
            // one sub-turn.
            if (i % 3 == 0) { List<BaseEvent> ev = new ArrayList<>(room.gameEvents); room.gameEvents.clear(); ev.forEach(BaseEvent::onApply); }
            room.subTurn();
        }
    }

    @Test
    void aStraightBallHitsTheFirstEnemyItPassesAndALobOnlyWhereItLands() {
        HumanObject a = human(1, 2, 6), near = human(2, 6, 6), far = human(2, 12, 6);
        // A straight throw at far, on the same row, hits near, which stands in the way: near drops
        // to 4 and far stays at 5.
        room.gameEvents.add(new BallThrowToHumanEvent(a, far, 0)); run(60);
        assertArrayEquals(new int[]{4, 5}, new int[]{near.getVariable(7), far.getVariable(7)});
        // The lob flies toward where far stood, but far walks off to row 12 and is not hit.
        room.gameEvents.add(new BallThrowToHumanEvent(a, far, 1)); room.gameEvents.add(new UserMoveEvent(far, 12 * 3200, 12 * 3200)); run(80);
        assertEquals(5, far.getVariable(7), "the lob landed where the target had stood");
        room.gameEvents.add(new BallThrowToPositionEvent(a, near.getVariable(2), near.getVariable(3), 2)); run(120);
        assertEquals(3, near.getVariable(7));
        // The thrower has used 3 of its 5 balls, leaving 2. Two throws hit, for 2 points, and team
        // 1's score is at index 0.
        assertArrayEquals(new int[]{2, 2, 2, 2}, new int[]{a.hits, a.score, room.teamScore[0], a.getVariable(8)});
    }

    @Test
    void aKnockOutStopsTheHumanForAFewSecondsThenRestoresItsHitPoints() {
        HumanObject a = human(1, 2, 6), b = human(2, 5, 6);
        b.variables[7] = 1;
        room.gameEvents.add(new BallThrowToHumanEvent(a, b, 0)); run(9);
        // A hit at 1 point takes it to 0, sets variable 11 to 2, counts a kill, and scores 5.
        assertArrayEquals(new int[]{0, 2, 1, 5, 5}, new int[]{b.getVariable(7), b.getVariable(11), a.kills, a.score, room.teamScore[0]});
        // The knocked-out human ignores both its move and its throw: it stays at 5 × 3200, and a
        // keeps 5.
        room.gameEvents.add(new UserMoveEvent(b, 9 * 3200, 6 * 3200)); room.gameEvents.add(new BallThrowToHumanEvent(b, a, 0)); run(40);
        assertEquals(5 * 3200, b.getVariable(2)); assertEquals(5, a.getVariable(7)); assertFalse(b.canThrowSnowBall());
        // b is still out 49 sub-turns after the knock-out, and back to 5 with throws allowed by
        // 79.
        run(30);
        assertEquals(5, b.getVariable(7)); assertTrue(b.canThrowSnowBall());
    }

    @Test
    void walkingStopsAtBlockedTilesAndLeftHumansNeitherBlockNorGetHit() {
        HumanObject a = human(1, 6, 4), b = human(2, 9, 4);
        // The walk toward 12, 4 stops on tile 7 because of the tree at 8, 4; b's tile at 9, 4 is
        // closed too.
        room.gameEvents.add(new UserMoveEvent(a, 12 * 3200, 4 * 3200)); run(30);
        assertEquals(7, a.getVariable(4), "the tree at 8, 4 stops the walk");
        assertFalse(room.map.getTile(9, 4).isOpen(a));
        // Three sub-turns include an apply round, and after them the deleted human frees its tile.
        room.queueDeleteObject(b); run(3);
        assertTrue(room.map.getTile(9, 4).isOpen(a));
        // A ball thrown at the deleted human's spot leaves it at 5.
        room.gameEvents.add(new BallThrowToPositionEvent(a, b.getVariable(2), b.getVariable(3), 0)); run(30);
        assertEquals(5, b.getVariable(7));
    }

    @Test
    void machinesGiveAndTakeSnowballsWithinTheLimits() {
        room.arenaType.gameObjects(room.gameObjects, room);
        SnowBallMachineObject m = (SnowBallMachineObject) room.gameObjects.values().iterator().next();
        HumanObject a = human(1, 2, 6);
        // a already holds 5, the limit, so the pick changes nothing and the two adds move 2 balls,
        // leaving a with 3.
        room.gameEvents.add(new PickBallEvent(a, m)); room.gameEvents.add(new AddBallEvent(a, m)); room.gameEvents.add(new AddBallEvent(a, m)); run(1);
        assertArrayEquals(new int[]{3, 7}, new int[]{a.getVariable(8), m.getVariable(4)});
        a.variables[8] = 0; m.variables[4] = 0;
        // With both sides empty, the pick, the add and the throw all fail. run(4) reaches the
        // rounds at 0 and 3, so the queue ends empty.
        room.gameEvents.add(new PickBallEvent(a, m)); room.gameEvents.add(new AddBallEvent(a, m)); room.gameEvents.add(new BallThrowToPositionEvent(a, 0, 0, 0)); run(4);
        assertArrayEquals(new int[]{0, 0}, new int[]{a.getVariable(8), m.getVariable(4)}); assertTrue(room.gameEvents.isEmpty());
    }
}
