/*
 * Writes a PlayerLeftEvent as the leaving human's object id, one int to a ServerMessage or 4
 * big-endian bytes to a MessageWriter.
 */
package to.ares.gamecenter.messages.outgoing.snowwar.parse;

import com.eu.habbo.messages.ServerMessage;

import to.ares.gamecenter.games.snowwar.events.PlayerLeftEvent;
import to.ares.gamecenter.messages.outgoing.snowwar.Composer;
import to.ares.gamecenter.messages.outgoing.snowwar.MessageWriter;

public class SerializeGame2EventPlayerLeft {
    public static void parse(ServerMessage msg, PlayerLeftEvent evt) { msg.appendInt(evt.human.objectId); }

    public static void parse(MessageWriter writer, PlayerLeftEvent evt) { Composer.add(evt.human.objectId, writer); }
}
