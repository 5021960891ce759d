package zenvavel.generator;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import zenvavel.Utils;
import zenvavel.playlist.AbstractPlayListItem;

/**
 * Writes the signal instructions of one playlist item as a WAVE file with the canonical 44-byte
 * header, or, in preview, only counts its samples.
 */
public class SignalGenerator implements Runnable {

    private static final double MARK_FREQUENCY = 5327;
    private static final double SPACE_FREQUENCY = 3995;

    /**
     * Settings of the output.
     */
    public static class SignalGeneratorConfig {

        /**
         * Amplitude in percent of the full scale.
         */
        public int amplitude;
        /**
         * 8 or 16.
         */
        public int bitsPerSample;
        /**
         * Output buffer in bytes, 0 for the default.
         */
        public int bufferSize;
        /**
         * True to write standard records as levels instead of FSK tones.
         */
        public boolean doNotModulateStandard;
        /**
         * 1 or 2.
         */
        public int numChannels;
        /**
         * Command run on each written file.
         */
        public String postProcessingString;
        /**
         * Silence at the start in tenths of a second.
         */
        public int initialSilence;
        /**
         * Silence at the end in seconds.
         */
        public int terminalSilence;
        /**
         * True to leave the left channel silent.
         */
        public boolean rightChannelOnly;
        /**
         * Samples a second.
         */
        public int sampleRate;
        /**
         * True for signed 8-bit samples; 16-bit samples are always signed.
         */
        public boolean signedSamples;
        /**
         * -1 Auto (square pulses, sine FSK), 0 square, 1 sine, 3, 5 or 7 the highest odd harmonic.
         */
        public int waveForm;
    }

    private final AbstractPlayListItem item;
    private final String outFile;
    private final int[] instructions;
    private final boolean postProEnabled;
    private final boolean preview;
    private final SignalGeneratorConfig config;
    private String errorMessage;
    private long numberOfSamples;

    /**
     * Creates the generator.
     *
     * @param item the item the instructions come from
     * @param outFile the WAVE file to write
     * @param instructions instructions made by {@link PulseEncoder}
     * @param postProEnabled true to run the postprocessing command on the written file
     * @param reserved not used by WAVE output; the callers pass 0
     * @param reservedFlag not used by WAVE output; the callers pass false
     * @param preview true to count the samples and write nothing
     * @param config output settings
     */
    public SignalGenerator(AbstractPlayListItem item, String outFile, int[] instructions, boolean postProEnabled, int reserved, boolean reservedFlag, boolean preview, SignalGeneratorConfig config) {
        this.item = item;
        this.outFile = outFile;
        this.instructions = instructions;
        this.postProEnabled = postProEnabled;
        this.preview = preview;
        this.config = config;
    }

    @Override
    public void run() {
        try {
            // Frames, counted before writing because the header sizes need them; write must emit
            // exactly this many. Example: initialSilence 5 at 44100 Hz is 22050 frames.
            numberOfSamples = (long) config.initialSilence * config.sampleRate / 10 + (long) config.terminalSilence * config.sampleRate;
            for (int i : instructions) {
                numberOfSamples += PulseEncoder.getLength(i);
            }
            if (!preview) {
                write();
                postProcess();
            }
        } catch (Exception e) {
            // run never throws; a failure is reported only through getErrorMessage.
            errorMessage = Utils.getExceptionMessage(e);
        }
    }

    /**
     * Shape of a signal at a point of its period.
     *
     * @param harmonic 0 square, otherwise the highest odd harmonic
     * @param x point of the period, 0 to 2
     * @return -1 to 1; a harmonic sum is scaled by its peak, which lies at 1 / (harmonic + 1)
     */
    private static double shape(int harmonic, double x) {
        double sign = x < 1 ? 1 : -1;
        if (harmonic == 0) {
            return sign;
        }
        double v = 0;
        double peak = 0;
        for (int k = 1; k <= harmonic; k += 2) {
            // Odd-harmonic partial sum of a square wave. Harmonic 1 is a plain sine with peak 1;
            // harmonic 3 peaks at sin(π/4) + sin(3π/4) / 3 ≈ 0.943, so dividing brings it back to
            // ±1.
            v += Math.sin(k * Math.PI * x) / k;
            peak += Math.sin(k * Math.PI / (harmonic + 1)) / k;
        }
        return v / peak;
    }

