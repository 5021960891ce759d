/*
 * Holds one configuration setting as a string under a key and leaves typed reading and Swing
 * editing to subclasses. Each setEntryValue call stores the string and then tells the single
 * registered listener, even when the value is null or unchanged. The editor methods form a cycle:
 * createEntryEditor builds a component, fillEntryEditor copies the stored value into it,
 * verifyEntry checks the user's input, flushValueFromEditor writes it back through setEntryValue,
 * and resetEditorToDefault puts the subclass default into the editor without changing the stored
 * value.
 */
package zenvavel.config;

import javax.swing.JComponent;

public abstract class AbstractConfigEntry {

    /**
     * Only one listener is kept; a second setListener call replaces the first.
     */
    private ConfigEntryListener listener = null;
    private String entryKey = null;
    /**
     * Optional text used in error messages; see getEntryDescription for the fallback.
     */
    private String entryDescription = null;

    // Internal values are held as strings.
    private String internalValue = null;

    protected String name;

    public abstract int getAsInt();

    public abstract boolean getAsBoolean();

    public abstract String getAsString();

    public abstract double getAsDouble();

    public void setEntryKey(String key) {
        entryKey = key;
    }

    /**
     * A null value means "not set", so typed getters fall back to defaults; the listener runs
     * after the field is updated, so it reads the new value.
     */
    public void setEntryValue(String value) {
        internalValue = value;
        if (listener != null) {
            this.listener.onConfigEntryChange(this);
        }
    }

    public void setEntryDescription(String description) {
        entryDescription = description;
    }


    public String getEntryKey() {
        return entryKey;
    }

    public String getEntryValue() {
        return internalValue;
    }

    /**
     * Falls back from the description to the key to toString(), so error text never starts with
     * "null" unless all three are missing.
     */
    public String getEntryDescription() {
        if (entryDescription != null) {
            return entryDescription;
        }
        if (entryKey != null) {
            return entryKey;
        }
        return toString();
    }

    // ----------------------------------------------------------------------------------------------------------------
    // GUI Representation
    // ----------------------------------------------------------------------------------------------------------------

    /**
     * Creates a subtype-specific component editor.
     */
    public abstract JComponent createEntryEditor();

    public abstract void fillEntryEditor(JComponent editor);

    public abstract void flushValueFromEditor(JComponent editor);

    /**
     * Validate user input for a trivial form error (e.g. valid numeric format).
     *
     * @param editor Subtype specific editor
     * @return Error message, or null if the value is valid
     */
    public abstract String verifyEntry(JComponent editor);

    public void setListener(ConfigEntryListener listener) {
        this.listener = listener;
    }

    public String getName() {
        return this.name;
    }

    /**
     * When true, the panel builder puts the editor on its own full-width row below the label
     * instead of beside it.
     */
    public boolean isComponentUnderCaption() {
        return false;
    }

    public abstract void resetEditorToDefault(JComponent comp);
}
