package zenvavel.plugin.plturbo;

import zenvavel.generator.PulseEncoder;
import zenvavel.plugin.AbstractPlugin;

/**
 * Lower Silesian Turbo 2000: a header block with the name, then one block a segment. A UE
 * protected binary records its binary loader first and keeps the silences after INIT segments;
 * Auto Turbo has neither.
 */
public class PlLowerSilesianTurbo2000Plugin extends AbstractPlugin<PlLowerSilesianTurbo2000PlaylistItem> {

    /**
     * Creates the plugin.
     */
    public PlLowerSilesianTurbo2000Plugin() {
        super("Lower Silesian Turbo 2000", "PL", 10);
        panel = new PlLowerSilesianTurbo2000PluginPanel(this);
    }

    @Override
    protected void convert(PlLowerSilesianTurbo2000PlaylistItem item, PulseEncoder enc) throws Exception {
        // Conversion type 1 is the UE protected binary.
        boolean ue = item.conversionType == 1;
        if (ue) {
            // The UE loader goes before the header block.
            enc.addBlock(getLoader("lst2000_ue"));
        }
        enc.addBlock(getHeader(0, item.fname, 10));
        // Auto Turbo passes no silence list, so it has no silences after INIT segments.
        addSegments(enc, analyze(item.inFile), ue ? item.silenceList : null, null, 0);
    }
}
