/*
 * Turns a player's throw requests into events on its room's queue, acting for its human; setRoom
 * and setHumanObject must be called before either throw method, since both read these fields.
 */
package to.ares.gamecenter.games.snowwar.player;

import com.eu.habbo.habbohotel.gameclients.Habbo;

import to.ares.gamecenter.games.snowwar.events.BallThrowToHumanEvent;
import to.ares.gamecenter.games.snowwar.events.BallThrowToPositionEvent;
import to.ares.gamecenter.games.snowwar.objects.HumanObject;
import to.ares.gamecenter.games.snowwar.room.SnowWarRoom;

/** A player in a match, a user's or a bot's (habbo null), and its human in the room. */
public class SnowWarPlayer {
    public final Habbo habbo;
    public HumanObject human;
    public SnowWarRoom room;

    public SnowWarPlayer(Habbo habbo) { this.habbo = habbo; }

    public void setHumanObject(HumanObject human) { this.human = human; }

    public void setRoom(SnowWarRoom room) { this.room = room; }

    public void throwSnowballAtHuman(int objectId, int trajectory) {
        // A machine or ball id makes the cast throw ClassCastException; an unknown id gives a null
        // target, which throws only when the event applies and reads its position.
        room.gameEvents.add(new BallThrowToHumanEvent(human, (HumanObject) room.gameObjects.get(objectId), trajectory));
    }

    public void throwSnowballAtPosition(int x, int y, int trajectory) {
        room.gameEvents.add(new BallThrowToPositionEvent(human, x, y, trajectory));
    }
}
