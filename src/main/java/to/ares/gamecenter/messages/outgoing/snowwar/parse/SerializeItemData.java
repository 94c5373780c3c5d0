/*
 * Appends an item's extra-data type code, then lets that extra data write its own fields.
 */
package to.ares.gamecenter.messages.outgoing.snowwar.parse;

import com.eu.habbo.messages.ServerMessage;

import to.ares.gamecenter.games.snowwar.config.ItemConfig;
import to.ares.gamecenter.games.snowwar.room.items.BaseItem;

public class SerializeItemData {
    public static void parse(ServerMessage msg, ItemConfig baseItem, BaseItem item) {
        msg.appendInt(item.extraData.getType());
        item.extraData.serializeComposer(msg);
    }
}
