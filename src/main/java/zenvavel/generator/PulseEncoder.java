package zenvavel.generator;

import java.util.Arrays;

/**
 * Turns blocks of bytes into signal instructions for the {@link SignalGenerator}. A turbo block is
 * a pilot tone, a two half-wave sync, its bytes (most significant bit first, each bit two
 * half-waves) and an XOR checksum byte, followed by a gap. A standard record is written as FSK at
 * its baud rate: one start bit, 8 data bits least significant first and one stop bit.
 * <p>
 * Each instruction holds an operation in its top 4 bits and a length in samples below.
 */
public class PulseEncoder {

    /**
     * One half-wave; the polarity changes after each.
     */
    public static final int OP_PULSE = 0;
    /**
     * Silence.
     */
    public static final int OP_SILENCE = 1;
    /**
     * Standard record mark (1) for the given samples.
     */
    public static final int OP_MARK = 2;
    /**
     * Standard record space (0) for the given samples.
     */
    public static final int OP_SPACE = 3;
    /**
     * The low 28 bits hold the length; a length must stay below 2^28 samples or it spills into the
     * operation.
     */
    private static final int LENGTH_MASK = 0x0FFFFFFF;

    private final FullPulseCrate pulses;
    private final int sampleRate;
    private int[] instructions = new int[1024];
    private int size;
    private double remainder;
    private long samples;

    /**
     * Creates an encoder.
     *
     * @param pulses speed of the turbo blocks
     * @param sampleRate sample rate of the output
     */
    public PulseEncoder(FullPulseCrate pulses, int sampleRate) {
        this.pulses = pulses;
        this.sampleRate = sampleRate;
    }

    /**
     * Returns the operation of an instruction.
     *
     * @param instruction instruction
     * @return one of the OP_ constants
     */
    public static int getOperation(int instruction) {
        // Unsigned shift, so operations up to 15 come out non-negative.
        return instruction >>> 28;
    }

    /**
     * Returns the length of an instruction.
     *
     * @param instruction instruction
     * @return length in samples
     */
    public static int getLength(int instruction) {
        return instruction & LENGTH_MASK;
    }

    /**
     * Adds an instruction; the fractions of samples are carried to the next one.
     */
    private void emit(int operation, double samples) {
        double total = samples + remainder;
        // Example: 250 µs at 44100 Hz is 11.025 samples; the carried fraction makes one such pulse
        // in 40 last 12 samples, so 40 pulses total 441.
        int n = (int) Math.round(total);
        remainder = total - n;
        // A length under half a sample is dropped, yet its fraction still carries; a dropped pulse
        // does not flip the polarity.
        if (n <= 0) {
            return;
        }
        if (size == instructions.length) {
            instructions = Arrays.copyOf(instructions, size * 2);
        }
        instructions[size++] = (operation << 28) | n;
        this.samples += n;
    }

    private void pulse(int microseconds) {
        emit(OP_PULSE, microseconds * (double) sampleRate / 1000000);
    }

    /**
     * Adds silence.
     *
     * @param seconds length in seconds
     */
    public void addSilence(double seconds) {
        emit(OP_SILENCE, seconds * sampleRate);
    }

    /**
     * Adds a turbo block: pilot tone, sync, the bytes, their XOR checksum and the gap.
     *
     * @param data bytes of the block
     */
    public void addBlock(byte[] data) {
        for (int i = 0; i < pulses.pilotCount; i++) {
            pulse(pulses.pilot);
        }
        pulse(pulses.sync1);
        pulse(pulses.sync2);
        int checksum = 0;
        for (byte b : data) {
            addByte(b & 0xFF);
            // Example: bytes 0x12 and 0x34 give checksum 0x26; an empty block gets checksum 0.
            checksum ^= b & 0xFF;
        }
        addByte(checksum);
        addSilence(pulses.gap / 1000.0);
    }

    private void addByte(int b) {
        for (int bit = 7; bit >= 0; bit--) {
            // Most significant bit first: 0xA0 gives 1, 0, 1, then five 0 bits.
            int w = ((b >> bit) & 1) == 1 ? pulses.one : pulses.zero;
            pulse(w);
            pulse(w);
        }
    }

    /**
     * Adds a standard record as FSK, preceded by a mark tone.
     *
     * @param record bytes of the record
     * @param baud baud rate
     * @param leadSeconds length of the mark tone before the record
     */
    public void addStandardRecord(byte[] record, int baud, double leadSeconds) {
        emit(OP_MARK, leadSeconds * sampleRate);
        // Fractional, e.g. 44100 / 1200 = 36.75; emit carries the fraction so the record keeps its
        // baud rate.
        double bit = (double) sampleRate / baud;
        for (byte b : record) {
            // Start bit.
            emit(OP_SPACE, bit);
            for (int i = 0; i < 8; i++) {
                // Least significant bit first.
                emit(((b >> i) & 1) == 1 ? OP_MARK : OP_SPACE, bit);
            }
            // Stop bit.
            emit(OP_MARK, bit);
        }
    }

    /**
     * Adds a test signal: a pilot tone for the first half of the time, then alternating 0 and 1
     * bits until the time is full.
     *
     * @param seconds length of the signal
     */
    public void addTestSignal(double seconds) {
        // Both limits are relative to the samples already written, so the test signal can follow
        // other output. The last bit may run past end.
        long end = samples + Math.round(seconds * sampleRate);
        long half = samples + Math.round(seconds * sampleRate / 2);
        while (samples < half) {
            pulse(pulses.pilot);
        }
        for (int bit = 0; samples < end; bit ^= 1) {
            int w = bit == 1 ? pulses.one : pulses.zero;
            pulse(w);
            pulse(w);
        }
    }

    /**
     * Returns the instructions.
     *
     * @return instructions
     */
    public int[] getInstructions() {
        // Trimmed copy; later additions do not change it.
        return Arrays.copyOf(instructions, size);
    }
}
