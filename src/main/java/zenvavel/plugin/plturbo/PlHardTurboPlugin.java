package zenvavel.plugin.plturbo;

import zenvavel.generator.PulseEncoder;
import zenvavel.plugin.AbstractPlugin;
import zenvavel.plugin.BinaryConvertor;
import zenvavel.plugin.ChoicePluginPanel;

/**
 * Hard Turbo: the [HT] or [HT+] binary loader as a header and a data block, then each segment as
 * a header block (name, start, length) and a data block.
 */
public class PlHardTurboPlugin extends AbstractPlugin<PlHardTurboPlaylistItem> {

    /**
     * Indexed by binaryLoader, in the order of the panel's list and the two convertors: [HT], then
     * [HT+].
     */
    private static final String[] LOADERS = {"hardturbo_ht", "hardturbo_htplus"};

    /**
     * Creates the plugin.
     */
    public PlHardTurboPlugin() {
        super("Hard Turbo", "PL", 10);
        panel = new ChoicePluginPanel<>(this, "Binary loader:", new String[]{"[HT]", "[HT+]"},
                PlHardTurboPlaylistItem::new, i -> i.fname, i -> i.binaryLoader);
        binaryConvertors = new BinaryConvertor[]{
            new PlHardTurboBinaryConvertor(this, "Hard Turbo - [HT] Binary", 0),
            new PlHardTurboBinaryConvertor(this, "Hard Turbo - [HT+] Binary", 1)
        };
    }

    @Override
    protected void convert(PlHardTurboPlaylistItem item, PulseEncoder enc) throws Exception {
        byte[] loader = getLoader(LOADERS[item.binaryLoader]);
        // The loader's header names it LOADER, in a 10-character field, at $07CF with the loader's
        // own length.
        enc.addBlock(getHeader(0, "LOADER", 10, 0x7CF, loader.length));
        // As in Turbo ROM, the data block starts with the byte $FF.
        enc.addBlock(prefix(0xFF, loader));
        // Each segment's header carries the item's name in a 10-character field.
        addSegments(enc, analyze(item.inFile), item.silenceList, item.fname, 10);
    }
}
