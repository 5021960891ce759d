/*
 * Holds an ordered list of file paths that tools taking several files read through getFiles. Add
 * files appends the absolute paths picked in a multi-select chooser. Remove deletes the selected
 * entry, and Up and Down shift it one place through move. The list model is the live content, so
 * reordering it in the panel changes the order callers see. getFileChooser exposes the chooser so
 * an owning dialog can keep its folder.
 */
package zenvavel;

import java.io.File;

import javax.swing.DefaultListModel;
import javax.swing.JFileChooser;

/**
 * An ordered list of files with Add files, Remove, Up and Down, shared by the tools that take
 * several files.
 */
public class FileListPanel extends javax.swing.JPanel {

    /**
     * Creates the panel.
     */
    public FileListPanel() {
        initComponents();
    }

    private void initComponents() {
        jfcFiles = new javax.swing.JFileChooser();
        jScrollPane1 = new javax.swing.JScrollPane();
        jlsFiles = new javax.swing.JList<>();
        pFileButtons = new javax.swing.JPanel();
        btnAddFiles = new javax.swing.JButton();
        btnRemove = new javax.swing.JButton();
        btnUp = new javax.swing.JButton();
        btnDown = new javax.swing.JButton();

        setLayout(new java.awt.BorderLayout());
        // Lets getSelectedFiles return every picked file in one Add.
        jfcFiles.setMultiSelectionEnabled(true);

        jlsFiles.setModel(new DefaultListModel<>());
        // Single selection means getSelectedIndex names the one entry that Remove and move act on.
        jlsFiles.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        jScrollPane1.setPreferredSize(new java.awt.Dimension(420, 200));
        jScrollPane1.setViewportView(jlsFiles);
        add(jScrollPane1, java.awt.BorderLayout.CENTER);

        // One column with as many rows as buttons; placing it at NORTH of pEast keeps the buttons
        // at their own height instead of stretching them along the list.
        pFileButtons.setLayout(new java.awt.GridLayout(0, 1, 2, 2));
        btnAddFiles.setText("Add files...");
        btnAddFiles.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                if (jfcFiles.showOpenDialog(FileListPanel.this) == JFileChooser.APPROVE_OPTION) {
                    for (File f : jfcFiles.getSelectedFiles()) {
                        // No duplicate check: picking the same file twice lists it twice.
                        getFiles().addElement(f.getAbsolutePath());
                    }
                }
            }
        });
        pFileButtons.add(btnAddFiles);
        btnRemove.setText("Remove");
        btnRemove.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                // getSelectedIndex is -1 when nothing is selected, and the click then does
                // nothing.
                if (jlsFiles.getSelectedIndex() >= 0) {
                    getFiles().remove(jlsFiles.getSelectedIndex());
                }
            }
        });
        pFileButtons.add(btnRemove);
        btnUp.setText("Up");
        btnUp.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                move(-1);
            }
        });
        pFileButtons.add(btnUp);
        btnDown.setText("Down");
        btnDown.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                move(1);
            }
        });
        pFileButtons.add(btnDown);
        javax.swing.JPanel pEast = new javax.swing.JPanel(new java.awt.BorderLayout());
        pEast.add(pFileButtons, java.awt.BorderLayout.NORTH);
        add(pEast, java.awt.BorderLayout.EAST);
    }

    /**
     * Returns the files in order.
     *
     * @return the list's model
     */
    public DefaultListModel<String> getFiles() {
        // The cast holds because initComponents installs a DefaultListModel; callers get the live
        // model, not a copy.
        return (DefaultListModel<String>) jlsFiles.getModel();
    }

    /**
     * Returns the file chooser of Add files.
     *
     * @return file chooser
     */
    public JFileChooser getFileChooser() {
        return jfcFiles;
    }

    /**
     * Does nothing when nothing is selected or the target falls outside the list, e.g. Up on index
     * 0 gives -1. Otherwise it removes the entry and inserts it at the target. With three entries,
     * Down on index 1 moves it to index 2. The selection follows the moved entry, so repeated
     * clicks keep moving it.
     */
    private void move(int direction) {
        int i = jlsFiles.getSelectedIndex();
        int to = i + direction;
        if (i < 0 || to < 0 || to >= getFiles().size()) {
            return;
        }
        getFiles().add(to, getFiles().remove(i));
        jlsFiles.setSelectedIndex(to);
    }

    // Variables declaration
    private javax.swing.JButton btnAddFiles;
    private javax.swing.JButton btnDown;
    private javax.swing.JButton btnRemove;
    private javax.swing.JButton btnUp;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JFileChooser jfcFiles;
    private javax.swing.JList<String> jlsFiles;
    private javax.swing.JPanel pFileButtons;
    // End of variables declaration
}
