package to.ares.gamecenter.games.snowwar.room.pathfinding;

import to.ares.gamecenter.games.snowwar.objects.BaseObject;
import to.ares.gamecenter.games.snowwar.objects.HumanObject;
import to.ares.gamecenter.games.snowwar.room.SnowWarRoom;

public class Tile {
    /** The tile's x, y. */
    public final int[] _4gH;
    private final boolean open;
    private final SnowWarRoom room;

    public Tile(SnowWarRoom room, int x, int y, boolean open) { this.room = room; _4gH = new int[]{x, y}; this.open = open; }

    /** Open in the height map, under no furniture that can't be stood on, and no other active human stands here. */
    public boolean isOpen(HumanObject p) {
        if (!open) return false;
        for (BaseObject o : room.gameObjects.values())
            if (o != p && o._active && o instanceof HumanObject && o.getVariable(4) == _4gH[0] && o.getVariable(5) == _4gH[1]) return false;
        return true;
    }
}
