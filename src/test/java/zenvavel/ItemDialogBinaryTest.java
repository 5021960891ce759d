/*
 * Tests the playlist item dialog's tools for DOS 2 binary input files, driving the one running
 * program through Gui. Each test calls open, which clicks Add, picks a plugin by its name and
 * fills the input file field, then clicks buttons or a label and reads message boxes, fields and
 * windows. The dialog reference is static and shared, and the AfterEach cancel closes any item
 * dialog a test left open so the next test's Add starts clean. Input files come from TestFiles,
 * mostly the file with two INIT segments, at $3000 and $4000.
 */
package zenvavel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import zenvavel.plugin.Plugin;

/**
 * The item dialog's statistics and the binary buttons of the plugin panels.
 */
class ItemDialogBinaryTest {

    /**
     * JUnit makes one folder for the whole class, so files with the same name, such as inits.xex,
     * are written again over earlier ones.
     */
    @TempDir
    static Path dir;
    /**
     * Set by open and read by field, silenceList and cancel; it keeps pointing at the last opened
     * item dialog, even after that dialog closes.
     */
    private static Window dialog;

    @BeforeAll
    static void openItemDialog() throws Exception {
        Gui.start();
    }

    @AfterEach
    void cancel() throws Exception {
        // Gui.click throws AssertionError when no showing Cancel button is found, so the click is
        // made only while an item dialog is shown.
        if (Gui.isShown("Playlist Item")) {
            Gui.click((Container) dialog, "Cancel");
        }
    }

    /**
     * The plugin combo is searched by plugin name; if several match, the last one stays selected,
     * and if none match, the selection is left unchanged.
     */
    private static void open(String plugin, String inFile) throws Exception {
        Gui.click(Zenvavel.dlm.frmZenvavel.getContentPane(), "Add");
        dialog = Gui.window("Playlist Item");
        Gui.edt(() -> {
            JComboBox<Plugin> plugins = Zenvavel.dlm.dlgRecord.jcoPlugins;
            for (int i = 0; i < plugins.getItemCount(); i++) {
                if (plugins.getItemAt(i).getName().equals(plugin)) {
                    plugins.setSelectedIndex(i);
                }
            }
            // Setting the text inside the same event-thread call means the field of the panel just
            // switched to by the plugin selection is the one found.
            field("File that will be converted").setText(inFile);
            return null;
        });
    }

    private static JTextField field(String toolTip) {
        // Runs only inside Gui.edt calls; a field that is not showing is skipped. It returns null
        // when no field matches, and the caller would then throw NullPointerException.
        return Gui.find((Container) dialog, JTextField.class, t -> t.isShowing() && toolTip.equals(t.getToolTipText()));
    }

    private static String silenceList() throws Exception {
        // The silence list field is told apart only by its width of 32 columns.
        return Gui.edt(() -> Gui.find((Container) dialog, JTextField.class, t -> t.isShowing() && t.getColumns() == 32).getText());
    }

    @Test
    void inputFileLabelShowsStatistics() throws Exception {
        open("Turbo 2000", TestFiles.twoInits(dir).toString());
        JLabel label = Gui.edt(() -> Gui.find((Container) dialog, JLabel.class, l -> "Input file:".equals(l.getText())));
        // A synthetic single click, posted with Gui.later because the statistics window it opens
        // would block a Gui.edt call.
        Runnable click = () -> label.dispatchEvent(new MouseEvent(label, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false));
        Gui.later(click);
        Window stats = Gui.window("Input file statistics");
        String text = Gui.edt(() -> Gui.find((Container) stats, JTextArea.class, t -> true).getText());
        // The first segment spans 100 bytes from $3000, so it ends at $3000 + 100 - 1 = $3063; the
        // INIT vector is the two bytes $02E2-$02E3.
        assertTrue(text.contains("$3000-$3063   100 bytes\n  2: $02E2-$02E3     2 bytes  INIT $3000"), text);
        assertTrue(text.contains("INIT segments: 2") && text.contains("RUN: $4000"), text);
        Gui.click((Container) stats, "Close");

        // The text file does not start with $FFFF, so the label click must show an error and no
        // statistics window.
        Path notBinary = Files.writeString(dir.resolve("readme.txt"), "hello");
        Gui.edt(() -> { field("File that will be converted").setText(notBinary.toString()); return null; });
        Gui.later(click);
        assertTrue(Gui.message("Unable to show statistics").contains("no $FFFF"));
        assertFalse(Gui.isShown("Input file statistics"));
    }

    @Test
    void kBlockHeaderLoaderCheckAndSilences() throws Exception {
        open("K-Block", dir.resolve("missing.xex").toString());
        // With a missing input file, Auto set header shows an error instead of filling the name.
        Gui.click((Container) dialog, "Auto set header");
        assertEquals("Input file does not exist", Gui.message("Unable to set header"));

        Gui.edt(() -> { field("File that will be converted").setText(TestFiles.twoInits(dir).toString()); return null; });
        Gui.click((Container) dialog, "Auto set header");
        // For inits.xex the header name becomes INITS.
        assertEquals("INITS", Gui.edt(() -> field("File name").getText()));

        // An 8-byte segment at $0B10 spans $0B10-$0B17, which lies inside the loader range
        // $0B02-$0CF0.
        Path overLoader = TestFiles.binary(dir.resolve("over.xex"), TestFiles.segment(0xB10, TestFiles.bytes(8)));
        Gui.edt(() -> { field("File that will be converted").setText(overLoader.toString()); return null; });
        Gui.click((Container) dialog, "Check loader");
        assertTrue(Gui.message("Loader check").contains("overwrites the loader ($0B02-$0CF0)"));

        Gui.edt(() -> { field("File that will be converted").setText(TestFiles.twoInits(dir).toString()); return null; });
        Gui.click((Container) dialog, "S");
        // For the two-INIT file, S gives two entries of 1; after the spinner is set to 2.5, P
        // gives two entries of 2.5P.
        assertEquals("1,1", silenceList());
        Gui.edt(() -> { Gui.find((Container) dialog, JSpinner.class, s -> s.isShowing()).setValue(2.5); return null; });
        Gui.click((Container) dialog, "P");
        assertEquals("2.5P,2.5P", silenceList());
    }

    @Test
    void astRefusesBinaryWithInit() throws Exception {
        open("AST", TestFiles.twoInits(dir).toString());
        Gui.edt(() -> {
            // The AST choice is the combo with three items whose first item is the string AST.
            Gui.find((Container) dialog, JComboBox.class, c -> c.isShowing() && c.getItemCount() == 3 && "AST".equals(c.getItemAt(0))).setSelectedIndex(0);
            return null;
        });
        Gui.click((Container) dialog, "OK");
        assertTrue(Gui.message("Warning").contains("The playlist item is invalid"));
        // After the warning the item dialog stays open, so the invalid item is not accepted.
        assertTrue(Gui.isShown("Playlist Item"));
    }
}
