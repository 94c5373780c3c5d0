package to.ares.gamecenter.games.snowwar.room.items;

import to.ares.gamecenter.games.snowwar.config.ItemConfig;
import to.ares.gamecenter.games.snowwar.data.LegacyData;

/** A piece of an arena's furniture, placed on tile X, Y at altitude Z, turned to Rot. */
public class GameItem extends BaseItem {
    public final int itemId;
    public final ItemConfig baseItem;
    public final int X, Y, Rot;
    public final double Z;

    public GameItem(int itemId, ItemConfig baseItem, int X, int Y, double Z, int Rot, LegacyData extraData) {
        this.itemId = itemId; this.baseItem = baseItem; this.X = X; this.Y = Y; this.Z = Z; this.Rot = Rot; this.extraData = extraData;
    }
}
