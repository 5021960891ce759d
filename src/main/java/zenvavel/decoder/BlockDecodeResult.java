package zenvavel.decoder;

/**
 * The outcome of decoding one block.
 */
public class BlockDecodeResult {
}
