package zenvavel.plugin;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.UIManager;

import zenvavel.generator.FullPulseCrate;

/**
 * Provides basic GUI listing the tape image chunks supported by a plugin
 */
public class TapeImagePluginPanel extends JPanel {

    /**
     * Must be set before getRecord is called, which uses it with no null check.
     */
    public InOutProvider ioProvider;

    private JLabel jLabel1;
    private JScrollPane jScrollPane1;
    private JTextArea jtaSupportedChunks;
    private JPanel pChunkList;

    public TapeImagePluginPanel() {
        initComponents();
    }

    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        pChunkList = new JPanel();
        jScrollPane1 = new JScrollPane();
        jtaSupportedChunks = new JTextArea();
        jLabel1 = new JLabel();

        setLayout(new BorderLayout());

        pChunkList.setLayout(new BorderLayout(0, 2));

        jScrollPane1.setBorder(null);

        // The control background lets the read-only area look like part of the panel rather than
        // an input field.
        jtaSupportedChunks.setBackground(UIManager.getDefaults().getColor("control"));
        jtaSupportedChunks.setColumns(20);
        jtaSupportedChunks.setEditable(false);
        jtaSupportedChunks.setFont(new Font("Monospaced", 0, 12)); // NOI18N
        jtaSupportedChunks.setLineWrap(true);
        jtaSupportedChunks.setRows(5);
        jScrollPane1.setViewportView(jtaSupportedChunks);

        pChunkList.add(jScrollPane1, BorderLayout.CENTER);

        jLabel1.setFont(new Font("Dialog", 0, 12)); // NOI18N
        jLabel1.setText("Tape image chunks supported on input:");
        pChunkList.add(jLabel1, BorderLayout.NORTH);

        add(pChunkList, BorderLayout.NORTH);

    }// </editor-fold>//GEN-END:initComponents

    /**
     * Returns an item holding the input/output filespec only
     *
     * @return SimplePlaylist item
     */
    public SimplePlaylistItem getRecord() {
        // Only the filespecs come from the panel. Pulses are empty, the name is "" and the silence
        // list null, which validate() turns into an empty list.
        return new SimplePlaylistItem(ioProvider.getInFile(), ioProvider.getOutFile(), FullPulseCrate.getEmpty(), "", null);
    }

    /**
     * Required but unused
     *
     * @param pr item to be modified
     */
    public void fill(SimplePlaylistItem pr) {
    }

    /**
     * Fills list of chunks supported by parent plugin
     *
     * @param supportedChunks names of the supported chunks
     */
    public void fillChunkList(String[] supportedChunks) {
        // Cleared first so repeated calls replace the list instead of appending to it; an empty
        // array leaves the area blank.
        jtaSupportedChunks.setText("");
        for (String supportedChunk : supportedChunks) {
            // Names are separated by spaces, leaving a trailing one; line wrap lets long lists
            // break across rows.
            jtaSupportedChunks.append(supportedChunk + " ");
        }
    }
}
