package zenvavel.batch;

import zenvavel.ToolDialog;

/**
 * Batch.
 */
public class BatchDialog extends ToolDialog {

    /**
     * Creates the dialog.
     */
    public BatchDialog(java.awt.Frame owner) {
        super(owner, "Batch");
        pack();
    }
}
