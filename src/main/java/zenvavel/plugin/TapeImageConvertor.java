package zenvavel.plugin;

import zenvavel.playlist.AbstractPlayListItem;
import zenvavel.tapeimage.TapeImage;

/**
 * TapeImageConvertor interface allows plugin to tell the program, that it is
 * able to process tape image chunks
 */
public interface TapeImageConvertor {

    /**
     * Determines, if the plugin is able to process the chunks in image given
     * without any conversion
     *
     * @param img tape image to scan
     * @return true if plugin accepts the image
     */
    public boolean acceptsTapeImage(TapeImage img);

    /**
     * Returns a simple playlist item suitable for the plugin given
     *
     * @param img image to be processed
     * @param inFile input filespec to be used with image
     * @param outFile output filespec to be used with image
     * @return SimplePlaylistItem or a derived class providing additional
     * data/features
     */
    public AbstractPlayListItem getPlayListItem(TapeImage img, String inFile, String outFile);

    /**
     * Determines how many data blocks the generator would produce from given
     * tape image
     *
     * @param img image to be processed
     * @return length (number of data blocks) of the tape to be produced
     */
    public int getLength(TapeImage img);

    /**
     * Returns a string identifying chunks that plugin can process
     *
     * @return identification string
     */
    public String getDescription();

    /**
     * Returns reference to parent plugin
     *
     * @return reference to parent plugin
     */
    public Plugin getParentPlugin();

}
