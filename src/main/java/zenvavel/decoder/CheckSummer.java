package zenvavel.decoder;

/**
 * Helps a block to verify that it was received correctly by its checksum
 */
interface CheckSummer {
    /**
     * Returns true only when the block data matches its checksum.
     */
    boolean isCheckSumCorrect(int[] data);
}
