/*
 * Separator row with no value: every getter returns a fixed 0, false or null, its editor is a
 * plain JSeparator that is never filled, flushed or reset, and verification always passes.
 */
package zenvavel.config;

import javax.swing.JComponent;
import javax.swing.JSeparator;

/**
 * A separator row on a configuration page; it holds no value.
 */
public class SeparatorConfigEntry extends AbstractConfigEntry {

    /**
     * Creates a separator.
     */
    public SeparatorConfigEntry() {
        // The name is empty, so the row has no caption text.
        this.name = "";
    }

    @Override
    public int getAsInt() {
        return 0;
    }

    @Override
    public boolean getAsBoolean() {
        return false;
    }

    @Override
    public String getAsString() {
        // Returns null rather than text, so callers that read strings must handle null.
        return null;
    }

    @Override
    public double getAsDouble() {
        return 0;
    }

    @Override
    public JComponent createEntryEditor() {
        return new JSeparator();
    }

    @Override
    public void fillEntryEditor(JComponent editor) {
    }

    @Override
    public void flushValueFromEditor(JComponent editor) {
    }

    @Override
    public String verifyEntry(JComponent editor) {
        return null;
    }

    @Override
    public boolean isComponentUnderCaption() {
        return true;
    }

    @Override
    public void resetEditorToDefault(JComponent comp) {
    }
}
