package to.ares.gamecenter.games.snowwar.objects;

import to.ares.gamecenter.games.snowwar.room.SnowWarRoom;

/** A game object: its state is a row of int variables, variable 0 its type and 1 its id. */
public abstract class BaseObject {
    public int objectId;
    public boolean _active = true;
    public final int variablesCount;
    public final int[] variables;

    protected BaseObject(int type, int variablesCount) {
        this.variablesCount = variablesCount; variables = new int[variablesCount]; variables[0] = type;
    }

    public int getVariable(int i) { return i == 1 ? objectId : variables[i]; }

    /** One 50 ms step. */
    public void subTurn() {}

    public void GenerateCHECKSUM(SnowWarRoom room, int k) {
        int sum = 0;
        for (int i = 0; i < variablesCount; i++) sum += (i + 1) * getVariable(i);
        room.checksum += k * sum;
    }
}
