/*
 * A configuration entry for a yes/no setting, edited with a check box. The stored string is read
 * leniently and falls back to a fixed default, while the editor always writes back "true" or
 * "false". The int and double getters are derived from the boolean, as 1 or 0.
 */
package zenvavel.config;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

public class BooleanConfigEntry extends AbstractConfigEntry {


    /**
     * Used whenever the stored string is null or not recognised, and by resetEditorToDefault.
     */
    private final boolean defaultBooleanValue;

    /**
     * Constructor for standalone boolean entry.
     *
     * @param key     Key of entry
     * @param name    Human-readable name of entry
     * @param dflt    Default value
     */
    public BooleanConfigEntry(String key, String name, boolean dflt) {
        setEntryKey(key);
        this.name = name;
        defaultBooleanValue = dflt;
    }

    // ----------------------------------------------------------------------------------------------------------------
    // Implementation of AbstractConfigEntry
    // ----------------------------------------------------------------------------------------------------------------

    @Override
    public int getAsInt() {
        return getAsBoolean() ? 1 : 0;
    }

    @Override
    public boolean getAsBoolean() {
        // Accepts "1", "yes" and "true" (case ignored for the words) as true, and "0", "no" and
        // "false" as false; anything else, for example "on" or null, keeps the default, so with
        // default true "maybe" reads as true.
        boolean b = defaultBooleanValue;
        String v = this.getEntryValue();
        if (v != null) {
            if (v.equals("1") || v.equalsIgnoreCase("YES") || v.equalsIgnoreCase("TRUE")) {
                b = true;
            } else if (v.equals("0") || v.equalsIgnoreCase("NO") || v.equalsIgnoreCase("FALSE")) {
                b = false;
            }
        }
        return b;
    }

    @Override
    public String getAsString() {
        // Returns the raw stored text, which may be null or a form such as "YES", not a normalised
        // boolean.
        return getEntryValue();
    }

    @Override
    public double getAsDouble() {
        // Yields 1.0 or 0.0 through the int conversion.
        return getAsInt();
    }

    @Override
    public JComponent createEntryEditor() {
        JCheckBox jcb = new JCheckBox();
        this.fillEntryEditor(jcb);

        return jcb;
    }

    @Override
    public void flushValueFromEditor(JComponent c) {
        JCheckBox jc = (JCheckBox) c;
        if (jc.isSelected()) {
            // Always stores the canonical words, so a value loaded as "1" is saved as "true" after
            // the user presses OK.
            this.setEntryValue("true");
        } else {
            this.setEntryValue("false");
        }
    }

    @Override
    public String verifyEntry(JComponent c) {
        return null;
    }

    @Override
    public void fillEntryEditor(JComponent c) {
        JCheckBox jcb = (JCheckBox) c;
        jcb.setSelected(getAsBoolean());
    }

    @Override
    public void resetEditorToDefault(JComponent c) {
        JCheckBox jcb = (JCheckBox) c;
        jcb.setSelected(defaultBooleanValue);
    }
}
