package to.ares.gamecenter.games.snowwar.data;

import com.eu.habbo.messages.ServerMessage;

/** Item data of type 0: one string. The other kinds extend it. */
public class LegacyData {
    public String data;

    public LegacyData(String data) { this.data = data; }

    public int getType() { return 0; }

    public void serializeComposer(ServerMessage msg) { msg.appendString(data); }

    public String getWallLegacyString() { return data; }
}
