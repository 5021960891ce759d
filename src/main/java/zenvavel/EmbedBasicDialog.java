package zenvavel;


/**
 * Embed BASIC.
 */
public class EmbedBasicDialog extends ToolDialog {

    /**
     * Creates the dialog.
     */
    public EmbedBasicDialog(java.awt.Frame owner) {
        super(owner, "Embed BASIC");
        pack();
    }
}
