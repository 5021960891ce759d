package zenvavel.plugin.plturbo;

import javax.swing.JPanel;

import zenvavel.Zenvavel;
import zenvavel.generator.PulseEncoder;
import zenvavel.playlist.AbstractPlayListItem;
import zenvavel.plugin.AbstractPlugin;
import zenvavel.plugin.InOutProvider;

/**
 * Lower Silesian Turbo 2000: a header block with the name, then one block a segment. A UE
 * protected binary records its binary loader first and keeps the silences after INIT segments;
 * Auto Turbo has neither.
 */
public class PlLowerSilesianTurbo2000Plugin extends AbstractPlugin {

    private final PlLowerSilesianTurbo2000PluginPanel panel;

    /**
     * Creates the plugin.
     */
    public PlLowerSilesianTurbo2000Plugin() {
        super("Lower Silesian Turbo 2000", "PL", 10);
        panel = new PlLowerSilesianTurbo2000PluginPanel(this);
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
        panel.fill((PlLowerSilesianTurbo2000PlaylistItem) item);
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
        PlLowerSilesianTurbo2000PlaylistItem item = panel.getRecord();
        item.pluginClass = Zenvavel.pluginManager.getPluginClassName(this);
        return item;
    }

    @Override
    public int[] convertItem(AbstractPlayListItem api, int sampleRate) throws Exception {
        PlLowerSilesianTurbo2000PlaylistItem item = (PlLowerSilesianTurbo2000PlaylistItem) api;
        PulseEncoder enc = new PulseEncoder(item.pulses, sampleRate);
        boolean ue = item.conversionType == 1;
        if (ue) {
            enc.addBlock(getLoader("lst2000_ue"));
        }
        enc.addBlock(getHeader(0, item.fname, 10));
        addSegments(enc, analyze(item.inFile), ue ? item.silenceList : null, null, 0);
        return enc.getInstructions();
    }
}
