/*
 * Writes an AddBallEvent as two ints, the human's object id then the machine's, to a ServerMessage
 * or as 4-byte big-endian values to a MessageWriter; both overloads keep that order.
 */
package to.ares.gamecenter.messages.outgoing.snowwar.parse;

import com.eu.habbo.messages.ServerMessage;

import to.ares.gamecenter.games.snowwar.events.AddBallEvent;
import to.ares.gamecenter.messages.outgoing.snowwar.Composer;
import to.ares.gamecenter.messages.outgoing.snowwar.MessageWriter;

public class SerializeGame2EventAddBallToMachine {
    public static void parse(ServerMessage msg, AddBallEvent evt) { msg.appendInt(evt.human.objectId); msg.appendInt(evt.machine.objectId); }

    public static void parse(MessageWriter writer, AddBallEvent evt) { Composer.add(evt.human.objectId, writer); Composer.add(evt.machine.objectId, writer); }
}
