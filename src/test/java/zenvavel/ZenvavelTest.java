/*
 * Starts the program with two settings in its properties text and checks what the running program
 * does with them. The tests cover the empty playlist at start, saving and loading the main
 * window's bounds, and the Preferences dialog. In that dialog a bad value is refused, Defaults
 * resets the value and OK writes the properties file. The tests also check that a configuration
 * class registered late picks up a value already loaded, and that a new look and feel reaches
 * windows already open. All tests share the one started program and its settings folder.
 */
package zenvavel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JList;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.UIManager;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import zenvavel.config.ConfigClass;
import zenvavel.config.Configuration;
import zenvavel.config.StringConfigEntry;
import zenvavel.output.WaveOutput;

/**
 * Start, layout, preferences and look and feel of the running program.
 */
class ZenvavelTest {

    /**
     * The folder Gui.start returns, where winlayout.ser and zenvavel.properties are read back
     * from.
     */
    private static Path dir;

    @BeforeAll
    static void startWithSettings() throws Exception {
        // Each line is key=value. The WaveOutput line is checked at start, and the "Late" line is
        // kept for a class registered only later.
        dir = Gui.start("WaveOutput.samplerate=48000\nLate.ratio=2.5\n");
    }

    @Test
    void startShowsEmptyPlaylistWithLoadedSettings() throws Exception {
        assertTrue(Gui.edt(() -> Zenvavel.dlm.frmZenvavel.isShowing()));
        JTable table = Gui.find(Zenvavel.dlm.frmZenvavel.getContentPane(), JTable.class, t -> true);
        assertEquals(0, table.getRowCount());
        // 48000 comes from the settings text, so this shows they were loaded before the first test
        // ran.
        assertEquals(48000, WaveOutput.cfgSampleRate.getAsInt());
    }

    @Test
    void layoutIsSavedAndRestored() throws Exception {
        // The bounds are saved, then the window is moved away and the bounds are loaded again, so
        // only a working restore can give back these exact bounds.
        Rectangle saved = new Rectangle(30, 40, 640, 380);
        Gui.edt(() -> {
            Zenvavel.dlm.frmZenvavel.setBounds(saved);
            Zenvavel.dlm.saveBounds();
            Zenvavel.dlm.frmZenvavel.setBounds(0, 0, 300, 200);
            return null;
        });
        // The window system reports each move back later; let it settle before and after loading.
        Thread.sleep(500);
        Gui.edt(() -> { Zenvavel.dlm.loadBounds(); return null; });
        Thread.sleep(500);
        // The layout file must exist with content, so the restore came from disk.
        assertTrue(Files.size(dir.resolve("winlayout.ser")) > 0);
        assertEquals(saved, Gui.edt(() -> Zenvavel.dlm.frmZenvavel.getBounds()));
    }

    private static Window openPreferences() throws Exception {
        Gui.menu("Preferences...");
        return Gui.window("Preferences");
    }

    /**
     * Selects the first page of the settings list and returns the spinner shown on it. The
     * isShowing test skips spinners that belong to pages not selected.
     */
    private static JSpinner amplitudeSpinner(Window prefs) throws Exception {
        return Gui.edt(() -> {
            @SuppressWarnings("unchecked")
            JList<ConfigClass> list = Gui.find((Container) prefs, JList.class, l -> true);
            list.setSelectedIndex(0);
            return Gui.find((Container) prefs, JSpinner.class, s -> s.isShowing());
        });
    }

    @Test
    void preferencesRefuseSaveAndReset() throws Exception {
        Window prefs = openPreferences();
        String pages = Gui.edt(() -> {
            JList<?> list = Gui.find((Container) prefs, JList.class, l -> true);
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < list.getModel().getSize(); i++) {
                sb.append(list.getModel().getElementAt(i)).append(';');
            }
            return sb.toString();
        });
        assertTrue(pages.contains("General") && pages.contains("WAVE output"), pages);
        JSpinner amplitude = amplitudeSpinner(prefs);
        JSpinner.DefaultEditor editor = (JSpinner.DefaultEditor) amplitude.getEditor();

        // Text that is not a number makes OK show an error dialog and leaves Preferences open.
        Gui.edt(() -> { editor.getTextField().setText("abc"); return null; });
        Gui.click((Container) prefs, "OK");
        assertTrue(Gui.message("Errors in configuration").contains("not a whole number"));
        assertTrue(Gui.isShown("Preferences"));

        Gui.edt(() -> { editor.getTextField().setText("50"); return null; });
        // Defaults replaces the typed 50 with the default value 75.
        Gui.click((Container) prefs, "Defaults");
        assertEquals("75", Gui.edt(() -> editor.getTextField().getText()));

        Gui.edt(() -> { editor.getTextField().setText("50"); return null; });
        Gui.click((Container) prefs, "OK");
        assertFalse(Gui.isShown("Preferences"));
        // OK closes the dialog and writes the value under the WaveOutput.pulsesAmplitude2 key.
        assertTrue(Files.readString(dir.resolve("zenvavel.properties")).contains("WaveOutput.pulsesAmplitude2=50"));
        ConfigClass wave = WaveOutput.cfcWaveOutput;
        // The entry is changed in memory to 10 first, so the 50 read afterwards can only have come
        // from the saved file.
        wave.getEntries().get(0).setEntryValue("10");
        Configuration.loadOptions();
        assertEquals(50, wave.getEntries().get(0).getAsInt());
    }

    @Test
    void classRegisteredAfterStartReadsItsValueAndPreferencesStillOpen() throws Exception {
        // Registered after start, the class still gets 2.5 from the settings read at start instead
        // of its default "1". Opening and cancelling Preferences then shows the dialog also works
        // with this extra class.
        ConfigClass late = new ConfigClass("Late", "Late");
        late.addEntry(new StringConfigEntry("ratio", "Ratio", "1"));
        Configuration.registerClass(late);
        assertEquals(2.5, late.getEntries().get(0).getAsDouble());
        Gui.click((Container) openPreferences(), "Cancel");
    }

    @Test
    void newLookAndFeelAppliesToOpenWindows() throws Exception {
        String before = Gui.edt(() -> Zenvavel.dlm.dlgRecord.getRootPane().getUI().getClass().getName());
        Gui.edt(() -> {
            // Changing the config entry alone, with no further call, is expected to switch the
            // look and feel.
            Zenvavel.dlm.cfgLookAndFeel.setEntryValue("javax.swing.plaf.nimbus.NimbusLookAndFeel");
            return null;
        });
        Gui.edt(() -> null);
        assertEquals("Nimbus", UIManager.getLookAndFeel().getName());
        // The root pane UI class changes on both the record dialog and the main frame, so windows
        // already open were updated.
        assertNotEquals(before, Gui.edt(() -> Zenvavel.dlm.dlgRecord.getRootPane().getUI().getClass().getName()));
        assertNotEquals(before, Gui.edt(() -> Zenvavel.dlm.frmZenvavel.getRootPane().getUI().getClass().getName()));
    }
}
