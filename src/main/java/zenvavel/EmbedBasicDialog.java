/*
 * Turns a DOS 2 binary into an Atari BASIC listing that POKEs its segments into memory and then
 * starts it. When Create is pressed, onCreate parses the input path with DOS2Binary. It builds the
 * listing text with createListing, swaps each newline for the ATASCII end of line, and writes the
 * bytes to the output path. Parse or write errors end in an error box, and the success box appears
 * only after the file is written.
 */
package zenvavel;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.swing.JOptionPane;

import zenvavel.dtb.DOS2Binary;
import zenvavel.dtb.DOS2BinaryException;

/**
 * Writes an Atari BASIC listing, to be read with ENTER, that POKEs every segment of a DOS 2
 * binary from DATA lines and then calls its RUN address.
 */
public class EmbedBasicDialog extends ToolDialog {

    /**
     * ATASCII end of line.
     */
    private static final int EOL = 0x9B;
    /**
     * Count of byte values put on one DATA line; a 45 byte segment gives byte lines holding 20, 20
     * and 5 values.
     */
    private static final int VALUES_PER_LINE = 20;

    /**
     * Creates the dialog.
     *
     * @param owner main window
     */
    public EmbedBasicDialog(java.awt.Frame owner) {
        super(owner, "Embed BASIC");
        initComponents();
    }

    private void initComponents() {
        java.awt.GridBagConstraints gridBagConstraints;

        pFiles = new javax.swing.JPanel();
        jlbInFile = new javax.swing.JLabel();
        jtfInFile = new javax.swing.JTextField();
        jlbOutFile = new javax.swing.JLabel();
        jtfOutFile = new javax.swing.JTextField();
        pControls = new javax.swing.JPanel();
        btnCreate = new javax.swing.JButton();
        // The inherited Close button only hides the dialog.
        btnClose = createCloseButton();

        pFiles.setLayout(new java.awt.GridBagLayout());

        jlbInFile.setText("Binary file:");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(4, 4, 0, 0);
        pFiles.add(jlbInFile, gridBagConstraints);

        // Only the input field sets a column count; the output field gets its width from sharing
        // column 1 with HORIZONTAL fill.
        jtfInFile.setColumns(32);
        jtfInFile.setToolTipText("DOS 2 binary file to embed");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        // Gives column 1 all extra width, so both text fields grow with the dialog while the
        // labels keep theirs.
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(4, 4, 0, 4);
        pFiles.add(jtfInFile, gridBagConstraints);

        jlbOutFile.setText("BASIC listing:");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(4, 4, 4, 0);
        pFiles.add(jlbOutFile, gridBagConstraints);

        jtfOutFile.setToolTipText("Listing file to write");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(4, 4, 4, 4);
        pFiles.add(jtfOutFile, gridBagConstraints);

        getContentPane().add(pFiles, java.awt.BorderLayout.CENTER);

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

    /**
     * Returns the listing: a loader loop, a call of the RUN address, then for each segment a
     * DATA line with its start and length followed by DATA lines of its bytes, and -1 last.
     */
    static String createListing(DOS2Binary bin) {
        StringBuilder sb = new StringBuilder();
        sb.append("10 READ A:IF A<0 THEN 50\n");
        sb.append("20 READ L:FOR I=0 TO L-1:READ B:POKE A+I,B:NEXT I\n");
        sb.append("30 GOTO 10\n");
        // A negative RUN address means the binary has none, so the listing only ends; otherwise
        // USR calls the address once all segments are POKEd.
        sb.append(bin.getRunAddress() < 0 ? "50 END\n" : "50 X=USR(" + bin.getRunAddress() + ")\n");
        int line = 100;
        for (DOS2Binary.Segment s : bin.getSegments()) {
            sb.append(line).append(" DATA ").append(s.start).append(',').append(s.data.length).append('\n');
            line += 10;
            // Steps through the bytes in chunks; for 45 bytes i takes 0, 20 and 40, and Math.min
            // cuts the last chunk at 45.
            for (int i = 0; i < s.data.length; i += VALUES_PER_LINE) {
                sb.append(line).append(" DATA ");
                for (int j = i; j < Math.min(i + VALUES_PER_LINE, s.data.length); j++) {
                    // Masking turns the signed Java byte into 0 to 255, so byte -1 is written as
                    // 255, a value POKE takes.
                    sb.append(j > i ? "," : "").append(s.data[j] & 0xFF);
                }
                sb.append('\n');
                line += 10;
            }
        }
        sb.append(line).append(" DATA -1\n");
        return sb.toString();
    }

    private void onCreate(java.awt.event.ActionEvent evt) {
        DOS2Binary bin = new DOS2Binary(jtfInFile.getText().trim());
        try {
            bin.analyzeFromFile();
            // The listing is plain ASCII, and each newline byte is replaced by EOL because ENTER
            // reads lines ended by the ATASCII end of line, not by a newline.
            byte[] listing = createListing(bin).getBytes(StandardCharsets.US_ASCII);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            for (byte b : listing) {
                bos.write(b == '\n' ? EOL : b);
            }
            Files.write(Paths.get(jtfOutFile.getText().trim()), bos.toByteArray());
        } catch (DOS2BinaryException e) {
            JOptionPane.showMessageDialog(this, e.getFormattedMessage(true, "Unable to embed the binary file"), getTitle(), JOptionPane.ERROR_MESSAGE);
            // Returning here keeps the success box from showing after an error.
            return;
        } catch (java.io.IOException e) {
            JOptionPane.showMessageDialog(this, Utils.getTitledExceptionMessage("Unable to embed the binary file", e), getTitle(), JOptionPane.ERROR_MESSAGE);
            return;
        }
        JOptionPane.showMessageDialog(this, "BASIC listing written.", getTitle(), JOptionPane.INFORMATION_MESSAGE);
    }

    // Variables declaration
    private javax.swing.JButton btnClose;
    private javax.swing.JButton btnCreate;
    private javax.swing.JLabel jlbInFile;
    private javax.swing.JLabel jlbOutFile;
    private javax.swing.JTextField jtfInFile;
    private javax.swing.JTextField jtfOutFile;
    private javax.swing.JPanel pControls;
    private javax.swing.JPanel pFiles;
    // End of variables declaration
}
