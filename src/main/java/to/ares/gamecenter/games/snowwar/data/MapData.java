package to.ares.gamecenter.games.snowwar.data;

import java.util.LinkedHashMap;
import java.util.Map;

import com.eu.habbo.messages.ServerMessage;

/** Item data of type 1: key and value pairs, written as the count, then each key and value. */
public class MapData extends LegacyData {
    public Map<String, String> extraData = new LinkedHashMap<>();

    public MapData() { super(""); }

    @Override
    public int getType() { return 1; }

    @Override
    public void serializeComposer(ServerMessage msg) {
        msg.appendInt(extraData.size());
        for (Map.Entry<String, String> e : extraData.entrySet()) { msg.appendString(e.getKey()); msg.appendString(e.getValue()); }
    }
}
