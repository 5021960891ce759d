package zenvavel.config;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * Integer entry, either a range edited with a spinner or a list of values edited with a combo box.
 */
public class IntegerConfigEntry extends AbstractConfigEntry {

    private final int defaultIntValue;
    private final int minValue;
    private final int maxValue;
    /**
     * Null for a range entry. A list entry has the full int range as min and max, so only the list
     * limits it.
     */
    private final int[] possibleValues;

    /**
     * Creates a range entry.
     *
     * @param key key of entry
     * @param name human-readable name of entry
     * @param dflt default value
     * @param min least value
     * @param max greatest value
     */
    public IntegerConfigEntry(String key, String name, int dflt, int min, int max) {
        this(key, name, dflt, min, max, null);
    }

    /**
     * Creates a range entry with a listener.
     *
     * @param key key of entry
     * @param name human-readable name of entry
     * @param dflt default value
     * @param min least value
     * @param max greatest value
     * @param listener listener told of every change, or null
     */
    public IntegerConfigEntry(String key, String name, int dflt, int min, int max, ConfigEntryListener listener) {
        setEntryKey(key);
        this.name = name;
        defaultIntValue = dflt;
        minValue = min;
        maxValue = max;
        // dflt must lie within min..max, otherwise the SpinnerNumberModel in createEntryEditor
        // throws IllegalArgumentException.
        possibleValues = null;
        setListener(listener);
    }

    /**
     * Creates a list entry.
     *
     * @param key key of entry
     * @param name human-readable name of entry
     * @param values the values offered
     * @param defaultIndex index of the default value
     */
    public IntegerConfigEntry(String key, String name, int[] values, int defaultIndex) {
        setEntryKey(key);
        this.name = name;
        possibleValues = values;
        // values must be non-null and defaultIndex a valid index into it. This constructor sets no
        // listener.
        defaultIntValue = values[defaultIndex];
        minValue = Integer.MIN_VALUE;
        maxValue = Integer.MAX_VALUE;
    }

    /**
     * Checks text against the entry's range or list.
     *
     * @return null when valid, otherwise the reason
     */
    private String check(String text) {
        // Surrounding spaces are ignored. Null text, and numbers beyond the int range such as
        // "3000000000", are reported as not whole numbers.
        int v;
        try {
            v = Integer.parseInt(text.trim());
        } catch (NumberFormatException | NullPointerException e) {
            return "\"" + text + "\" is not a whole number";
        }
        if (possibleValues != null) {
            for (int p : possibleValues) {
                if (p == v) {
                    return null;
                }
            }
            return v + " is not one of the offered values";
        }
        if (v < minValue || v > maxValue) {
            return "The value must be from " + minValue + " to " + maxValue;
        }
        return null;
    }

    @Override
    public int getAsInt() {
        String v = getEntryValue();
        // A missing stored value, or one no longer in the range or list, falls back to the
        // default. For example, a stored "99" with max 10 gives dflt.
        if (v == null || check(v) != null) {
            return defaultIntValue;
        }
        return Integer.parseInt(v.trim());
    }

    @Override
    public boolean getAsBoolean() {
        return getAsInt() != 0;
    }

    @Override
    public String getAsString() {
        return Integer.toString(getAsInt());
    }

    @Override
    public double getAsDouble() {
        return getAsInt();
    }

    @Override
    public JComponent createEntryEditor() {
        JComponent c;
        if (possibleValues != null) {
            JComboBox<String> jc = new JComboBox<>();
            for (int p : possibleValues) {
                // The combo holds strings, so values must be selected as strings. A value not in
                // the list leaves the selection unchanged.
                jc.addItem(Integer.toString(p));
            }
            c = jc;
        } else {
            JSpinner js = new JSpinner(new SpinnerNumberModel(defaultIntValue, minValue, maxValue, 1));
            // No grouping, so the text always reads back as a plain whole number.
            js.setEditor(new JSpinner.NumberEditor(js, "#"));
            ((JSpinner.DefaultEditor) js.getEditor()).getTextField().setColumns(6);
            c = js;
        }
        fillEntryEditor(c);
        return c;
    }

    private String getEditorText(JComponent editor) {
        if (editor instanceof JComboBox) {
            return (String) ((JComboBox) editor).getSelectedItem();
        }
        return ((JSpinner.DefaultEditor) ((JSpinner) editor).getEditor()).getTextField().getText();
    }

    private void setEditorValue(JComponent editor, int value) {
        if (editor instanceof JComboBox) {
            ((JComboBox) editor).setSelectedItem(Integer.toString(value));
        } else {
            ((JSpinner) editor).setValue(value);
            // Also replaces text typed but never committed, which the spinner's value does not hold.
            ((JSpinner.DefaultEditor) ((JSpinner) editor).getEditor()).getTextField().setValue(value);
        }
    }

    @Override
    public void fillEntryEditor(JComponent editor) {
        setEditorValue(editor, getAsInt());
    }

    @Override
    public void flushValueFromEditor(JComponent editor) {
        // Assumes verifyEntry has passed; invalid text makes parseInt throw here.
        int v = Integer.parseInt(getEditorText(editor).trim());
        setEntryValue(Integer.toString(v));
        // Writes the parsed value back, so text like " 7" is shown as "7".
        setEditorValue(editor, v);
    }

    @Override
    public String verifyEntry(JComponent editor) {
        return check(getEditorText(editor));
    }

    @Override
    public void resetEditorToDefault(JComponent comp) {
        setEditorValue(comp, defaultIntValue);
    }
}
