package zenvavel;

import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Status bar of the main window: the duration of the last conversion and the number of failed
 * WAVE files. Its methods may be called from any thread.
 */
public class ZenvavelStatus extends JPanel {

    private final JLabel jlbDuration;
    private final JLabel jlbFailed;
    /**
     * Read and changed only inside the queued runnables, so only the event thread touches it and
     * no lock is needed.
     */
    private int failedWaves;

    /**
     * Creates an empty status bar.
     */
    public ZenvavelStatus() {
        // A single space rather than an empty text keeps the label's height, so the bar does not
        // collapse.
        jlbDuration = new JLabel(" ");
        jlbFailed = new JLabel(" ");
        setLayout(new FlowLayout(FlowLayout.LEFT, 8, 2));
        setBorder(BorderFactory.createEtchedBorder());
        add(jlbDuration);
        add(jlbFailed);
    }

    /**
     * Clears the duration and the count of failed files.
     */
    public void clearWaves() {
        // Queued on the event thread, so the conversion thread may call it. Queued updates run in
        // call order, so a clear before new counts stays before them.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                failedWaves = 0;
                jlbDuration.setText(" ");
                jlbFailed.setText(" ");
            }
        });
    }

    /**
     * Counts one more failed WAVE file.
     */
    public void addFailedWaves() {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                failedWaves++;
                jlbFailed.setText("Failed: " + failedWaves);
            }
        });
    }

    /**
     * Shows the total duration of the written files.
     *
     * @param duration duration as mm:ss
     */
    public void displayWaveDuration(final String duration) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                jlbDuration.setText("Duration: " + duration);
            }
        });
    }
}
