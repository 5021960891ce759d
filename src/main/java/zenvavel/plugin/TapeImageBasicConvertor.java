package zenvavel.plugin;

import zenvavel.Zenvavel;
import zenvavel.generator.FullPulseCrate;
import zenvavel.playlist.AbstractPlayListItem;
import zenvavel.tapeimage.TapeImage;

/**
 * Basic convertor class for usage with plugins that are not able to process
 * different tape image chunks
 */
public class TapeImageBasicConvertor implements TapeImageConvertor {

    private final Plugin parentPlugin;

    public TapeImageBasicConvertor(Plugin parent) {
        parentPlugin = parent;
    }

    /**
     * Determines, if the tape image can be accepted based on its chunk bilance
     *
     * @param img image to scan
     * @return true if the second entry of the chunk bilance is 0
     */
    @Override
    public boolean acceptsTapeImage(TapeImage img) {
        int[] bilance = img.getChunkBilance();
        // Any non-zero count in this entry rejects the image; other entries are not checked.
        if (bilance[1] != 0) {
            return false;
        }
        // else
        return true;
    }

    /**
     * Returns a SimplePlaylistItem containing the input/output filespec and
     * reference to parent plugin
     *
     * @param img required but unused argument
     * @param inFile input filespec
     * @param outFile output filespec
     * @return SimplePlaylistItem instance
     */
    @Override
    public AbstractPlayListItem getPlayListItem(TapeImage img, String inFile, String outFile) {
        // Pulses are empty, the name is "" and the silence list is null, which validate() later
        // replaces with an empty list.
        SimplePlaylistItem sp = new SimplePlaylistItem(inFile, outFile, FullPulseCrate.getEmpty(), "", null);
        // Records which plugin created the item, by class name as the plugin manager reports it.
        sp.pluginClass = Zenvavel.pluginManager.getPluginClassName(parentPlugin);
        return sp;
    }

    /**
     * Returns 1 as the length of the tape regardless of actual number of data
     * blocks
     *
     * @param img input tape image
     * @return 1
     */
    @Override
    public int getLength(TapeImage img) {
        // The whole image counts as one block whatever it contains.
        return 1;
    }

    /**
     * Returns "Tape Image" as identification string
     *
     * @return Identification string
     */
    @Override
    public String getDescription() {
        return "Tape Image";
    }

    /**
     * Returns parent plugin passed to constructor
     *
     * @return parent plugin
     */
    @Override
    public Plugin getParentPlugin() {
        return parentPlugin;
    }
}
