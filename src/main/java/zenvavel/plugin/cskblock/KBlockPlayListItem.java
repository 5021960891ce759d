package zenvavel.plugin.cskblock;

import zenvavel.SilenceList;
import zenvavel.generator.FullPulseCrate;
import zenvavel.playlist.AbstractPlayListItem;
import zenvavel.plugin.SimplePlaylistItem;

/**
 * K-Block playlist item: a name, the index of the binary loader (0 for none) and a silence list.
 */
public class KBlockPlayListItem extends SimplePlaylistItem {

    /**
     * Creates an item.
     *
     * @param inF input file
     * @param outF output file
     * @param speed pulses
     * @param fname name in the header
     * @param sList silence list
     * @param loader index of the binary loader
     */
    public KBlockPlayListItem(String inF, String outF, FullPulseCrate speed, String fname, SilenceList sList, int loader) {
        // The loader index is kept by SimplePlaylistItem; KBlockPlugin reads it back as
        // item.loader.
        super(inF, outF, speed, fname, sList, -1, loader);
    }

    /**
     * Creates an empty item for loadFromStream.
     */
    public KBlockPlayListItem() {
    }

    @Override
    public String toString() {
        return "K-Block: " + fname;
    }

    @Override
    public AbstractPlayListItem getClonedCopy() {
        // Pulses and silence list go through getCopy and getDeepCopy rather than being passed on
        // as the same objects.
        KBlockPlayListItem item = new KBlockPlayListItem(inFile, outFile, pulses.getCopy(), fname, silenceList.getDeepCopy(), loader);
        // copyBasics carries over what the constructor does not take.
        copyBasics(item);
        return item;
    }
}
