/*
 * Records an Omicron Turbo item as a loader block followed by its data. The constructor sets up
 * the choice panel and three binary convertors. convert uses the item's conversion type as the
 * index into LOADERS, and also to choose between segment blocks and fixed-size blocks. The order
 * of the panel choices, LOADERS and the convertors must therefore stay matched.
 */
package zenvavel.plugin.omicron;

import java.nio.file.Files;
import java.nio.file.Paths;

import zenvavel.generator.PulseEncoder;
import zenvavel.plugin.AbstractPlugin;
import zenvavel.plugin.BinaryConvertor;
import zenvavel.plugin.ChoicePluginPanel;

/**
 * Omicron Turbo: the binary loader, then one block a segment (blockloading) or the file in blocks
 * of 1 kB or 2 kB, each a 16-bit count of its valid bytes and 1022 or 2046 bytes of the file.
 */
public class OmicronTurboPlugin extends AbstractPlugin<OmicronTurboPlaylistItem> {

    private static final String[] LOADERS = {"omicron_block", "omicron_1k", "omicron_2k"};

    /**
     * Creates the plugin.
     */
    public OmicronTurboPlugin() {
        super("Omicron Turbo", "PL", 10);
        panel = new ChoicePluginPanel<>(this, "Conversion:", new String[]{"Blockloading", "Kilobyte Blocks", "Twokilobyte Blocks"},
                OmicronTurboPlaylistItem::new, i -> i.fname, i -> i.conversionType);
        binaryConvertors = new BinaryConvertor[]{
            new OmicronBlockloadingBinaryConvertor(0x700, 0x8FF, this),
            new OmicronKilobyteBlocksBinaryConvertor(0x700, 0x8FF, 0x900, 0xCFF, this, OmicronTurboPlaylistItem.CV_BINARY_KILOBYTE_BLOCKS),
            new OmicronKilobyteBlocksBinaryConvertor(0x700, 0x8FF, 0x900, 0x10FF, this, OmicronTurboPlaylistItem.CV_BINARY_TWOKILOBYTE_BLOCKS)
        };
    }

    @Override
    protected void convert(OmicronTurboPlaylistItem item, PulseEncoder enc) throws Exception {
        // Every mode records its loader before any data.
        enc.addBlock(getLoader(LOADERS[item.conversionType]));
        if (item.conversionType == OmicronTurboPlaylistItem.CV_BINARY_BLOCKLOADING) {
            addSegments(enc, analyze(item.inFile), item.silenceList, null, 0);
            return;
        }
        analyze(item.inFile);
        byte[] file = Files.readAllBytes(Paths.get(item.inFile));
        // Two bytes of each block hold the count, so every block is 1024 or 2048 bytes long.
        int userDataLength = item.conversionType == OmicronTurboPlaylistItem.CV_BINARY_KILOBYTE_BLOCKS ? 1022 : 2046;
        for (int pos = 0; pos < file.length; pos += userDataLength) {
            // Only the last block can be short, and its unused bytes stay zero; e.g. 2500 bytes
            // split into 1022-byte parts give counts 1022, 1022 and 456.
            int n = Math.min(userDataLength, file.length - pos);
            byte[] block = new byte[userDataLength + 2];
            // The count goes low byte first.
            block[0] = (byte) n;
            block[1] = (byte) (n >> 8);
            System.arraycopy(file, pos, block, 2, n);
            enc.addBlock(block);
        }
    }
}
