package zenvavel.dtb;

/**
 * Thrown when a file is not a valid Atari DOS 2 binary file.
 */
public class DOS2BinaryException extends Exception {

    /**
     * Creates the exception.
     *
     * @param message what is wrong with the file
     */
    public DOS2BinaryException(String message) {
        super(message);
    }

    /**
     * Returns the message under a title.
     *
     * @param html true for HTML text, false for plain text
     * @param title title put above the message
     * @return formatted message
     */
    public String getFormattedMessage(boolean html, String title) {
        if (html) {
            // Swing dialogs render text starting with <HTML> as HTML, so the title shows bold
            // above the message.
            return "<HTML><B>" + title + "</B><BR>" + getMessage() + "</HTML>";
        }
        return title + "\n" + getMessage();
    }
}
