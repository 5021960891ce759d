/*
 * Swing form for editing one KBlockPlayListItem: the header file name, a built-in binary loader
 * chosen by combo-box index, and a silence list. The input file, output file and pulses are not
 * edited here. They come from the InOutProvider given to setIOProvider, which must be called
 * before getRecord, "Check loader" or "Auto set header"; all three read ioProvider without a null
 * test. fill copies an item's fields into the controls, and getRecord builds a fresh item from
 * them, storing the loader as the raw combo index. The NameCreationProvider turns the input file's
 * name into a header name.
 */
package zenvavel.plugin.cskblock;

import java.awt.event.ItemEvent;
import java.io.File;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

import zenvavel.SilenceList;
import zenvavel.Utils;
import zenvavel.plugin.InOutProvider;
import zenvavel.plugin.NameCreationProvider;

public class KBlockPluginPanel extends JPanel implements zenvavel.plugin.ItemPanel<KBlockPlayListItem>
{

    /**
     * Null until setIOProvider runs, which is why it cannot be final. setIOProvider also hands the
     * same provider to the silence-list panel.
     */
    private InOutProvider ioProvider;
    private final NameCreationProvider nameProvider;

    /**
     * initComponents runs before nameProvider is assigned. The listeners it registers read
     * nameProvider only when a button is pressed, after construction has finished.
     */
    public KBlockPluginPanel(NameCreationProvider nameProvider)
    {
        initComponents();
        this.nameProvider = nameProvider;
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        java.awt.GridBagConstraints gridBagConstraints;

        jlbFiller = new javax.swing.JLabel();
        pHeader = new javax.swing.JPanel();
        jlbName = new javax.swing.JLabel();
        jtfName = new javax.swing.JTextField();
        btnGuessHeader = new javax.swing.JButton();
        pBinaryFile = new javax.swing.JPanel();
        jlbPauses = new javax.swing.JLabel();
        jLabel2 = new javax.swing.JLabel();
        jcoBinLoad = new javax.swing.JComboBox<>();
        btnCheckLoader = new javax.swing.JButton();
        pSilenceList = new zenvavel.plugin.SilenceListPanel();

        setLayout(new java.awt.GridBagLayout());

        // The empty filler label in row 4 takes all the vertical weight, so the header and binary
        // panels stay packed at the top when the panel grows.
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weighty = 1.0;
        add(jlbFiller, gridBagConstraints);

        pHeader.setBorder(javax.swing.BorderFactory.createTitledBorder(javax.swing.BorderFactory.createEtchedBorder(), "Header block"));
        pHeader.setLayout(new java.awt.GridBagLayout());

        jlbName.setText("File name:");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(4, 4, 0, 0);
        pHeader.add(jlbName, gridBagConstraints);

        jtfName.setFont(new java.awt.Font("Monospaced", 0, 12));
        jtfName.setToolTipText("File name");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.5;
        gridBagConstraints.insets = new java.awt.Insets(4, 4, 0, 0);
        pHeader.add(jtfName, gridBagConstraints);

        btnGuessHeader.setMnemonic('h');
        btnGuessHeader.setText("Auto set header");
        btnGuessHeader.setToolTipText("Automatically create header");
        btnGuessHeader.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onGuessHeader(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(4, 4, 4, 0);
        pHeader.add(btnGuessHeader, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        add(pHeader, gridBagConstraints);

        pBinaryFile.setBorder(javax.swing.BorderFactory.createTitledBorder(javax.swing.BorderFactory.createEtchedBorder(), "Binary file"));
        pBinaryFile.setLayout(new java.awt.GridBagLayout());

        jlbPauses.setText("Silence list:");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(4, 4, 4, 0);
        pBinaryFile.add(jlbPauses, gridBagConstraints);

        jLabel2.setText("Binary loader:");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(4, 4, 0, 0);
        pBinaryFile.add(jLabel2, gridBagConstraints);

        // The list order is the loader code. Index 0 is no loader, and indexes 1 to 4 select the
        // check ranges in btnCheckLoaderActionPerformed. getRecord stores the index itself, so
        // reordering entries changes what saved items mean.
        jcoBinLoad.setModel(new javax.swing.DefaultComboBoxModel<>(new String[]{"None", "MiniTBL", "NanoTBL", "NanoTBL[UR]", "NanoTBL[U2]"}));
        // Index 2 is the default. clear restores the same value, and the listener is added only
        // after this line, so no event fires here.
        jcoBinLoad.setSelectedIndex(2);
        jcoBinLoad.setToolTipText("<HTML>\nChoose one of built-in binary loaders that will be prepent<BR>\nUseful for binary files\n<HTML>\n");
        jcoBinLoad.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                on_loader_change(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(4, 4, 0, 0);
        pBinaryFile.add(jcoBinLoad, gridBagConstraints);

        btnCheckLoader.setMnemonic('c');
        btnCheckLoader.setText("Check loader");
        btnCheckLoader.setToolTipText("<HTML>\nCheck whether selected binary loader<BR>\nwill be destroyed by input binary file<BR>\n</HTML>");
        btnCheckLoader.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnCheckLoaderActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(4, 4, 0, 4);
        pBinaryFile.add(btnCheckLoader, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(4, 4, 0, 4);
        pBinaryFile.add(pSilenceList, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        add(pBinaryFile, gridBagConstraints);

    }//GEN-END:initComponents

    /**
     * A selection change fires DESELECTED for the old entry and SELECTED for the new one; only
     * SELECTED is handled, so the button state is set once per change. With index 0 there is no
     * loader, so the check button is disabled.
     */
    private void on_loader_change(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_on_loader_change
        if(evt.getStateChange() == ItemEvent.SELECTED)
        {
            if(jcoBinLoad.getSelectedIndex() == 0)
                btnCheckLoader.setEnabled(false);
            else
                btnCheckLoader.setEnabled(true);
        }
    }//GEN-LAST:event_on_loader_change

    /**
     * Each loader index maps to its own fixed constants, which are passed unchanged to
     * Utils.checkForBinaryLoader together with the input file path. The returned text is shown in
     * an information dialog.
     */
    private void btnCheckLoaderActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnCheckLoaderActionPerformed
        int sl = jcoBinLoad.getSelectedIndex();
        // If index 0 reaches here, msg stays empty and an empty dialog is shown; normally the
        // disabled button prevents this.
        String msg = "";
            String fname = ioProvider.getInFile();

        switch(sl)
        {
            case 1:
                msg = Utils.checkForBinaryLoader(fname, 0xb00, 0xdd8, 0x700, 0xaff, Integer.MAX_VALUE);
                break;
            case 2:
                   msg = Utils.checkForBinaryLoader(fname, 0xb02, 0xcf0, 0x700, 0xaff, Integer.MAX_VALUE);
                break;
            // Cases 3 and 4 pass the same first pair of constants and differ only in the second
            // pair.
            case 3:
                msg = Utils.checkForBinaryLoader(fname, 0x702, 0x91d, 0xc000, 0xc3ff, Integer.MAX_VALUE);
                break;
            case 4:
                msg = Utils.checkForBinaryLoader(fname, 0x702, 0x91d, 0xf800, 0xfbff, Integer.MAX_VALUE);
                break;
        }
        JOptionPane.showMessageDialog(this, msg, "Loader check", JOptionPane.INFORMATION_MESSAGE);
    }//GEN-LAST:event_btnCheckLoaderActionPerformed

    /**
     * Utils.checkIfHeaderCanBeSet returns null when the header may be set; otherwise its text is
     * shown as an error and the name field is left unchanged.
     */
    private void onGuessHeader(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_onGuessHeader
        File f = new File(ioProvider.getInFile());
        String msg;
        msg = Utils.checkIfHeaderCanBeSet(f);
        if(msg != null)
        {
            JOptionPane.showMessageDialog(this, msg, "Unable to set header", JOptionPane.ERROR_MESSAGE);
            return;
        }

        // Only the bare file name, without directories, goes to the name provider. For example, an
        // input of a path ending in game.xex yields createFileName("game.xex").
        jtfName.setText(nameProvider.createFileName(f.getName()));
    }//GEN-LAST:event_onGuessHeader

    /**
     * Resets the form to the same defaults initComponents sets: an empty name, an empty silence
     * list and loader index 2.
     */
    public void clear() {
        jtfName.setText("");
        pSilenceList.clear();
        jcoBinLoad.setSelectedIndex(2);
        // If the index was already 2, setSelectedIndex fires no item event. Enabling the button
        // directly keeps it in line with index 2 either way.
        btnCheckLoader.setEnabled(true);
    }

    /**
     * Creates a new item on every call and shares nothing with earlier results. The in/out files
     * and pulses are read from ioProvider at this moment, not cached.
     */
    public KBlockPlayListItem getRecord() {
        SilenceList pauses = pSilenceList.getSilenceList();
        int bl = jcoBinLoad.getSelectedIndex();

        KBlockPlayListItem pr = new KBlockPlayListItem(ioProvider.getInFile(), ioProvider.getOutFile(), ioProvider.getPulses(), jtfName.getText(), pauses, bl);

        return pr;
    }

    /**
     * Setting the loader index fires on_loader_change when the index changes, so the check button
     * follows the loaded item. dpr.loader must be between 0 and 4; JComboBox throws
     * IllegalArgumentException for other values.
     */
    public void fill(KBlockPlayListItem dpr) {
        jtfName.setText(dpr.fname);
        pSilenceList.setSilenceList(dpr.silenceList);
        jcoBinLoad.setSelectedIndex(dpr.loader);
    }

    public String verify() {
        return null;
    }

    /**
     * Both this panel and the silence-list panel must see the same provider, so it is set on both
     * here.
     */
    public void setIOProvider(InOutProvider provider)
    {
         this.ioProvider = provider;
         pSilenceList.setIOProvider(provider);
    }

    // Variables declaration//GEN-BEGIN:variables
    private javax.swing.JButton btnCheckLoader;
    private javax.swing.JButton btnGuessHeader;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JComboBox<String> jcoBinLoad;
    private javax.swing.JLabel jlbFiller;
    private javax.swing.JLabel jlbName;
    private javax.swing.JLabel jlbPauses;
    private javax.swing.JTextField jtfName;
    private javax.swing.JPanel pBinaryFile;
    private javax.swing.JPanel pHeader;
    private zenvavel.plugin.SilenceListPanel pSilenceList;
    // End of variables declaration//GEN-END:variables
}
