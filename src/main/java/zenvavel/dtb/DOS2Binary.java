package zenvavel.dtb;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

/**
 * Atari DOS 2 binary file: a $FFFF header, then segments of a start address, an end address
 * (both little endian) and the bytes between them, each optionally preceded by another $FFFF.
 * Segments that write $2E0-$2E1 set the RUN vector, those that write $2E2-$2E3 set an INIT
 * vector that runs once the segment is loaded.
 */
public class DOS2Binary {

    /**
     * RUN vector at $2E0-$2E1 and INIT vector at $2E2-$2E3, both low byte first.
     */
    private static final int RUNAD = 0x2E0;
    private static final int INITAD = 0x2E2;

    /**
     * One segment of the file.
     */
    public static class Segment {

        /**
         * First address.
         */
        public final int start;
        /**
         * Last address.
         */
        public final int end;
        /**
         * The bytes loaded from start to end.
         */
        public final byte[] data;
        /**
         * INIT address set by this segment, or -1 when it sets none.
         */
        public int initAddress = -1;

        Segment(int start, int end, byte[] data) {
            this.start = start;
            this.end = end;
            this.data = data;
        }

        /**
         * Tells whether the segment writes the RUN or INIT vector.
         *
         * @return true for a segment with a vector
         */
        public boolean hasVector() {
            // True for any overlap with $2E0-$2E3, so a large segment that also holds other data
            // counts as a vector segment.
            return start <= INITAD + 1 && end >= RUNAD;
        }
    }

    /**
     * What a monolithic binary is converted from.
     */
    public static class MonolithicConversionInfoCrate {

        /**
         * Address the data loads at.
         */
        public int loadAddress;
        /**
         * RUN address.
         */
        public int runAddress;
        /**
         * The data.
         */
        public byte[] data;
    }

    private final String filespec;
    private final ArrayList<Segment> segments = new ArrayList<>();
    /**
     * Stays -1 until a segment writes the RUN vector.
     */
    private int runAddress = -1;
    private int fileLength;

    /**
     * Creates an unanalysed binary.
     *
     * @param filespec the file
     */
    public DOS2Binary(String filespec) {
        this.filespec = filespec;
    }

    /**
     * Reads and analyses the file.
     *
     * @throws IOException when the file cannot be read
     * @throws DOS2BinaryException when the file is not a binary file
     */
    public void analyzeFromFile() throws IOException, DOS2BinaryException {
        analyze(Files.readAllBytes(Paths.get(filespec)));
    }

    /**
     * Analyses the bytes of a binary file.
     *
     * @param b the file's bytes
     * @throws DOS2BinaryException when the bytes are not a binary file
     */
    public void analyze(byte[] b) throws DOS2BinaryException {
        // State is reset so that analysing again does not add to the old segments.
        segments.clear();
        runAddress = -1;
        fileLength = b.length;
        if (b.length < 2 || (b[0] & 0xFF) != 0xFF || (b[1] & 0xFF) != 0xFF) {
            throw new DOS2BinaryException("The file has no $FFFF binary file header.");
        }
        // Vector bytes seen so far, $2E0 to $2E3. They carry over between segments, so a segment
        // writing only $2E1 combines with an earlier $2E0.
        int[] vectors = new int[4];
        int pos = 2;
        while (pos < b.length) {
            // A $FFFF before a segment is skipped, so a segment start address of $FFFF is always
            // read as this marker.
            if (pos + 1 < b.length && (b[pos] & 0xFF) == 0xFF && (b[pos + 1] & 0xFF) == 0xFF) {
                pos += 2;
            }
            if (pos + 4 > b.length) {
                throw new DOS2BinaryException("Truncated segment header at offset " + pos + ".");
            }
            int start = (b[pos] & 0xFF) | ((b[pos + 1] & 0xFF) << 8);
            int end = (b[pos + 2] & 0xFF) | ((b[pos + 3] & 0xFF) << 8);
            pos += 4;
            // Addresses are inclusive, so $2000-$20FF is 256 bytes; end < start cannot be loaded.
            if (end < start) {
                throw new DOS2BinaryException(String.format("Segment %d ends ($%04X) before it starts ($%04X).", segments.size() + 1, end, start));
            }
            int len = end - start + 1;
            if (pos + len > b.length) {
                throw new DOS2BinaryException(String.format("Truncated segment $%04X-$%04X: %d of %d bytes.", start, end, b.length - pos, len));
            }
            Segment s = new Segment(start, end, Arrays.copyOfRange(b, pos, pos + len));
            pos += len;
            boolean setsInit = false;
            // Loops only over the part of the segment inside $2E0-$2E3.
            for (int a = Math.max(start, RUNAD); a <= Math.min(end, INITAD + 1); a++) {
                vectors[a - RUNAD] = s.data[a - start] & 0xFF;
                if (a < INITAD) {
                    // Recomputed for each RUN byte, so the last segment that writes it wins.
                    runAddress = vectors[0] | (vectors[1] << 8);
                } else {
                    setsInit = true;
                }
            }
            if (setsInit) {
                // A segment writing only one INIT byte takes the other byte from an earlier
                // segment, or 0.
                s.initAddress = vectors[2] | (vectors[3] << 8);
            }
            segments.add(s);
        }
        // A file holding only the $FFFF header is refused.
        if (segments.isEmpty()) {
            throw new DOS2BinaryException("The binary file has no segments.");
        }
    }

