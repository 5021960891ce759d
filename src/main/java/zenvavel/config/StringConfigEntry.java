/*
 * Wraps one text configuration setting with a fallback default and a Swing editor for it. Readers
 * call getAsString, which falls back to the default when no value is set, or the int, double and
 * boolean conversions. The UI gets its component from createEntryEditor, loads it with
 * fillEntryEditor or resetEditorToDefault, and stores the user's input back through
 * flushValueFromEditor.
 */
package zenvavel.config;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

public class StringConfigEntry extends AbstractConfigEntry {

    /**
     * Returned by getAsString whenever the stored entry value is null, and shown by
     * resetEditorToDefault.
     */
    private String defaultStringValue;
    private String[] possibleValues;
    private boolean editable;

    /**
     * A non-empty possible array makes the editor a combo box, and editable lets the user type
     * text that is not in the list.
     */
    public StringConfigEntry(String key, String name, String dflt, String[] possible, boolean editable ) {
        super();
        this.setEntryKey(key);
        defaultStringValue = dflt;
        possibleValues = possible;
        this.name = name;
        this.editable = editable;
    }

    public StringConfigEntry(String key, String name, String dflt, String[] possible ) {
        this(key, name, dflt, possible, false );
    }


    public StringConfigEntry(String key, String name, String dflt ) {
        this(key, name, dflt, null, false);
    }

    /**
     * Uses getAsString, so an unset entry is judged by its default, and a value of only spaces
     * counts as blank.
     */
    public boolean isBlank() {
        String s = getAsString();

        if ( s == null || s.trim().isEmpty() ) return true;
        else return false;
    }

    @Override
    public int getAsInt() {
        int v;
        try {
            v = Integer.parseInt( getEntryValue() );
            return v;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public boolean getAsBoolean()  {
        boolean b = false;
        String v = getAsString();

        if ( v != null ) {
            if ( v.equals("1" ) || v.equalsIgnoreCase( "YES") ||v.equalsIgnoreCase("TRUE" ) ) return true;
            if ( v.equals("0" ) || v.equalsIgnoreCase("NO") ||v.equalsIgnoreCase( "FALSE" ) ) return false;
        }

        return b;
    }

    @Override
    public String getAsString() {
        String s = getEntryValue();

        if (s == null)
            return defaultStringValue;
        else
            return s;
    }

    @Override
    public double getAsDouble() {
        // Like getAsInt, an unset entry or text that is not a number gives 0.
        try {
            return Double.parseDouble(getEntryValue());
        } catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
    }

    @Override
    public JComponent createEntryEditor() {
        JComponent retVal = null;

        if (possibleValues != null && possibleValues.length > 0) {
            JComboBox<String> jc = new JComboBox<String>();
            jc.setEditable( editable );

            for ( String possibleValue: possibleValues ) {
                jc.addItem(possibleValue);
            }
            fillEntryEditor(jc);
            retVal = jc;
        }

        if (retVal == null) {
            JTextField tf = new JTextField();
            fillEntryEditor(tf);
            retVal = tf;
        }

        return retVal;
    }

    @Override
    public String verifyEntry(JComponent c) {

        if ( c == null ) {
            return "Null component for entry: "+getEntryKey();
        }

        if (c instanceof JComboBox) {
            return null;
        }
        String st = ((JTextComponent) c).getText().trim();

        if (st == null)
            return "String is null";

        return null;
    }

    @Override
    public synchronized void flushValueFromEditor(JComponent c) {
        if (c instanceof JComboBox) {
            JComboBox cb = (JComboBox) c;

            if (cb.getSelectedItem() != null)
                setEntryValue((String) cb.getSelectedItem());

        } else {
            JTextField tf = (JTextField) c;
            setEntryValue( tf.getText().trim() );
        }
    }

    @Override
    public void fillEntryEditor(JComponent c) {
        if (c instanceof JComboBox) {
            JComboBox jcb = (JComboBox) c;
            jcb.setSelectedItem( getAsString() );
        } else {
            JTextField tf = (JTextField) c;
            tf.setText( getAsString() );
        }
    }

    @Override
    public void resetEditorToDefault(JComponent c) {
        if (c instanceof JComboBox) {
            JComboBox jcb = (JComboBox) c;
            jcb.setSelectedItem( defaultStringValue );
        } else {
            JTextField tf = (JTextField) c;
            tf.setText( defaultStringValue );
        }
    }
}
