package zenvavel;

import java.awt.Rectangle;
import java.awt.Window;
import java.io.File;
import java.io.Serializable;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

/**
 * Modal tool window made by {@link DialogManager}: keeps its bounds and the folders of its file
 * choosers between runs.
 */
public abstract class ToolDialog extends JDialog implements UIPersistor {

    /**
     * This object is serialized for storage. Renaming or retyping a field stops earlier stored
     * data from being restored.
     */
    private static class PersistentData implements Serializable {
        Rectangle dialogBounds;
        String[] chooserFolders;
    }

    /**
     * Creates the modal dialog.
     *
     * @param owner owner window
     * @param title title
     */
    protected ToolDialog(Window owner, String title) {
        // Application modality blocks input to the other windows while the dialog is shown.
        super(owner, title, ModalityType.APPLICATION_MODAL);
    }

    /**
     * Creates the Close button, which hides the dialog.
     *
     * @return the button
     */
    protected javax.swing.JButton createCloseButton() {
        javax.swing.JButton b = new javax.swing.JButton("Close");
        // The button hides rather than disposes, so the dialog and its fields are reused when it
        // is shown again.
        b.addActionListener(evt -> setVisible(false));
        return b;
    }

    /**
     * Returns the file choosers whose folders are kept and whose look and feel is updated.
     *
     * @return file choosers, none by default
     */
    protected JFileChooser[] getFileChoosers() {
        return new JFileChooser[0];
    }

    /**
     * Updates the look and feel of the file choosers, which are not in the component tree.
     */
    public void updateFileDialogUI() {
        for (JFileChooser fc : getFileChoosers()) {
            // File choosers are not in the component tree, so a look and feel change does not
            // reach them by itself.
            SwingUtilities.updateComponentTreeUI(fc);
        }
    }

    @Override
    public Object getPersistenceData() {
        PersistentData pd = new PersistentData();
        pd.dialogBounds = getBounds();
        JFileChooser[] choosers = getFileChoosers();
        pd.chooserFolders = new String[choosers.length];
        for (int i = 0; i < choosers.length; i++) {
            // Folders are stored by index, so getFileChoosers must keep returning its choosers in
            // the same order.
            pd.chooserFolders[i] = choosers[i].getCurrentDirectory().getAbsolutePath();
        }
        return pd;
    }

    @Override
    public void setPersistenceData(Object data) throws Exception {
        // Data of another type fails this cast, and the exception is passed to the caller as the
        // interface allows.
        PersistentData pd = (PersistentData) data;
        setBounds(pd.dialogBounds);
        JFileChooser[] choosers = getFileChoosers();
        // The loop is bounded by both lengths, so stored data with a different number of choosers
        // still restores.
        for (int i = 0; i < choosers.length && i < pd.chooserFolders.length; i++) {
            choosers[i].setCurrentDirectory(new File(pd.chooserFolders[i]));
        }
    }

    @Override
    public String getPersistenceId() {
        // The class name is the key, so each subclass keeps its own layout.
        return getClass().getName();
    }

    @Override
    public void setPersistenceDefaults() {
        pack();
        DialogManager.centerContainer(this);
    }
}
