// Stand-in for the host emulator's gender enum.
package com.eu.habbo.habbohotel.gameclients;

public enum HabboGender { M, F }
