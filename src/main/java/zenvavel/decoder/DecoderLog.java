package zenvavel.decoder;

/**
 *  Allows the block to communicate status to the user interface
 */

interface DecoderLog {

    void impulse( boolean useSound );

    /**
     * The flag marks whether the message should count as important status.
     */
    void addMessage(DecoderMessage m, boolean statusIsImportant);

    void clearAllMessages( boolean isImportant );
}
