package zenvavel.plugin;

import zenvavel.SilenceList;
import zenvavel.dtb.DOS2Binary;
import zenvavel.dtb.DOS2BinaryProcessingException;
import zenvavel.generator.FullPulseCrate;
import zenvavel.playlist.AbstractPlayListItem;

/**
 * Tells the Wizard and Batch how a plugin converts an analysed DOS 2 binary, and makes the
 * playlist item for it.
 */
public interface BinaryConvertor {

    /**
     * Tells whether the binary can be converted.
     *
     * @param bf analysed binary
     * @return true when accepted
     */
    boolean acceptsBinary(DOS2Binary bf);

    /**
     * Returns the number of blocks, each with its pilot tone, the conversion writes.
     *
     * @param bf analysed binary
     * @return block count
     */
    int getPilotToneCount(DOS2Binary bf);

    /**
     * Returns the name of the conversion.
     *
     * @return description
     */
    String getDescription();

    /**
     * Tells whether the conversion records a binary loader before the data.
     *
     * @return true with a loader
     */
    boolean hasLoader();

    /**
     * Creates the playlist item of the conversion.
     *
     * @param bf analysed binary
     * @param inFile input file
     * @param outFile output file
     * @param speed pulses
     * @param silenceList silences after INIT segments
     * @return the item
     * @throws DOS2BinaryProcessingException when the binary cannot be converted this way
     */
    AbstractPlayListItem getPlaylistItem(DOS2Binary bf, String inFile, String outFile, FullPulseCrate speed, SilenceList silenceList) throws DOS2BinaryProcessingException;

    /**
     * Returns the speeds usable with the recorder modification.
     *
     * @param recorderModification recorder modification
     * @return speeds
     */
    FullPulseCrate[] getSpeeds(int recorderModification);

    /**
     * Tells whether a recorder with the modification can load the conversion.
     *
     * @param recorderModification recorder modification
     * @return true when accepted
     */
    boolean acceptsRecorderModification(int recorderModification);

    /**
     * Tells whether the conversion is the fastest the modification allows.
     *
     * @param recorderModification recorder modification
     * @return true when it exhausts the modification
     */
    boolean exhaustsRecorderModification(int recorderModification);

    /**
     * Tells whether the conversion needs pulses to be chosen.
     *
     * @return true when it needs pulses
     */
    boolean requiresPulses();

    /**
     * Returns the plugin the convertor belongs to.
     *
     * @return plugin
     */
    Plugin getParentPlugin();
}
