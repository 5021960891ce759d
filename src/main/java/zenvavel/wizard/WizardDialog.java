package zenvavel.wizard;

import zenvavel.ToolDialog;

/**
 * Wizard.
 */
public class WizardDialog extends ToolDialog {

    /**
     * Creates the dialog.
     */
    public WizardDialog(java.awt.Frame owner) {
        super(owner, "Wizard");
        pack();
    }
}
