/*
 * Looks up binary convertors by their descriptions across all loaded plugins and asks them about
 * real DOS2Binary analyses. The checks cover whether each accepts a file and how many pilot tones
 * it reports. The boundaries tested are the segment count, low load addresses and the data size
 * split into blocks.
 */
package zenvavel.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import zenvavel.TestFiles;
import zenvavel.Zenvavel;
import zenvavel.dtb.DOS2Binary;

/**
 * The binary convertors answer from a real analysis.
 */
class ConvertorsTest {

    @TempDir
    Path dir;

    /**
     * A plain search by exact description. A missing one fails the test with that description as
     * its message.
     */
    private static BinaryConvertor convertor(String description) {
        for (Plugin p : Zenvavel.pluginManager.getPlugins()) {
            for (BinaryConvertor c : p.getBinaryConvertors()) {
                if (c.getDescription().equals(description)) {
                    return c;
                }
            }
        }
        throw new AssertionError(description);
    }

    private DOS2Binary analyze(Path f) throws Exception {
        DOS2Binary b = new DOS2Binary(f.toString());
        b.analyzeFromFile();
        return b;
    }

    /**
     * Writes count one-byte segments at $3000, $3002 and so on, each holding its own index, into a
     * file named after the count.
     */
    private DOS2Binary segments(int count) throws Exception {
        byte[][] s = new byte[count][];
        for (int i = 0; i < count; i++) {
            s[i] = TestFiles.segment(0x3000 + 2 * i, (byte) i);
        }
        return analyze(TestFiles.binary(dir.resolve(count + ".xex"), s));
    }

    @Test
    void acceptanceAndBlockCounts() throws Exception {
        DOS2Binary mono = analyze(TestFiles.oneSegmentWithRun(dir));
        DOS2Binary inits = analyze(TestFiles.twoInits(dir));
        BinaryConvertor monolithic = convertor("Turbo 2000 - Monolithic Binary");
        assertTrue(monolithic.acceptsBinary(mono));
        assertFalse(monolithic.acceptsBinary(inits));
        assertEquals(2, monolithic.getPilotToneCount(mono));

        BinaryConvertor block = convertor("Super Turbo - Blockloading");
        // Block loading takes 62 segments and refuses 63.
        assertTrue(block.acceptsBinary(segments(62)));
        assertFalse(block.acceptsBinary(segments(63)));
        assertEquals(7, block.getPilotToneCount(inits));
        assertEquals(12, convertor("Turbo 2000 - Chainloading").getPilotToneCount(inits));
        // A single segment at $0800 is refused by chainloading.
        assertFalse(convertor("Turbo 2000 - Chainloading").acceptsBinary(
                analyze(TestFiles.binary(dir.resolve("low.xex"), TestFiles.segment(0x800, TestFiles.bytes(4))))));

        assertEquals(6, convertor("Omicron Turbo - Blockloading").getPilotToneCount(inits));
        // 2994 bytes fill three 1024-byte blocks or two 2048-byte blocks, in each case one fewer
        // than the tone count expected below.
        DOS2Binary big = analyze(TestFiles.binary(dir.resolve("big.xex"), TestFiles.segment(0x3000, TestFiles.bytes(2994))));
        assertEquals(4, convertor("Omicron Turbo - Kilobyte Blocks").getPilotToneCount(big));
        assertEquals(3, convertor("Omicron Turbo - Twokilobyte Blocks").getPilotToneCount(big));
        assertEquals(3, convertor("Rambit Turbo Tape - Segmented Binary").getPilotToneCount(inits));

        // A segment at $07CF is accepted by the HT loader but refused by HT+.
        DOS2Binary lowLoader = analyze(TestFiles.binary(dir.resolve("ht.xex"), TestFiles.segment(0x7CF, TestFiles.bytes(4))));
        assertTrue(convertor("Hard Turbo - [HT] Binary").acceptsBinary(lowLoader));
        assertFalse(convertor("Hard Turbo - [HT+] Binary").acceptsBinary(lowLoader));
        assertEquals(12, convertor("Hard Turbo - [HT] Binary").getPilotToneCount(inits));

        BinaryConvertor rom = convertor("Turbo ROM - Compatible Binary");
        assertTrue(rom.acceptsBinary(mono));
        assertFalse(rom.acceptsBinary(inits));
    }
}
