package zenvavel.dtb;

/**
 * Thrown when a valid binary file cannot be processed the way that was asked.
 */
public class DOS2BinaryProcessingException extends Exception {

    /**
     * Creates the exception.
     *
     * @param message why the binary cannot be processed
     */
    public DOS2BinaryProcessingException(String message) {
        // Thrown by getMonolithicBinaryFileConversionInfo when the binary is not monolithic or has
        // no RUN address.
        super(message);
    }
}
