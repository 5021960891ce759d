/*
 * Calls the standalone main methods of the preferences, playlist item and extraction hints dialogs
 * and checks that each shows its window; Gui.window polls up to 200 times, 50 ms apart, for each
 * title.
 */
package zenvavel;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import zenvavel.config.ConfigDialog;
import zenvavel.tapeimageextractor.SetHintDialog;

/**
 * The standalone main methods open their windows.
 */
class MainsTest {

    @Test
    void standaloneMainsStart() throws Exception {
        ConfigDialog.main(new String[0]);
        assertTrue(Gui.window("Preferences").isShowing());
        PlayListItemDialog.main(new String[0]);
        assertTrue(Gui.window("Playlist Item").isShowing());
        SetHintDialog.main(new String[0]);
        assertTrue(Gui.window("Set Extraction Hints").isShowing());
    }
}
