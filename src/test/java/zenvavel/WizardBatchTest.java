/*
 * Drives the Wizard and Batch windows through the running program's GUI, always touching Swing
 * components inside Gui.edt. The Wizard test types a file name, picks a modification number and
 * reads the offered conversions back from the table. It then adds one of them and checks that the
 * new playlist item converts and can be opened for editing. The Batch test picks four files in the
 * file chooser and checks which of them become playlist items.
 */
package zenvavel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;

import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import zenvavel.playlist.AbstractPlayListItem;

/**
 * The Wizard and Batch put the convertors to use.
 */
class WizardBatchTest {

    /**
     * Static, so one temporary folder serves every test in the class; files written by one test
     * stay there for the next.
     */
    @TempDir
    static Path dir;

    @BeforeAll
    static void start() throws Exception {
        // The program is started once for the whole class, and both tests share it.
        Gui.start();
    }

    @AfterEach
    void close() throws Exception {
        // Runs after each test with the titles of the two windows these tests open.
        Gui.closeShown("Wizard", "Batch");
    }

    /**
     * Fills the Wizard's inputs, presses "Find conversions" and returns one string per table row.
     * The first two columns are joined with nothing between them, so a marked row reads like
     * "*Rambit Turbo Tape - Segmented Binary|1|Yes" and an unmarked one like "Turbo 2000 -
     * Monolithic Binary|2|Yes".
     */
    private static ArrayList<String> find(Window w, String file, int modification) throws Exception {
        Gui.edt(() -> {
            // The file field is told apart by its 32 columns and the modification box by its 11
            // items. The int is boxed to an Integer, so the selection takes only if the box holds
            // Integer items.
            Gui.find((Container) w, JTextField.class, t -> t.getColumns() == 32).setText(file);
            Gui.find((Container) w, JComboBox.class, c -> c.getItemCount() == 11).setSelectedItem(modification);
            return null;
        });
        Gui.click((Container) w, "Find conversions");
        return Gui.edt(() -> {
            JTable t = Gui.find((Container) w, JTable.class, x -> true);
            ArrayList<String> rows = new ArrayList<>();
            for (int i = 0; i < t.getRowCount(); i++) {
                rows.add(t.getValueAt(i, 0) + "" + t.getValueAt(i, 1) + "|" + t.getValueAt(i, 2) + "|" + t.getValueAt(i, 3));
            }
            return rows;
        });
    }

    @Test
    void wizardOffersAndAddsConversions() throws Exception {
        Gui.menu("Wizard...");
        Window w = Gui.window("Wizard");
        String mono = TestFiles.oneSegmentWithRun(dir).toString();
        ArrayList<String> rows = find(w, mono, 1);
        // For the one-segment file with modification 1 there are nine rows. The first six are
        // marked and come from Super Turbo or Omicron, and the seventh is the unmarked monolithic
        // Turbo 2000 row.
        assertEquals(9, rows.size(), rows.toString());
        for (int i = 0; i < 6; i++) {
            assertTrue(rows.get(i).startsWith("*Super Turbo") || rows.get(i).startsWith("*Omicron"), rows.toString());
        }
        assertEquals("Turbo 2000 - Monolithic Binary|2|Yes", rows.get(6));
        // Modification 10 leaves a single marked row and modification 8 leaves none.
        assertEquals("[*Rambit Turbo Tape - Segmented Binary|1|Yes]", find(w, mono, 10).toString());
        assertEquals(0, find(w, mono, 8).size());
        // A segment at $0800 with a run vector leaves only the monolithic Turbo 2000 row, and that
        // row is then marked.
        String low = TestFiles.binary(dir.resolve("low.xex"), TestFiles.segment(0x800, TestFiles.bytes(16)), TestFiles.run(0x800)).toString();
        assertTrue(find(w, low, 0).toString().equals("[*Turbo 2000 - Monolithic Binary|2|Yes]"));

        // The search with modification 1 is run again, so that "Add" works from the nine-row list
        // rather than from the low-address one.
        find(w, mono, 1);
        int before = Gui.edt(() -> Zenvavel.dlm.frmZenvavel.getItems().size());
        Gui.click((Container) w, "Add");
        ArrayList<AbstractPlayListItem> items = Gui.edt(() -> Zenvavel.dlm.frmZenvavel.getItems());
        assertEquals(before + 1, items.size());
        AbstractPlayListItem added = items.get(items.size() - 1);
        assertEquals("zenvavel.plugin.csturbo.SuperTurboPlugin", added.pluginClass);
        // The added Super Turbo item must produce a non-empty instruction array at 44100 and must
        // be accepted by the record dialog's prepareEdit.
        assertTrue(Zenvavel.pluginManager.getPlugin(added.pluginClass).convertItem(added, 44100).length > 0);
        assertTrue(Gui.edt(() -> Zenvavel.dlm.dlgRecord.prepareEdit(added)));

        // A plain text file is refused with a message in a "Wizard" dialog instead of with table
        // rows.
        Path text = Files.writeString(dir.resolve("notes.txt"), "not a binary");
        find(w, text.toString(), 1);
        assertTrue(Gui.message("Wizard").contains("neither a binary file"));
    }

    @Test
    void batchAddsAnItemForEachFileItTakes() throws Exception {
        Gui.menu("Batch...");
        Window w = Gui.window("Batch");
        // The fourth file has its only segment at $0900, and the checks below expect modification
        // 10 to refuse it while the other three are added.
        File[] files = {
            TestFiles.oneSegmentWithRun(dir).toFile(),
            TestFiles.twoInits(dir).toFile(),
            TestFiles.binary(dir.resolve("third.xex"), TestFiles.segment(0x5000, TestFiles.bytes(9))).toFile(),
            TestFiles.binary(dir.resolve("low.xex"), TestFiles.segment(0x900, TestFiles.bytes(9))).toFile()
        };
        Gui.click((Container) w, "Add files...");
        // Pressing "Add files..." opens a chooser titled "Open". Selecting and approving the files
        // there stands in for picking them by hand.
        Window open = Gui.window("Open");
        Gui.edt(() -> {
            JFileChooser fc = Gui.find((Container) open, JFileChooser.class, c -> true);
            fc.setSelectedFiles(files);
            fc.approveSelection();
            return null;
        });
        Gui.edt(() -> { Gui.find((Container) w, JComboBox.class, c -> true).setSelectedItem(10); return null; });
        int before = Gui.edt(() -> Zenvavel.dlm.frmZenvavel.getItems().size());
        Gui.click((Container) w, "Add to playlist");
        String msg = Gui.message("Batch");
        // A single summary message gives both the count and the reason the refused file was
        // skipped.
        assertTrue(msg.contains("3 item(s) added") && msg.contains("low.xex: no conversion takes it"), msg);
        ArrayList<AbstractPlayListItem> items = Gui.edt(() -> Zenvavel.dlm.frmZenvavel.getItems());
        assertEquals(before + 3, items.size());
        // The last item added writes to third.wav in the same folder, so the output name is the
        // input's with .xex replaced by .wav.
        assertEquals(dir.resolve("third.wav").toString(), items.get(items.size() - 1).outFile);
    }
}
