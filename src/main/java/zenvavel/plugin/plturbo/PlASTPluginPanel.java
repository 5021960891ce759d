/*
 * Swing form that edits one playlist item for the AST, BUT and UM conversion types. It holds a
 * file-name field with an automatic header button, a conversion-type combo with a loader-check
 * button, and a silence list. The host must call setIOProvider before any button is pressed or
 * getRecord runs, because the handlers read the input file, output file and pulses from that
 * provider. fill copies a stored PlASTPlaylistItem into the controls and getRecord builds a new
 * one from them. verify rejects the AST choice when analysis of the input binary shows that format
 * cannot hold it.
 */
package zenvavel.plugin.plturbo;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.io.File;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import zenvavel.Utils;
import zenvavel.dtb.DOS2Binary;
import zenvavel.dtb.DOS2BinaryException;
import zenvavel.plugin.InOutProvider;
import zenvavel.plugin.NameCreationProvider;
import zenvavel.plugin.SilenceListPanel;

public class PlASTPluginPanel extends JPanel implements zenvavel.plugin.ItemPanel<PlASTPlaylistItem> {

    /**
     * Set only through setIOProvider. Until then it is null, and the header, loader-check, record
     * and AST-check code would fail on it.
     */
    private InOutProvider ioProvider;

    /**
     * Builds the header name from the input file name in on_guess_header, with a length limit that
     * depends on the conversion type.
     */
    private final NameCreationProvider nameCreationProvider;

    // variables
    private javax.swing.JButton btnCheckLoader;

    private javax.swing.JButton btnGuessHeader;

    private javax.swing.JComboBox<String> jcoConversionType;

    private javax.swing.JLabel jlbName;

    private javax.swing.JLabel jlbPauses;

    private javax.swing.ButtonGroup jrbgHandling;

    private javax.swing.JTextField jtfName;

    private javax.swing.JPanel pFiller;

    private javax.swing.JPanel pHandling;

    private javax.swing.JPanel pOther;

    private SilenceListPanel pSilenceList;

    private javax.swing.JPanel pTHeader;

    /**
     * Shown both as a warning by the header button and as the error text returned by verify, so
     * the two paths report the same limits of 44 segments and no INIT segment.
     */
    private static final String AST_NCOMP_MSG = "<HTML>Input binary file cannot be converted to the AST format, because<BR>it contains more than 44 segments or contains an INIT segment.<BR><BR>To convert the binary file, use the <U>BUT</U> conversion type.</HTML>";

