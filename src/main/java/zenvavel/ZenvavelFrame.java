/*
 * Keeps the playlist as rows of a read-only table, and getItems reads the items back in row order
 * from column 0, where the item objects themselves are stored. New and changed items come from the
 * shared record dialog and are checked with validate before they enter the table. Converting
 * clones every item and passes the clones to WaveOutput on a separate thread, together with the
 * buttons and menus. Playlists are saved and loaded as a binary stream. The window bounds and the
 * playlist chooser's folder are kept through the UIPersistor methods, and exiting saves them
 * before the process ends.
 */
package zenvavel;

import java.awt.Rectangle;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import zenvavel.config.Configuration;
import zenvavel.output.WaveOutput;
import zenvavel.playlist.AbstractPlayListItem;
import zenvavel.plugin.Plugin;

/**
 * The main window: the playlist, its controls, the menus and the status bar.
 */
public class ZenvavelFrame extends javax.swing.JFrame implements UIPersistor {

    /**
     * Column 0 of the playlist holds the items themselves; the table shows their labels.
     */
    private static final String[] COLUMNS = {"Item", "Plugin", "Output file"};

    /**
     * The snapshot that getPersistenceData returns and setPersistenceData reads back. fcPlaylist
     * is the absolute path of the playlist chooser's current folder.
     */
    private static class PersistentData implements Serializable {
        Rectangle frameBounds;
        String fcPlaylist;
    }

    /**
     * Creates the main window.
     */
    public ZenvavelFrame() {
        initComponents();
    }

