/*
 * Checks the bytes written for a game status and for item data. The status holds the turn, the
 * checksum plus the turn's seed, then each queued event. One call applies the events and the other
 * does not, and the legacy ServerMessage writer and MessageWriter must write the same bytes. Item
 * data writes a type, then either a string or key and value pairs.
 */
package to.ares.gamecenter.messages.outgoing.snowwar.parse;

import static org.junit.jupiter.api.Assertions.*;

import com.eu.habbo.messages.ServerMessage;
import io.netty.buffer.ByteBufUtil;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;

import org.junit.jupiter.api.Test;

import to.ares.gamecenter.games.snowwar.events.UserMoveEvent;
import to.ares.gamecenter.games.snowwar.objects.HumanObject;
import to.ares.gamecenter.games.snowwar.player.SnowWarPlayer;
import to.ares.gamecenter.games.snowwar.room.SnowWarRoom;
import to.ares.gamecenter.games.snowwar.room.items.GameItem;
import to.ares.gamecenter.messages.outgoing.snowwar.MessageWriter;

class SerializeTest {
    static byte[] bytes(ServerMessage msg) { return ByteBufUtil.getBytes(msg.getBuffer()); }

    /**
     * Reads big-endian ints, which is ByteBuffer's default order; any last bytes short of 4 are
     * dropped.
     */
    static int[] ints(byte[] bytes) { IntBuffer b = ByteBuffer.wrap(bytes).asIntBuffer(); int[] out = new int[b.remaining()]; b.get(out); return out; }

    @Test
    void gameStatusWritesTurnSeededChecksumAndEventsAndAppliesThemOnlyWhenIncremental() {
        SnowWarRoom room = new SnowWarRoom(1, 0);
        HumanObject a = new HumanObject(room, 1); room.addGameObject(a);
        HumanObject b = new HumanObject(room, 2); room.addGameObject(b);
        SnowWarPlayer player = new SnowWarPlayer(null); player.setHumanObject(a); player.setRoom(room);
        // a gets a single snowball, so the throw below uses up its last one.
        a.variables[8] = 1; room.turn = 7; room.checksum = 100;
        room.gameEvents.add(new UserMoveEvent(a, 6400, 9600)); player.throwSnowballAtHuman(b.objectId, 2);
        ServerMessage full = new ServerMessage(1); SerializeGameStatus.parse(full, room, true);
        // The move event is written as type 2 with the object and x, y, and the throw as type 3
        // with the thrower, the target and trajectory 2.
        assertArrayEquals(new int[]{7, SerializeGameStatus.seed(7) + 100, 1, 2, 2, a.objectId, 6400, 9600, 3, a.objectId, b.objectId, 2}, ints(bytes(full)));
        assertEquals(a.getVariable(2), a.getVariable(14), "a full status applies nothing");
        assertEquals(270369, SerializeGameStatus.seed(1)); assertEquals(SerializeGameStatus.seed(-1), SerializeGameStatus.seed(0));

        // Here false makes the events apply, as the checks below show: variable 14 moves to the
        // target 6400 and a's snowball is spent.
        MessageWriter writer = new MessageWriter(); SerializeGameStatus.parseNew(writer, room, false);
        assertArrayEquals(bytes(full), writer.toByteArray());
        assertEquals(6400, a.getVariable(14)); assertEquals(0, a.getVariable(8));
        // Dropping the move and the throw leaves only what the throw queued when it was applied.
        room.gameEvents.subList(0, 2).clear();
        ServerMessage next = new ServerMessage(1); SerializeGameStatus.parse(next, room, false);
        // That event is type 8, carrying the new ball's id 2, the thrower, the target's position
        // and trajectory 2.
        assertArrayEquals(new int[]{7, SerializeGameStatus.seed(7) + 100, 1, 1, 8, 2, a.objectId, b.getVariable(2), b.getVariable(3), 2}, ints(bytes(next)), "the queued ball carries its id");
        assertTrue(room.gameObjects.containsKey(2));
    }

    @Test
    void itemDataWritesItsTypeThenTheLegacyStringOrTheMapPairs() {
        SnowWarRoom room = new SnowWarRoom(1, 1);
        GameItem board = room.arenaType.fuseObjects.get(0), machine = room.arenaType.fuseObjects.get(2);
        ServerMessage msg = new ServerMessage(1);
        SerializeItemData.parse(msg, board.baseItem, board); SerializeItemData.parse(msg, machine.baseItem, machine);
        // The billboard writes type 1, a count of 2, then its key and value pairs; the machine
        // writes type 0 and the string "5".
        ServerMessage expected = new ServerMessage(1).appendInt(1).appendInt(2).appendString("imageUrl").appendString("snowwar/billboard.png").appendString("text").appendString("Kar Savaşı").appendInt(0).appendString("5");
        assertArrayEquals(bytes(expected), bytes(msg));
    }
}
