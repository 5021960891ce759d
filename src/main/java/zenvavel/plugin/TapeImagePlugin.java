/*
 * Links the tape image panel to the item dialog and turns each item into a signal by walking the
 * chunks of its image. The constructor fills the panel with the playable chunk types and gives the
 * plugin one tape image convertor. Items read from the panel are stamped with this plugin's class
 * name. During conversion a running baud rate, set by baud chunks, is applied to every data chunk
 * that follows; chunks of any other type are passed over.
 */
package zenvavel.plugin;

import javax.swing.JPanel;

import zenvavel.Zenvavel;
import zenvavel.generator.PulseEncoder;
import zenvavel.playlist.AbstractPlayListItem;
import zenvavel.tapeimage.TapeImage;

/**
 * Plays a CAS tape image: each data chunk as a standard record in FSK at the image's baud rate,
 * after its gap.
 */
public class TapeImagePlugin extends AbstractPlugin<SimplePlaylistItem> {

    private final TapeImagePluginPanel imagePanel;

    /**
     * Creates the plugin.
     */
    public TapeImagePlugin() {
        super("Tape image", "US", 10);
        imagePanel = new TapeImagePluginPanel();
        imagePanel.fillChunkList(TapeImage.PLAYABLE_CHUNKS);
        tapeImageConvertors = new TapeImageConvertor[]{new TapeImageBasicConvertor(this)};
    }

    @Override
    public JPanel getItemPanel() {
        return imagePanel;
    }

    @Override
    public void setIOProvider(InOutProvider provider) {
        imagePanel.ioProvider = provider;
    }

    @Override
    public void fillPanel(AbstractPlayListItem item) {
        imagePanel.fill((SimplePlaylistItem) item);
    }

    @Override
    public void resetPanel() {
    }

    @Override
    public String validateItemOnPanel() {
        return null;
    }

    @Override
    public AbstractPlayListItem getItemFromPanel() {
        SimplePlaylistItem item = imagePanel.getRecord();
        // Stores the class name under which PluginManager.getPlugin can find this plugin again
        // when the item is later played or edited.
        item.pluginClass = Zenvavel.pluginManager.getPluginClassName(this);
        return item;
    }

    @Override
    public boolean isUsingAlternateFileChooser() {
        return true;
    }

    @Override
    protected void convert(SimplePlaylistItem item, PulseEncoder enc) throws Exception {
        // Starts at 600 until the image sets a rate; each baud chunk replaces it for all later
        // data chunks, so a baud chunk with aux 1200 makes every following data chunk play at
        // 1200.
        int baud = 600;
        for (TapeImage.Chunk c : new TapeImage(item.inFile).getChunks()) {
            if (c.type.equals("baud")) {
                baud = c.aux;
            } else if (c.type.equals("data")) {
                // The chunk's aux value is divided by 1000 for the gap passed with the record, so
                // an aux of 2500 gives 2.5.
                enc.addStandardRecord(c.data, baud, c.aux / 1000.0);
            }
        }
    }
}
