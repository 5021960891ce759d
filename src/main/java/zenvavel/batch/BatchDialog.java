/*
 * Adds one playlist item for each listed file, using the first conversion that Conversion.find
 * returns for the chosen modification. The item gets that conversion's first speed, or null when
 * it has none, and an output path that is the input path with its extension changed to .wav. Files
 * with no conversion, or that fail with an I/O or DOS2Binary error, are collected with a reason,
 * and a summary opens the message shown at the end.
 */
package zenvavel.batch;

import java.io.IOException;
import java.util.ArrayList;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import zenvavel.FileListPanel;
import zenvavel.ToolDialog;
import zenvavel.Utils;
import zenvavel.Zenvavel;
import zenvavel.dtb.DOS2BinaryProcessingException;
import zenvavel.generator.FullPulseCrate;
import zenvavel.wizard.Conversion;

/**
 * Puts several files into the playlist at once, each with the conversion the Wizard offers
 * first for the recorder modification, at its first speed, written beside it as a .wav file.
 */
public class BatchDialog extends ToolDialog {

    /**
     * Creates the dialog.
     *
     * @param owner main window
     */
    public BatchDialog(java.awt.Frame owner) {
        super(owner, "Batch");
        initComponents();
    }

    private void initComponents() {
        pFiles = new FileListPanel();
        pControls = new javax.swing.JPanel();
        jlbModification = new javax.swing.JLabel();
        jcoModification = new javax.swing.JComboBox<>();
        btnToPlaylist = new javax.swing.JButton();
        btnClose = createCloseButton();

        getContentPane().add(pFiles, java.awt.BorderLayout.CENTER);

        jlbModification.setText("Recorder modification:");
        pControls.add(jlbModification);
        // The values are stored as Integer objects, so the cast in onAddToPlaylist unboxes the
        // selected value directly.
        jcoModification.setModel(new DefaultComboBoxModel<>(new Integer[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10}));
        pControls.add(jcoModification);
        btnToPlaylist.setText("Add to playlist");
        btnToPlaylist.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onAddToPlaylist(evt);
            }
        });
        pControls.add(btnToPlaylist);
        pControls.add(btnClose);
        getContentPane().add(pControls, java.awt.BorderLayout.SOUTH);

        pack();
    }

    private DefaultListModel<String> getFiles() {
        return pFiles.getFiles();
    }

    @Override
    protected JFileChooser[] getFileChoosers() {
        // The file list's chooser is the only one returned.
        return new JFileChooser[]{pFiles.getFileChooser()};
    }

    /**
     * Adds an item for each file; the files no conversion takes are listed.
     */
    private void onAddToPlaylist(java.awt.event.ActionEvent evt) {
        int modification = (Integer) jcoModification.getSelectedItem();
        ArrayList<String> skipped = new ArrayList<>();
        int added = 0;
        for (int i = 0; i < getFiles().size(); i++) {
            String in = getFiles().get(i);
            try {
                ArrayList<Conversion> conversions = Conversion.find(in, modification);
                // An empty result adds no item and records the file with a reason.
                if (conversions.isEmpty()) {
                    skipped.add(in + ": no conversion takes it");
                    continue;
                }
                Conversion c = conversions.get(0);
                FullPulseCrate[] speeds = c.getSpeeds();
                // The item goes straight into the main window's playlist. When the conversion
                // offers no speeds, null is passed as the speed.
                Zenvavel.dlm.frmZenvavel.addItem(c.getPlaylistItem(in, Utils.changeFileExtension(in, ".wav"), speeds.length > 0 ? speeds[0] : null));
                added++;
            } catch (IOException | DOS2BinaryProcessingException e) {
                skipped.add(in + ": " + Utils.getExceptionMessage(e));
            }
        }
        // The count goes at index 0 so it heads the message; for example, "2 item(s) added to the
        // playlist." is followed by one line per skipped file.
        skipped.add(0, added + " item(s) added to the playlist.");
        JOptionPane.showMessageDialog(this, Utils.getHtmlFormatedMessageList(skipped), "Batch", JOptionPane.INFORMATION_MESSAGE);
    }

    // Variables declaration
    private javax.swing.JButton btnClose;
    private javax.swing.JButton btnToPlaylist;
    private javax.swing.JComboBox<Integer> jcoModification;
    private javax.swing.JLabel jlbModification;
    private javax.swing.JPanel pControls;
    private FileListPanel pFiles;
    // End of variables declaration
}
