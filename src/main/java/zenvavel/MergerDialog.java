/*
 * Joins DOS 2 binaries listed in a FileListPanel into a single file. Each listed path is parsed
 * with DOS2Binary in list order, and every segment is appended to an in-memory buffer behind one
 * $FFFF header. Only after all inputs parse is the buffer written to the output path. The panel's
 * chooser is reported through getFileChoosers so ToolDialog keeps its folder.
 */
package zenvavel;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.swing.DefaultListModel;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import zenvavel.dtb.DOS2Binary;
import zenvavel.dtb.DOS2BinaryException;

/**
 * Merges DOS 2 binaries into one holding all their segments in the order of the list.
 */
public class MergerDialog extends ToolDialog {

    /**
     * Creates the dialog.
     *
     * @param owner main window
     */
    public MergerDialog(java.awt.Frame owner) {
        super(owner, "Merge binary files");
        initComponents();
    }

    private void initComponents() {
        pFiles = new FileListPanel();
        pControls = new javax.swing.JPanel();
        jlbOutFile = new javax.swing.JLabel();
        jtfOutFile = new javax.swing.JTextField();
        btnMerge = new javax.swing.JButton();
        btnClose = createCloseButton();

        getContentPane().add(pFiles, java.awt.BorderLayout.CENTER);

        jlbOutFile.setText("Output file:");
        pControls.add(jlbOutFile);
        jtfOutFile.setColumns(24);
        jtfOutFile.setToolTipText("Merged binary file");
        pControls.add(jtfOutFile);
        btnMerge.setText("Merge");
        btnMerge.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onMerge(evt);
            }
        });
        pControls.add(btnMerge);
        pControls.add(btnClose);
        getContentPane().add(pControls, java.awt.BorderLayout.SOUTH);

        pack();
    }

    private DefaultListModel<String> getFiles() {
        return pFiles.getFiles();
    }

    @Override
    protected JFileChooser[] getFileChoosers() {
        return new JFileChooser[]{pFiles.getFileChooser()};
    }

    /**
     * Writes the $FFFF header, then every segment of every file in order.
     */
    private void onMerge(java.awt.event.ActionEvent evt) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // The $FFFF marker is written once; segments of the second and later files follow without
        // their own marker.
        bos.write(0xFF);
        bos.write(0xFF);
        // Holds the path being worked on, so an error box names the input that failed, or the
        // output path once writing starts.
        String file = "";
        try {
            for (int i = 0; i < getFiles().size(); i++) {
                file = getFiles().get(i);
                DOS2Binary bin = new DOS2Binary(file);
                bin.analyzeFromFile();
                for (DOS2Binary.Segment s : bin.getSegments()) {
                    // Segment header of start and end address, each low byte first; start $2000
                    // and end $20FF give 00 20 FF 20.
                    bos.write(new byte[]{(byte) s.start, (byte) (s.start >> 8), (byte) s.end, (byte) (s.end >> 8)});
                    bos.write(s.data);
                }
            }
            file = jtfOutFile.getText().trim();
            // The output is written only after every input has parsed, so a failing input leaves
            // it untouched; an empty list writes just FF FF.
            Files.write(Paths.get(file), bos.toByteArray());
        } catch (DOS2BinaryException e) {
            JOptionPane.showMessageDialog(this, e.getFormattedMessage(true, "Unable to merge " + file), getTitle(), JOptionPane.ERROR_MESSAGE);
            return;
        } catch (java.io.IOException e) {
            JOptionPane.showMessageDialog(this, Utils.getTitledExceptionMessage("Unable to merge " + file, e), getTitle(), JOptionPane.ERROR_MESSAGE);
            return;
        }
        // Here file holds the output path set above.
        JOptionPane.showMessageDialog(this, getFiles().size() + " file(s) merged into " + file, getTitle(), JOptionPane.INFORMATION_MESSAGE);
    }

    // Variables declaration
    private javax.swing.JButton btnClose;
    private javax.swing.JButton btnMerge;
    private javax.swing.JLabel jlbOutFile;
    private javax.swing.JTextField jtfOutFile;
    private javax.swing.JPanel pControls;
    private FileListPanel pFiles;
    // End of variables declaration
}
