package zenvavel.decoder;

/**
 * An object that catches the decoded block as it comes
 */
public interface BlockDecoderListener {

    /**
     * Called with each block as soon as it is decoded.
     */
    void blockDecodeEvent(Object block);
}
