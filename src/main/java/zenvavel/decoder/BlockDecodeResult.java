package zenvavel.decoder;

/**
 * The outcome of decoding one block: its bytes, the last being the checksum, and whether the
 * checksum is correct.
 */
public class BlockDecodeResult {

    /**
     * The bytes of the block, checksum last.
     */
    public final int[] data;
    /**
     * True when the checksum matches the bytes.
     */
    public final boolean checkSumCorrect;
    /**
     * Sample at which the block's pilot tone starts.
     */
    public final long position;

    /**
     * Creates the result.
     *
     * @param data the bytes, checksum last
     * @param checkSumCorrect whether the checksum matches
     * @param position sample at which the block starts
     */
    public BlockDecodeResult(int[] data, boolean checkSumCorrect, long position) {
        // The array is kept as given, not copied, so changes made through another reference show
        // here. The payload is data.length - 1 bytes.
        this.data = data;
        this.checkSumCorrect = checkSumCorrect;
        this.position = position;
    }
}
