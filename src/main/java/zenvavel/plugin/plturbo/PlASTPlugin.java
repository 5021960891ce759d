package zenvavel.plugin.plturbo;

import zenvavel.generator.PulseEncoder;
import zenvavel.plugin.AbstractPlugin;

/**
 * AST, BUT and UM: a header block with the name (32 characters for UM, 20 otherwise), then one
 * block a segment; BUT and UM record their binary loader first.
 */
public class PlASTPlugin extends AbstractPlugin<PlASTPlaylistItem> {

    /**
     * Indexed by conversion type; AST (0) has no loader and records only the header and the
     * segments.
     */
    private static final String[] LOADERS = {null, "ast_but", "ast_um"};

    /**
     * Creates the plugin.
     */
    public PlASTPlugin() {
        super("AST", "PL", 20);
        panel = new PlASTPluginPanel(this);
    }

    @Override
    protected void convert(PlASTPlaylistItem item, PulseEncoder enc) throws Exception {
        if (LOADERS[item.conversionType] != null) {
            enc.addBlock(getLoader(LOADERS[item.conversionType]));
        }
        // UM (2) has a 32-character name field; AST and BUT have 20.
        enc.addBlock(getHeader(0, item.fname, item.conversionType == 2 ? 32 : 20));
        addSegments(enc, analyze(item.inFile), item.silenceList, null, 0);
    }
}
