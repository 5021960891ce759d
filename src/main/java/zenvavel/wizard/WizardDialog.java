/*
 * Lets the user pick an input file and a recorder modification, lists the conversions
 * Conversion.find returns for them, and adds the selected one to the main window's playlist as a
 * validated item. Find, or Browse followed by Find, rebuilds the conversions list and the table
 * rows in the same order, so a table row index picks the matching list entry. Selecting a row
 * refills the pulse combo from that conversion. Add then reads the selected row, the two file
 * fields and the chosen pulses. The table is read-only and single-selection, so at most one
 * conversion is chosen at a time.
 */
package zenvavel.wizard;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.table.DefaultTableModel;

import zenvavel.ToolDialog;
import zenvavel.Utils;
import zenvavel.Zenvavel;
import zenvavel.dtb.DOS2BinaryProcessingException;
import zenvavel.generator.FullPulseCrate;

/**
 * Finds the conversions of all plugins for a binary or tape image and a recorder modification,
 * and adds the chosen one to the playlist.
 */
public class WizardDialog extends ToolDialog {

    /**
     * Kept in step with the rows of jtConversions: entry N is the conversion shown in row N. It
     * starts empty, so the selection listener and Add find no entries before the first search.
     */
    private ArrayList<Conversion> conversions = new ArrayList<>();

    /**
     * Creates the dialog.
     *
     * @param owner main window
     */
    public WizardDialog(java.awt.Frame owner) {
        super(owner, "Wizard");
        initComponents();
    }

