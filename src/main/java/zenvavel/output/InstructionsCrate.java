package zenvavel.output;

import zenvavel.playlist.AbstractPlayListItem;

/**
 * The signal instructions of one playlist item.
 */
public class InstructionsCrate {

    /**
     * Instructions for the signal generator.
     */
    public final int[] instructions;
    /**
     * The item they were made from.
     */
    public final AbstractPlayListItem playListItem;

    /**
     * Creates the crate.
     *
     * @param instructions instructions
     * @param item the item
     */
    public InstructionsCrate(int[] instructions, AbstractPlayListItem item) {
        // The array is stored as given, not copied, so later changes by its holder show through
        // here.
        this.instructions = instructions;
        this.playListItem = item;
    }
}
