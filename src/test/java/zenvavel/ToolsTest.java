/*
 * Tests four tools opened from the main menu: merging binary files, embedding a binary in a BASIC
 * listing, writing a signal test WAVE file, and the tape sides table. Each test first makes its
 * tool fail on a missing or unset file and reads the error box, then gives valid input and checks
 * the written file or table. Windows are found by title, fields by tool tip, and the AfterEach
 * closes any of the four tool windows that are still shown.
 */
package zenvavel;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JFileChooser;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import zenvavel.config.AbstractConfigEntry;
import zenvavel.dtb.DOS2Binary;
import zenvavel.output.WaveOutput;
import zenvavel.plugin.csturbo.CsTurboPlaylistItem;

/**
 * Merge binary files, Embed BASIC, Signal tester and Tape sides.
 */
class ToolsTest {

    /**
     * One folder for the whole class; game.xex and the other inputs are written there.
     */
    @TempDir
    static Path dir;

    @BeforeAll
    static void start() throws Exception {
        Gui.start();
    }

    @AfterEach
    void close() throws Exception {
        // closeShown clicks Close only in windows that are shown, so a test that failed before
        // opening its window does not fail again here.
        Gui.closeShown("Merge binary files", "Embed BASIC", "Signal tester", "Tape sides");
    }

    private static void type(Window w, String toolTip, String text) throws Exception {
        // Unlike the other tests' helpers, this one does not require the field to be showing; it
        // throws NullPointerException when no field has the tool tip.
        Gui.edt(() -> { Gui.find((Container) w, JTextField.class, t -> toolTip.equals(t.getToolTipText())).setText(text); return null; });
    }

    @Test
    void mergeKeepsEverySegmentInOrder() throws Exception {
        // a.xex holds a 5-byte segment at $3000 and an INIT segment, and game.xex holds a segment
        // at $2000 and a RUN segment, so merging them gives 4 segments.
        Path a = TestFiles.binary(dir.resolve("a.xex"), TestFiles.segment(0x3000, TestFiles.bytes(5)), TestFiles.init(0x3000));
        Path b = TestFiles.oneSegmentWithRun(dir);
        Gui.menu("Merge binary files...");
        Window w = Gui.window("Merge binary files");
        Gui.click((Container) w, "Add files...");
        Window open = Gui.window("Open");
        Gui.edt(() -> {
            JFileChooser fc = Gui.find((Container) open, JFileChooser.class, c -> true);
            // The missing file is third in the list, so the first Merge fails and names it.
            fc.setSelectedFiles(new File[]{a.toFile(), b.toFile(), dir.resolve("missing.xex").toFile()});
            fc.approveSelection();
            return null;
        });
        Path out = dir.resolve("merged.xex");
        type(w, "Merged binary file", out.toString());
        Gui.click((Container) w, "Merge");
        assertTrue(Gui.message("Merge binary files").contains("Unable to merge " + dir.resolve("missing.xex")));
        // Index 2 is the missing file; Up moves it to index 1 and Remove then drops it, leaving
        // a.xex before game.xex.
        Gui.edt(() -> { Gui.find((Container) w, javax.swing.JList.class, l -> true).setSelectedIndex(2); return null; });
        Gui.click((Container) w, "Up");
        Gui.click((Container) w, "Remove");
        Gui.click((Container) w, "Merge");
        assertTrue(Gui.message("Merge binary files").contains("2 file(s) merged"));
        DOS2Binary merged = new DOS2Binary(out.toString());
        merged.analyzeFromFile();
        assertEquals(4, merged.getTotalSegmentCount());
        // The first segment at $3000 shows that a.xex stays first; RUN comes from game.xex and the
        // only INIT address from a.xex.
        assertEquals(0x3000, merged.getSegments().get(0).start);
        assertEquals(0x2000, merged.getRunAddress());
        assertArrayEquals(new int[]{0x3000}, merged.getInitLocations());
    }

