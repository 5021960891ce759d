package zenvavel.tapesides;

import java.util.ArrayList;

import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import zenvavel.ToolDialog;
import zenvavel.Utils;
import zenvavel.Zenvavel;
import zenvavel.generator.SignalGenerator;
import zenvavel.output.WaveOutput;
import zenvavel.playlist.AbstractPlayListItem;
import zenvavel.plugin.Plugin;

/**
 * Lists the playlist's items with their durations and the tape side each falls on, by the side
 * rule and settings Convert uses for its side prefixes.
 */
public class TapeSideDialog extends ToolDialog {

    /**
     * Creates the dialog and measures the items.
     *
     * @param owner main window
     * @param modal true for a modal dialog
     * @param playlist the playlist table, its items in column 0
     */
    public TapeSideDialog(java.awt.Frame owner, boolean modal, JTable playlist) {
        super(owner, "Tape sides");
        setModal(modal);
        initComponents();
        fill(playlist);
    }

    private void initComponents() {
        jScrollPane1 = new javax.swing.JScrollPane();
        jtSides = new javax.swing.JTable();
        pControls = new javax.swing.JPanel();
        btnClose = createCloseButton();

        jtSides.setModel(new DefaultTableModel(new String[]{"Item", "Duration", "Side"}, 0) {
            @Override
            public boolean isCellEditable(int row, int column) {
                return false;
            }
        });
        jScrollPane1.setPreferredSize(new java.awt.Dimension(460, 220));
        jScrollPane1.setViewportView(jtSides);
        getContentPane().add(jScrollPane1, java.awt.BorderLayout.CENTER);

        pControls.add(btnClose);
        getContentPane().add(pControls, java.awt.BorderLayout.SOUTH);

        pack();
    }

    /**
     * Measures each item as Preview does and gives it the side prefix Convert would.
     */
    private void fill(JTable playlist) {
        SignalGenerator.SignalGeneratorConfig config = WaveOutput.getSignalGeneratorConfig();
        // A single watchdog is created before the loop and fed every measured item in playlist
        // order; items that fail to measure are never passed to it.
        WaveOutput.TapeSideWatchDog watchDog = new WaveOutput.TapeSideWatchDog(WaveOutput.getSideLengthInSeconds(), config.sampleRate);
        DefaultTableModel model = (DefaultTableModel) jtSides.getModel();
        ArrayList<String> failures = new ArrayList<>();
        for (int i = 0; i < playlist.getModel().getRowCount(); i++) {
            AbstractPlayListItem item = (AbstractPlayListItem) playlist.getModel().getValueAt(i, 0);
            Plugin p = Zenvavel.pluginManager.getPlugin(item.pluginClass);
            try {
                SignalGenerator g = new SignalGenerator(item, item.outFile, p.convertItem(item, config.sampleRate), false, 0, false, true, config);
                g.run();
                // Integer division drops the fraction of a second, so 132300 samples at 44100 Hz
                // show as 00:03.
                long seconds = g.getNumberOfSamples() / config.sampleRate;
                String prefix = watchDog.getSidePrefix(g.getNumberOfSamples());
                // The prefix's last character is cut off for the Side column; an empty prefix
                // would throw here and the item would be listed with dashes.
                model.addRow(new Object[]{item, String.format("%02d:%02d", seconds / 60, seconds % 60), prefix.substring(0, prefix.length() - 1)});
            } catch (Exception e) {
                failures.add(Utils.getTitledExceptionTextMessage("Unable to measure " + item.inFile, e));
                model.addRow(new Object[]{item, "-", "-"});
            }
        }
        if (!failures.isEmpty()) {
            JOptionPane.showMessageDialog(getOwner(), Utils.getHtmlFormatedMessageList(failures), getTitle(), JOptionPane.ERROR_MESSAGE);
        }
    }

    // Variables declaration
    private javax.swing.JButton btnClose;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JTable jtSides;
    private javax.swing.JPanel pControls;
    // End of variables declaration
}
