package zenvavel;


/**
 * Signal tester.
 */
public class SignalTesterDialog extends ToolDialog {

    /**
     * Creates the dialog.
     */
    public SignalTesterDialog(java.awt.Frame owner, boolean modal) {
        super(owner, "Signal tester");
        pack();
    }
}
