/*
 * Writes Turbo 2000 WAVE files straight through WaveOutput and feeds them to the Decoder window.
 * It then reads the decoder's list of important messages and compares the saved files with the
 * inputs. One test damages a written WAVE file on purpose to see the checksum error and the
 * silence cases reported. The Decoder window is opened once and shared by all tests.
 */
package zenvavel.decoder;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Container;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JList;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import zenvavel.Gui;
import zenvavel.SilenceList;
import zenvavel.TestFiles;
import zenvavel.Zenvavel;
import zenvavel.ZenvavelStatus;
import zenvavel.output.WaveOutput;
import zenvavel.playlist.AbstractPlayListItem;
import zenvavel.plugin.csturbo.CsTurboPlaylistItem;

/**
 * WAVE files written by Convert decode back to their files.
 */
class DecoderTest {

    /**
     * A static folder shared by all tests, so the WAVE files and decode folders of every test sit
     * side by side.
     */
    @TempDir
    static Path dir;
    private static Window frame;

    @BeforeAll
    static void open() throws Exception {
        Gui.start();
        Gui.menu("Decoder...");
        frame = Gui.window("Decoder");
    }

    /**
     * Builds one Turbo 2000 playlist item with the first pulse set cached for that plugin and
     * name.wav as its output. The title is the upper-cased name. It then runs WaveOutput on a
     * one-item iterator and returns the written file. The decoder later uses that title in the
     * names of the files it saves.
     */
    private static Path convert(String name, String in, int conversionType, int flags) throws Exception {
        CsTurboPlaylistItem item = new CsTurboPlaylistItem(in, dir.resolve(name + ".wav").toString(),
                Zenvavel.pulseCache.getPulsesForPlugin("zenvavel.plugin.csturbo.Turbo2000Plugin")[0], "", name.toUpperCase(), "", "", "", conversionType, new SilenceList(), flags);
        // The plugin class is set on the item by hand after it is built.
        item.pluginClass = "zenvavel.plugin.csturbo.Turbo2000Plugin";
        WaveOutput.processPlaylistItems(new ArrayList<AbstractPlayListItem>(List.of(item)).iterator(), new javax.swing.JComponent[0], new ZenvavelStatus(), false, false);
        return Path.of(item.outFile);
    }

    /**
     * Decodes the WAVE file into a new folder and returns the important messages.
     */
    private static String decode(Path wave, Path folder) throws Exception {
        Files.createDirectories(folder);
        Gui.edt(() -> {
            // The two text fields are told apart only by their tooltips.
            Gui.find((Container) frame, JTextField.class, t -> "WAVE file to decode".equals(t.getToolTipText())).setText(wave.toString());
            Gui.find((Container) frame, JTextField.class, t -> "Folder the decoded files are saved to".equals(t.getToolTipText())).setText(folder.toString());
            return null;
        });
        Gui.click((Container) frame, "Decode");
        return Gui.edt(() -> {
            JList<?> important = Gui.find((Container) frame, JList.class, l -> true);
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < important.getModel().getSize(); i++) {
                sb.append(important.getModel().getElementAt(i)).append('\n');
            }
            return sb.toString();
        });
    }

    @Test
    void monolithicBinaryDecodesBackToItsInput() throws Exception {
        Path in = TestFiles.oneSegmentWithRun(dir);
        String messages = decode(convert("game", in.toString(), CsTurboPlaylistItem.CV_MONOLITHIC, 0), dir.resolve("mono"));
        // Saved names carry a two-digit record number and the title, as 01_GAME.xex, and the bytes
        // must equal the input exactly.
        assertTrue(messages.contains("Saved 01_GAME.xex") && messages.contains("1 file(s) saved"), messages);
        assertArrayEquals(Files.readAllBytes(in), Files.readAllBytes(dir.resolve("mono/01_GAME.xex")));
    }

    @Test
    void twoRecordsGiveTwoFiles() throws Exception {
        Path in = TestFiles.binary(dir.resolve("two.xex"), TestFiles.segment(0x3000, TestFiles.bytes(40)), TestFiles.segment(0x5000, TestFiles.bytes(9)));
        // A chain without the binary loader is expected to give one file per segment. The second
        // file must equal a binary holding only the $5000 segment.
        String messages = decode(convert("two", in.toString(), CsTurboPlaylistItem.CV_SEGMENTED_CHAIN, CsTurboPlaylistItem.SF_NO_BINARY_LOADER), dir.resolve("chain"));
        assertTrue(messages.contains("2 file(s) saved"), messages);
        assertArrayEquals(Files.readAllBytes(TestFiles.binary(dir.resolve("second.xex"), TestFiles.segment(0x5000, TestFiles.bytes(9)))),
                Files.readAllBytes(dir.resolve("chain/02_TWO.xex")));
    }

    @Test
    void damagedBlockAndSilenceAreReported() throws Exception {
        Path wave = convert("bad", TestFiles.oneSegmentWithRun(dir).toString(), CsTurboPlaylistItem.CV_MONOLITHIC, 0);
        byte[] w = Files.readAllBytes(wave);
        // The offset is the 44-byte header plus 6 seconds of 44100 frames of 4 bytes each: 44 +
        // 1,058,400 = 1,058,444. The loop inverts the 12 bytes of three frames from there, and the
        // checks below expect the damage to fall in block 2.
        int at = 44 + 6 * 44100 * 4;
        for (int i = at; i < at + 3 * 4; i++) {
            w[i] = (byte) ~w[i];
        }
        Files.write(wave, w);
        String messages = decode(wave, dir.resolve("bad"));
        // A single damaged block is enough to save no file at all.
        assertTrue(messages.contains("Block 2: ") && messages.contains("checksum error") && messages.contains("0 file(s) saved"), messages);

        // Keeping only the header and one second of sound gives a file with no block in it, and
        // that single line is the whole report.
        Files.write(wave, java.util.Arrays.copyOf(w, 44 + 44100 * 4));
        assertEquals("No block found\n", decode(wave, dir.resolve("silence")));
    }
}