    @Test
    void embedBasicPutsSegmentsIntoData() throws Exception {
        Path in = TestFiles.binary(dir.resolve("e.xex"), TestFiles.segment(0x3000, (byte) 1, (byte) 2, (byte) 255), TestFiles.run(0x3000));
        Gui.menu("Embed BASIC...");
        Window w = Gui.window("Embed BASIC");
        Path out = dir.resolve("e.lst");
        type(w, "DOS 2 binary file to embed", dir.resolve("none.xex").toString());
        type(w, "Listing file to write", out.toString());
        Gui.click((Container) w, "Create");
        assertTrue(Gui.message("Embed BASIC").contains("Unable to embed"));
        type(w, "DOS 2 binary file to embed", in.toString());
        Gui.click((Container) w, "Create");
        Gui.message("Embed BASIC");
        // The listing's $9B line ends are turned into newlines so the expected text can use \n.
        String listing = new String(Files.readAllBytes(out), StandardCharsets.ISO_8859_1).replace('\u009b', '\n');
        // 12288 is $3000, followed by the byte count 3 and the bytes 1,2,255; 736 is the RUN
        // vector $02E0 with 2 bytes, 0,48 is $3000 split into low and high bytes (48 × 256 =
        // 12288), and -1 ends the data.
        assertTrue(listing.contains("50 X=USR(12288)\n100 DATA 12288,3\n110 DATA 1,2,255\n120 DATA 736,2\n130 DATA 0,48\n140 DATA -1\n"), listing);
    }

    @Test
    void signalTesterWritesTheAskedDuration() throws Exception {
        Gui.menu("Signal tester...");
        Window w = Gui.window("Signal tester");
        // With no output file entered, Create must fail with an error box.
        Gui.click((Container) w, "Create");
        assertTrue(Gui.message("Signal tester").contains("Unable to write"));
        Path out = dir.resolve("test.wav");
        type(w, "WAVE file to write", out.toString());
        Gui.edt(() -> { Gui.find((Container) w, JSpinner.class, s -> true).setValue(3); return null; });
        Gui.click((Container) w, "Create");
        Gui.message("Signal tester");
        java.nio.ByteBuffer h = java.nio.ByteBuffer.wrap(Files.readAllBytes(out)).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        // Assumes a 44-byte WAVE header: offset 24 holds the sample rate and offset 32 the bytes
        // per sample frame. At 22050 Hz and 2 bytes per frame, 3 seconds are 66150 frames, or
        // 132300 data bytes.
        long samples = (h.limit() - 44) / h.getShort(32);
        assertTrue(Math.abs(samples - 3 * h.getInt(24)) < 50, Long.toString(samples));
    }

    private static void set(String key, String value) {
        // Every entry with the key is set; an unknown key is ignored without error.
        for (AbstractConfigEntry e : WaveOutput.cfcWaveOutput.getEntries()) {
            if (key.equals(e.getEntryKey())) {
                e.setEntryValue(value);
            }
        }
    }

    @Test
    void tapeSidesFollowConvertsRule() throws Exception {
        set("samplerate", "22050");
        set("initialSilence", "2000");
        set("sideLength", "10");
        set("sideReserveSeconds", "300");
        // Three items are queued: the same file twice and a file that does not exist, all built
        // directly and added to the frame on the event thread.
        String in = TestFiles.oneSegmentWithRun(dir).toString();
        Gui.edt(() -> {
            for (String f : new String[]{in, in, dir.resolve("gone.xex").toString()}) {
                // Uses the first pulse set cached for the Turbo 2000 plugin; pluginClass is set
                // after construction, as the item needs it.
                CsTurboPlaylistItem item = new CsTurboPlaylistItem(f, f + ".wav", Zenvavel.pulseCache.getPulsesForPlugin("zenvavel.plugin.csturbo.Turbo2000Plugin")[0],
                        "", "G", "", "", "", 0, new SilenceList(), 0);
                item.pluginClass = "zenvavel.plugin.csturbo.Turbo2000Plugin";
                Zenvavel.dlm.frmZenvavel.addItem(item);
            }
            return null;
        });
        Gui.menu("Tape sides...");
        // The error box and the tool window share the title Tape sides; Gui.message only takes the
        // window that holds a JOptionPane, so the table window is found after it.
        assertTrue(Gui.message("Tape sides").contains("Unable to measure " + dir.resolve("gone.xex")));
        Window w = Gui.window("Tape sides");
        JTable t = Gui.edt(() -> Gui.find((Container) w, JTable.class, x -> true));
        // With a side length of 10 and a reserve of 300, the two copies of the file land on sides
        // s00 and s01, and the missing file is shown as -.
        assertEquals("s00 s01 -", Gui.edt(() -> t.getValueAt(0, 2) + " " + t.getValueAt(1, 2) + " " + t.getValueAt(2, 2)));
        // Column 1 of the first row is expected to start with 03:.
        assertTrue(Gui.edt(() -> (String) t.getValueAt(0, 1)).startsWith("03:"));
    }
}
