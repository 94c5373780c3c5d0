/*
 * Builds a grid of tiles indexed [x][y] from the arena's height map and furniture; a tile is open
 * only if its map character is '0' and no unwalkable furniture covers it.
 */
package to.ares.gamecenter.games.snowwar.room.pathfinding;

import to.ares.gamecenter.games.snowwar.room.ArenaType;
import to.ares.gamecenter.games.snowwar.room.SnowWarRoom;
import to.ares.gamecenter.games.snowwar.room.items.GameItem;

/** The tiles of a room's arena. */
public class SnowWarMap {
    private final Tile[][] tiles;

    public SnowWarMap(SnowWarRoom room) {
        ArenaType arena = room.arenaType; String[] rows = arena.heightMap.split("\r");
        boolean[][] blocked = new boolean[arena.arenaWidth][arena.arenaHeight];
        // Each unwalkable item blocks xDim by yDim tiles from its X, Y and ignores rotation, so
        // the billboard at Rot 2 still covers three tiles along x.
        for (GameItem item : arena.fuseObjects) if (!item.baseItem.allowWalk)
            for (int x = item.X; x < item.X + item.baseItem.xDim; x++) for (int y = item.Y; y < item.Y + item.baseItem.yDim; y++) blocked[x][y] = true;
        tiles = new Tile[arena.arenaWidth][arena.arenaHeight];
        for (int x = 0; x < arena.arenaWidth; x++) for (int y = 0; y < arena.arenaHeight; y++) tiles[x][y] = new Tile(room, x, y, rows[y].charAt(x) == '0' && !blocked[x][y]);
    }

    /** The tile at x, y, or null outside the arena. */
    public Tile getTile(int x, int y) { return x < 0 || y < 0 || x >= tiles.length || y >= tiles[0].length ? null : tiles[x][y]; }
}
