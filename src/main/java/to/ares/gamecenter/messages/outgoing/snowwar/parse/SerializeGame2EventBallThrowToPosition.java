/*
 * Writes a BallThrowToPositionEvent as four ints, the thrower's object id, world x, world y and
 * trajectory, to a ServerMessage or as 16 big-endian bytes to a MessageWriter; the point is sent
 * as is, not turned into tiles.
 */
package to.ares.gamecenter.messages.outgoing.snowwar.parse;

import com.eu.habbo.messages.ServerMessage;

import to.ares.gamecenter.games.snowwar.events.BallThrowToPositionEvent;
import to.ares.gamecenter.messages.outgoing.snowwar.Composer;
import to.ares.gamecenter.messages.outgoing.snowwar.MessageWriter;

public class SerializeGame2EventBallThrowToPosition {
    public static void parse(ServerMessage msg, BallThrowToPositionEvent evt) { msg.appendInt(evt.human.objectId); msg.appendInt(evt.x); msg.appendInt(evt.y); msg.appendInt(evt.trajectory); }

    public static void parse(MessageWriter writer, BallThrowToPositionEvent evt) { Composer.add(evt.human.objectId, writer); Composer.add(evt.x, writer); Composer.add(evt.y, writer); Composer.add(evt.trajectory, writer); }
}
