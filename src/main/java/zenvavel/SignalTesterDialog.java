/*
 * Writes a test signal for a chosen plugin and pulse set to a WAVE file. The plugin combo lists
 * only plugins that have pulse sets in the pulse cache. Each plugin change refills the pulse combo
 * through onPluginChanged. Create copies nothing from the dialog but the pulse set, duration and
 * path: it takes the WAVE output's generator settings and zeroes both silences. It then has a
 * PulseEncoder build the instructions and runs a SignalGenerator on the calling thread, reporting
 * its error message or success in a box.
 */
package zenvavel;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JOptionPane;
import javax.swing.SpinnerNumberModel;

import zenvavel.generator.FullPulseCrate;
import zenvavel.generator.PulseEncoder;
import zenvavel.generator.SignalGenerator;
import zenvavel.output.WaveOutput;
import zenvavel.plugin.Plugin;

/**
 * Writes a test signal at a plugin's speed: a pilot tone, then alternating 0 and 1 bits, as a
 * WAVE file of the given length made with the WAVE output settings.
 */
public class SignalTesterDialog extends ToolDialog {

    /**
     * Creates the dialog.
     *
     * @param owner main window
     * @param modal true for a modal dialog
     */
    public SignalTesterDialog(java.awt.Frame owner, boolean modal) {
        super(owner, "Signal tester");
        // ToolDialog's constructor makes the dialog application modal; setModal(false) here makes
        // it modeless.
        setModal(modal);
        initComponents();
    }

