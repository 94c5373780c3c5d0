package to.ares.gamecenter.games.snowwar.objects;

import to.ares.gamecenter.games.snowwar.room.SnowWarRoom;

/**
 * A snowball in flight. Variables: 2, 3 world x, y; 4 height; 5 trajectory; 6 thrower's object id;
 * 7, 8 the world x, y it flies to. Trajectory 0 flies straight and hits the first enemy it passes;
 * 1 and 2 are lobs (2 higher and slower) that hit only where they land.
 */
public class SnowBallObject extends BaseObject {
    public static final int[] SPEED = {1600, 960, 640}, PEAK = {0, 6400, 12800};
    public static final int HIT_RADIUS = 1600, HAND_HEIGHT = 3200;
    public final HumanObject thrower;
    /** The length of the whole flight, for the height along it. */
    private final double flight;

    public SnowBallObject(HumanObject thrower, int x, int y, int trajectory) {
        super(1, 9); this.thrower = thrower;
        variables[2] = thrower.getVariable(2); variables[3] = thrower.getVariable(3); variables[4] = HAND_HEIGHT;
        variables[5] = trajectory; variables[6] = thrower.objectId; variables[7] = x; variables[8] = y;
        flight = Math.hypot(x - variables[2], y - variables[3]);
    }

    @Override
    public void subTurn() {
        int[] v = variables; int dx = v[7] - v[2], dy = v[8] - v[3]; double d = Math.hypot(dx, dy), speed = SPEED[v[5]];
        boolean landed = d <= speed;
        if (landed) { v[2] = v[7]; v[3] = v[8]; } else { v[2] += (int) Math.round(dx * speed / d); v[3] += (int) Math.round(dy * speed / d); }
        double p = flight == 0 ? 1 : 1 - Math.hypot(v[7] - v[2], v[8] - v[3]) / flight;
        v[4] = (int) (HAND_HEIGHT * (1 - p) + PEAK[v[5]] * 4 * p * (1 - p));
        if ((v[5] == 0 || landed) && hit() || landed) _active = false;
    }

    /** Hits the nearest active enemy within reach that still has hit points. */
    private boolean hit() {
        SnowWarRoom room = thrower.room; HumanObject victim = null; double best = HIT_RADIUS;
        for (BaseObject o : room.gameObjects.values()) {
            if (!(o instanceof HumanObject) || !o._active) continue;
            HumanObject h = (HumanObject) o; double d = Math.hypot(h.getVariable(2) - variables[2], h.getVariable(3) - variables[3]);
            if (h.team != thrower.team && h.getVariable(7) > 0 && d <= best) { victim = h; best = d; }
        }
        if (victim == null) return false;
        int points = --victim.variables[7] == 0 ? 5 : 1;
        thrower.hits++; thrower.score += points; room.teamScore[thrower.team - 1] += points;
        if (points == 5) { thrower.kills++; victim.startActivity(2, HumanObject.KNOCKOUT_TURNS); }
        return true;
    }
}
