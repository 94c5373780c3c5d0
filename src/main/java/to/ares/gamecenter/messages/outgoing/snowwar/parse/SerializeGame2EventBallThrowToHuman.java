/*
 * Writes a BallThrowToHumanEvent as three ints: the thrower's object id, the target's object id
 * and the trajectory. The MessageWriter overload writes each as 4 big-endian bytes, 12 bytes in
 * all, in the same order.
 */
package to.ares.gamecenter.messages.outgoing.snowwar.parse;

import com.eu.habbo.messages.ServerMessage;

import to.ares.gamecenter.games.snowwar.events.BallThrowToHumanEvent;
import to.ares.gamecenter.messages.outgoing.snowwar.Composer;
import to.ares.gamecenter.messages.outgoing.snowwar.MessageWriter;

public class SerializeGame2EventBallThrowToHuman {
    public static void parse(ServerMessage msg, BallThrowToHumanEvent evt) { msg.appendInt(evt.human.objectId); msg.appendInt(evt.target.objectId); msg.appendInt(evt.trajectory); }

    public static void parse(MessageWriter writer, BallThrowToHumanEvent evt) { Composer.add(evt.human.objectId, writer); Composer.add(evt.target.objectId, writer); Composer.add(evt.trajectory, writer); }
}
