package to.ares.gamecenter.messages.outgoing.snowwar;

public class Composer {
    /** Appends the int as 4 bytes, big-endian. */
    public static void add(int value, MessageWriter writer) { for (int shift = 24; shift >= 0; shift -= 8) writer.write(value >>> shift); }
}
