package zenvavel.plugin.plturbo;

import javax.swing.JPanel;

import zenvavel.Zenvavel;
import zenvavel.generator.PulseEncoder;
import zenvavel.playlist.AbstractPlayListItem;
import zenvavel.plugin.AbstractPlugin;
import zenvavel.plugin.BinaryConvertor;
import zenvavel.plugin.ChoicePluginPanel;
import zenvavel.plugin.InOutProvider;

/**
 * Hard Turbo: the [HT] or [HT+] binary loader as a header and a data block, then each segment as
 * a header block (name, start, length) and a data block.
 */
public class PlHardTurboPlugin extends AbstractPlugin {

    private static final String[] LOADERS = {"hardturbo_ht", "hardturbo_htplus"};

    private final ChoicePluginPanel panel;
    private InOutProvider ioProvider;

    /**
     * Creates the plugin.
     */
    public PlHardTurboPlugin() {
        super("Hard Turbo", "PL", 10);
        panel = new ChoicePluginPanel(this, "Binary loader:", new String[]{"[HT]", "[HT+]"});
        binaryConvertors = new BinaryConvertor[]{
            new PlHardTurboBinaryConvertor(this, "Hard Turbo - [HT] Binary", 0),
            new PlHardTurboBinaryConvertor(this, "Hard Turbo - [HT+] Binary", 1)
        };
    }

    @Override
    public JPanel getItemPanel() {
        return panel;
    }

    @Override
    public void setIOProvider(InOutProvider provider) {
        ioProvider = provider;
        panel.setIOProvider(provider);
    }

    @Override
    public void fillPanel(AbstractPlayListItem item) {
        PlHardTurboPlaylistItem hi = (PlHardTurboPlaylistItem) item;
        panel.fill(hi.fname, hi.binaryLoader, hi.silenceList);
    }

    @Override
    public void resetPanel() {
        panel.clear();
    }

    @Override
    public String validateItemOnPanel() {
        return null;
    }

    @Override
    public AbstractPlayListItem getItemFromPanel() {
        PlHardTurboPlaylistItem item = new PlHardTurboPlaylistItem(ioProvider.getInFile(), ioProvider.getOutFile(), ioProvider.getPulses(),
                panel.getFileName(), panel.getChoice(), panel.getSilenceList());
        item.pluginClass = Zenvavel.pluginManager.getPluginClassName(this);
        return item;
    }

    @Override
    public int[] convertItem(AbstractPlayListItem api, int sampleRate) throws Exception {
        PlHardTurboPlaylistItem item = (PlHardTurboPlaylistItem) api;
        PulseEncoder enc = new PulseEncoder(item.pulses, sampleRate);
        byte[] loader = getLoader(LOADERS[item.binaryLoader]);
        enc.addBlock(getHeader(0, "LOADER", 10, 0x7CF, loader.length));
        enc.addBlock(prefix(0xFF, loader));
        addSegments(enc, analyze(item.inFile), item.silenceList, item.fname, 10);
        return enc.getInstructions();
    }
}
