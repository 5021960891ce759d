package zenvavel.plugin.cskblock;

import javax.swing.JPanel;

import zenvavel.Zenvavel;
import zenvavel.generator.PulseEncoder;
import zenvavel.playlist.AbstractPlayListItem;
import zenvavel.plugin.AbstractPlugin;
import zenvavel.plugin.InOutProvider;

/**
 * K-Block: the binary loader chosen on the panel, a header block with the name, then one block a
 * segment.
 */
public class KBlockPlugin extends AbstractPlugin {

    /**
     * Loader resources by the index of the panel's loader list; index 0 is no loader.
     */
    private static final String[] LOADERS = {null, "kblock_minitbl", "kblock_nanotbl", "kblock_nanotbl_ur", "kblock_nanotbl_u2"};

    private final KBlockPluginPanel panel;

    /**
     * Creates the plugin.
     */
    public KBlockPlugin() {
        super("K-Block", "CS", 10);
        panel = new KBlockPluginPanel(this);
    }

    @Override
    public JPanel getItemPanel() {
        return panel;
    }

    @Override
    public void setIOProvider(InOutProvider provider) {
        panel.setIOProvider(provider);
    }

    @Override
    public void fillPanel(AbstractPlayListItem item) {
        panel.fill((KBlockPlayListItem) item);
    }

    @Override
    public void resetPanel() {
        panel.clear();
    }

    @Override
    public String validateItemOnPanel() {
        return panel.verify();
    }

    @Override
    public AbstractPlayListItem getItemFromPanel() {
        KBlockPlayListItem item = panel.getRecord();
        item.pluginClass = Zenvavel.pluginManager.getPluginClassName(this);
        return item;
    }

    @Override
    public int[] convertItem(AbstractPlayListItem api, int sampleRate) throws Exception {
        KBlockPlayListItem item = (KBlockPlayListItem) api;
        PulseEncoder enc = new PulseEncoder(item.pulses, sampleRate);
        if (item.loader > 0) {
            enc.addBlock(getLoader(LOADERS[item.loader]));
        }
        enc.addBlock(getHeader(0, item.fname, 10));
        addSegments(enc, analyze(item.inFile), item.silenceList, null, 0);
        return enc.getInstructions();
    }
}
