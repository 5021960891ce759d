/*
 * Checks the instruction arrays PulseEncoder produces by reading them back. They are counted as
 * pilot-tone runs and as bytes got from half-wave widths, and the test checks the lengths of
 * silences and FSK bits. The last test runs every convertor of every loaded plugin over two test
 * files and compares the pilot tones each one says it records with the tones found. The two static
 * helpers are public and package-level so other tests can use them.
 */
package zenvavel.generator;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.ArrayList;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import zenvavel.SilenceList;
import zenvavel.TestFiles;
import zenvavel.Zenvavel;
import zenvavel.dtb.DOS2Binary;
import zenvavel.playlist.AbstractPlayListItem;
import zenvavel.plugin.BinaryConvertor;
import zenvavel.plugin.Plugin;

/**
 * The encoder's rules: block structure, checksum and silence length.
 */
public class PulseEncoderTest {

    @TempDir
    Path dir;

    private static final FullPulseCrate PULSES = new FullPulseCrate("Test", 620, 200, 180, 220, 250, 500, 100);

    /**
     * Counts the pilot tones: runs of at least 100 half-waves of the pilot width.
     */
    public static int countPilotTones(int[] instructions, FullPulseCrate p, int sampleRate) {
        // The pilot width is in microseconds and is turned into samples. A pulse within one sample
        // of it counts, and only the 100th pulse of an unbroken run adds a tone, so a long run
        // counts once.
        double pilot = p.pilot * (double) sampleRate / 1e6;
        int count = 0;
        int run = 0;
        for (int i : instructions) {
            boolean isPilot = PulseEncoder.getOperation(i) == PulseEncoder.OP_PULSE && Math.abs(PulseEncoder.getLength(i) - pilot) <= 1;
            run = isPilot ? run + 1 : 0;
            if (run == 100) {
                count++;
            }
        }
        return count;
    }

    /**
     * Reads the bytes of the first block back from its half-waves.
     */
    static byte[] firstBlockBytes(int[] instructions, FullPulseCrate p, int sampleRate) {
        // The bits start after the pilot pulses and two sync pulses. Each bit takes two
        // half-waves; only the first is measured against the midpoint of the zero and one widths,
        // and bits are read most significant first. Reading stops at the first instruction that is
        // not a pulse.
        double threshold = (p.zero + p.one) / 2.0 * sampleRate / 1e6;
        int i = p.pilotCount + 2;
        ArrayList<Integer> bytes = new ArrayList<>();
        while (PulseEncoder.getOperation(instructions[i]) == PulseEncoder.OP_PULSE) {
            int b = 0;
            for (int bit = 0; bit < 8; bit++, i += 2) {
                b = (b << 1) | (PulseEncoder.getLength(instructions[i]) > threshold ? 1 : 0);
            }
            bytes.add(b);
        }
        byte[] r = new byte[bytes.size()];
        for (int k = 0; k < r.length; k++) {
            r[k] = (byte) (int) bytes.get(k);
        }
        return r;
    }

    @Test
    void blockIsPilotSyncBytesChecksumAndGap() {
        PulseEncoder enc = new PulseEncoder(PULSES, 44100);
        enc.addBlock(new byte[]{0x12, 0x34});
        enc.addSilence(1.5);
        int[] ins = enc.getInstructions();
        assertEquals(1, countPilotTones(ins, PULSES, 44100));
        // The checksum byte is the XOR of the data: 0x12 XOR 0x34 = 0x26.
        assertArrayEquals(new byte[]{0x12, 0x34, 0x26}, firstBlockBytes(ins, PULSES, 44100));
        // 200 pilot pulses, 2 sync pulses, 3 bytes of 16 half-waves each, then 2 silences: 252
        // instructions.
        assertEquals(200 + 2 + 3 * 16 + 2, ins.length);
        assertEquals(PulseEncoder.OP_SILENCE, PulseEncoder.getOperation(ins[ins.length - 1]));
        // 1.5 seconds at 44100 is 66150 samples. The silence before it is 4410 samples, which is
        // 0.1 second.
        assertEquals(66150, PulseEncoder.getLength(ins[ins.length - 1]));
        assertEquals(4410, PulseEncoder.getLength(ins[ins.length - 2]));
    }

    @Test
    void standardRecordIsFskWithStartAndStopBits() {
        PulseEncoder enc = new PulseEncoder(PULSES, 48000);
        // The lead mark is 0.25 × 48000 = 12000 samples and each bit is 48000 / 600 = 80 samples.
        // 0x81 goes out least significant bit first: a start space, a mark, six spaces, a mark,
        // then a stop mark.
        enc.addStandardRecord(new byte[]{(byte) 0x81}, 600, 0.25);
        int[] ins = enc.getInstructions();
        int[] expected = {PulseEncoder.OP_MARK, PulseEncoder.OP_SPACE, PulseEncoder.OP_MARK,
            PulseEncoder.OP_SPACE, PulseEncoder.OP_SPACE, PulseEncoder.OP_SPACE, PulseEncoder.OP_SPACE,
            PulseEncoder.OP_SPACE, PulseEncoder.OP_SPACE, PulseEncoder.OP_MARK, PulseEncoder.OP_MARK};
        assertEquals(expected.length, ins.length);
        for (int i = 0; i < ins.length; i++) {
            assertEquals(expected[i], PulseEncoder.getOperation(ins[i]));
            assertEquals(i == 0 ? 12000 : 80, PulseEncoder.getLength(ins[i]));
        }
    }

    @Test
    void everyConvertorRecordsTheBlocksItCounts() throws Exception {
        String[] files = {TestFiles.oneSegmentWithRun(dir).toString(), TestFiles.twoInits(dir).toString()};
        int checked = 0;
        for (Plugin p : Zenvavel.pluginManager.getPlugins()) {
            for (BinaryConvertor c : p.getBinaryConvertors()) {
                for (String f : files) {
                    DOS2Binary bin = new DOS2Binary(f);
                    bin.analyzeFromFile();
                    if (!c.acceptsBinary(bin)) {
                        continue;
                    }
                    FullPulseCrate speed = c.getSpeeds(1)[0];
                    // Every item is made with the silence list "1,1" and the first speed offered
                    // for modification 1.
                    AbstractPlayListItem item = c.getPlaylistItem(bin, f, f + ".wav", speed, SilenceList.createFromString("1,1"));
                    int[] ins = p.convertItem(item, 44100);
                    assertEquals(c.getPilotToneCount(bin), countPilotTones(ins, speed, 44100), c.getDescription() + " " + f);
                    checked++;
                }
            }
        }
        // 23 is the number of convertor and file pairs accepted with the plugins currently loaded,
        // so adding or changing a convertor changes it.
        assertEquals(23, checked);
    }
}
