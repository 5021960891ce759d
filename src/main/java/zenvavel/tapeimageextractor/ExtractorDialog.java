/*
 * Extracts payload bytes from the data chunks of a CAS tape image into one output file. Opening an
 * image reads it through TapeImage and keeps only its data chunks. Each chunk is paired with a
 * fresh hints object, held in two parallel lists whose indexes match the table rows. Set hints
 * edits those objects for the selected rows, and every change rebuilds the table from the lists.
 * Extract walks the chunks in order and trims each marked one with extractData. It writes the
 * joined bytes only after all chunks have been processed.
 */
package zenvavel.tapeimageextractor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.table.DefaultTableModel;

import zenvavel.ToolDialog;
import zenvavel.Utils;
import zenvavel.tapeimage.TapeImage;

/**
 * Lists the data chunks of a tape image with their extraction hints, lets the hints of selected
 * chunks be set, and extracts the data of the chunks marked for extraction into one file.
 */
public class ExtractorDialog extends ToolDialog {

    /**
     * Labels for the Length type column, indexed directly by a hint's lengthType, so their order
     * must follow the length type values.
     */
    private static final String[] LENGTH_TYPES = {"None", "8-bit", "16-bit"};

    /**
     * Data chunks of the open image in file order; each index matches the same index in hints and
     * the same table row.
     */
    private final ArrayList<TapeImage.Chunk> chunks = new ArrayList<>();
    /**
     * One hints object per chunk, always the same length as chunks; both lists are cleared and
     * refilled together when an image is opened.
     */
    private final ArrayList<HintsCrate> hints = new ArrayList<>();

    /**
     * Creates the dialog.
     *
     * @param owner main window
     */
    public ExtractorDialog(java.awt.Frame owner) {
        super(owner, "Tape image extractor");
        initComponents();
    }

