/*
 * Writes a CreateSnowBallEvent as five ints: the ball id taken when the event was built, the
 * thrower's object id, target x, target y and trajectory. The MessageWriter overload writes them
 * as 20 big-endian bytes in that order.
 */
package to.ares.gamecenter.messages.outgoing.snowwar.parse;

import com.eu.habbo.messages.ServerMessage;

import to.ares.gamecenter.games.snowwar.events.CreateSnowBallEvent;
import to.ares.gamecenter.messages.outgoing.snowwar.Composer;
import to.ares.gamecenter.messages.outgoing.snowwar.MessageWriter;

public class SerializeGame2EventCreateSnowBall {
    public static void parse(ServerMessage msg, CreateSnowBallEvent evt) { msg.appendInt(evt.ballId); msg.appendInt(evt.human.objectId); msg.appendInt(evt.x); msg.appendInt(evt.y); msg.appendInt(evt.trajectory); }

    public static void parse(MessageWriter writer, CreateSnowBallEvent evt) { Composer.add(evt.ballId, writer); Composer.add(evt.human.objectId, writer); Composer.add(evt.x, writer); Composer.add(evt.y, writer); Composer.add(evt.trajectory, writer); }
}
