package zenvavel.decoder;

import java.awt.Rectangle;

import zenvavel.DialogManager;
import zenvavel.UIPersistor;

/**
 * The decoder window.
 */
public class DecoderFrame extends javax.swing.JFrame implements UIPersistor {

    /**
     * Creates the window.
     */
    public DecoderFrame() {
        setTitle("Decoder");
        pack();
    }

    /**
     * Updates the look and feel of the file choosers.
     */
    public void updateFileDialogUI() {
    }

    @Override
    public Object getPersistenceData() {
        return getBounds();
    }

    @Override
    public void setPersistenceData(Object data) throws Exception {
        setBounds((Rectangle) data);
    }

    @Override
    public String getPersistenceId() {
        return getClass().getName();
    }

    @Override
    public void setPersistenceDefaults() {
        pack();
        DialogManager.centerContainer(this);
    }
}
