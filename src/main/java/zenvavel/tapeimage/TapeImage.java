package zenvavel.tapeimage;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * CAS tape image: chunks of an 8-byte header (4-character type, 16-bit length and 16-bit aux,
 * little endian) and their data. The first chunk is "FUJI"; "baud" sets the baud rate in aux;
 * "data" holds one standard record, with the gap before it in milliseconds in aux.
 */
public class TapeImage {

    /**
     * Chunk types the program plays.
     */
    public static final String[] PLAYABLE_CHUNKS = {"FUJI", "baud", "data"};

    /**
     * One chunk.
     */
    public static class Chunk {

        /**
         * Four-character type.
         */
        public final String type;
        /**
         * The aux word.
         */
        public final int aux;
        /**
         * The data.
         */
        public final byte[] data;

        Chunk(String type, int aux, byte[] data) {
            this.type = type;
            this.aux = aux;
            this.data = data;
        }
    }

    private final ArrayList<Chunk> chunks = new ArrayList<>();

    /**
     * Reads a tape image.
     *
     * @param filespec the image file
     * @throws IOException when the file cannot be read or is not a CAS image
     */
    public TapeImage(String filespec) throws IOException {
        byte[] b = Files.readAllBytes(Paths.get(filespec));
        int pos = 0;
        while (pos < b.length) {
            // Every chunk needs a full 8-byte header. A file ending in 1 to 7 spare bytes is
            // rejected, not ignored.
            if (pos + 8 > b.length) {
                throw new IOException("Truncated chunk header at offset " + pos);
            }
            String type = new String(b, pos, 4, java.nio.charset.StandardCharsets.ISO_8859_1);
            // Little endian: the bytes $34, $12 give a length of $1234, 4660.
            int length = (b[pos + 4] & 0xFF) | ((b[pos + 5] & 0xFF) << 8);
            int aux = (b[pos + 6] & 0xFF) | ((b[pos + 7] & 0xFF) << 8);
            pos += 8;
            // Only the first chunk must be FUJI; the types of later chunks are not checked.
            if (chunks.isEmpty() && !type.equals("FUJI")) {
                throw new IOException("The file is not a CAS tape image");
            }
            // A length that runs past the end of the file is an error, so every chunk has all its
            // data.
            if (pos + length > b.length) {
                throw new IOException("Truncated " + type + " chunk at offset " + (pos - 8));
            }
            // Each chunk gets its own array, separate from the file buffer.
            chunks.add(new Chunk(type, aux, Arrays.copyOfRange(b, pos, pos + length)));
            pos += length;
        }
        // An empty file has no chunks and is rejected too.
        if (chunks.isEmpty()) {
            throw new IOException("The file is not a CAS tape image");
        }
    }

    /**
     * Returns the chunks in file order.
     *
     * @return chunks
     */
    public List<Chunk> getChunks() {
        // Returns the list itself, not a copy, so changes by callers reach this image.
        return chunks;
    }

    /**
     * Counts the chunks the program plays and those it does not.
     *
     * @return [0] playable chunks, [1] other chunks
     */
    public int[] getChunkBilance() {
        int[] bilance = new int[2];
        for (Chunk c : chunks) {
            // The type match is exact and case sensitive: "DATA" counts as not playable.
            bilance[Arrays.asList(PLAYABLE_CHUNKS).contains(c.type) ? 0 : 1]++;
        }
        return bilance;
    }
}
