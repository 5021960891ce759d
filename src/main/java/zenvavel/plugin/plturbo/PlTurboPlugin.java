package zenvavel.plugin.plturbo;

import zenvavel.generator.PulseEncoder;
import zenvavel.plugin.AbstractPlugin;
import zenvavel.plugin.SimplePlaylistItem;

/**
 * Turbo: a header block with the name, then one block a segment.
 */
public class PlTurboPlugin extends AbstractPlugin<SimplePlaylistItem> {

    /**
     * Creates the plugin.
     */
    public PlTurboPlugin() {
        super("Turbo", "PL", 10);
        panel = new PlTurboPluginPanel(this);
    }

    @Override
    protected void convert(SimplePlaylistItem item, PulseEncoder enc) throws Exception {
        // The name goes in a 10-character field, followed by one block for each segment.
        enc.addBlock(getHeader(0, item.fname, 10));
        addSegments(enc, analyze(item.inFile), item.silenceList, null, 0);
    }
}
