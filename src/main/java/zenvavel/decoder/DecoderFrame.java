/*
 * Decodes a WAVE file into files in a folder: on Decode it builds a Turbo2000BlockDecoder for the
 * chosen file and speed, then pulls blocks from it until none is left. The frame is both the
 * decoder's DecoderLog and its BlockDecoderListener, so counting, messages and saving all happen
 * in callbacks made during each decodeBlock call. blockDecodeEvent keeps the last header block in
 * the header field and pairs it with the next data block, writing one file for each pair. The
 * per-run state (header, impulses, files) is reset at the start of each decode. The window bounds
 * and the two choosers' directories are saved and restored through UIPersistor.
 */
package zenvavel.decoder;

import java.awt.Rectangle;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.nio.file.Files;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import zenvavel.DialogManager;
import zenvavel.UIPersistor;
import zenvavel.Utils;
import zenvavel.Zenvavel;
import zenvavel.generator.FullPulseCrate;

/**
 * Decodes the Turbo 2000 records of a WAVE file and saves them into a folder: a binary record as
 * a DOS 2 binary, other records as their data. Its messages are listed, the important ones also
 * apart.
 */
public class DecoderFrame extends javax.swing.JFrame implements UIPersistor, DecoderLog, BlockDecoderListener {

    /**
     * Header type byte of a binary file; such files are wrapped as a DOS 2 binary with a $FFFF
     * header, segment addresses and an optional RUN segment, while other types are saved as raw
     * data.
     */
    private static final int TYPE_BINARY = 3;

    /**
     * Holds the window bounds and the last directories of both file choosers, as absolute path
     * strings, for the persistence calls below.
     */
    private static class PersistentData implements Serializable {
        Rectangle frameBounds;
        String fcWave;
        String fcFolder;
    }

    /**
     * The last header block seen, waiting for its data block; it is null when none is pending and
     * is cleared once a data block uses it, so a header pairs with one data block only.
     */
    private int[] header;
    /**
     * Blocks reported by the decoder in the current run, counting checksum errors too.
     */
    private int impulses;
    /**
     * Files saved in the current run; it also gives each file name its two-digit prefix.
     */
    private int files;

    /**
     * Creates the window.
     */
    public DecoderFrame() {
        initComponents();
    }