    /**
     * Creates new form PlASTPluginPanel
     */
    public PlASTPluginPanel(NameCreationProvider nmProvider) {
        // Components are created before the provider is stored, so no handler can run against a
        // partly built form.
        initComponents();
        setupToolTips();
        nameCreationProvider = nmProvider;
    }

    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {
        jrbgHandling = new javax.swing.ButtonGroup();
        pTHeader = new javax.swing.JPanel();
        jtfName = new javax.swing.JTextField();
        jlbName = new javax.swing.JLabel();
        btnGuessHeader = new javax.swing.JButton();
        pHandling = new javax.swing.JPanel();
        jcoConversionType = new javax.swing.JComboBox<>();
        btnCheckLoader = new javax.swing.JButton();
        pOther = new javax.swing.JPanel();
        jlbPauses = new javax.swing.JLabel();
        pSilenceList = new SilenceListPanel();
        pFiller = new javax.swing.JPanel();

        setLayout(new java.awt.GridBagLayout());

        pTHeader.setBorder(BorderFactory.createEtchedBorder());
        pTHeader.setLayout(new java.awt.GridBagLayout());

        jtfName.setColumns(22);
        jtfName.setFont(new java.awt.Font("Monospaced", 0, 12)); // NOI18N
        jtfName.setToolTipText("File name");
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 0.2;
        gridBagConstraints.insets = new Insets(4, 4, 4, 0);
        pTHeader.add(jtfName, gridBagConstraints);

        jlbName.setText("File name:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(4, 4, 4, 0);
        pTHeader.add(jlbName, gridBagConstraints);

        btnGuessHeader.setMnemonic('h');
        btnGuessHeader.setText("Auto set header");
        btnGuessHeader.setToolTipText("Automatically create header");
        btnGuessHeader.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                on_guess_header(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weighty = 0.2;
        gridBagConstraints.insets = new Insets(4, 4, 4, 0);
        pTHeader.add(btnGuessHeader, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        add(pTHeader, gridBagConstraints);

        pHandling.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Conversion type"));
        pHandling.setLayout(new java.awt.GridBagLayout());

        // The index order AST=0, BUT=1, UM=2 is what the handlers switch on and what getRecord
        // stores as conversionType. Reordering these strings would change the meaning of saved
        // items.
        jcoConversionType.setModel(new javax.swing.DefaultComboBoxModel<>(new String[ ]{"AST", "BUT", "UM"}));
        jcoConversionType.setToolTipText("Choose conversion type according to the type of the input file");
        jcoConversionType.addItemListener(new java.awt.event.ItemListener() {
            @Override
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                on_cvTypeChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(2, 4, 2, 0);
        pHandling.add(jcoConversionType, gridBagConstraints);

        btnCheckLoader.setMnemonic('c');
        btnCheckLoader.setText("Check loader");
        // Starts disabled to match the initially selected index 0 (AST), which has no loader to
        // check. on_cvTypeChanged keeps it in step afterwards.
        btnCheckLoader.setEnabled(false);
        btnCheckLoader.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnCheckLoaderActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(4, 4, 4, 4);
        // No gridx or gridy is set, so the button takes the next relative cell to the right of the
        // combo on row 0.
        pHandling.add(btnCheckLoader, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        // Placed at gridy 0, above the header panel at gridy 1. The filler at gridy 3 has the only
        // vertical weight, so it soaks up extra height and keeps these panels at the top.
        add(pHandling, gridBagConstraints);

        pOther.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Binary file"));
        pOther.setLayout(new java.awt.GridBagLayout());

        jlbPauses.setText("Silence list:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(4, 4, 4, 0);
        pOther.add(jlbPauses, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(4, 4, 0, 4);
        pOther.add(pSilenceList, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.insets = new Insets(2, 0, 2, 0);
        add(pOther, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.weighty = 1.0;
        add(pFiller, gridBagConstraints);

    }// </editor-fold>//GEN-END:initComponents

    /**
     * Clears the name field first, so any early return leaves the name empty rather than stale.
     * The field is filled only when every check passes.
     */
    private void on_guess_header(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_on_guess_header

        int convType = jcoConversionType.getSelectedIndex();
        jtfName.setText("");
        File f = new File(ioProvider.getInFile());
        String msg = Utils.checkIfHeaderCanBeSet(f);
        if (msg != null) {
            JOptionPane.showMessageDialog(this, msg, "Unable to set header", JOptionPane.ERROR_MESSAGE);
            return;
        }
        // The name limit is 32 for UM (index 2) and 20 for the other types. Selecting "UM"
        // therefore passes 32 to createFileName.
        String fn = nameCreationProvider.createFileName(f.getName(), convType == 2 ? 32 : 20);
        // Only AST needs the binary analysed here. BUT and UM fall through with no case and go
        // straight to setting the name.
        switch (convType) {
            case 0:
                DOS2Binary dtb = new DOS2Binary(ioProvider.getInFile());
                try {
                    // Failures are split by type. An IOException is wrapped as a titled message,
                    // while a DOS2BinaryException formats its own text.
                    dtb.analyzeFromFile();
                } catch(IOException e) {
                    JOptionPane.showMessageDialog(this, Utils.getTitledExceptionMessage("Unable to set header", e), "Unable to set header", JOptionPane.ERROR_MESSAGE);
                    return;
                } catch (DOS2BinaryException d2be){
                    JOptionPane.showMessageDialog(this, d2be.getFormattedMessage(true, "Unable to auto set header"),"Unable to auto set header", JOptionPane.ERROR_MESSAGE);
                    return;
                }
                // If the binary is too big for AST or has an INIT segment, the warning is shown
                // and the name stays empty.
                if(!verifyASTCompatible()) {
                    // warn the user input binary will not be converted 
                    JOptionPane.showMessageDialog(this, AST_NCOMP_MSG, "Warning", JOptionPane.WARNING_MESSAGE);
                    return;
                }
                break;
        }

        jtfName.setText(fn);
    }//GEN-LAST:event_on_guess_header

    private void on_cvTypeChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_on_cvTypeChanged
        // Fires for both the deselect and the select event of a change. Each run reads the current
        // index, so both leave the button in the same state: disabled for AST, enabled for BUT and
        // UM.
        if (jcoConversionType.getSelectedIndex() == 0) {
            btnCheckLoader.setEnabled(false);
        } else {
            btnCheckLoader.setEnabled(true);
        }
    }//GEN-LAST:event_on_cvTypeChanged

    /**
     * Passes each type's own set of numeric arguments to Utils.checkForBinaryLoader for the
     * current input file. Index 0 has no case, so message stays null and no dialog appears.
     */
    private void btnCheckLoaderActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnCheckLoaderActionPerformed
        int cmpType = jcoConversionType.getSelectedIndex();
        String message = null;
        switch (cmpType) {
            case 1:
                message = Utils.checkForBinaryLoader(ioProvider.getInFile(), 0x786, 0x889, 0x786, 0x889, 0xfe);
                break;
            case 2:
                message = Utils.checkForBinaryLoader(ioProvider.getInFile(), 0x794, 0x8ec, 0x794, 0x8ec, 0x7fffffff);
                break;
        }
        // A null result shows nothing, so only a returned text reaches the user.
        if (message != null) {
            JOptionPane.showMessageDialog(this, message, "Loader check", JOptionPane.INFORMATION_MESSAGE);
        }
    }//GEN-LAST:event_btnCheckLoaderActionPerformed

    public void clear() {
        jtfName.setText("");
        // Resets to BUT (index 1), not AST. The change also fires on_cvTypeChanged, which enables
        // the loader-check button.
        jcoConversionType.setSelectedIndex(1);
        pSilenceList.clear();
    }

    /**
     * Captures the selected index, not the combo text, as the conversion type, together with the
     * provider's current in/out files and pulses.
     */
    public PlASTPlaylistItem getRecord() {
        PlASTPlaylistItem trpi = new PlASTPlaylistItem(ioProvider.getInFile(),
                ioProvider.getOutFile(),
                ioProvider.getPulses(),
                jtfName.getText(),
                jcoConversionType.getSelectedIndex(),
                pSilenceList.getSilenceList());
        return trpi;
    }

    /**
     * Relies on trpi.conversionType being a valid combo index (0 to 2). setSelectedIndex throws
     * for values outside that range.
     */
    public void fill(PlASTPlaylistItem trpi) {
        jtfName.setText(trpi.fname);
        jcoConversionType.setSelectedIndex(trpi.conversionType);
        pSilenceList.setSilenceList(trpi.silenceList);
    }

    /**
     * Returns null when the settings are acceptable and the warning text otherwise. Only AST is
     * checked, so BUT and UM always pass.
     */
    public String verify() {
        if (jcoConversionType.getSelectedIndex() == 0) {
            if(!verifyASTCompatible()) return AST_NCOMP_MSG;
        }
        return null;
    }

    private void setupToolTips() {

    }

    /**
     * Analyses the input file each time it is called. It returns false only when analysis succeeds
     * and finds more than 44 segments or an init vector.
     */
    boolean verifyASTCompatible() {
        // check if the ast conversion type can be used
        DOS2Binary ae = new DOS2Binary(ioProvider.getInFile());
        try {
            ae.analyzeFromFile();
        } catch (IOException|DOS2BinaryException e) {
            // we are unable to verify, so we keep fingers crossed that
            // it will work
            return true;
        }
        if (ae.getTotalSegmentCount() > 44 || ae.hasInitVector()) {
            return false;
        } else {
            return true;
        }

    }

    /**
     * The same provider is handed to the silence list, so both read one input file.
     */
    public void setIOProvider(InOutProvider provider) {
        ioProvider = provider;
        pSilenceList.setIOProvider(provider);
    }

}
