package zenvavel.tapesides;

import zenvavel.ToolDialog;

/**
 * Tape sides.
 */
public class TapeSideDialog extends ToolDialog {

    /**
     * Creates the dialog.
     */
    public TapeSideDialog(java.awt.Frame owner, boolean modal, javax.swing.JTable playlist) {
        super(owner, "Tape sides");
        pack();
    }
}