    /**
     * Builds the layout: file fields in a grid at the top, the chunk table in the centre and the
     * buttons at the bottom; pack then sizes the dialog to its contents.
     */
    private void initComponents() {
        java.awt.GridBagConstraints gridBagConstraints;

        jfcImage = new javax.swing.JFileChooser();
        pFiles = new javax.swing.JPanel();
        jlbImage = new javax.swing.JLabel();
        jtfImage = new javax.swing.JTextField();
        btnOpen = new javax.swing.JButton();
        jlbOutFile = new javax.swing.JLabel();
        jtfOutFile = new javax.swing.JTextField();
        jScrollPane1 = new javax.swing.JScrollPane();
        jtChunks = new javax.swing.JTable();
        pControls = new javax.swing.JPanel();
        btnSetHints = new javax.swing.JButton();
        btnExtract = new javax.swing.JButton();
        btnClose = createCloseButton();

        pFiles.setLayout(new java.awt.GridBagLayout());

        jlbImage.setText("Tape image:");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(4, 4, 0, 0);
        pFiles.add(jlbImage, gridBagConstraints);

        jtfImage.setColumns(32);
        jtfImage.setEditable(false);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(4, 4, 0, 0);
        pFiles.add(jtfImage, gridBagConstraints);

        btnOpen.setText("Open...");
        btnOpen.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onOpen(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.insets = new java.awt.Insets(4, 4, 0, 4);
        pFiles.add(btnOpen, gridBagConstraints);

        jlbOutFile.setText("Output file:");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(4, 4, 4, 0);
        pFiles.add(jlbOutFile, gridBagConstraints);

        jtfOutFile.setToolTipText("File the extracted data is written to");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(4, 4, 4, 4);
        pFiles.add(jtfOutFile, gridBagConstraints);

        getContentPane().add(pFiles, java.awt.BorderLayout.NORTH);

        // The column order must match the row arrays built in updateTable.
        jtChunks.setModel(new DefaultTableModel(new String[]{"Chunk", "Length", "Gap [ms]", "Extract", "Skip head", "Skip tail", "Length type", "Low offset", "High offset"}, 0) {
            @Override
            public boolean isCellEditable(int row, int column) {
                // No cell is edited in place, so hints change only through the Set hints dialog
                // and the lists remain the sole source of the table's values.
                return false;
            }
        });
        jScrollPane1.setPreferredSize(new java.awt.Dimension(640, 220));
        jScrollPane1.setViewportView(jtChunks);
        getContentPane().add(jScrollPane1, java.awt.BorderLayout.CENTER);

        btnSetHints.setText("Set hints...");
        btnSetHints.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onSetHints(evt);
            }
        });
        pControls.add(btnSetHints);

        btnExtract.setText("Extract");
        btnExtract.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onExtract(evt);
            }
        });
        pControls.add(btnExtract);

        pControls.add(btnClose);

        getContentPane().add(pControls, java.awt.BorderLayout.SOUTH);

        pack();
    }

    @Override
    protected JFileChooser[] getFileChoosers() {
        // The image chooser is the only file chooser this dialog gives its base class.
        return new JFileChooser[]{jfcImage};
    }

    /**
     * Loads an image the user picks. On cancel or a read error it returns before touching the
     * fields or lists, so the previous image stays shown.
     */
    private void onOpen(java.awt.event.ActionEvent evt) {
        if (jfcImage.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        String file = jfcImage.getSelectedFile().getAbsolutePath();
        TapeImage img;
        try {
            img = new TapeImage(file);
        } catch (IOException e) {
            JOptionPane.showMessageDialog(this, Utils.getTitledExceptionMessage("Unable to open the tape image", e), "Tape image extractor", JOptionPane.ERROR_MESSAGE);
            return;
        }
        jtfImage.setText(file);
        // The output path defaults to the image path with a .dat extension and can be edited
        // before extracting.
        jtfOutFile.setText(Utils.changeFileExtension(file, ".dat"));
        chunks.clear();
        hints.clear();
        for (TapeImage.Chunk c : img.getChunks()) {
            // Only data chunks are listed, so a table row number counts data chunks, not chunk
            // positions in the file. FUJI, baud and any other chunks are left out, and each listed
            // chunk starts with default hints.
            if (c.type.equals("data")) {
                chunks.add(c);
                hints.add(new HintsCrate());
            }
        }
        updateTable();
    }

    /**
     * Rebuilds every row from chunks and hints; setting the row count to zero first keeps rows
     * from piling up across calls.
     */
    private void updateTable() {
        DefaultTableModel model = (DefaultTableModel) jtChunks.getModel();
        model.setRowCount(0);
        for (int i = 0; i < chunks.size(); i++) {
            HintsCrate h = hints.get(i);
            // The row number is one-based, and the gap column shows the chunk's aux word.
            model.addRow(new Object[]{i + 1, chunks.get(i).data.length, chunks.get(i).aux, h.extractData ? "Yes" : "No",
                h.skipHead, h.skipTail, LENGTH_TYPES[h.lengthType], h.lengthOffsetLow, h.lengthOffsetHigh});
        }
    }

    /**
     * Shows the selection's common hints, "different values" where they differ, and applies to
     * the selection only what the user set.
     */
    private void onSetHints(java.awt.event.ActionEvent evt) {
        // With nothing selected the button does nothing.
        int[] rows = jtChunks.getSelectedRows();
        if (rows.length == 0) {
            return;
        }
        // The first selected row supplies the values the dialog shows.
        HintsCrate first = hints.get(rows[0]);
        // A map flag stays true only when every selected row equals the first row on that field;
        // e.g. rows with skipHead 2, 2 and 5 clear the skipHead flag.
        HintsCrate.Map common = new HintsCrate.Map(true);
        for (int r : rows) {
            HintsCrate h = hints.get(r);
            common.skipHead &= h.skipHead == first.skipHead;
            common.skipTail &= h.skipTail == first.skipTail;
            common.lengthOffsetLow &= h.lengthOffsetLow == first.lengthOffsetLow;
            common.lengthOffsetHigh &= h.lengthOffsetHigh == first.lengthOffsetHigh;
            common.lengthType &= h.lengthType == first.lengthType;
            common.extractData &= h.extractData == first.extractData;
        }
        SetHintDialog dlg = new SetHintDialog();
        dlg.fillValues(first.getCopy(), common);
        dlg.pack();
        dlg.setLocationRelativeTo(this);
        dlg.setVisible(true);
        // A null crate ends the method with no hint changed.
        HintsCrate set = dlg.getHintsCrate();
        if (set == null) {
            return;
        }
        // Only fields that the dialog's map marks as set overwrite the rows' hints; every other
        // field keeps each row's own value.
        applyHints(set, dlg.getHintsMap(), rows);
        updateTable();
        // Rebuilding the table drops the selection, so the same rows are selected again for a
        // further edit.
        for (int r : rows) {
            jtChunks.addRowSelectionInterval(r, r);
        }
    }

    /**
     * Copies the fields that the map marks as set to the hints of the rows.
     */
    void applyHints(HintsCrate set, HintsCrate.Map map, int[] rows) {
        // Row numbers index hints directly. Values are copied field by field, so the rows never
        // share the set object.
        for (int r : rows) {
            HintsCrate h = hints.get(r);
            h.skipHead = map.skipHead ? set.skipHead : h.skipHead;
            h.skipTail = map.skipTail ? set.skipTail : h.skipTail;
            h.lengthOffsetLow = map.lengthOffsetLow ? set.lengthOffsetLow : h.lengthOffsetLow;
            h.lengthOffsetHigh = map.lengthOffsetHigh ? set.lengthOffsetHigh : h.lengthOffsetHigh;
            h.lengthType = map.lengthType ? set.lengthType : h.lengthType;
            h.extractData = map.extractData ? set.extractData : h.extractData;
        }
    }

    /**
     * Returns the data a chunk gives: without the skipped head and tail and, with a length type,
     * no more than the length read at the offsets.
     *
     * @param data the chunk's data
     * @param h its hints
     * @return the extracted bytes
     */
    static byte[] extractData(byte[] data, HintsCrate h) {
        // Start with everything after the head, up to the tail cut.
        int end = data.length - h.skipTail;
        if (h.lengthType != HintsCrate.LENGTH_TYPE_NONE) {
            // The length offsets count from the start of the whole chunk, not from after the
            // skipped head. An offset outside the data throws, and onExtract reports that as an
            // error.
            int length = data[h.lengthOffsetLow] & 0xFF;
            if (h.lengthType == HintsCrate.LENGTH_TYPE_16BIT) {
                length |= (data[h.lengthOffsetHigh] & 0xFF) << 8;
            }
            // The length can only shorten the result, counted from the head; e.g. a 132-byte chunk
            // with skipHead 3, skipTail 1 and an 8-bit length of 64 at offset 2 gives end =
            // min(131, 67) = 67, so bytes 3 to 66 are returned.
            end = Math.min(end, h.skipHead + length);
        }
        // A head at or past the end, as when the tail cut or a zero length leaves nothing, gives
        // an empty array instead of an exception.
        return h.skipHead >= end ? new byte[0] : Arrays.copyOfRange(data, h.skipHead, end);
    }

    /**
     * Chunks are processed in table order, and only those marked for extraction contribute. All
     * bytes are gathered in memory first, so a failure in any chunk stops before the output file
     * is written.
     */
    private void onExtract(java.awt.event.ActionEvent evt) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            for (int i = 0; i < chunks.size(); i++) {
                if (hints.get(i).extractData) {
                    bos.write(extractData(chunks.get(i).data, hints.get(i)));
                }
            }
            // Files.write with no options creates the file or truncates an existing one.
            Files.write(Paths.get(jtfOutFile.getText().trim()), bos.toByteArray());
        } catch (IOException | RuntimeException e) {
            // Runtime exceptions are caught too, so a bad offset or an invalid path shows a
            // message instead of escaping the event handler.
            JOptionPane.showMessageDialog(this, Utils.getTitledExceptionMessage("Unable to extract", e), "Tape image extractor", JOptionPane.ERROR_MESSAGE);
            return;
        }
        // The count is the total written, which is zero when no chunk is marked.
        JOptionPane.showMessageDialog(this, bos.size() + " bytes extracted.", "Tape image extractor", JOptionPane.INFORMATION_MESSAGE);
    }

    // Variables declaration
    private javax.swing.JButton btnClose;
    private javax.swing.JButton btnExtract;
    private javax.swing.JButton btnOpen;
    private javax.swing.JButton btnSetHints;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JFileChooser jfcImage;
    private javax.swing.JLabel jlbImage;
    private javax.swing.JLabel jlbOutFile;
    private javax.swing.JTable jtChunks;
    private javax.swing.JTextField jtfImage;
    private javax.swing.JTextField jtfOutFile;
    private javax.swing.JPanel pControls;
    private javax.swing.JPanel pFiles;
    // End of variables declaration
}
