/*
 * Holds an item's extra data, which GameItem sets in its constructor.
 */
package to.ares.gamecenter.games.snowwar.room.items;

import to.ares.gamecenter.games.snowwar.data.LegacyData;

public class BaseItem {
    public LegacyData extraData;
}
