package zenvavel.plugin.plturbo;

import javax.swing.JPanel;

import zenvavel.Zenvavel;
import zenvavel.generator.PulseEncoder;
import zenvavel.playlist.AbstractPlayListItem;
import zenvavel.plugin.AbstractPlugin;
import zenvavel.plugin.InOutProvider;

/**
 * AST, BUT and UM: a header block with the name (32 characters for UM, 20 otherwise), then one
 * block a segment; BUT and UM record their binary loader first.
 */
public class PlASTPlugin extends AbstractPlugin {

    private static final String[] LOADERS = {null, "ast_but", "ast_um"};

    private final PlASTPluginPanel panel;

    /**
     * Creates the plugin.
     */
    public PlASTPlugin() {
        super("AST", "PL", 20);
        panel = new PlASTPluginPanel(this);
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
        panel.fill((PlASTPlaylistItem) item);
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
        PlASTPlaylistItem item = panel.getRecord();
        item.pluginClass = Zenvavel.pluginManager.getPluginClassName(this);
        return item;
    }

    @Override
    public int[] convertItem(AbstractPlayListItem api, int sampleRate) throws Exception {
        PlASTPlaylistItem item = (PlASTPlaylistItem) api;
        PulseEncoder enc = new PulseEncoder(item.pulses, sampleRate);
        if (LOADERS[item.conversionType] != null) {
            enc.addBlock(getLoader(LOADERS[item.conversionType]));
        }
        enc.addBlock(getHeader(0, item.fname, item.conversionType == 2 ? 32 : 20));
        addSegments(enc, analyze(item.inFile), item.silenceList, null, 0);
        return enc.getInstructions();
    }
}
