package to.ares.gamecenter.games.snowwar.room;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import to.ares.gamecenter.games.snowwar.config.ItemConfig;
import to.ares.gamecenter.games.snowwar.data.LegacyData;
import to.ares.gamecenter.games.snowwar.data.MapData;
import to.ares.gamecenter.games.snowwar.objects.BaseObject;
import to.ares.gamecenter.games.snowwar.objects.SnowBallMachineObject;
import to.ares.gamecenter.games.snowwar.room.items.GameItem;

/** An arena: its size, its height map (rows of 0 open and x blocked, split by \r) and its furniture. */
public class ArenaType {
    public static final ItemConfig MACHINE = new ItemConfig("snowball_machine", 1, 1, 1.0f, false), TREE = new ItemConfig("snow_tree", 1, 1, 3.0f, false),
            ICE = new ItemConfig("ice_floor", 2, 2, 0.0f, true), BILLBOARD = new ItemConfig("billboard", 3, 1, 2.5f, false);
    public static final ArenaType[] ARENAS = {new ArenaType(24, 16, 8, 4, 10, 10), new ArenaType(26, 18, 7, 3, 9, 9, 11, 14), new ArenaType(22, 20, 6, 6, 9, 12, 10, 3)};
    public final int arenaWidth, arenaHeight;
    public final String heightMap;
    public final List<GameItem> fuseObjects = new ArrayList<>();

    /**
     * Snow walls round the edge, a billboard on the far wall, ice to stand on in the middle, a snowball
     * machine near each team's edge, and trees at the given x, y pairs and at their mirror images.
     */
    ArenaType(int width, int height, int... trees) {
        arenaWidth = width; arenaHeight = height;
        StringBuilder rows = new StringBuilder();
        for (int y = 0; y < height; y++) {
            if (y > 0) rows.append('\r');
            for (int x = 0; x < width; x++) rows.append(x == 0 || y == 0 || x == width - 1 || y == height - 1 ? 'x' : '0');
        }
        heightMap = rows.toString();
        MapData board = new MapData(); board.extraData.put("imageUrl", "snowwar/billboard.png"); board.extraData.put("text", "Kar Savaşı");
        add(BILLBOARD, width / 2 - 1, 0, 2, board);
        add(ICE, width / 2 - 1, height / 2 - 1, 0, new LegacyData(""));
        add(MACHINE, 3, height - 3, 2, new LegacyData("5"));
        add(MACHINE, width - 4, 2, 6, new LegacyData("5"));
        for (int i = 0; i + 1 < trees.length; i += 2) { add(TREE, trees[i], trees[i + 1], 0, new LegacyData("")); add(TREE, width - 1 - trees[i], height - 1 - trees[i + 1], 0, new LegacyData("")); }
    }

    private void add(ItemConfig config, int x, int y, int rot, LegacyData data) { fuseObjects.add(new GameItem(fuseObjects.size() + 1, config, x, y, 0.0, rot, data)); }

    /** Puts a snowball machine object, holding 5, for each machine of the arena, keyed by its item id. */
    public void gameObjects(Map<Integer, BaseObject> objects, SnowWarRoom room) {
        for (GameItem item : fuseObjects) if (item.baseItem == MACHINE) {
            SnowBallMachineObject machine = new SnowBallMachineObject(item.X * 3200, item.Y * 3200, 5); machine.objectId = item.itemId; objects.put(machine.objectId, machine);
        }
    }
}
