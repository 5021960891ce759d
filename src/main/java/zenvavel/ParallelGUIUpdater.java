package zenvavel;

import java.util.List;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Changes the user interface from worker threads; every change is done on the event thread.
 */
public class ParallelGUIUpdater {

    /**
     * This class has only static methods, so it has no instances.
     */
    private ParallelGUIUpdater() {
    }

    /**
     * Enables or disables the components.
     *
     * @param cmps components
     * @param enabled new state
     */
    public static void setComponentsEnabled(final JComponent[] cmps, final boolean enabled) {
        // The change is queued on the event thread and may happen after this method returns. That
        // makes it callable from any thread.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                for (JComponent c : cmps) {
                    c.setEnabled(enabled);
                }
            }
        });
    }

    /**
     * Shows the messages in one message box.
     *
     * @param messages the messages, one a line
     */
    public static void showStackedMessages(List<String> messages) {
        // The text is built on the caller's thread, so the list is not read once the task is
        // queued.
        final String text = Utils.getHtmlFormatedMessageList(messages);
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                // A null parent centres the box on the screen.
                JOptionPane.showMessageDialog(null, text, "Messages", JOptionPane.WARNING_MESSAGE);
            }
        });
    }
}
