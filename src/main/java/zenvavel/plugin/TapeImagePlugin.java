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
public class TapeImagePlugin extends AbstractPlugin {

    private final TapeImagePluginPanel panel;

    /**
     * Creates the plugin.
     */
    public TapeImagePlugin() {
        super("Tape image", "US", 10);
        panel = new TapeImagePluginPanel();
        panel.fillChunkList(TapeImage.PLAYABLE_CHUNKS);
        tapeImageConvertors = new TapeImageConvertor[]{new TapeImageBasicConvertor(this)};
    }

    @Override
    public JPanel getItemPanel() {
        return panel;
    }

    @Override
    public void setIOProvider(InOutProvider provider) {
        panel.ioProvider = provider;
    }

    @Override
    public void fillPanel(AbstractPlayListItem item) {
        panel.fill((SimplePlaylistItem) item);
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
        SimplePlaylistItem item = panel.getRecord();
        item.pluginClass = Zenvavel.pluginManager.getPluginClassName(this);
        return item;
    }

    @Override
    public boolean isUsingAlternateFileChooser() {
        return true;
    }

    @Override
    public int[] convertItem(AbstractPlayListItem item, int sampleRate) throws Exception {
        PulseEncoder enc = new PulseEncoder(item.pulses, sampleRate);
        int baud = 600;
        for (TapeImage.Chunk c : new TapeImage(item.inFile).getChunks()) {
            if (c.type.equals("baud")) {
                baud = c.aux;
            } else if (c.type.equals("data")) {
                enc.addStandardRecord(c.data, baud, c.aux / 1000.0);
            }
        }
        return enc.getInstructions();
    }
}