    @SuppressWarnings("unchecked")
    private void initComponents() {
        jfcPlaylist = new javax.swing.JFileChooser();
        jScrollPane1 = new javax.swing.JScrollPane();
        jtPlaylist = new javax.swing.JTable();
        pControls = new javax.swing.JPanel();
        btnAdd = new javax.swing.JButton();
        btnEdit = new javax.swing.JButton();
        btnRemove = new javax.swing.JButton();
        btnUp = new javax.swing.JButton();
        btnDown = new javax.swing.JButton();
        btnConvert = new javax.swing.JButton();
        btnPreview = new javax.swing.JButton();
        stZenvavel = new ZenvavelStatus();
        jMenuBar1 = new javax.swing.JMenuBar();
        mnuFile = new javax.swing.JMenu();
        mniNew = new javax.swing.JMenuItem();
        mniOpen = new javax.swing.JMenuItem();
        mniSave = new javax.swing.JMenuItem();
        mniPreferences = new javax.swing.JMenuItem();
        mniExit = new javax.swing.JMenuItem();
        mnuTools = new javax.swing.JMenu();
        mniWizard = new javax.swing.JMenuItem();
        mniBatch = new javax.swing.JMenuItem();
        mniMerge = new javax.swing.JMenuItem();
        mniEmbedBasic = new javax.swing.JMenuItem();
        mniExtractor = new javax.swing.JMenuItem();
        mniSignalTester = new javax.swing.JMenuItem();
        mniTapeSides = new javax.swing.JMenuItem();
        mniDecoder = new javax.swing.JMenuItem();

        // Closing the window does nothing by itself, so the listener below can route it through
        // onExit, which saves the bounds and then ends the process.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        setTitle("Zenvavel");
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                onExit(null);
            }
        });

        // No cell can be edited, so column 0 keeps the item objects and a row changes only through
        // the dialog or the buttons.
        jtPlaylist.setModel(new DefaultTableModel(COLUMNS, 0) {
            @Override
            public boolean isCellEditable(int row, int column) {
                return false;
            }
        });
        // Edit, Remove, Up and Down each act only on getSelectedRow, so at most one row can be
        // selected at a time.
        jtPlaylist.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        jtPlaylist.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                // A double click edits the selected row; onEdit returns at once when no row is
                // selected.
                if (evt.getClickCount() == 2) {
                    onEdit(null);
                }
            }
        });
        jScrollPane1.setViewportView(jtPlaylist);
        getContentPane().add(jScrollPane1, java.awt.BorderLayout.CENTER);

        // Zero rows means one column with any number of buttons; placing the panel in the NORTH of
        // pEast keeps the buttons at their preferred height.
        pControls.setLayout(new java.awt.GridLayout(0, 1, 2, 2));
        addButton(btnAdd, "Add", 'a', evt -> onAdd(evt));
        addButton(btnEdit, "Edit", 'e', evt -> onEdit(evt));
        addButton(btnRemove, "Remove", 'r', evt -> onRemove(evt));
        addButton(btnUp, "Up", 'u', evt -> onMove(-1));
        addButton(btnDown, "Down", 'd', evt -> onMove(1));
        // Convert and Preview share onConvert and differ only in the flag passed to it.
        addButton(btnConvert, "Convert", 'c', evt -> onConvert(false));
        addButton(btnPreview, "Preview", 'p', evt -> onConvert(true));
        javax.swing.JPanel pEast = new javax.swing.JPanel(new java.awt.BorderLayout());
        pEast.add(pControls, java.awt.BorderLayout.NORTH);
        getContentPane().add(pEast, java.awt.BorderLayout.EAST);

        getContentPane().add(stZenvavel, java.awt.BorderLayout.SOUTH);

        mnuFile.setMnemonic('f');
        mnuFile.setText("File");
        addMenuItem(mnuFile, mniNew, "New", evt -> onNew(evt));
        addMenuItem(mnuFile, mniOpen, "Open playlist...", evt -> onOpen(evt));
        addMenuItem(mnuFile, mniSave, "Save playlist...", evt -> onSave(evt));
        mnuFile.addSeparator();
        addMenuItem(mnuFile, mniPreferences, "Preferences...", evt -> onPreferences(evt));
        mnuFile.addSeparator();
        addMenuItem(mnuFile, mniExit, "Exit", evt -> onExit(evt));
        jMenuBar1.add(mnuFile);

        mnuTools.setMnemonic('t');
        mnuTools.setText("Tools");
        addMenuItem(mnuTools, mniWizard, "Wizard...", evt -> Zenvavel.dlm.setWizardTransientDialogVisible(true));
        addMenuItem(mnuTools, mniBatch, "Batch...", evt -> Zenvavel.dlm.setBatchTransientDialogVisible(true));
        addMenuItem(mnuTools, mniMerge, "Merge binary files...", evt -> Zenvavel.dlm.setMergeTransientDialogVisible());
        addMenuItem(mnuTools, mniEmbedBasic, "Embed BASIC...", evt -> Zenvavel.dlm.setEmbedBasicTransientDialogVisible());
        addMenuItem(mnuTools, mniExtractor, "Tape image extractor...", evt -> Zenvavel.dlm.setExtractorTransientDialogVisible());
        addMenuItem(mnuTools, mniSignalTester, "Signal tester...", evt -> Zenvavel.dlm.setSignalTestDialogTransientDialogVisible());
        // The tape sides dialog is given the playlist table itself.
        addMenuItem(mnuTools, mniTapeSides, "Tape sides...", evt -> Zenvavel.dlm.setTapeSideDialogTransientDialogVisible(jtPlaylist));
        addMenuItem(mnuTools, mniDecoder, "Decoder...", evt -> Zenvavel.dlm.setDecoderTransientFrameVisible(true));
        jMenuBar1.add(mnuTools);

        setJMenuBar(jMenuBar1);

        // Packs to the preferred size; the bounds are replaced later by the saved ones or by
        // setPersistenceDefaults.
        pack();
    }

    private void addButton(javax.swing.JButton b, String text, char mnemonic, java.awt.event.ActionListener l) {
        b.setText(text);
        b.setMnemonic(mnemonic);
        b.addActionListener(l);
        pControls.add(b);
    }

    private void addMenuItem(javax.swing.JMenu menu, javax.swing.JMenuItem item, String text, java.awt.event.ActionListener l) {
        item.setText(text);
        item.addActionListener(l);
        menu.add(item);
    }

    private DefaultTableModel getModel() {
        return (DefaultTableModel) jtPlaylist.getModel();
    }

    private Object[] getRow(AbstractPlayListItem item) {
        // If the plugin manager has no plugin for the item's pluginClass, the row shows the raw
        // pluginClass text, so items whose plugin is missing are still listed.
        Plugin p = Zenvavel.pluginManager.getPlugin(item.pluginClass);
        return new Object[]{item, p == null ? item.pluginClass : p.getName(), item.outFile};
    }

    /**
     * Returns the playlist's items in order.
     *
     * @return items
     */
    public ArrayList<AbstractPlayListItem> getItems() {
        // Builds a new list on each call, so changing the list leaves the table alone. The item
        // objects are the same ones the table holds.
        ArrayList<AbstractPlayListItem> items = new ArrayList<>();
        for (int i = 0; i < getModel().getRowCount(); i++) {
            items.add((AbstractPlayListItem) getModel().getValueAt(i, 0));
        }
        return items;
    }

    /**
     * Adds an item at the end of the playlist.
     *
     * @param item a validated item
     */
    public void addItem(AbstractPlayListItem item) {
        // Performs no check of its own; callers must validate the item first.
        getModel().addRow(getRow(item));
    }

    /**
     * Shows the item dialog and returns its item once it passes validation.
     */
    private AbstractPlayListItem showItemDialog() {
        Zenvavel.dlm.dlgRecord.setVisible(true);
        // The item is read after setVisible returns. A null item means none was made and is passed
        // on unchanged.
        AbstractPlayListItem item = Zenvavel.dlm.dlgRecord.getLastItem();
        if (item != null && !item.validate()) {
            JOptionPane.showMessageDialog(this, "The playlist item is invalid.", "Invalid item", JOptionPane.ERROR_MESSAGE);
            // An invalid item is reported and dropped, so callers treat it the same as a cancelled
            // dialog.
            return null;
        }
        return item;
    }

    private void onAdd(java.awt.event.ActionEvent evt) {
        AbstractPlayListItem item = showItemDialog();
        if (item != null) {
            addItem(item);
            // Selects the new last row: with 3 rows before the add, row 3 is selected.
            jtPlaylist.getSelectionModel().setSelectionInterval(getModel().getRowCount() - 1, getModel().getRowCount() - 1);
        }
    }

    private void onEdit(java.awt.event.ActionEvent evt) {
        int row = jtPlaylist.getSelectedRow();
        if (row < 0) {
            return;
        }
        AbstractPlayListItem old = (AbstractPlayListItem) getModel().getValueAt(row, 0);
        // When prepareEdit fails, the dialog is never shown and the row stays as it was.
        if (!Zenvavel.dlm.dlgRecord.prepareEdit(old)) {
            JOptionPane.showMessageDialog(this, "Plugin \"" + old.pluginClass + "\" of the item not found.", "Edit", JOptionPane.ERROR_MESSAGE);
            return;
        }
        AbstractPlayListItem item = showItemDialog();
        if (item != null) {
            // Removing and then inserting at the same index keeps the item's position. This
            // happens only once the dialog returns a valid item.
            getModel().removeRow(row);
            getModel().insertRow(row, getRow(item));
            jtPlaylist.getSelectionModel().setSelectionInterval(row, row);
        }
    }

    private void onRemove(java.awt.event.ActionEvent evt) {
        int row = jtPlaylist.getSelectedRow();
        if (row >= 0) {
            getModel().removeRow(row);
        }
    }

    /**
     * Moves the selected item up (-1) or down (1).
     */
    private void onMove(int direction) {
        int row = jtPlaylist.getSelectedRow();
        int to = row + direction;
        // Covers having no selection (row -1), Up on row 0 (to is -1) and Down on the last row (to
        // equals the row count); each of these does nothing.
        if (row < 0 || to < 0 || to >= getModel().getRowCount()) {
            return;
        }
        // Moves the single row to its neighbour's index, and the selection then follows it.
        getModel().moveRow(row, row, to);
        jtPlaylist.getSelectionModel().setSelectionInterval(to, to);
    }

    /**
     * Converts copies of the items off the event thread, with the controls disabled meanwhile.
     */
    private void onConvert(final boolean preview) {
        // Cloning on the event thread takes a snapshot, so editing the playlist during a
        // conversion does not reach the worker.
        final ArrayList<AbstractPlayListItem> copies = new ArrayList<>();
        for (AbstractPlayListItem item : getItems()) {
            copies.add(item.getClonedCopy());
        }
        // The menus are listed together with the buttons.
        final JComponent[] controls = {btnAdd, btnEdit, btnRemove, btnUp, btnDown, btnConvert, btnPreview, mnuFile, mnuTools};
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Convert passes true then false for the last two arguments, and Preview passes
                // false then true.
                WaveOutput.processPlaylistItems(copies.iterator(), controls, stZenvavel, !preview, preview);
            }
        }, "Conversion").start();
    }

    private void onNew(java.awt.event.ActionEvent evt) {
        // Drops every row without asking first.
        getModel().setRowCount(0);
    }

    /**
     * Writes the playlist: the item count, then for each item its class name, its version and
     * its own stream.
     *
     * @param f playlist file
     * @throws Exception on a write error
     */
    public void savePlaylist(File f) throws Exception {
        ArrayList<AbstractPlayListItem> items = getItems();
        try (DataOutputStream dos = new DataOutputStream(new FileOutputStream(f))) {
            // The layout for two items is: the int 2, then the class name in UTF, the version int
            // and the item's data for the first item, then the same three for the second.
            dos.writeInt(items.size());
            for (AbstractPlayListItem item : items) {
                dos.writeUTF(item.getClass().getName());
                dos.writeInt(item.version);
                item.saveToStream(dos);
            }
        }
    }

    /**
     * Replaces the playlist with the items of a playlist file.
     *
     * @param f playlist file
     * @throws Exception when the file cannot be read or holds an invalid item
     */
    public void loadPlaylist(File f) throws Exception {
        ArrayList<AbstractPlayListItem> items = new ArrayList<>();
        try (DataInputStream dis = new DataInputStream(new FileInputStream(f))) {
            int n = dis.readInt();
            for (int i = 0; i < n; i++) {
                String className = dis.readUTF();
                int version = dis.readInt();
                // The named class must have a no-argument constructor that can be reached from
                // here. A class that is not a playlist item fails the cast with an exception.
                AbstractPlayListItem item = (AbstractPlayListItem) Class.forName(className).getDeclaredConstructor().newInstance();
                // The saved version is passed in, so the item can read the layout it was written
                // with.
                item.loadFromStream(dis, version);
                if (!item.validate()) {
                    throw new Exception("Invalid playlist item " + (i + 1));
                }
                items.add(item);
            }
        }
        // The table is cleared only after the whole file has been read and checked, so a failed
        // load leaves the current playlist untouched.
        getModel().setRowCount(0);
        for (AbstractPlayListItem item : items) {
            addItem(item);
        }
    }

    private void onOpen(java.awt.event.ActionEvent evt) {
        // A cancelled chooser does nothing.
        if (jfcPlaylist.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        try {
            loadPlaylist(jfcPlaylist.getSelectedFile());
        } catch (Exception e) {
            // Any failure, including an invalid item, is shown in a message dialog and nothing
            // else changes.
            JOptionPane.showMessageDialog(this, Utils.getTitledExceptionMessage("Unable to open the playlist", e), "Open playlist", JOptionPane.ERROR_MESSAGE);
        }
    }

    private void onSave(java.awt.event.ActionEvent evt) {
        if (jfcPlaylist.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        try {
            savePlaylist(jfcPlaylist.getSelectedFile());
        } catch (Exception e) {
            JOptionPane.showMessageDialog(this, Utils.getTitledExceptionMessage("Unable to save the playlist", e), "Save playlist", JOptionPane.ERROR_MESSAGE);
        }
    }

    private void onPreferences(java.awt.event.ActionEvent evt) {
        // Refills the editors from the current values before the dialog is shown.
        Configuration.getConfigPanel();
        Zenvavel.dlm.dlgConfig.setVisible(true);
    }

    private void onExit(java.awt.event.ActionEvent evt) {
        // The bounds are saved before dispose. System.exit then ends every thread, including a
        // running conversion.
        Zenvavel.dlm.saveBounds();
        dispose();
        System.exit(0);
    }

    /**
     * Updates the look and feel of the playlist file chooser.
     */
    public void updateFileDialogUI() {
        // The chooser is not part of the window's component tree, so it needs its own look and
        // feel update.
        SwingUtilities.updateComponentTreeUI(jfcPlaylist);
    }

    @Override
    public Object getPersistenceData() {
        PersistentData pd = new PersistentData();
        pd.frameBounds = getBounds();
        pd.fcPlaylist = jfcPlaylist.getCurrentDirectory().getAbsolutePath();
        return pd;
    }

    @Override
    public void setPersistenceData(Object data) throws Exception {
        PersistentData pd = (PersistentData) data;
        setBounds(pd.frameBounds);
        jfcPlaylist.setCurrentDirectory(new File(pd.fcPlaylist));
    }

    @Override
    public String getPersistenceId() {
        // The id is the class name, so renaming the class loses the saved data.
        return getClass().getName();
    }

    @Override
    public void setPersistenceDefaults() {
        // Used when no saved data exists: 720 by 420 pixels, centered.
        setSize(720, 420);
        DialogManager.centerContainer(this);
    }

    // Variables declaration
    private javax.swing.JButton btnAdd;
    private javax.swing.JButton btnConvert;
    private javax.swing.JButton btnDown;
    private javax.swing.JButton btnEdit;
    private javax.swing.JButton btnPreview;
    private javax.swing.JButton btnRemove;
    private javax.swing.JButton btnUp;
    private javax.swing.JMenuBar jMenuBar1;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JFileChooser jfcPlaylist;
    private javax.swing.JTable jtPlaylist;
    private javax.swing.JMenuItem mniBatch;
    private javax.swing.JMenuItem mniDecoder;
    private javax.swing.JMenuItem mniEmbedBasic;
    private javax.swing.JMenuItem mniExit;
    private javax.swing.JMenuItem mniExtractor;
    private javax.swing.JMenuItem mniMerge;
    private javax.swing.JMenuItem mniNew;
    private javax.swing.JMenuItem mniOpen;
    private javax.swing.JMenuItem mniPreferences;
    private javax.swing.JMenuItem mniSave;
    private javax.swing.JMenuItem mniSignalTester;
    private javax.swing.JMenuItem mniTapeSides;
    private javax.swing.JMenuItem mniWizard;
    private javax.swing.JPanel pControls;
    private javax.swing.JMenu mnuFile;
    private javax.swing.JMenu mnuTools;
    private ZenvavelStatus stZenvavel;
    // End of variables declaration
}
