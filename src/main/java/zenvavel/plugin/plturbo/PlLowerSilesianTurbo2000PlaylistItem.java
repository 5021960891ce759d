package zenvavel.plugin.plturbo;

import zenvavel.SilenceList;
import zenvavel.generator.FullPulseCrate;
import zenvavel.playlist.AbstractPlayListItem;
import zenvavel.plugin.SimplePlaylistItem;

/**
 * Lower Silesian Turbo 2000 playlist item: a name, the conversion type (the index of the panel's list) and a silence list.
 */
public class PlLowerSilesianTurbo2000PlaylistItem extends SimplePlaylistItem {

    /**
     * Indexed by conversionType, so the order must match the panel's list: Auto Turbo (0), then UE
     * (1).
     */
    private static final String[] CONVERSION_TYPE_STRINGS = {"[AT]", "[UE]"};

    /**
     * Creates an item.
     *
     * @param inF input file
     * @param outF output file
     * @param speed pulses
     * @param fname name in the header
     * @param conversionType conversion type
     * @param sList silence list
     */
    public PlLowerSilesianTurbo2000PlaylistItem(String inF, String outF, FullPulseCrate speed, String fname, int conversionType, SilenceList sList) {
        super(inF, outF, speed, fname, sList, conversionType, -1);
    }

    /**
     * Creates an empty item for loadFromStream.
     */
    public PlLowerSilesianTurbo2000PlaylistItem() {
    }

    @Override
    public String toString() {
        // A conversion type other than 0 or 1 throws here.
        return CONVERSION_TYPE_STRINGS[conversionType] + fname;
    }

    @Override
    public AbstractPlayListItem getClonedCopy() {
        // copyBasics fills in what the constructor does not take.
        PlLowerSilesianTurbo2000PlaylistItem item = new PlLowerSilesianTurbo2000PlaylistItem(inFile, outFile, pulses.getCopy(), fname, conversionType, silenceList.getDeepCopy());
        copyBasics(item);
        return item;
    }
}
