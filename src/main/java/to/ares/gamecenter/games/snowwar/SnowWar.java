package to.ares.gamecenter.games.snowwar;

import java.util.HashMap;
import java.util.Map;

import to.ares.gamecenter.games.snowwar.player.SnowWarPlayer;

public class SnowWar {
    /** The humans in a live match, by user id. */
    public static Map<Integer, SnowWarPlayer> PLAYERS = new HashMap<>();
}
