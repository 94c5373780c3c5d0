/*
 * Writes a UserMoveEvent as the human's object id and the requested world x, y, three ints, to a
 * ServerMessage or as 12 big-endian bytes to a MessageWriter.
 */
package to.ares.gamecenter.messages.outgoing.snowwar.parse;

import com.eu.habbo.messages.ServerMessage;

import to.ares.gamecenter.games.snowwar.events.UserMoveEvent;
import to.ares.gamecenter.messages.outgoing.snowwar.Composer;
import to.ares.gamecenter.messages.outgoing.snowwar.MessageWriter;

public class SerializeGame2EventMove {
    public static void parse(ServerMessage msg, UserMoveEvent evt) { msg.appendInt(evt.human.objectId); msg.appendInt(evt.x); msg.appendInt(evt.y); }

    public static void parse(MessageWriter writer, UserMoveEvent evt) { Composer.add(evt.human.objectId, writer); Composer.add(evt.x, writer); Composer.add(evt.y, writer); }
}
