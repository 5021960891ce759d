/*
 * Tests the tape image extractor both directly and through its Swing windows: extractData on a
 * made-up byte array, Conversion.find on a good and a padded CAS image, and the extractor dialog
 * driven on the event thread through the Gui helpers. Gui.start runs once, and all tests share one
 * temporary directory.
 */
package zenvavel.tapeimageextractor;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Container;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import javax.swing.JFileChooser;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTable;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import zenvavel.AllItems;
import zenvavel.Gui;
import zenvavel.wizard.Conversion;

/**
 * Tape images in the Wizard and the extractor with its hints.
 */
class ExtractorTest {

    @TempDir
    static Path dir;

    @BeforeAll
    static void start() throws Exception {
        Gui.start();
    }

    /**
     * Each byte holds its index cast to byte, so 132 bytes run 0 to 127 and then -128 to -125, and
     * a slice shows where it starts.
     */
    private static byte[] data(int length) {
        byte[] d = new byte[length];
        for (int i = 0; i < length; i++) {
            d[i] = (byte) i;
        }
        return d;
    }

    @Test
    void hintRules() {
        byte[] d = data(132);
        // Cutting 3 bytes in front and 1 behind with no length field leaves indexes 3 to 130, 128
        // of the 132 bytes.
        assertArrayEquals(Arrays.copyOfRange(d, 3, 131), ExtractorDialog.extractData(d, new HintsCrate(3, 1, 0, 0, HintsCrate.LENGTH_TYPE_NONE, true)));
        assertArrayEquals(Arrays.copyOfRange(d, 3, 3 + 10), ExtractorDialog.extractData(d, new HintsCrate(3, 1, 10, 0, HintsCrate.LENGTH_TYPE_8BIT, true)));
        // Bytes 20 and 21 are overwritten with 1 and 0 before the 16-bit case, which still expects
        // the full 128-byte slice.
        d[20] = 1;
        d[21] = 0;
        assertArrayEquals(Arrays.copyOfRange(d, 3, 131), ExtractorDialog.extractData(d, new HintsCrate(3, 1, 21, 20, HintsCrate.LENGTH_TYPE_16BIT, true)));
        // Cuts of 100 and 40 exceed the 132 bytes, and the result must be empty rather than an
        // exception.
        assertEquals(0, ExtractorDialog.extractData(d, new HintsCrate(100, 40, 0, 0, HintsCrate.LENGTH_TYPE_NONE, true)).length);
    }

    @Test
    void unplayableChunkIsNotOffered() throws Exception {
        Path cas = AllItems.casImage(dir);
        assertEquals("Tape Image", Conversion.find(cas.toString(), 8).get(0).getDescription());
        // A four-letter tag and four zero bytes are appended to a valid image, after which find
        // must offer nothing for the file.
        byte[] extra = {'p', 'w', 'm', 's', 0, 0, 0, 0};
        Path odd = dir.resolve("odd.cas");
        Files.write(odd, Files.readAllBytes(cas));
        Files.write(odd, extra, java.nio.file.StandardOpenOption.APPEND);
        assertTrue(Conversion.find(odd.toString(), 8).isEmpty());
    }

    /**
     * Needs at least four values, as the first four are read unguarded; null leaves a spinner
     * unchanged, and a fifth value names a radio button to click.
     */
    private static void setHints(JTable table, int[] rows, String... spinnerValues) throws Exception {
        Gui.edt(() -> {
            table.clearSelection();
            for (int r : rows) {
                table.addRowSelectionInterval(r, r);
            }
            return null;
        });
        Gui.click((Container) Gui.window("Tape image extractor"), "Set hints...");
        Window hints = Gui.window("Set Extraction Hints");
        Gui.edt(() -> {
            java.awt.Component[] spinners = allSpinners((Container) hints);
            for (int i = 0; i < 4; i++) {
                if (spinnerValues[i] != null) {
                    ((JSpinner) spinners[i]).setValue(spinnerValues[i]);
                }
            }
            Container content = ((javax.swing.JDialog) hints).getContentPane();
            // Fails if the dialog was laid out narrower than its content wants.
            assertTrue(content.getWidth() >= content.getPreferredSize().width, "dialog narrower than its content");
            if (spinnerValues.length > 4) {
                JRadioButton b = Gui.find((Container) hints, JRadioButton.class, x -> spinnerValues[4].equals(x.getText()));
                // doClick works on a zero-sized button too, so the size check proves it is shown.
                assertTrue(b.getWidth() > 0 && b.getHeight() > 0, spinnerValues[4] + " not shown");
                b.doClick();
            }
            return null;
        });
        Gui.click((Container) hints, "OK");
    }

