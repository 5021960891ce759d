/*
 * Reads small generated DOS 2 binaries through DOS2Binary.analyzeFromFile and checks the analysis.
 * The checks cover segment and vector counts, memory coverage, the monolithic conversion info and
 * the exceptions for malformed files. The tests also cover the text that
 * Utils.checkForBinaryLoader produces and the parsing and printing of SilenceList. Each test gets
 * its own temporary folder.
 */
package zenvavel.dtb;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import zenvavel.SilenceList;
import zenvavel.TestFiles;
import zenvavel.Utils;

/**
 * Parsing of DOS 2 binaries, the loader checks and the silence list.
 */
class DOS2BinaryTest {

    /**
     * An instance field, so each test method gets a fresh folder.
     */
    @TempDir
    Path dir;

    private static DOS2Binary analyze(Path f) throws Exception {
        DOS2Binary b = new DOS2Binary(f.toString());
        b.analyzeFromFile();
        return b;
    }

    @Test
    void segmentsAndVectors() throws Exception {
        DOS2Binary b = analyze(TestFiles.twoInits(dir));
        // The two-INIT file has five segments: two plain ones and three carrying vectors.
        assertEquals(5, b.getTotalSegmentCount());
        assertEquals(2, b.getSegmentWithoutVectorCount());
        assertEquals(3, b.getSegmentWithVectorCount());
        assertArrayEquals(new int[]{0x3000, 0x4000}, b.getInitLocations());
        assertEquals(0x4000, b.getRunAddress());
        assertTrue(b.hasInitVector());
        assertFalse(b.isMonolithic());
        // The covered range ends exactly at $3063, so starting one byte later at $3064 already
        // fails.
        assertTrue(b.coversMemory(0x3063, 0x3FFF));
        assertFalse(b.coversMemory(0x3064, 0x3FFF));
        assertEquals(Files.size(dir.resolve("inits.xex")), b.getFileLength());
        // A file that is not monolithic has no monolithic conversion info, and asking for it
        // throws.
        assertThrows(DOS2BinaryProcessingException.class, b::getMonolithicBinaryFileConversionInfo);
    }

    @Test
    void monolithicInfo() throws Exception {
        DOS2Binary b = analyze(TestFiles.oneSegmentWithRun(dir));
        assertTrue(b.isMonolithic());
        DOS2Binary.MonolithicConversionInfoCrate info = b.getMonolithicBinaryFileConversionInfo();
        assertEquals(0x2000, info.loadAddress);
        assertEquals(0x2000, info.runAddress);
        assertArrayEquals(TestFiles.bytes(256), info.data);
        // A single segment without a run vector is still refused for monolithic info.
        DOS2Binary noRun = analyze(TestFiles.binary(dir.resolve("norun.xex"), TestFiles.segment(0x2000, TestFiles.bytes(4))));
        assertThrows(DOS2BinaryProcessingException.class, noRun::getMonolithicBinaryFileConversionInfo);
    }

    @Test
    void brokenFilesAreRefused() throws Exception {
        // Each case holds hex bytes and a part of the expected message. Addresses are
        // little-endian: in "FF FF 00 20 03 20 01 02" the segment runs $2000-$2003. That range
        // needs four data bytes, only two follow, and so the message reads "2 of 4".
        String[][] cases = {
            {"", "no $FFFF"},
            {"00 00 00 20 00 20 01", "no $FFFF"},
            {"FF FF 00 20 03", "Truncated segment header"},
            {"FF FF 00 20 03 20 01 02", "Truncated segment $2000-$2003: 2 of 4"},
            {"FF FF 00 20 FF 1F", "ends ($1FFF) before it starts ($2000)"},
            {"FF FF", "no segments"}
        };
        for (String[] c : cases) {
            Path f = dir.resolve("broken.xex");
            // Spaces are dropped and each two hex digits give one byte, so the first case writes
            // an empty file.
            String hex = c[0].replace(" ", "");
            byte[] b = new byte[hex.length() / 2];
            for (int i = 0; i < b.length; i++) {
                b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            }
            Files.write(f, b);
            DOS2BinaryException e = assertThrows(DOS2BinaryException.class, () -> analyze(f));
            assertTrue(e.getMessage().contains(c[1]), e.getMessage());
            // The formatted message starts with the given title in bold inside HTML.
            assertTrue(e.getFormattedMessage(true, "T").startsWith("<HTML><B>T</B><BR>"));
        }
    }

    @Test
    void loaderCheckReportsEachProblem() throws Exception {
        String f = TestFiles.twoInits(dir).toString();
        String ok = Utils.checkForBinaryLoader(f, 0x700, 0x8FF, 0x900, 0x9FF, 10);
        assertTrue(ok.contains("can be loaded"), ok);
        // The loader at $3050-$30FF and its buffer at $4000-$40FF overlap the file's segments. A
        // limit of 4 is below its 5 segments, so all four problems appear in one text.
        String bad = Utils.checkForBinaryLoader(f, 0x3050, 0x30FF, 0x4000, 0x40FF, 4, true);
        assertTrue(bad.contains("overwrites the loader ($3050-$30FF)"), bad);
        assertTrue(bad.contains("overwrites the loader's buffer ($4000-$40FF)"), bad);
        assertTrue(bad.contains("5 segments, the loader takes at most 4"), bad);
        assertTrue(bad.contains("2 INIT segment(s)"), bad);
        // With false as the last argument the INIT segments are not mentioned.
        assertFalse(Utils.checkForBinaryLoader(f, 0x700, 0x8FF, 0x900, 0x9FF, 10, false).contains("INIT"));
        // A missing file gives a text result rather than an exception.
        assertTrue(Utils.checkForBinaryLoader(dir.resolve("missing").toString(), 0, 0, 0, 0, 1).contains("Unable to check"));
    }

    @Test
    void silenceListReadsAndPrintsBack() {
        // Spaces after commas are dropped when printed back. "2.5P" reads as 2.5 seconds, while a
        // bare "P" and an index past the end (9) both read as 0.
        SilenceList sl = SilenceList.createFromString("1, 2.5P,P,3");
        assertEquals("1,2.5P,P,3", sl.toString());
        assertEquals(2.5, sl.getSeconds(1));
        assertEquals(0, sl.getSeconds(2));
        assertEquals(0, sl.getSeconds(9));
        assertEquals("", SilenceList.createFromString("").toString());
        SilenceList copy = sl.getDeepCopy();
        assertEquals(sl.toString(), copy.toString());
    }
}
