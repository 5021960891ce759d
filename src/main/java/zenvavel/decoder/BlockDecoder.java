package zenvavel.decoder;

/**
 * The BlockDecoder manages decoding of a single Digital Decoder Block
 */

public interface BlockDecoder {


    /**
     * Decodes the given block
     *
     * @param blkLength length of the block
     * @param blockBits The block
     * @return The result
     */
    BlockDecodeResult decodeBlock(int blkLength, Object blockBits);

    /**
     *  Decodes the next block coming from the input source
     *
     * @param blkLength length of the block
     * @return The result
     */
    BlockDecodeResult decodeBlock(int blkLength);

    /**
     * Sets the listener that receives decoded blocks
     *
     * @param listener the listener
     */
    void setBlockDecoderListener(BlockDecoderListener listener);
}