    private static java.awt.Component[] allSpinners(Container c) {
        java.util.ArrayList<java.awt.Component> list = new java.util.ArrayList<>();
        collect(c, list);
        return list.toArray(new java.awt.Component[0]);
    }

    /**
     * The else keeps the search from descending into a spinner, so only whole spinners are
     * collected, in depth-first order.
     */
    private static void collect(Container c, java.util.List<java.awt.Component> list) {
        for (java.awt.Component x : c.getComponents()) {
            if (x instanceof JSpinner) {
                list.add(x);
            } else if (x instanceof Container) {
                collect((Container) x, list);
            }
        }
    }

    @Test
    void extractorSetsHintsAndExtracts() throws Exception {
        Path cas = AllItems.casImage(dir);
        Gui.menu("Tape image extractor...");
        Window w = Gui.window("Tape image extractor");
        // A text file named .cas is opened first to check the error message, then the real image,
        // whose two chunks fill the table.
        Path notCas = Files.writeString(dir.resolve("x.cas"), "hello world");
        for (Path p : new Path[]{notCas, cas}) {
            Gui.click((Container) w, "Open...");
            Window open = Gui.window("Open");
            Gui.edt(() -> {
                JFileChooser fc = Gui.find((Container) open, JFileChooser.class, c -> true);
                fc.setSelectedFile(p.toFile());
                fc.approveSelection();
                return null;
            });
            if (p == notCas) {
                assertTrue(Gui.message("Tape image extractor").contains("not a CAS tape image"));
            }
        }
        JTable table = Gui.edt(() -> Gui.find((Container) w, JTable.class, t -> true));
        assertEquals(2, (int) Gui.edt(table::getRowCount));
        // Hints accumulate per row: the second call touches only row 1 and the third sets only the
        // second spinner, so row 0 keeps no length type.
        setHints(table, new int[]{0, 1}, "3", "1", null, null, "Yes");
        setHints(table, new int[]{1}, null, null, "130", null, "8-bit");
        setHints(table, new int[]{0, 1}, null, "2", null, null);
        assertEquals("[Yes, 3, 2, None, 0]", Gui.edt(() -> Arrays.toString(new Object[]{table.getValueAt(0, 3), table.getValueAt(0, 4), table.getValueAt(0, 5), table.getValueAt(0, 6), table.getValueAt(0, 7)})));
        assertEquals("[Yes, 3, 2, 8-bit, 130]", Gui.edt(() -> Arrays.toString(new Object[]{table.getValueAt(1, 3), table.getValueAt(1, 4), table.getValueAt(1, 5), table.getValueAt(1, 6), table.getValueAt(1, 7)})));
        Gui.click((Container) w, "Extract");
        assertTrue(Gui.message("Tape image extractor").contains("bytes extracted"));
        // The record is 132 bytes from offset 24; cutting 3 in front and 2 behind leaves 127
        // bytes, followed by record indexes 3 to 7, 132 in all.
        byte[] record = Arrays.copyOfRange(Files.readAllBytes(cas), 24, 24 + 132);
        byte[] expected = Arrays.copyOf(Arrays.copyOfRange(record, 3, 130), 127 + 5);
        System.arraycopy(record, 3, expected, 127, 5);
        assertArrayEquals(expected, Files.readAllBytes(dir.resolve("image.dat")));
        setHints(table, new int[]{1}, null, null, null, null, "None");
        assertEquals("None", Gui.edt(() -> table.getValueAt(1, 6)));
        Gui.click((Container) w, "Close");
    }
}