    private void initComponents() {
        java.awt.GridBagConstraints gridBagConstraints;

        pSettings = new javax.swing.JPanel();
        jlbPlugin = new javax.swing.JLabel();
        jcoPlugin = new javax.swing.JComboBox<>();
        jlbPulses = new javax.swing.JLabel();
        jcoPulses = new javax.swing.JComboBox<>();
        jlbDuration = new javax.swing.JLabel();
        jspDuration = new javax.swing.JSpinner();
        jlbOutFile = new javax.swing.JLabel();
        jtfOutFile = new javax.swing.JTextField();
        pControls = new javax.swing.JPanel();
        btnCreate = new javax.swing.JButton();
        btnClose = createCloseButton();

        pSettings.setLayout(new java.awt.GridBagLayout());

        jlbPlugin.setText("Plugin:");
        jlbPulses.setText("Pulses:");
        jlbDuration.setText("Duration [s]:");
        jlbOutFile.setText("Output file:");
        // Each row pairs a label for column 0 with its field for column 1, laid out by the loop
        // below.
        javax.swing.JComponent[][] rows = {{jlbPlugin, jcoPlugin}, {jlbPulses, jcoPulses}, {jlbDuration, jspDuration}, {jlbOutFile, jtfOutFile}};
        for (int y = 0; y < rows.length; y++) {
            gridBagConstraints = new java.awt.GridBagConstraints();
            gridBagConstraints.gridy = y;
            gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
            gridBagConstraints.insets = new java.awt.Insets(4, 4, 0, 0);
            pSettings.add(rows[y][0], gridBagConstraints);
            gridBagConstraints = new java.awt.GridBagConstraints();
            gridBagConstraints.gridx = 1;
            gridBagConstraints.gridy = y;
            gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
            // Only the output path field, row 3, stretches; the combos and the spinner keep their
            // preferred width.
            gridBagConstraints.fill = y == 3 ? java.awt.GridBagConstraints.HORIZONTAL : java.awt.GridBagConstraints.NONE;
            gridBagConstraints.weightx = 1.0;
            gridBagConstraints.insets = new java.awt.Insets(4, 4, 0, 4);
            pSettings.add(rows[y][1], gridBagConstraints);
        }

        DefaultComboBoxModel<Plugin> plugins = new DefaultComboBoxModel<>();
        for (Plugin p : Zenvavel.pluginManager.getPlugins()) {
            // Plugins with no pulse sets are left out, so any listed plugin fills the Pulses combo
            // with at least one entry.
            if (Zenvavel.pulseCache.getPulsesForPlugin(p).length > 0) {
                plugins.addElement(p);
            }
        }
        jcoPlugin.setModel(plugins);
        jcoPlugin.setRenderer(new javax.swing.DefaultListCellRenderer() {
            @Override
            public java.awt.Component getListCellRendererComponent(javax.swing.JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                // Shows the plugin's name in the combo; a null value, as with no selection,
                // renders empty.
                return super.getListCellRendererComponent(list, value == null ? "" : ((Plugin) value).getName(), index, isSelected, cellHasFocus);
            }
        });
        jcoPlugin.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                // Rebuilds the pulse list from whichever plugin is selected when the event
                // arrives.
                onPluginChanged();
            }
        });
        // Fills the pulse combo for the first plugin before the dialog is shown, since setModel
        // fires no item event here.
        onPluginChanged();
        // Duration in seconds, 10 by default, from 1 to 600 in steps of 1; the int values make
        // getValue return an Integer.
        jspDuration.setModel(new SpinnerNumberModel(10, 1, 600, 1));
        jtfOutFile.setColumns(28);
        jtfOutFile.setToolTipText("WAVE file to write");

        getContentPane().add(pSettings, java.awt.BorderLayout.CENTER);

        btnCreate.setText("Create");
        btnCreate.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onCreate(evt);
            }
        });
        pControls.add(btnCreate);
        pControls.add(btnClose);
        getContentPane().add(pControls, java.awt.BorderLayout.SOUTH);

        pack();
    }

    private void onPluginChanged() {
        jcoPulses.setModel(new DefaultComboBoxModel<>(Zenvavel.pulseCache.getPulsesForPlugin((Plugin) jcoPlugin.getSelectedItem())));
    }

    /**
     * Writes the test signal with the WAVE output settings, without their silences.
     */
    private void onCreate(java.awt.event.ActionEvent evt) {
        SignalGenerator.SignalGeneratorConfig config = WaveOutput.getSignalGeneratorConfig();
        // Without these silences the file holds only the test signal.
        config.initialSilence = 0;
        config.terminalSilence = 0;
        // Encodes with the selected pulse set at the sample rate of the WAVE settings.
        PulseEncoder enc = new PulseEncoder((FullPulseCrate) jcoPulses.getSelectedItem(), config.sampleRate);
        enc.addTestSignal((Integer) jspDuration.getValue());
        String outFile = jtfOutFile.getText().trim();
        SignalGenerator g = new SignalGenerator(null, outFile, enc.getInstructions(), false, 0, false, false, config);
        // run is called directly, so the dialog waits until the file is written or fails.
        g.run();
        // Failures come back as an error message, not as an exception, and the success box is
        // shown only when it is null.
        if (g.getErrorMessage() != null) {
            JOptionPane.showMessageDialog(this, "<HTML><B>Unable to write " + outFile + "</B><BR>" + g.getErrorMessage() + "</HTML>", getTitle(), JOptionPane.ERROR_MESSAGE);
            return;
        }
        JOptionPane.showMessageDialog(this, "Test signal written.", getTitle(), JOptionPane.INFORMATION_MESSAGE);
    }

    // Variables declaration
    private javax.swing.JButton btnClose;
    private javax.swing.JButton btnCreate;
    private javax.swing.JComboBox<Plugin> jcoPlugin;
    private javax.swing.JComboBox<FullPulseCrate> jcoPulses;
    private javax.swing.JLabel jlbDuration;
    private javax.swing.JLabel jlbOutFile;
    private javax.swing.JLabel jlbPlugin;
    private javax.swing.JLabel jlbPulses;
    private javax.swing.JSpinner jspDuration;
    private javax.swing.JTextField jtfOutFile;
    private javax.swing.JPanel pControls;
    private javax.swing.JPanel pSettings;
    // End of variables declaration
}
