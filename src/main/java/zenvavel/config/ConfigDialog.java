/*
 * Modal preferences dialog that shows the panel from Configuration above a row of OK, Cancel and
 * Defaults buttons, and saves its own bounds through the UIPersistor interface. OK first applies
 * editor values through Configuration.applyChanges and only then writes the properties file with
 * saveOptions; the dialog stays open if validation fails. Cancel only hides it, and Defaults
 * resets the editors of the selected class without touching stored values. The persistence flag
 * records whether first-run defaults were used and is cleared on read by
 * werePersistenceDefaultsUsed.
 */
package zenvavel.config;

import java.awt.Rectangle;
import java.io.Serializable;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

import zenvavel.DialogManager;
import zenvavel.UIPersistor;

public class ConfigDialog extends JDialog implements UIPersistor {

    /**
     * Serializable holder returned by getPersistenceData; setPersistenceData casts back to this
     * exact type, so data of any other shape throws ClassCastException.
     */
    private static class PersistentData implements Serializable {
        Rectangle dialogBounds;
        boolean wasPersistentUsed;
    }

    /**
     * Set by setPersistenceDefaults or restored from saved data, and cleared by the first
     * werePersistenceDefaultsUsed() call.
     */
    private boolean werePersistenceDefaultsUsed;

    private JButton btnCancel;
    private JSeparator jSeparator1;
    private JButton jbtDefaults;
    private JButton jbtOk;
    private JPanel pControls;

    /**
     * Creates a new ConfigDialog object.
     *
     * @param f Owner frame
     */
    public ConfigDialog(JFrame f) {
        super(f);
        initComponents();
        // Makes Enter in the dialog trigger OK.
        this.getRootPane().setDefaultButton(jbtOk);
        this.werePersistenceDefaultsUsed = false;
    }

    public ConfigDialog() {
        initComponents();
    }

    /**
     * Builds only the bottom button row; the settings panel is added separately through
     * setConfigPanel, and pack() here sizes the dialog for the buttons alone.
     */
    private void initComponents() {
        pControls = new JPanel();
        jbtOk = new JButton();
        btnCancel = new JButton();
        jSeparator1 = new JSeparator();
        jbtDefaults = new JButton();

        this.setTitle("Preferences");
        this.setModal(true);
        pControls.setLayout(new java.awt.GridBagLayout());

        jbtOk.setMnemonic('O');
        jbtOk.setText("OK");
        jbtOk.setDefaultCapable(false);
        jbtOk.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbtOkActionPerformed(evt);
            }
        });

        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 0);
        pControls.add(jbtOk, gridBagConstraints);

        btnCancel.setMnemonic('C');
        btnCancel.setText("Cancel");
        btnCancel.setToolTipText("Cancel changes");
        btnCancel.setDefaultCapable(false);
        btnCancel.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnCancelActionPerformed(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 0);
        pControls.add(btnCancel, gridBagConstraints);

        jSeparator1.setOrientation(SwingConstants.VERTICAL);
        // Small preferred size with vertical fill lets the separator stretch to the row height
        // without widening the row.
        jSeparator1.setPreferredSize(new java.awt.Dimension(2, 2));

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 0);
        pControls.add(jSeparator1, gridBagConstraints);

        jbtDefaults.setMnemonic('D');
        jbtDefaults.setText("Defaults");
        jbtDefaults.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onDefaults(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 0);
        pControls.add(jbtDefaults, gridBagConstraints);

        getContentPane().add(pControls, java.awt.BorderLayout.SOUTH);

        pack();
    }

    /**
     * Hides without applying, so edits stay in the editors until the next
     * Configuration.getConfigPanel call refills them from the stored values.
     */
    private void btnCancelActionPerformed(java.awt.event.ActionEvent evt) {
        this.setVisible(false);
    }

    private void jbtOkActionPerformed(java.awt.event.ActionEvent evt) {
        // Validation runs before anything is stored; a non-null result is an HTML list of errors,
        // and returning keeps the dialog open for correction.
        String s = Configuration.applyChanges();
        if (s != null) {
            JOptionPane.showMessageDialog(this, s, "Errors in configuration", JOptionPane.ERROR_MESSAGE);

            return;
        }
        // A save failure is reported, but the dialog still closes because the values are already
        // applied in memory.
        s = Configuration.saveOptions();

        if (s != null) {
            JOptionPane.showMessageDialog(this, s, "Error when saving configuration", JOptionPane.ERROR_MESSAGE);
        }

        this.setVisible(false);
    }

    private void onDefaults(java.awt.event.ActionEvent evt) {
        // Changes only the editors of the class selected in the list; the defaults take effect
        // only if OK is pressed afterwards.
        Configuration.resetCurrentClassToDefaults();
    }


    /**
     * Opens the dialog on the event dispatch thread with only the button row, since no config
     * panel is added.
     */
    public static void main(String[] args) {
        java.awt.EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                new ConfigDialog().setVisible(true);
            }
        });
    }

    /**
     * The content pane uses BorderLayout, so adding without constraints puts the panel in the
     * center above the button row; it should be called once, matching the single non-null result
     * of getConfigPanel.
     */
    public void setConfigPanel(JPanel panel) {
        getContentPane().add(panel);
    }

    // ================================================================================================================
    // Implementation of UIPersistor
    // ================================================================================================================

    /**
     * Returns Serializable containing UI options for this window.
     */
    @Override
    public Object getPersistenceData() {
        PersistentData pd = new PersistentData();
        pd.dialogBounds = this.getBounds();
        pd.wasPersistentUsed = this.werePersistenceDefaultsUsed;
        return pd;
    }

    /**
     * Initializes this object from UI persistence data.
     *
     * @throws Exception If it acts up.
     */
    @Override
    public void setPersistenceData(Object data) throws java.lang.Exception {
        PersistentData pd;
        pd = (PersistentData) data;
        this.setBounds(pd.dialogBounds);
        // Restoring the flag means a dialog that was first placed by defaults still reports that
        // after a restart, until it is read.
        this.werePersistenceDefaultsUsed = pd.wasPersistentUsed;
    }

    /**
     * Returns a globally unique Id for this component's class.
     */
    @Override
    public String getPersistenceId() {
        // Uses the runtime class name, so a subclass gets its own persistence id.
        return this.getClass().getName();
    }

    /**
     * Set sane default value for a first run.
     */
    @Override
    public void setPersistenceDefaults() {
        // Packs to fit the current content and centers the dialog, for use when no saved bounds
        // exist.
        this.pack();
        DialogManager.centerContainer(this);
        this.werePersistenceDefaultsUsed = true;
    }


    /**
     * Read-and-clear: returns true at most once after the flag is set, so callers can react to the
     * first-run layout only once.
     */
    public boolean werePersistenceDefaultsUsed() {
        boolean b = this.werePersistenceDefaultsUsed;
        this.werePersistenceDefaultsUsed = false;
        return b;
    }
}
