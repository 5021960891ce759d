package zenvavel;


/**
 * Merge binary files.
 */
public class MergerDialog extends ToolDialog {

    /**
     * Creates the dialog.
     */
    public MergerDialog(java.awt.Frame owner) {
        super(owner, "Merge binary files");
        pack();
    }
}
