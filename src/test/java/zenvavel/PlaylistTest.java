/*
 * Tests the main window's playlist table: adding items through the item dialog, editing, removing,
 * moving, and saving and loading a playlist. start finds the table once, and before each test the
 * table model's rows are cleared, so row indexes in every test start at 0. Small helpers wrap each
 * dialog or table access in Gui.edt, and dialog refers to the item dialog opened most recently by
 * add or Edit. Input files come from TestFiles, mainly game.xex with one segment and a RUN
 * address.
 */
package zenvavel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.nio.file.Path;
import java.util.ArrayList;

import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import zenvavel.generator.FullPulseCrate;
import zenvavel.playlist.AbstractPlayListItem;

/**
 * Adding, editing, removing and moving items, and saving and opening playlists.
 */
class PlaylistTest {

    /**
     * One folder for the whole class; each call to oneSegmentWithRun writes game.xex there again.
     */
    @TempDir
    static Path dir;
    private static Window dialog;
    /**
     * The first JTable found in the main window's content pane is taken as the playlist.
     */
    private static JTable table;

    @BeforeAll
    static void start() throws Exception {
        Gui.start();
        table = Gui.find(Zenvavel.dlm.frmZenvavel.getContentPane(), JTable.class, t -> true);
    }

    @BeforeEach
    void emptyPlaylist() throws Exception {
        // The cast throws ClassCastException if the table uses another model type.
        Gui.edt(() -> { ((javax.swing.table.DefaultTableModel) table.getModel()).setRowCount(0); return null; });
    }

    private static void add() throws Exception {
        Gui.click(Zenvavel.dlm.frmZenvavel.getContentPane(), "Add");
        // Add opens the dialog modally through Gui.click's later call, so the dialog is found by
        // waiting on its title.
        dialog = Gui.window("Playlist Item");
    }

    /**
     * The index is a position in the plugin combo; everyPluginAddsAnItem checks that this order
     * matches the plugin manager's array.
     */
    private static void plugin(int index) throws Exception {
        Gui.edt(() -> { Zenvavel.dlm.dlgRecord.jcoPlugins.setSelectedIndex(index); return null; });
    }

    private static JTextField field(String toolTip) throws Exception {
        // Returns null when no showing field has the tool tip, so type would then throw
        // NullPointerException.
        return Gui.edt(() -> Gui.find((Container) dialog, JTextField.class, t -> t.isShowing() && toolTip.equals(t.getToolTipText())));
    }

    private static void type(String toolTip, String text) throws Exception {
        // The field is looked up in one event-thread call and filled in a second one.
        JTextField f = field(toolTip);
        Gui.edt(() -> { f.setText(text); return null; });
    }

    private static String cell(int row, int column) throws Exception {
        return Gui.edt(() -> String.valueOf(table.getValueAt(row, column)));
    }

    private static void clickOutputLabel() throws Exception {
        // Dispatched through Gui.edt rather than later, so the click listener has run, and the
        // output field is filled, by the time this returns.
        JLabel label = Gui.edt(() -> Gui.find((Container) dialog, JLabel.class, l -> "Output file:".equals(l.getText())));
        Gui.edt(() -> { label.dispatchEvent(new MouseEvent(label, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false)); return null; });
    }

    @Test
    void everyPluginAddsAnItem() throws Exception {
        Path in = TestFiles.oneSegmentWithRun(dir);
        int n = Gui.edt(() -> Zenvavel.dlm.dlgRecord.jcoPlugins.getItemCount());
        // Exactly 11 plugins are expected; each loop pass adds one row, and column 2 must hold
        // game.wav next to the input file.
        assertEquals(11, n);
        for (int i = 0; i < n; i++) {
            add();
            plugin(i);
            type("File that will be converted", in.toString());
            clickOutputLabel();
            Gui.click((Container) dialog, "OK");
            assertEquals(i + 1, (int) Gui.edt(() -> table.getRowCount()));
            assertEquals(dir.resolve("game.wav").toString(), cell(i, 2));
        }
        for (int i = 0; i < n; i++) {
            // Column 1 shows the plugin name, in the same order as the plugin combo.
            assertEquals(Zenvavel.pluginManager.getPlugins()[i].getName(), cell(i, 1));
        }
    }

