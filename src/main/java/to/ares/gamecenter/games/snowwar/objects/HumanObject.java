package to.ares.gamecenter.games.snowwar.objects;

import to.ares.gamecenter.games.snowwar.room.SnowWarRoom;
import to.ares.gamecenter.games.snowwar.room.pathfinding.Tile;

/**
 * A player's figure. Variables: 2, 3 world x, y; 4, 5 tile x, y; 6 direction (0..7); 7 hit points;
 * 8 snowballs in hand; 9 team; 10 sub-turns left of the activity; 11 activity (0 idle, 1 making a
 * snowball, 2 knocked out); 12, 13 unused; 14, 15 the world x, y it walks to.
 */
public class HumanObject extends BaseObject {
    public static final int SPEED = 640, MAKE_TURNS = 20, KNOCKOUT_TURNS = 60;
    public final SnowWarRoom room;
    public final int team;
    public int hits, kills, score, userId, status;
    public String userName, look, sex, motto;

    /** Stands on the first free open tile from its team's edge: team 1 from low x, team 2 from high x. */
    public HumanObject(SnowWarRoom room, int team) {
        super(5, 16); this.room = room; this.team = team;
        int w = room.arenaType.arenaWidth, h = room.arenaType.arenaHeight;
        search:
        for (int i = 0; i < w; i++) for (int y = 0; y < h; y++) {
            int x = team == 1 ? i : w - 1 - i; Tile t = room.map.getTile(x, y);
            if (t != null && t.isOpen(this)) { setPosition(x * 3200, y * 3200); break search; }
        }
        variables[7] = 5; variables[9] = team; variables[14] = variables[2]; variables[15] = variables[3];
    }

    void setPosition(int x, int y) { variables[2] = x; variables[3] = y; variables[4] = x / 3200; variables[5] = y / 3200; }

    public boolean canThrowSnowBall() { return variables[7] > 0 && variables[8] > 0 && variables[11] == 0; }

    /** Starts an activity (1 making a snowball, 2 knocked out) and stops walking. */
    public void startActivity(int activity, int turns) { variables[11] = activity; variables[10] = turns; stop(); }

    public void stop() { variables[14] = variables[2]; variables[15] = variables[3]; }

    @Override
    public void subTurn() {
        int[] v = variables;
        if (v[11] != 0) {
            if (--v[10] > 0) return;
            if (v[11] == 1) v[8] = Math.min(5, v[8] + 1); else v[7] = 5;
            v[11] = 0; return;
        }
        int dx = v[14] - v[2], dy = v[15] - v[3]; double d = Math.hypot(dx, dy);
        if (d == 0) return;
        int x = d <= SPEED ? v[14] : v[2] + (int) Math.round(dx * SPEED / d), y = d <= SPEED ? v[15] : v[3] + (int) Math.round(dy * SPEED / d);
        Tile t = room.map.getTile(x / 3200, y / 3200);
        if (t == null || !t.isOpen(this)) { stop(); return; }
        setPosition(x, y); v[6] = (int) Math.round(Math.atan2(dy, dx) / (Math.PI / 4)) & 7;
    }
}
