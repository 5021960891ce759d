package zenvavel;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * List of silences put after the INIT segments of a binary. Each entry is a number of seconds
 * (<code>3</code>), a number of seconds followed by P (<code>3P</code>), or P alone
 * (<code>P</code>), a pause. A WAVE file cannot stop the recorder, so a pause is written as its
 * silence.
 */
public class SilenceList {

    /**
     * seconds and pauses are parallel lists. Index i of both describes the silence after the i-th
     * INIT segment.
     */
    private final ArrayList<Double> seconds = new ArrayList<>();
    private final ArrayList<Boolean> pauses = new ArrayList<>();

    /**
     * Creates an empty list.
     */
    public SilenceList() {
    }

    /**
     * Parses a comma separated list such as "1,2.5P,P".
     *
     * @param s the list, empty for no entries
     * @return the list
     */
    public static SilenceList createFromString(String s) {
        SilenceList list = new SilenceList();
        // A blank string gives an empty list, not one zero entry.
        if (s.trim().isEmpty()) {
            return list;
        }
        // A limit of -1 keeps empty entries, e.g. "1,," gives three entries. The count matters
        // because the index picks the INIT segment.
        for (String entry : s.split(",", -1)) {
            String e = entry.trim().toUpperCase();
            boolean pause = e.endsWith("P");
            if (pause) {
                // Trimming after removing the P also accepts "2.5 P".
                e = e.substring(0, e.length() - 1).trim();
            }
            double secs = 0;
            try {
                // Negative values are clamped to 0.
                secs = Math.max(0, Double.parseDouble(e));
            } catch (NumberFormatException nfe) {
                // P alone, or an entry that is no number, gives no silence.
            }
            list.seconds.add(secs);
            list.pauses.add(pause);
        }
        return list;
    }

    /**
     * Returns the seconds of the entry, or 0 when the list has no such entry.
     *
     * @param index index of the entry, the n-th INIT segment
     * @return seconds of silence
     */
    public double getSeconds(int index) {
        // Entries past the end give no silence, so the list may be shorter than the number of INIT
        // segments.
        if (index < 0 || index >= seconds.size()) {
            return 0;
        }
        return seconds.get(index);
    }

    /**
     * Returns an independent copy of this list.
     *
     * @return copy
     */
    public SilenceList getDeepCopy() {
        SilenceList copy = new SilenceList();
        copy.seconds.addAll(seconds);
        copy.pauses.addAll(pauses);
        return copy;
    }

    /**
     * Returns the list in the form {@link #createFromString} reads.
     *
     * @return the list as text
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < seconds.size(); i++) {
            if (i > 0) {
                sb.append(',');
            }
            // A zero-second pause is written as "P" alone. A zero-second entry without a pause is
            // written as "0".
            if (!(pauses.get(i) && seconds.get(i) == 0)) {
                // BigDecimal gives the shortest plain form, e.g. 2.50 as "2.5" and 3.0 as "3",
                // with no exponent.
                sb.append(BigDecimal.valueOf(seconds.get(i)).stripTrailingZeros().toPlainString());
            }
            if (pauses.get(i)) {
                sb.append('P');
            }
        }
        return sb.toString();
    }
}
