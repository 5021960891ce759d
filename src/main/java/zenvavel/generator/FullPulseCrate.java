package zenvavel.generator;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Objects;

/**
 * A named speed of a turbo system: the widths of the half-waves the encoder writes, in
 * microseconds, the length of the pilot tone and the gap after each block.
 */
public class FullPulseCrate {

    /**
     * Name shown in the pulses combo box.
     */
    public String name;
    /**
     * Half-wave of the pilot tone.
     */
    public int pilot;
    /**
     * Number of pilot tone half-waves before each block.
     */
    public int pilotCount;
    /**
     * First half-wave of the sync.
     */
    public int sync1;
    /**
     * Second half-wave of the sync.
     */
    public int sync2;
    /**
     * Half-wave of a 0 bit; a bit is two half-waves.
     */
    public int zero;
    /**
     * Half-wave of a 1 bit.
     */
    public int one;
    /**
     * Silence after each block, in milliseconds.
     */
    public int gap;

    /**
     * Creates pulses.
     *
     * @param name name
     * @param pilot pilot half-wave
     * @param pilotCount pilot half-waves a block
     * @param sync1 first sync half-wave
     * @param sync2 second sync half-wave
     * @param zero half-wave of a 0 bit
     * @param one half-wave of a 1 bit
     * @param gap silence after a block in milliseconds
     */
    public FullPulseCrate(String name, int pilot, int pilotCount, int sync1, int sync2, int zero, int one, int gap) {
        this.name = name;
        this.pilot = pilot;
        this.pilotCount = pilotCount;
        this.sync1 = sync1;
        this.sync2 = sync2;
        this.zero = zero;
        this.one = one;
        this.gap = gap;
    }

    /**
     * Returns pulses with no name and no widths, for items that need none.
     *
     * @return empty pulses
     */
    public static FullPulseCrate getEmpty() {
        // All widths are 0, so an encoder at these pulses emits no half-wave: emit drops lengths
        // that round to 0 samples.
        return new FullPulseCrate("", 0, 0, 0, 0, 0, 0, 0);
    }

    /**
     * Returns an independent copy.
     *
     * @return copy
     */
    public FullPulseCrate getCopy() {
        // Every field is an int or a String, so the copy shares no state that can be changed
        // through it.
        return new FullPulseCrate(name, pilot, pilotCount, sync1, sync2, zero, one, gap);
    }

    /**
     * Writes the pulses to a stream.
     *
     * @param dos stream
     * @throws IOException on a write error
     */
    public void saveToStream(DataOutputStream dos) throws IOException {
        // The field order here is the stream format; loadFromStream reads the same order, so both
        // must change together. writeUTF throws on a null name.
        dos.writeUTF(name);
        for (int v : new int[]{pilot, pilotCount, sync1, sync2, zero, one, gap}) {
            dos.writeInt(v);
        }
    }

    /**
     * Reads pulses written by {@link #saveToStream}.
     *
     * @param dis stream
     * @return the pulses
     * @throws IOException on a read error
     */
    public static FullPulseCrate loadFromStream(DataInputStream dis) throws IOException {
        // Java evaluates arguments left to right, so the reads arrive in the order saveToStream
        // wrote them.
        return new FullPulseCrate(dis.readUTF(), dis.readInt(), dis.readInt(), dis.readInt(), dis.readInt(), dis.readInt(), dis.readInt(), dis.readInt());
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof FullPulseCrate)) {
            return false;
        }
        FullPulseCrate p = (FullPulseCrate) o;
        return name.equals(p.name) && pilot == p.pilot && pilotCount == p.pilotCount && sync1 == p.sync1
                && sync2 == p.sync2 && zero == p.zero && one == p.one && gap == p.gap;
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields equals compares, so equal pulses hash alike.
        return Objects.hash(name, pilot, pilotCount, sync1, sync2, zero, one, gap);
    }

    @Override
    public String toString() {
        // The pulses combo box shows this text.
        return name;
    }
}
