// Stand-in for the host emulator's user details.
package com.eu.habbo.habbohotel.gameclients;

public class HabboInfo {
    private final int id;
    private final String username, look;
    private final HabboGender gender;

    public HabboInfo(int id, String username, String look, HabboGender gender) { this.id = id; this.username = username; this.look = look; this.gender = gender; }

    public int getId() { return id; }

    public String getUsername() { return username; }

    public String getLook() { return look; }

    public HabboGender getGender() { return gender; }
}
