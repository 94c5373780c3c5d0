/*
 * Writes a MakeSnowBallEvent as the human's object id alone, one int to a ServerMessage or 4
 * big-endian bytes to a MessageWriter.
 */
package to.ares.gamecenter.messages.outgoing.snowwar.parse;

import com.eu.habbo.messages.ServerMessage;

import to.ares.gamecenter.games.snowwar.events.MakeSnowBallEvent;
import to.ares.gamecenter.messages.outgoing.snowwar.Composer;
import to.ares.gamecenter.messages.outgoing.snowwar.MessageWriter;

public class SerializeGame2EventPickSnowBall {
    public static void parse(ServerMessage msg, MakeSnowBallEvent evt) { msg.appendInt(evt.human.objectId); }

    public static void parse(MessageWriter writer, MakeSnowBallEvent evt) { Composer.add(evt.human.objectId, writer); }
}
