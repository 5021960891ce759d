package zenvavel.plugin.plturbo;

import javax.swing.JPanel;

import zenvavel.Zenvavel;
import zenvavel.generator.PulseEncoder;
import zenvavel.playlist.AbstractPlayListItem;
import zenvavel.plugin.AbstractPlugin;
import zenvavel.plugin.InOutProvider;
import zenvavel.plugin.SimplePlaylistItem;

/**
 * Turbo: a header block with the name, then one block a segment.
 */
public class PlTurboPlugin extends AbstractPlugin {

    private final PlTurboPluginPanel panel;

    /**
     * Creates the plugin.
     */
    public PlTurboPlugin() {
        super("Turbo", "PL", 10);
        panel = new PlTurboPluginPanel(this);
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
        panel.fill((SimplePlaylistItem) item);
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
        SimplePlaylistItem item = panel.getRecord();
        item.pluginClass = Zenvavel.pluginManager.getPluginClassName(this);
        return item;
    }

    @Override
    public int[] convertItem(AbstractPlayListItem api, int sampleRate) throws Exception {
        SimplePlaylistItem item = (SimplePlaylistItem) api;
        PulseEncoder enc = new PulseEncoder(item.pulses, sampleRate);
        enc.addBlock(getHeader(0, item.fname, 10));
        addSegments(enc, analyze(item.inFile), item.silenceList, null, 0);
        return enc.getInstructions();
    }
}