    private void write() throws IOException {
        int bytesPerSample = config.bitsPerSample / 8;
        int blockAlign = bytesPerSample * config.numChannels;
        long dataSize = numberOfSamples * blockAlign;
        int pulseHarmonic = config.waveForm < 0 ? 0 : config.waveForm;
        int fskHarmonic = config.waveForm < 0 ? 1 : config.waveForm;
        // Full scale of the sample width: amplitude 100 gives ±32767 at 16 bits and ±127 at 8
        // bits.
        double scale = config.amplitude / 100.0 * (config.bitsPerSample == 16 ? 32767 : 127);
        byte[] frame = new byte[blockAlign];
        int bufferSize = config.bufferSize > 0 ? config.bufferSize : 65536;
        try (OutputStream os = new BufferedOutputStream(new FileOutputStream(outFile), bufferSize)) {
            os.write("RIFF".getBytes());
            // The RIFF size excludes these first 8 bytes: 4 for WAVE, 24 for the fmt chunk and 8
            // for the data chunk header make 36.
            writeInt(os, 36 + dataSize, 4);
            os.write("WAVEfmt ".getBytes());
            writeInt(os, 16, 4);
            // Format 1 is integer PCM.
            writeInt(os, 1, 2);
            writeInt(os, config.numChannels, 2);
            writeInt(os, config.sampleRate, 4);
            // Bytes a second, e.g. 44100 × 4 = 176400 for 16-bit stereo.
            writeInt(os, (long) config.sampleRate * blockAlign, 4);
            writeInt(os, blockAlign, 2);
            writeInt(os, config.bitsPerSample, 2);
            os.write("data".getBytes());
            writeInt(os, dataSize, 4);

            writeSilence(os, frame, (long) config.initialSilence * config.sampleRate / 10);
            double polarity = 1;
            double phase = 0;
            for (int instruction : instructions) {
                int n = PulseEncoder.getLength(instruction);
                int op = PulseEncoder.getOperation(instruction);
                if (op == PulseEncoder.OP_SILENCE) {
                    writeSilence(os, frame, n);
                    continue;
                }
                double frequency = op == PulseEncoder.OP_MARK ? MARK_FREQUENCY : SPACE_FREQUENCY;
                for (int i = 0; i < n; i++) {
                    double v;
                    if (op == PulseEncoder.OP_PULSE) {
                        // Samples at the middle of each of the n slots cover the first half of the
                        // shape's period, so each pulse is one half-wave whose sign comes from
                        // polarity.
                        v = polarity * shape(pulseHarmonic, (i + 0.5) / n);
                    } else if (config.doNotModulateStandard) {
                        v = op == PulseEncoder.OP_MARK ? 1 : -1;
                    } else {
                        v = shape(fskHarmonic, phase);
                        // Phase persists across instructions, so switching between mark and space
                        // leaves no jump. 2 is one period: 5327 Hz at 44100 Hz advances 0.2416 a
                        // sample.
                        phase = (phase + 2 * frequency / config.sampleRate) % 2;
                    }
                    writeFrame(os, frame, (int) Math.rint(v * scale));
                }
                // Silence does not flip polarity; every other instruction does, so successive
                // half-waves alternate sign.
                polarity = -polarity;
            }
            writeSilence(os, frame, (long) config.terminalSilence * config.sampleRate);
        }
    }

    private void writeSilence(OutputStream os, byte[] frame, long samples) throws IOException {
        for (long i = 0; i < samples; i++) {
            writeFrame(os, frame, 0);
        }
    }

    private void writeFrame(OutputStream os, byte[] frame, int value) throws IOException {
        int bytesPerSample = config.bitsPerSample / 8;
        for (int c = 0; c < config.numChannels; c++) {
            // With rightChannelOnly in stereo, channel 0, the left one, stays silent; in mono the
            // setting has no effect.
            int v = (config.rightChannelOnly && config.numChannels == 2 && c == 0) ? 0 : value;
            if (bytesPerSample == 1) {
                // Unsigned 8-bit samples are offset by 128, so silence becomes 128, the midpoint.
                frame[c] = (byte) (config.signedSamples ? v : v + 128);
            } else {
                // 16-bit samples are little endian, low byte first.
                frame[2 * c] = (byte) v;
                frame[2 * c + 1] = (byte) (v >> 8);
            }
        }
        os.write(frame);
    }

    private static void writeInt(OutputStream os, long v, int bytes) throws IOException {
        for (int i = 0; i < bytes; i++) {
            // Little endian: 44100 is written as 44 AC 00 00.
            os.write((int) (v >> (8 * i)) & 0xFF);
        }
    }

    /**
     * Runs the postprocessing command with the written file as its last argument.
     */
    private void postProcess() throws IOException, InterruptedException {
        if (!postProEnabled || config.postProcessingString == null || config.postProcessingString.trim().isEmpty()) {
            return;
        }
        // Split on whitespace, so no argument can contain a space; the file name is appended last.
        ArrayList<String> command = new ArrayList<>(Arrays.asList(config.postProcessingString.trim().split("\\s+")));
        command.add(outFile);
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        // Draining the merged output keeps the process from blocking on a full pipe before
        // waitFor.
        p.getInputStream().transferTo(OutputStream.nullOutputStream());
        int exit = p.waitFor();
        if (exit != 0) {
            // The written file is kept; only the message reports the failure.
            errorMessage = "Postprocessing command failed with exit code " + exit;
        }
    }

    /**
     * Returns why the generator failed.
     *
     * @return the message, or null when it succeeded
     */
    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Returns the number of sample frames of the signal.
     *
     * @return sample frames
     */
    public long getNumberOfSamples() {
        // Set by run, including both silences; 0 before run.
        return numberOfSamples;
    }

    /**
     * Returns the input file of the item.
     *
     * @return input file
     */
    public String getInputFile() {
        return item.inFile;
    }
}
