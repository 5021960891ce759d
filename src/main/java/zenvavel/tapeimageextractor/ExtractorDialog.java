package zenvavel.tapeimageextractor;

import zenvavel.ToolDialog;

/**
 * Tape image extractor.
 */
public class ExtractorDialog extends ToolDialog {

    /**
     * Creates the dialog.
     */
    public ExtractorDialog(java.awt.Frame owner) {
        super(owner, "Tape image extractor");
        pack();
    }
}