    private void initComponents() {
        GridBagConstraints gridBagConstraints;

        jfcInputFile = new javax.swing.JFileChooser();
        pFiles = new javax.swing.JPanel();
        jlbInFile = new javax.swing.JLabel();
        jtfInFile = new javax.swing.JTextField();
        btnBrowseIn = new javax.swing.JButton();
        jlbOutFile = new javax.swing.JLabel();
        jtfOutFile = new javax.swing.JTextField();
        jlbModification = new javax.swing.JLabel();
        jcoModification = new javax.swing.JComboBox<>();
        btnFind = new javax.swing.JButton();
        jScrollPane1 = new javax.swing.JScrollPane();
        jtConversions = new javax.swing.JTable();
        pControls = new javax.swing.JPanel();
        jlbPulses = new javax.swing.JLabel();
        jcoPulses = new javax.swing.JComboBox<>();
        btnAdd = new javax.swing.JButton();
        btnClose = createCloseButton();

        pFiles.setLayout(new java.awt.GridBagLayout());

        jlbInFile.setText("Input file:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(4, 4, 0, 0);
        pFiles.add(jlbInFile, gridBagConstraints);

        jtfInFile.setColumns(32);
        jtfInFile.setToolTipText("Binary file or tape image to convert");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(4, 4, 0, 0);
        pFiles.add(jtfInFile, gridBagConstraints);

        btnBrowseIn.setText("Browse");
        btnBrowseIn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onBrowse(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(4, 4, 0, 4);
        pFiles.add(btnBrowseIn, gridBagConstraints);

        jlbOutFile.setText("Output file:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(4, 4, 0, 0);
        pFiles.add(jlbOutFile, gridBagConstraints);

        jtfOutFile.setToolTipText("WAVE file to write");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(4, 4, 0, 4);
        pFiles.add(jtfOutFile, gridBagConstraints);

        jlbModification.setText("Recorder modification:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(4, 4, 4, 0);
        pFiles.add(jlbModification, gridBagConstraints);

        // Recorder modifications 0 to 10 are passed to Conversion.find; the model selects its
        // first element, 0, until the user picks another.
        jcoModification.setModel(new DefaultComboBoxModel<>(new Integer[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10}));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(4, 4, 4, 0);
        pFiles.add(jcoModification, gridBagConstraints);

        btnFind.setText("Find conversions");
        btnFind.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onFind(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.insets = new Insets(4, 4, 4, 4);
        pFiles.add(btnFind, gridBagConstraints);

        getContentPane().add(pFiles, java.awt.BorderLayout.NORTH);

        // The first column marks the conversions that exhaust the recorder modification.
        jtConversions.setModel(new DefaultTableModel(new String[]{"", "Conversion", "Blocks", "Loader"}, 0) {
            @Override
            public boolean isCellEditable(int row, int column) {
                return false;
            }
        });
        // Only wide enough for the "*" marker in the first column.
        jtConversions.getColumnModel().getColumn(0).setMaxWidth(24);
        // With single selection, getSelectedRow is the only row that Add and the pulse list have
        // to follow.
        jtConversions.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        // Every selection change refreshes the pulse choices; onConversionSelected handles the
        // case of no selected row.
        jtConversions.getSelectionModel().addListSelectionListener(new javax.swing.event.ListSelectionListener() {
            public void valueChanged(javax.swing.event.ListSelectionEvent evt) {
                onConversionSelected();
            }
        });
        jScrollPane1.setPreferredSize(new java.awt.Dimension(480, 180));
        jScrollPane1.setViewportView(jtConversions);
        getContentPane().add(jScrollPane1, java.awt.BorderLayout.CENTER);

        jlbPulses.setText("Pulses:");
        pControls.add(jlbPulses);
        pControls.add(jcoPulses);

        btnAdd.setText("Add");
        btnAdd.setToolTipText("Add the selected conversion to the playlist");
        btnAdd.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onAdd(evt);
            }
        });
        pControls.add(btnAdd);

        pControls.add(btnClose);

        getContentPane().add(pControls, java.awt.BorderLayout.SOUTH);

        pack();
    }

    @Override
    protected JFileChooser[] getFileChoosers() {
        // Hands the dialog's input file chooser to the base class.
        return new JFileChooser[]{jfcInputFile};
    }

    private void onBrowse(java.awt.event.ActionEvent evt) {
        // A newly chosen file clears the output field, so onFind derives the output name from the
        // new input instead of keeping the old one, and the search runs straight away.
        if (jfcInputFile.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            jtfInFile.setText(jfcInputFile.getSelectedFile().getAbsolutePath());
            jtfOutFile.setText("");
            onFind(evt);
        }
    }

    /**
     * Lists the conversions of the input file for the recorder modification.
     */
    private void onFind(java.awt.event.ActionEvent evt) {
        DefaultTableModel model = (DefaultTableModel) jtConversions.getModel();
        // Table and list are both emptied before the search, so a failed search leaves them empty
        // together and no stale row can index the new list.
        model.setRowCount(0);
        conversions = new ArrayList<>();
        String in = jtfInFile.getText().trim();
        try {
            // The combo holds Integers, so the cast yields the modification. find throws
            // IOException when the file is neither a binary nor a tape image, and it lists binary
            // conversions that exhaust the modification first.
            conversions = Conversion.find(in, (Integer) jcoModification.getSelectedItem());
        } catch (IOException e) {
            JOptionPane.showMessageDialog(this, Utils.getTitledExceptionMessage("Unable to find conversions", e), "Wizard", JOptionPane.ERROR_MESSAGE);
            return;
        }
        // An output name the user typed is kept; only an empty field gets the input name with a
        // .wav extension.
        if (jtfOutFile.getText().trim().isEmpty()) {
            jtfOutFile.setText(Utils.changeFileExtension(in, ".wav"));
        }
        for (Conversion c : conversions) {
            // Rows are added in list order, which keeps row N tied to conversions.get(N). The "*"
            // marks conversions that exhaust the modification.
            model.addRow(new Object[]{c.exhaustsModification() ? "*" : "", c.getDescription(), c.getBlockCount(), c.hasLoader() ? "Yes" : "No"});
        }
        if (!conversions.isEmpty()) {
            // Selecting the first row, which is the preferred conversion when any exhausts the
            // modification, fires the listener that loads its speeds.
            jtConversions.setRowSelectionInterval(0, 0);
        }
    }

    private void onConversionSelected() {
        int row = jtConversions.getSelectedRow();
        // With no selected row the pulse combo gets an empty model. Tape image conversions and
        // binary ones that need no pulses also return an empty array, which leaves nothing
        // selected, so Add passes null.
        jcoPulses.setModel(new DefaultComboBoxModel<>(row < 0 ? new FullPulseCrate[0] : conversions.get(row).getSpeeds()));
    }

    /**
     * Adds the item of the selected conversion to the playlist.
     */
    private void onAdd(java.awt.event.ActionEvent evt) {
        int row = jtConversions.getSelectedRow();
        // Nothing is added when no row is selected.
        if (row < 0) {
            return;
        }
        try {
            // Conversion.getPlaylistItem turns a null pulse selection into the empty pulse crate
            // and validates the item. An invalid item or a failed binary conversion arrives as
            // DOS2BinaryProcessingException and is shown in a message, and nothing is added.
            Zenvavel.dlm.frmZenvavel.addItem(conversions.get(row).getPlaylistItem(
                    jtfInFile.getText().trim(), jtfOutFile.getText().trim(), (FullPulseCrate) jcoPulses.getSelectedItem()));
        } catch (DOS2BinaryProcessingException e) {
            JOptionPane.showMessageDialog(this, Utils.getTitledExceptionMessage("Unable to add the conversion", e), "Wizard", JOptionPane.ERROR_MESSAGE);
        }
    }

    // Variables declaration
    private javax.swing.JButton btnAdd;
    private javax.swing.JButton btnBrowseIn;
    private javax.swing.JButton btnClose;
    private javax.swing.JButton btnFind;
    private javax.swing.JScrollPane jScrollPane1;
    /**
     * onFind reads its selection as an Integer.
     */
    private javax.swing.JComboBox<Integer> jcoModification;
    /**
     * Filled from the selected conversion's getSpeeds; it is empty when that conversion takes no
     * pulses.
     */
    private javax.swing.JComboBox<FullPulseCrate> jcoPulses;
    private javax.swing.JFileChooser jfcInputFile;
    private javax.swing.JLabel jlbInFile;
    private javax.swing.JLabel jlbModification;
    private javax.swing.JLabel jlbOutFile;
    private javax.swing.JLabel jlbPulses;
    private javax.swing.JTable jtConversions;
    private javax.swing.JTextField jtfInFile;
    private javax.swing.JTextField jtfOutFile;
    private javax.swing.JPanel pControls;
    private javax.swing.JPanel pFiles;
    // End of variables declaration
}
