package zenvavel.plugin.cskblock;

import zenvavel.generator.PulseEncoder;
import zenvavel.plugin.AbstractPlugin;

/**
 * K-Block: the binary loader chosen on the panel, a header block with the name, then one block a
 * segment.
 */
public class KBlockPlugin extends AbstractPlugin<KBlockPlayListItem> {

    /**
     * Loader resources by the index of the panel's loader list; index 0 is no loader.
     */
    private static final String[] LOADERS = {null, "kblock_minitbl", "kblock_nanotbl", "kblock_nanotbl_ur", "kblock_nanotbl_u2"};

    /**
     * Creates the plugin.
     */
    public KBlockPlugin() {
        super("K-Block", "CS", 10);
        panel = new KBlockPluginPanel(this);
    }

    @Override
    protected void convert(KBlockPlayListItem item, PulseEncoder enc) throws Exception {
        // Index 0 means no loader; any index must be below LOADERS.length (5), or the lookup
        // throws ArrayIndexOutOfBoundsException.
        if (item.loader > 0) {
            enc.addBlock(getLoader(LOADERS[item.loader]));
        }
        // The order is loader, then the header with the name, then the segments.
        enc.addBlock(getHeader(0, item.fname, 10));
        addSegments(enc, analyze(item.inFile), item.silenceList, null, 0);
    }
}
