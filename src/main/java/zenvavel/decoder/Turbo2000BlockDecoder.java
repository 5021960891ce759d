package zenvavel.decoder;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import zenvavel.generator.FullPulseCrate;

/**
 * Decodes the Turbo 2000 blocks of a PCM WAVE file: finds each pilot tone, skips the sync, and
 * reads bits as pairs of half-waves, most significant bit first, until the signal stops. The last
 * byte of a block is its XOR checksum.
 */
public class Turbo2000BlockDecoder implements BlockDecoder, CheckSummer {

    /**
     * Marks a silence of 64 zero frames in halfWaves; it ends a block and never counts as pilot.
     */
    private static final int GAP = -1;
    /**
     * Number of pilot half-waves in a row needed before a block is accepted.
     */
    private static final int MIN_PILOT = 64;

    private final int sampleRate;
    private final double pilot;
    private final double bitThreshold;
    private final double longest;
    private final DecoderLog log;
    private int[] halfWaves;
    private long[] starts;
    private int count;
    private int next;
    private int blocks;
    private BlockDecoderListener listener;

    /**
     * Reads a WAVE file and splits its signal into half-waves.
     *
     * @param waveFile the WAVE file
     * @param pulses the speed it was recorded at
     * @param log receives the decoder's messages
     * @throws IOException when the file cannot be read or is not a PCM WAVE file
     */
    Turbo2000BlockDecoder(String waveFile, FullPulseCrate pulses, DecoderLog log) throws IOException {
        this.log = log;
        ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(Paths.get(waveFile))).order(ByteOrder.LITTLE_ENDIAN);
        // Only the first 12 bytes are checked here; the chunks follow from offset 12.
        if (b.limit() < 12 || b.getInt(0) != 0x46464952 || b.getInt(8) != 0x45564157) {
            throw new IOException("The file is not a WAVE file");
        }
        int channels = 0, bits = 0, rate = 0, pos = 12;
        // Walks chunks made of an 8-byte id and size, with odd sizes padded by one byte. The chunk
        // carrying channels, rate and bits must come before the sample chunk; otherwise channels
        // is still 0 and the file is refused.
        while (pos + 8 <= b.limit()) {
            int id = b.getInt(pos);
            int size = b.getInt(pos + 4);
            if (id == 0x20746D66) {
                channels = b.getShort(pos + 10);
                rate = b.getInt(pos + 12);
                bits = b.getShort(pos + 22);
            } else if (id == 0x61746164) {
                if (channels == 0 || (bits != 8 && bits != 16)) {
                    throw new IOException("Only 8 and 16-bit PCM WAVE files can be decoded");
                }
                // The sample length is clipped to the bytes the file really holds.
                split(b, pos + 8, Math.min(size, b.limit() - pos - 8), channels, bits);
                break;
            }
            pos += 8 + size + (size & 1);
        }
        // halfWaves stays null when no sample chunk was found.
        if (halfWaves == null) {
            throw new IOException("The WAVE file has no data");
        }
        sampleRate = rate;
        // Pulse widths in microseconds become widths in samples: 500 at 44100 Hz is 22.05 samples.
        // A pair above the midpoint of zero and one is a 1; a half-wave of 1.5 × one or longer
        // ends the block.
        pilot = pulses.pilot * rate / 1e6;
        bitThreshold = (pulses.zero + pulses.one) / 2.0 * rate / 1e6;
        longest = pulses.one * 1.5 * rate / 1e6;
    }

    /**
     * Splits the sum of the channels into half-waves of one sign; a run of silence longer than a
     * pilot half-wave becomes a gap.
     */
    private void split(ByteBuffer b, int offset, int length, int channels, int bits) {
        halfWaves = new int[1024];
        starts = new long[1024];
        int bytes = bits / 8;
        int frames = length / (bytes * channels);
        int sign = 0, run = 0, silence = 0;
        for (int f = 0; f < frames; f++) {
            int v = 0;
            for (int c = 0; c < channels; c++) {
                int at = offset + (f * channels + c) * bytes;
                // 8-bit samples are unsigned around 128 and 16-bit ones are signed. The channels
                // are summed, so opposite channels can cancel out.
                v += bytes == 1 ? (b.get(at) & 0xFF) - 128 : b.getShort(at);
            }
            int s = Integer.signum(v);
            // Zero frames never extend a half-wave; they end the current one.
            if (s != 0 && s == sign) {
                run++;
                continue;
            }
            if (sign != 0) {
                add(run, f - run);
            }
            // 64 zero frames in a row add a single gap, however long the silence lasts.
            silence = s == 0 ? silence + 1 : 0;
            if (silence == 64) {
                add(GAP, f);
            }
            sign = s;
            run = 1;
        }
        // Flushes the half-wave still running at the end of the data.
        if (sign != 0) {
            add(run, frames - run);
        }
    }

    /**
     * Grows both arrays together, doubling from 1024, so starts[i] always belongs to halfWaves[i].
     */
    private void add(int width, long start) {
        if (count == halfWaves.length) {
            halfWaves = Arrays.copyOf(halfWaves, count * 2);
            starts = Arrays.copyOf(starts, count * 2);
        }
        halfWaves[count] = width;
        starts[count++] = start;
    }

    private boolean isPilot(int i) {
        // Tolerance is 15% plus one sample: a pilot of 22.05 samples accepts widths 18 to 26.
        return halfWaves[i] != GAP && Math.abs(halfWaves[i] - pilot) <= pilot * 0.15 + 1;
    }

    /**
     * Decodes bits, each a 0 or 1 in an int array, into bytes, most significant bit first, and
     * checks the checksum.
     *
     * @param blkLength number of bytes to take, or 0 for all whole bytes
     * @param blockBits the bits, an int[]
     * @return the result, at position 0
     */
    @Override
    public BlockDecodeResult decodeBlock(int blkLength, Object blockBits) {
        int[] bitArray = (int[]) blockBits;
        // Trailing bits short of a whole byte are dropped: 20 bits give 2 bytes.
        int n = blkLength > 0 ? Math.min(blkLength, bitArray.length / 8) : bitArray.length / 8;
        int[] data = new int[n];
        for (int i = 0; i < n * 8; i++) {
            data[i / 8] = (data[i / 8] << 1) | bitArray[i];
        }
        // Position is 0 here; the caller replaces it with the block's start.
        return new BlockDecodeResult(data, isCheckSumCorrect(data), 0);
    }

    /**
     * Finds the next block in the WAVE file and decodes it; a block with a correct checksum is
     * handed to the listener.
     *
     * @param blkLength number of bytes to take, or 0 to read until the signal stops
     * @return the result, or null when no further block is found
     */
    @Override
    public BlockDecodeResult decodeBlock(int blkLength) {
        int run = 0;
        // Any non-pilot half-wave restarts the count.
        while (next < count && run < MIN_PILOT) {
            run = isPilot(next++) ? run + 1 : 0;
        }
        if (run < MIN_PILOT) {
            return null;
        }
        // The block's time is the start of the first of the 64 pilot half-waves just counted,
        // which can lie after the tone's real start.
        long position = starts[next - MIN_PILOT];
        while (next < count && isPilot(next)) {
            next++;
        }
        // Skips the two sync half-waves after the pilot.
        next += 2;
        // Two half-waves make one bit, so this bounds the bits that are left.
        int[] bitArray = new int[Math.max(0, count - next) / 2];
        int bits = 0;
        // Reading stops at a gap, at a half-wave of longest or more, at the end of the data, or
        // after blkLength bytes.
        while (next + 1 < count && halfWaves[next] != GAP && halfWaves[next + 1] != GAP
                && halfWaves[next] < longest && halfWaves[next + 1] < longest
                && (blkLength <= 0 || bits < blkLength * 8)) {
            bitArray[bits++] = (halfWaves[next] + halfWaves[next + 1]) / 2.0 > bitThreshold ? 1 : 0;
            next += 2;
        }
        BlockDecodeResult r = decodeBlock(blkLength, Arrays.copyOf(bitArray, bits));
        r = new BlockDecodeResult(r.data, r.checkSumCorrect, position);
        blocks++;
        // Every block is reported, whatever its checksum; false keeps it silent.
        log.impulse(false);
        String text = "Block " + blocks + ": " + r.data.length + " bytes, " + (r.checkSumCorrect ? "checksum correct" : "checksum error");
        // Only blocks with a checksum error are important.
        log.addMessage(new DecoderMessage(text, (double) position / sampleRate), !r.checkSumCorrect);
        // Only correct blocks reach the listener, but every block is returned, so callers keep
        // going past bad ones.
        if (r.checkSumCorrect && listener != null) {
            listener.blockDecodeEvent(r);
        }
        return r;
    }

    @Override
    public void setBlockDecoderListener(BlockDecoderListener listener) {
        this.listener = listener;
    }

    /**
     * The XOR of all bytes but the last must equal the last.
     */
    @Override
    public boolean isCheckSumCorrect(int[] data) {
        // Fewer than 2 bytes leave nothing to check, so such blocks always fail.
        if (data.length < 2) {
            return false;
        }
        int x = 0;
        for (int i = 0; i < data.length - 1; i++) {
            x ^= data[i];
        }
        // Example: $12 XOR $34 is $26, so $12 $34 $26 is correct.
        return x == data[data.length - 1];
    }
}