    @Test
    void dialogWarnsCancelsClearsAndBrowses() throws Exception {
        add();
        plugin(7);
        // Plugin 7 with a missing input file gives a warning, yet one row is still in the table
        // afterwards.
        type("File that will be converted", dir.resolve("missing.xex").toString());
        Gui.click((Container) dialog, "OK");
        assertTrue(Gui.message("Warning").contains("does not exist"));
        assertEquals(1, (int) Gui.edt(() -> table.getRowCount()));

        add();
        type("File name", "NAME");
        // Clear empties the File name field, and both Cancel and a window-closing event leave the
        // row count at 1.
        Gui.click((Container) dialog, "Clear");
        assertEquals("", Gui.edt(() -> field("File name").getText()));
        Gui.click((Container) dialog, "Cancel");
        assertEquals(1, (int) Gui.edt(() -> table.getRowCount()));
        add();
        Gui.edt(() -> { dialog.dispatchEvent(new java.awt.event.WindowEvent(dialog, java.awt.event.WindowEvent.WINDOW_CLOSING)); return null; });
        assertEquals(1, (int) Gui.edt(() -> table.getRowCount()));

        Path in = TestFiles.oneSegmentWithRun(dir);
        Path favorite = dir.resolve("waves");
        // The preference is set with a trailing separator and reset to null at the end of the
        // test; get() throws if no entry has this key. The waves folder is never created, because
        // only the output path is computed.
        Gui.edt(() -> { Zenvavel.cfcZenvavel.getEntries().stream().filter(e -> "favoriteOutputDirectory".equals(e.getEntryKey())).findFirst().get().setEntryValue(favorite + Zenvavel.sp); return null; });
        add();
        Gui.click((Container) dialog, "Browse");
        // Browse opens a file chooser titled Open; approving the selection on the event thread
        // fills the input field.
        Window open = Gui.window("Open");
        Gui.edt(() -> {
            JFileChooser fc = Gui.find((Container) open, JFileChooser.class, c -> true);
            fc.setSelectedFile(in.toFile());
            fc.approveSelection();
            return null;
        });
        assertEquals(in.toString(), Gui.edt(() -> field("File that will be converted").getText()));
        clickOutputLabel();
        // With a favorite output folder set, the Output file label puts game.wav in that folder
        // instead of next to the input.
        assertEquals(favorite.resolve("game.wav").toString(), Gui.edt(() -> field("Output file (WAVE file or tape image)").getText()));
        Gui.click((Container) dialog, "Cancel");
        Gui.edt(() -> { Zenvavel.cfcZenvavel.getEntries().stream().filter(e -> "favoriteOutputDirectory".equals(e.getEntryKey())).findFirst().get().setEntryValue(null); return null; });
    }

    @Test
    void editRemoveAndMove() throws Exception {
        Path in = TestFiles.oneSegmentWithRun(dir);
        for (String name : new String[]{"FIRST", "SECOND"}) {
            add();
            plugin(0);
            type("File that will be converted", in.toString());
            type("File name", name);
            // The pulses combo is the showing one with two items whose second item is a
            // FullPulseCrate; index 1 is chosen, and Edit later reads it back as Fast.
            Gui.edt(() -> { Gui.find((Container) dialog, JComboBox.class, c -> c.isShowing() && c.getItemCount() == 2 && c.getItemAt(1) instanceof FullPulseCrate).setSelectedIndex(1); return null; });
            Gui.click((Container) dialog, "OK");
        }
        Gui.edt(() -> { table.setRowSelectionInterval(0, 0); return null; });
        Gui.click(Zenvavel.dlm.frmZenvavel.getContentPane(), "Edit");
        dialog = Gui.window("Playlist Item");
        assertEquals("FIRST", Gui.edt(() -> field("File name").getText()));
        assertEquals("Fast", Gui.edt(() -> Zenvavel.dlm.dlgRecord.getPulses().name));
        type("File name", "EDITED");
        Gui.click((Container) dialog, "OK");
        // Column 0 shows the plugin's kind and the file name, here Monolithic: EDITED.
        assertEquals("Monolithic: EDITED", cell(0, 0));

        // Down moves the selected first row to row 1, and Up moves it back, so the selection
        // follows the moved row; Remove then deletes EDITED and leaves SECOND.
        Gui.click(Zenvavel.dlm.frmZenvavel.getContentPane(), "Down");
        assertEquals("Monolithic: SECOND", cell(0, 0));
        Gui.click(Zenvavel.dlm.frmZenvavel.getContentPane(), "Up");
        assertEquals("Monolithic: EDITED", cell(0, 0));
        Gui.click(Zenvavel.dlm.frmZenvavel.getContentPane(), "Remove");
        assertEquals(1, (int) Gui.edt(() -> table.getRowCount()));
        assertEquals("Monolithic: SECOND", cell(0, 0));
    }

    @Test
    void playlistWithEveryItemTypeRoundTrips() throws Exception {
        ArrayList<AbstractPlayListItem> items = AllItems.make(dir);
        Gui.edt(() -> {
            for (AbstractPlayListItem item : items) {
                Zenvavel.dlm.frmZenvavel.addItem(item);
            }
            return null;
        });
        Path file = dir.resolve("list.ztl");
        // savePlaylist and loadPlaylist are called directly on the frame, which avoids their file
        // choosers.
        Gui.edt(() -> { Zenvavel.dlm.frmZenvavel.savePlaylist(file.toFile()); return null; });
        // Gui.menu queues the click with invokeLater; the following Gui.edt call is queued after
        // it, so the row count is read once New has run.
        Gui.menu("New");
        assertEquals(0, (int) Gui.edt(() -> table.getRowCount()));
        Gui.edt(() -> { Zenvavel.dlm.frmZenvavel.loadPlaylist(file.toFile()); return null; });
        ArrayList<AbstractPlayListItem> loaded = Gui.edt(() -> Zenvavel.dlm.frmZenvavel.getItems());
        assertEquals(items.size(), loaded.size());
        for (int i = 0; i < items.size(); i++) {
            AbstractPlayListItem a = items.get(i);
            AbstractPlayListItem b = loaded.get(i);
            assertEquals(a.getClass(), b.getClass());
            assertEquals(a.toString(), b.toString());
            // Paths, plugin class and silence list are compared as one joined string, and pulses
            // with equals.
            assertEquals(a.inFile + a.outFile + a.pluginClass + a.silenceList, b.inFile + b.outFile + b.pluginClass + b.silenceList);
            assertEquals(a.pulses, b.pulses);
        }
    }
}
