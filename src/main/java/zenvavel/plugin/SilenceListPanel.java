/*
 * Swing panel for entering a comma-separated list of silences, with two buttons and a duration
 * spinner that fill the list automatically. Pressing either button reads the input path from the
 * InOutProvider given to setIOProvider and analyzes that file with DOS2Binary. It then writes one
 * entry per INIT location into the text field, each entry being the spinner duration, with a
 * trailing P when the P button was used. Callers can read the field back as raw text or as a
 * SilenceList parsed from the trimmed text, and can also write a SilenceList into it.
 */
package zenvavel.plugin;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import zenvavel.SilenceList;
import zenvavel.Utils;
import zenvavel.dtb.DOS2Binary;
import zenvavel.dtb.DOS2BinaryException;

/**
 * A component providing GUI for entering/picking list of silences
 */
public class SilenceListPanel extends JPanel {

    /**
     * Stays null until setIOProvider is called, and onAddSilence does nothing while it is null.
     */
    private InOutProvider ioProvider = null;
    private JButton jbtPauses;
    private JButton jbtSilence;
    private JSpinner jspiDefaultDuration;
    private JTextField jtfSilenceList;

    /**
     * Creates new form SilenceListPanel
     */
    public SilenceListPanel() {
        initComponents();
        // Must run after initComponents, because the cast to NumberEditor depends on the
        // SpinnerNumberModel installed there.
        adjustSpinner();
    }

    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jtfSilenceList = new JTextField();
        jbtSilence = new JButton();
        jbtPauses = new JButton();
        jspiDefaultDuration = new JSpinner();

        setLayout(new GridBagLayout());

        jtfSilenceList.setColumns(32);
        jtfSilenceList.setToolTipText("<HTML>\nEnter comma-separated list of silence specifications<br>\nEach silence specification will be used to generate silence or pause the signal generator after an INIT segment<br><br>\nSilence specification can be the following:<br>\nNumber of seconds (e.g. <b>3</b>)<br>\nNumber of seconds followed by P (e.g. <b>3P</b>)<br>\nP (e.g. <b>P</b>)\n</HTML>");
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.weightx = 1.0;
        add(jtfSilenceList, gridBagConstraints);

        jbtSilence.setText("S");
        jbtSilence.setToolTipText("Silence");
        jbtSilence.setMargin(new Insets(2, 2, 2, 2));
        // Both buttons share onAddSilence, which tells them apart by the event source.
        jbtSilence.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                onAddSilence(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(0, 2, 0, 0);
        add(jbtSilence, gridBagConstraints);

        jbtPauses.setText("P");
        jbtPauses.setToolTipText("Pauses");
        jbtPauses.setMargin(new Insets(2, 2, 2, 2));
        jbtPauses.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                onAddSilence(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(0, 2, 0, 0);
        add(jbtPauses, gridBagConstraints);

        // The spinner starts at 1.0 second and ranges from 0.1 to 60.0 in steps of 0.1.
        jspiDefaultDuration.setModel(new SpinnerNumberModel(1.0, 0.1, 60.0, 0.1));
        jspiDefaultDuration.setToolTipText("Silence duration");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(0, 2, 0, 0);
        add(jspiDefaultDuration, gridBagConstraints);

    }// </editor-fold>//GEN-END:initComponents

    private void onAddSilence(ActionEvent evt) {
        // The source is compared by identity, so any source other than the P button produces plain
        // silences.
        boolean pauses = (evt.getSource() == jbtPauses);
        if (ioProvider == null) {
            return;
        }
        String inFilespec = ioProvider.getInFile();
        File f = new File(inFilespec);
        if (!f.exists()) {
            JOptionPane.showMessageDialog(null, "Unable to populate the silence list: Input file does not exist", "File does not exist", JOptionPane.ERROR_MESSAGE);
            return;
        }
        if (!f.isFile()) {
            JOptionPane.showMessageDialog(null, "Unable to populate the silence list: Input file is not a regular file", "File is not a regular file", JOptionPane.ERROR_MESSAGE);
            return;
        }
        // If the file is missing, is not a regular file, or fails analysis, a dialog is shown and
        // the field keeps its old text, because it is cleared only after analysis succeeds.
        DOS2Binary dtb = new DOS2Binary(inFilespec);
        // try to analyze
        try {
            dtb.analyzeFromFile();
        } catch (IOException e) {
            JOptionPane.showMessageDialog(null, Utils.getExceptionMessage(e), "Binary file error", JOptionPane.ERROR_MESSAGE);
            return;
        } catch (DOS2BinaryException d2be) {
            // file analyzed unsuccessfully
            JOptionPane.showMessageDialog(null, d2be.getFormattedMessage(true, "Unable to populate silence list"),
                    "Binary file error", JOptionPane.ERROR_MESSAGE);
            return;
        }
        // get number of init segments
        int numInitSegments = dtb.getInitLocations().length;
        jtfSilenceList.setText("");
        // create the required silence list
        Double duration = (Double) jspiDefaultDuration.getValue();
        // Locale.ROOT forces a dot as the decimal separator whatever the default locale is, and
        // one decimal place matches the spinner step. For example, 2.5 gives "2.5", while 1.0
        // gives "1.0", which the next step trims to "1".
        String durationString = String.format(Locale.ROOT, "%1.1f", duration);
        if (durationString.endsWith(".0")) {
            durationString = durationString.substring(0, durationString.length() - 2);
        }

        if (pauses) {
            // For example, with 3 INIT locations, a duration of 2.5 and the P button, the field
            // becomes "2.5P,2.5P,2.5P".
            durationString += "P";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < numInitSegments; i++) {
            sb.append(durationString);
            // A comma goes only between entries, so the list never ends with a comma.
            if (i < numInitSegments - 1) {
                sb.append(',');
            }
        }
        jtfSilenceList.setText(sb.toString());
    }

    @Override
    public void setEnabled(boolean enabled) {
        // JPanel.setEnabled does not reach child components, so each child is switched explicitly.
        super.setEnabled(enabled);
        jtfSilenceList.setEnabled(enabled);
        jspiDefaultDuration.setEnabled(enabled);
        jbtPauses.setEnabled(enabled);
        jbtSilence.setEnabled(enabled);
    }

    public void setIOProvider(InOutProvider provider) {
        ioProvider = provider;
    }

    public void clear() {
        jtfSilenceList.setText("");
    }

    public String getSilenceListAsString() {
        // Returns the text untrimmed, unlike getSilenceList.
        return jtfSilenceList.getText();
    }

    public SilenceList getSilenceList() {
        // The text is trimmed so that surrounding spaces never reach the SilenceList parser.
        return SilenceList.createFromString(jtfSilenceList.getText().trim());
    }

    public void setSilenceList(SilenceList silenceList) {
        jtfSilenceList.setText(silenceList.toString());
    }

    private void adjustSpinner() {
        JSpinner.NumberEditor ne = (JSpinner.NumberEditor) jspiDefaultDuration.getEditor();
        ne.getFormat().setMinimumFractionDigits(1);
        ne.getFormat().setMaximumFractionDigits(1);
        // Root symbols make the spinner display a dot, in line with the text that onAddSilence
        // formats.
        ne.getFormat().setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(Locale.ROOT));
        // notify the editor so it redisplays the value with the new format
        ChangeListener[] listeners = jspiDefaultDuration.getChangeListeners();
        listeners[0].stateChanged(new ChangeEvent(jspiDefaultDuration));
    }

}
