/*
 * Writes a SnowWar room's current turn state into an outgoing game-status message, in two forms:
 * one appends to a ServerMessage and one goes through Composer and a MessageWriter. Both write the
 * turn, seed(turn) plus the room checksum, a fixed state value of 1, the event count, and then,
 * for each event, its type code followed by fields from a per-type serializer. When isFull is
 * false, each event's onApply runs right after it is written, so the same list drives both the
 * message and the room update. An event type with no case throws, leaving earlier events written
 * and possibly applied.
 */
package to.ares.gamecenter.messages.outgoing.snowwar.parse;

import com.eu.habbo.Emulator;
import com.eu.habbo.messages.ServerMessage;

import to.ares.gamecenter.games.snowwar.events.AddBallEvent;
import to.ares.gamecenter.games.snowwar.events.BallThrowToHumanEvent;
import to.ares.gamecenter.games.snowwar.events.BallThrowToPositionEvent;
import to.ares.gamecenter.games.snowwar.events.BaseEvent;
import to.ares.gamecenter.games.snowwar.events.CreateSnowBallEvent;
import to.ares.gamecenter.games.snowwar.events.MakeSnowBallEvent;
import to.ares.gamecenter.games.snowwar.events.PickBallEvent;
import to.ares.gamecenter.games.snowwar.events.PlayerLeftEvent;
import to.ares.gamecenter.games.snowwar.events.UserMoveEvent;
import to.ares.gamecenter.games.snowwar.room.SnowWarRoom;
import to.ares.gamecenter.messages.outgoing.snowwar.Composer;
import to.ares.gamecenter.messages.outgoing.snowwar.MessageWriter;

public class SerializeGameStatus {

    public static void parse(ServerMessage msg, SnowWarRoom arena, boolean isFull) {
        int state = 1;
        msg.appendInt(arena.turn);
        msg.appendInt(seed(arena.turn) + arena.checksum);
        msg.appendInt(state);

        // The count comes from the list size before any event is written, so the client expects
        // exactly this many type-plus-body entries.
        msg.appendInt(arena.gameEvents.size());

        for (BaseEvent evt : arena.gameEvents) {
            msg.appendInt(evt.eventType);
            // Every event type is logged at debug level before it is dispatched.
            Emulator.getLogging().logDebugLine(evt.eventType);
            switch (evt.eventType) {
                case 1:
                    SerializeGame2EventPlayerLeft.parse(msg, (PlayerLeftEvent) evt);
                    break;
                case 2:
                    SerializeGame2EventMove.parse(msg, (UserMoveEvent) evt);
                    break;
                case 3:
                    SerializeGame2EventBallThrowToHuman.parse(msg, (BallThrowToHumanEvent) evt);
                    break;
                case 4:
                    SerializeGame2EventBallThrowToPosition.parse(msg, (BallThrowToPositionEvent) evt);
                    break;
                case 7:
                    SerializeGame2EventPickSnowBall.parse(msg, (MakeSnowBallEvent) evt);
                    break;
                case 8:
                    SerializeGame2EventCreateSnowBall.parse(msg, (CreateSnowBallEvent) evt);
                    break;
                case 11:
                    SerializeGame2EventAddBallToMachine.parse(msg, (AddBallEvent) evt);
                    break;
                case 12:
                    SerializeGame2EventPickBallFromGameItem.parse(msg, (PickBallEvent) evt);
                    break;
                // Throwing here leaves a half-built message, and with isFull false the earlier
                // events have already been applied.
                default:
                    throw new UnsupportedOperationException("Not yet implemented");
            }

            // A full snapshot only describes events, while an incremental update also commits each
            // one to the room state.
            if (!isFull)
                evt.onApply();
        }
    }

    /**
     * Unlike parse, the event count is not written up front: a slot is reserved and then patched
     * with the number of events actually written.
     */
    public static void parseNew(MessageWriter writer, SnowWarRoom arena, boolean isFull) {
        int i = 0;
        Composer.add(arena.turn, writer);
        Composer.add(seed(arena.turn) + arena.checksum, writer);
        Composer.add(1, writer);
        // event count is written into the saved slot once all events are serialized
        Composer.add(writer.setSaved(i), writer);

        for (BaseEvent evt : arena.gameEvents) {
            Composer.add(evt.eventType, writer);
            switch (evt.eventType) {
                case 1:
                    SerializeGame2EventPlayerLeft.parse(writer, (PlayerLeftEvent) evt);
                    break;
                case 2:
                    SerializeGame2EventMove.parse(writer, (UserMoveEvent) evt);
                    break;
                case 3:
                    SerializeGame2EventBallThrowToHuman.parse(writer, (BallThrowToHumanEvent) evt);
                    break;
                case 4:
                    SerializeGame2EventBallThrowToPosition.parse(writer, (BallThrowToPositionEvent) evt);
                    break;
                case 7:
                    SerializeGame2EventPickSnowBall.parse(writer, (MakeSnowBallEvent) evt);
                    break;
                case 8:
                    SerializeGame2EventCreateSnowBall.parse(writer, (CreateSnowBallEvent) evt);
                    break;
                case 11:
                    SerializeGame2EventAddBallToMachine.parse(writer, (AddBallEvent) evt);
                    break;
                case 12:
                    SerializeGame2EventPickBallFromGameItem.parse(writer, (PickBallEvent) evt);
                    break;
                default:
                    throw new UnsupportedOperationException("Not yet implemented");
            }

            if (!isFull)
                evt.onApply();
            // i counts only events that got past the switch, so it always matches the entries in
            // the body.
            i++;
        }
        writer.writeSaved(i);
    }

    // xorshift of the turn number, combined with the checksum for the client's sync check
    public static int seed(int turn) {
        // Zero is replaced because every shift and xor of 0 stays 0, which would give a constant
        // seed.
        if (turn == 0) {
            turn = -1;
        }

        // Worked for turn 1: 1 ^ (1<<13) = 8193; 8193 >> 17 is 0, so it stays 8193; 8193 ^
        // (8193<<5) = 270369.
        turn ^= turn << 13;
        // The arithmetic >> copies the sign bit, so negative values stay negative here; overflow
        // from << wraps silently.
        turn ^= turn >> 17;
        turn ^= turn << 5;
        return turn;
    }
}
