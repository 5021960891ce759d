package zenvavel.decoder;

/**
 * A message of the decoder, with the time in the WAVE file it is about.
 */
public class DecoderMessage {

    private final String text;
    private final double seconds;

    /**
     * Creates the message.
     *
     * @param text the message
     * @param seconds time in the WAVE file, negative for none
     */
    public DecoderMessage(String text, double seconds) {
        this.text = text;
        this.seconds = seconds;
    }

    @Override
    public String toString() {
        // Minutes, then seconds with one decimal: 75.5 s gives [01:15.5] and 5.5 s gives
        // [00:05.5].
        return seconds < 0 ? text : String.format("[%02d:%04.1f] %s", (int) (seconds / 60), seconds % 60, text);
    }
}