    /**
     * Returns the segments in file order.
     *
     * @return segments
     */
    public List<Segment> getSegments() {
        // Returns the live list, not a copy; changing it changes this binary.
        return segments;
    }

    /**
     * Returns the RUN address.
     *
     * @return RUN address, or -1 when no segment sets it
     */
    public int getRunAddress() {
        return runAddress;
    }

    /**
     * Returns the INIT addresses, one for each segment that sets the INIT vector.
     *
     * @return INIT addresses in file order
     */
    public int[] getInitLocations() {
        return segments.stream().filter(s -> s.initAddress >= 0).mapToInt(s -> s.initAddress).toArray();
    }

    /**
     * Tells whether a segment loads anything into the memory range.
     *
     * @param start first address
     * @param end last address
     * @return true when a segment overlaps the range
     */
    public boolean coversMemory(int start, int end) {
        // Inclusive ranges overlap when each starts no later than the other ends.
        return segments.stream().anyMatch(s -> s.start <= end && s.end >= start);
    }

    /**
     * Returns the number of segments that write the RUN or INIT vector.
     *
     * @return segment count
     */
    public int getSegmentWithVectorCount() {
        return (int) segments.stream().filter(Segment::hasVector).count();
    }

    /**
     * Returns the number of segments that write no vector.
     *
     * @return segment count
     */
    public int getSegmentWithoutVectorCount() {
        return segments.size() - getSegmentWithVectorCount();
    }

    /**
     * Returns the number of all segments.
     *
     * @return segment count
     */
    public int getTotalSegmentCount() {
        return segments.size();
    }

    /**
     * Tells whether the binary is one block of data, with at most a RUN vector beside it.
     *
     * @return true for a monolithic binary
     */
    public boolean isMonolithic() {
        // Exactly one data segment, any number of RUN-only segments and no INIT.
        return getSegmentWithoutVectorCount() == 1 && !hasInitVector();
    }

    /**
     * Tells whether a segment sets an INIT vector.
     *
     * @return true when the binary has an INIT segment
     */
    public boolean hasInitVector() {
        return getInitLocations().length > 0;
    }

    /**
     * Returns the length of the analysed file.
     *
     * @return length in bytes
     */
    public int getFileLength() {
        return fileLength;
    }

    /**
     * Runs a compatibility check on this binary.
     *
     * @param check the check
     * @return true when the binary passes it
     */
    public boolean isCompatible(Predicate<DOS2Binary> check) {
        return check.test(this);
    }

    /**
     * Returns the load address, RUN address and data of a monolithic binary.
     *
     * @return conversion info
     * @throws DOS2BinaryProcessingException when the binary is not monolithic or has no RUN address
     */
    public MonolithicConversionInfoCrate getMonolithicBinaryFileConversionInfo() throws DOS2BinaryProcessingException {
        if (!isMonolithic()) {
            throw new DOS2BinaryProcessingException("The binary file is not one block of data.");
        }
        if (runAddress < 0) {
            throw new DOS2BinaryProcessingException("The binary file has no RUN address.");
        }
        MonolithicConversionInfoCrate info = new MonolithicConversionInfoCrate();
        // isMonolithic allows only one segment without a vector, so this picks exactly that one.
        for (Segment s : segments) {
            if (!s.hasVector()) {
                info.loadAddress = s.start;
                info.data = s.data;
            }
        }
        info.runAddress = runAddress;
        return info;
    }
}
