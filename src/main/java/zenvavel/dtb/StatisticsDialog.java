package zenvavel.dtb;

import java.io.IOException;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import zenvavel.ToolDialog;
import zenvavel.Utils;

/**
 * Shows the statistics of a DOS 2 binary file: its segments with their ranges, and the INIT and
 * RUN vectors.
 */
public class StatisticsDialog extends ToolDialog {

    /**
     * Creates the dialog.
     *
     * @param parent owner dialog
     */
    public StatisticsDialog(JDialog parent) {
        super(parent, "Input file statistics");
        initComponents();
    }

    private void initComponents() {
        jScrollPane1 = new javax.swing.JScrollPane();
        jtaStatistics = new javax.swing.JTextArea();
        pControls = new javax.swing.JPanel();
        btnClose = createCloseButton();

        jtaStatistics.setEditable(false);
        jtaStatistics.setColumns(40);
        jtaStatistics.setRows(16);
        // Monospaced so the segment columns line up.
        jtaStatistics.setFont(new java.awt.Font("Monospaced", 0, 12));
        jScrollPane1.setViewportView(jtaStatistics);
        getContentPane().add(jScrollPane1, java.awt.BorderLayout.CENTER);

        pControls.add(btnClose);
        getContentPane().add(pControls, java.awt.BorderLayout.SOUTH);

        pack();
    }

    /**
     * Analyses the file and fills the dialog with its statistics. When the file cannot be
     * analysed, the user is told why.
     *
     * @param filespec binary file
     * @param dlg dialog to fill
     * @return true when the dialog was filled
     */
    public static boolean fillStatisticsDialog(String filespec, StatisticsDialog dlg) {
        DOS2Binary dtb = new DOS2Binary(filespec);
        try {
            dtb.analyzeFromFile();
        } catch (IOException e) {
            // Errors are shown over the owner; dlg is left unfilled and false is returned.
            JOptionPane.showMessageDialog(dlg.getOwner(), Utils.getTitledExceptionMessage("Unable to read the input file", e), "Unable to show statistics", JOptionPane.ERROR_MESSAGE);
            return false;
        } catch (DOS2BinaryException e) {
            JOptionPane.showMessageDialog(dlg.getOwner(), e.getFormattedMessage(true, "The input file is not a binary file"), "Unable to show statistics", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(filespec).append('\n');
        sb.append("File length: ").append(dtb.getFileLength()).append(" bytes\n");
        sb.append("Segments: ").append(dtb.getTotalSegmentCount()).append('\n');
        int i = 1;
        for (DOS2Binary.Segment s : dtb.getSegments()) {
            // Example line: "  1: $2000-$20FF   256 bytes".
            sb.append(String.format("%3d: $%04X-$%04X %5d bytes", i++, s.start, s.end, s.data.length));
            if (s.initAddress >= 0) {
                sb.append(String.format("  INIT $%04X", s.initAddress));
            }
            sb.append('\n');
        }
        // Counts segments that set INIT, one for each segment even when several set the same
        // address.
        sb.append("INIT segments: ").append(dtb.getInitLocations().length).append('\n');
        sb.append(dtb.getRunAddress() < 0 ? "RUN: none" : String.format("RUN: $%04X", dtb.getRunAddress())).append('\n');
        dlg.jtaStatistics.setText(sb.toString());
        // Moves the view back to the first line, away from where setText left the caret.
        dlg.jtaStatistics.setCaretPosition(0);
        return true;
    }

    // Variables declaration
    private javax.swing.JButton btnClose;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JTextArea jtaStatistics;
    private javax.swing.JPanel pControls;
    // End of variables declaration
}
