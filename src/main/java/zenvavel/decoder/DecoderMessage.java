package zenvavel.decoder;

/**
 * A message of the decoder.
 */
public class DecoderMessage {
}
