// Stand-in for the host emulator's signed-in user.
package com.eu.habbo.habbohotel.gameclients;

public class Habbo {
    private final HabboInfo habboInfo;

    public Habbo(HabboInfo habboInfo) { this.habboInfo = habboInfo; }

    public HabboInfo getHabboInfo() { return habboInfo; }
}