    private void initComponents() {
        java.awt.GridBagConstraints gridBagConstraints;

        jfcWave = new javax.swing.JFileChooser();
        jfcFolder = new javax.swing.JFileChooser();
        pSettings = new javax.swing.JPanel();
        jlbWave = new javax.swing.JLabel();
        jtfWave = new javax.swing.JTextField();
        btnBrowseWave = new javax.swing.JButton();
        jlbFolder = new javax.swing.JLabel();
        jtfFolder = new javax.swing.JTextField();
        btnBrowseFolder = new javax.swing.JButton();
        jlbPulses = new javax.swing.JLabel();
        jcoPulses = new javax.swing.JComboBox<>();
        btnDecode = new javax.swing.JButton();
        jlbImpulses = new javax.swing.JLabel();
        jSplitPane1 = new javax.swing.JSplitPane();
        jScrollPane1 = new javax.swing.JScrollPane();
        jlsImportant = new javax.swing.JList<>();
        jScrollPane2 = new javax.swing.JScrollPane();
        jlsMessages = new javax.swing.JList<>();

        jfcFolder.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

        setTitle("Decoder");
        // Closing goes through the dialog manager, which is told to hide the frame instead of the
        // frame disposing itself.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                Zenvavel.dlm.setDecoderTransientFrameVisible(false);
            }
        });

        pSettings.setLayout(new java.awt.GridBagLayout());

        jlbWave.setText("WAVE file:");
        addRow(jlbWave, jtfWave, btnBrowseWave, 0);
        btnBrowseWave.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                browse(jfcWave, jtfWave);
            }
        });
        jtfWave.setToolTipText("WAVE file to decode");

        jlbFolder.setText("Output folder:");
        addRow(jlbFolder, jtfFolder, btnBrowseFolder, 1);
        btnBrowseFolder.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                browse(jfcFolder, jtfFolder);
            }
        });
        jtfFolder.setToolTipText("Folder the decoded files are saved to");

        jlbPulses.setText("Pulses:");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(4, 4, 4, 0);
        pSettings.add(jlbPulses, gridBagConstraints);

        // Turbo 2000 and Super Turbo record the same blocks at their own speeds.
        DefaultComboBoxModel<FullPulseCrate> speeds = new DefaultComboBoxModel<>();
        // The plugin's name is put before each pulse set's name so that the entries of the two
        // plugins can be told apart in the list.
        for (String plugin : new String[]{"Turbo2000Plugin", "SuperTurboPlugin"}) {
            for (FullPulseCrate p : Zenvavel.pulseCache.getPulsesForPlugin("zenvavel.plugin.csturbo." + plugin)) {
                p.name = Zenvavel.pluginManager.getPlugin("zenvavel.plugin.csturbo." + plugin).getName() + " " + p.name;
                speeds.addElement(p);
            }
        }
        jcoPulses.setModel(speeds);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(4, 4, 4, 0);
        pSettings.add(jcoPulses, gridBagConstraints);

        btnDecode.setText("Decode");
        btnDecode.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onDecode(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.insets = new java.awt.Insets(4, 4, 4, 4);
        pSettings.add(btnDecode, gridBagConstraints);

        getContentPane().add(pSettings, java.awt.BorderLayout.NORTH);

        jlsImportant.setModel(new DefaultListModel<>());
        jScrollPane1.setViewportView(jlsImportant);
        jScrollPane1.setBorder(javax.swing.BorderFactory.createTitledBorder("Important"));
        jSplitPane1.setTopComponent(jScrollPane1);
        jlsMessages.setModel(new DefaultListModel<>());
        jScrollPane2.setViewportView(jlsMessages);
        jScrollPane2.setBorder(javax.swing.BorderFactory.createTitledBorder("All messages"));
        jSplitPane1.setBottomComponent(jScrollPane2);
        jSplitPane1.setOrientation(javax.swing.JSplitPane.VERTICAL_SPLIT);
        jSplitPane1.setPreferredSize(new java.awt.Dimension(520, 300));
        // Extra height is split 30% to the Important list and 70% to All messages.
        jSplitPane1.setResizeWeight(0.3);
        getContentPane().add(jSplitPane1, java.awt.BorderLayout.CENTER);

        jlbImpulses.setText("Blocks: 0");
        getContentPane().add(jlbImpulses, java.awt.BorderLayout.SOUTH);

        pack();
    }

    /**
     * Lays out one row of the settings grid: label, text field and Browse button in columns 0 to 2
     * of row y, where only the field stretches to take extra width.
     */
    private void addRow(javax.swing.JLabel label, javax.swing.JTextField field, javax.swing.JButton button, int y) {
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = y;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(4, 4, 0, 0);
        pSettings.add(label, gridBagConstraints);
        field.setColumns(32);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = y;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(4, 4, 0, 0);
        pSettings.add(field, gridBagConstraints);
        button.setText("Browse");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = y;
        gridBagConstraints.insets = new java.awt.Insets(4, 4, 0, 4);
        pSettings.add(button, gridBagConstraints);
    }

    /**
     * The field is overwritten only when the user approves a choice; cancelling leaves the typed
     * path as it was.
     */
    private void browse(JFileChooser chooser, javax.swing.JTextField field) {
        if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            field.setText(chooser.getSelectedFile().getAbsolutePath());
        }
    }

    /**
     * Decodes every block of the WAVE file.
     */
    private void onDecode(java.awt.event.ActionEvent evt) {
        // Both lists are cleared and the run state reset, so a header left over from the previous
        // file cannot pair with this file's first data block, and file numbering restarts at 01.
        clearAllMessages(true);
        clearAllMessages(false);
        header = null;
        impulses = 0;
        files = 0;
        jlbImpulses.setText("Blocks: 0");
        Turbo2000BlockDecoder decoder;
        try {
            // A WAVE file that cannot be read or is not 8 or 16-bit PCM ends the run here with one
            // important message.
            decoder = new Turbo2000BlockDecoder(jtfWave.getText().trim(), (FullPulseCrate) jcoPulses.getSelectedItem(), this);
        } catch (IOException e) {
            addMessage(new DecoderMessage(Utils.getTitledExceptionTextMessage("Unable to decode", e), -1), true);
            return;
        }
        decoder.setBlockDecoderListener(this);
        // decodeBlock(0) reads each block until the signal stops and returns null once no further
        // pilot tone is found; the loop body stays empty because all the work happens in the
        // callbacks.
        while (decoder.decodeBlock(0) != null) {
            // Each block is reported and handed to blockDecodeEvent by the decoder.
        }
        // impulses is zero only when no pilot tone was found at all; otherwise the count of saved
        // files is reported, which may be zero if every block failed.
        addMessage(new DecoderMessage(impulses == 0 ? "No block found" : files + " file(s) saved", -1), true);
    }

    @Override
    public void impulse(boolean useSound) {
        // Called once for each block found, checksum correct or not; the counter drives the status
        // label.
        impulses++;
        jlbImpulses.setText("Blocks: " + impulses);
        if (useSound) {
            java.awt.Toolkit.getDefaultToolkit().beep();
        }
    }

    @Override
    public void addMessage(DecoderMessage m, boolean statusIsImportant) {
        ((DefaultListModel<DecoderMessage>) jlsMessages.getModel()).addElement(m);
        // Every message goes to All messages; an important one is also added, as the same object,
        // to the Important list.
        if (statusIsImportant) {
            ((DefaultListModel<DecoderMessage>) jlsImportant.getModel()).addElement(m);
        }
    }

    @Override
    public void clearAllMessages(boolean isImportant) {
        ((DefaultListModel<DecoderMessage>) (isImportant ? jlsImportant : jlsMessages).getModel()).clear();
    }

    /**
     * Little-endian 16-bit value from two byte-sized ints; for example d[at] = 0x00 and d[at+1] =
     * 0x20 give 0x2000.
     */
    private static int word(int[] d, int at) {
        return d[at] | (d[at + 1] << 8);
    }

    /**
     * Pairs a header block (flag $00, type, 10-character name, load, length, run) with the data
     * block (flag $FF) after it and saves the file.
     */
    @Override
    public void blockDecodeEvent(Object block) {
        // Only blocks with a correct checksum arrive here; data[0] is the flag byte and the last
        // element is the checksum.
        int[] d = ((BlockDecodeResult) block).data;
        // A header block is exactly 19 bytes: flag, type, 10 name bytes, load, length and run
        // words at 12, 14 and 16, and the checksum at 18. A new header replaces any pending one.
        if (d[0] == 0x00 && d.length == 19) {
            header = d;
            return;
        }
        // A data block needs flag $FF and a pending header; any other block, including a $00 block
        // of the wrong length, is reported and dropped.
        if (d[0] != 0xFF || header == null) {
            addMessage(new DecoderMessage("Block without a header skipped", -1), true);
            return;
        }
        StringBuilder name = new StringBuilder();
        // Name bytes 2 to 11; any byte that is not a letter or digit becomes an underscore, so the
        // name can be used in a file name.
        for (int i = 2; i < 12; i++) {
            name.append(Character.isLetterOrDigit(header[i]) ? (char) header[i] : '_');
        }
        // The length word at 14 is not read; the saved length comes from the data block itself.
        int type = header[1], load = word(header, 12), run = word(header, 16);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        if (type == TYPE_BINARY) {
            bos.write(0xFF);
            bos.write(0xFF);
        }
        // The payload is d.length - 2 bytes, so its last address is load + d.length - 3; for load
        // $2000 and a 258-byte block, end = $2000 + 255 = $20FF. With no payload, no address pair
        // is written.
        if (type == TYPE_BINARY && d.length > 2) {
            int end = load + d.length - 3;
            // toBytes keeps the low 8 bits, so load and load >> 8 become the low and high address
            // bytes.
            bos.write(toBytes(new int[]{load, load >> 8, end, end >> 8}), 0, 4);
        }
        // The payload without the flag byte at 0 and without the trailing checksum.
        bos.write(toBytes(d), 1, d.length - 2);
        // An extra segment $02E0-$02E1 stores the run word in the RUN vector; a run word of 0 adds
        // no segment.
        if (type == TYPE_BINARY && run != 0) {
            bos.write(toBytes(new int[]{0xE0, 0x02, 0xE1, 0x02, run, run >> 8}), 0, 6);
        }
        // The header is used up, so a second data block after it is skipped as headerless.
        header = null;
        // The name is the counter, the name without trailing underscores, and an extension by
        // type; for example the third file, named "GAME______" with type 3, becomes 03_GAME.xex.
        File out = new File(jtfFolder.getText().trim(), String.format("%02d_%s.%s", ++files, name.toString().replaceAll("_+$", ""), type == TYPE_BINARY ? "xex" : "dat"));
        try {
            Files.write(out.toPath(), bos.toByteArray());
            addMessage(new DecoderMessage("Saved " + out.getName(), -1), true);
        } catch (IOException e) {
            // The counter is rolled back so the next file reuses the number and the final count
            // includes only written files.
            files--;
            addMessage(new DecoderMessage(Utils.getTitledExceptionTextMessage("Unable to save " + out.getName(), e), -1), true);
        }
    }

    /**
     * The narrowing cast keeps the low 8 bits of each value; for example 0x1FF becomes 0xFF.
     */
    private static byte[] toBytes(int[] d) {
        byte[] b = new byte[d.length];
        for (int i = 0; i < d.length; i++) {
            b[i] = (byte) d[i];
        }
        return b;
    }

    /**
     * Updates the look and feel of the file choosers.
     */
    public void updateFileDialogUI() {
        // The choosers are never added to the frame, so updating the frame's component tree would
        // not reach them.
        SwingUtilities.updateComponentTreeUI(jfcWave);
        SwingUtilities.updateComponentTreeUI(jfcFolder);
    }

    @Override
    public Object getPersistenceData() {
        PersistentData pd = new PersistentData();
        pd.frameBounds = getBounds();
        // Only the choosers' current directories are kept, not the paths typed into the text
        // fields.
        pd.fcWave = jfcWave.getCurrentDirectory().getAbsolutePath();
        pd.fcFolder = jfcFolder.getCurrentDirectory().getAbsolutePath();
        return pd;
    }

    @Override
    public void setPersistenceData(Object data) throws Exception {
        PersistentData pd = (PersistentData) data;
        setBounds(pd.frameBounds);
        jfcWave.setCurrentDirectory(new File(pd.fcWave));
        jfcFolder.setCurrentDirectory(new File(pd.fcFolder));
    }

    @Override
    public String getPersistenceId() {
        // The class name is the key the data is stored under.
        return getClass().getName();
    }

    @Override
    public void setPersistenceDefaults() {
        // Used when nothing has been stored yet: the packed size, centred.
        pack();
        DialogManager.centerContainer(this);
    }

    // Variables declaration
    private javax.swing.JButton btnBrowseFolder;
    private javax.swing.JButton btnBrowseWave;
    private javax.swing.JButton btnDecode;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JScrollPane jScrollPane2;
    private javax.swing.JSplitPane jSplitPane1;
    private javax.swing.JComboBox<FullPulseCrate> jcoPulses;
    private javax.swing.JFileChooser jfcFolder;
    private javax.swing.JFileChooser jfcWave;
    private javax.swing.JLabel jlbFolder;
    private javax.swing.JLabel jlbImpulses;
    private javax.swing.JLabel jlbPulses;
    private javax.swing.JLabel jlbWave;
    private javax.swing.JList<DecoderMessage> jlsImportant;
    private javax.swing.JList<DecoderMessage> jlsMessages;
    private javax.swing.JTextField jtfFolder;
    private javax.swing.JTextField jtfWave;
    private javax.swing.JPanel pSettings;
    // End of variables declaration
}
