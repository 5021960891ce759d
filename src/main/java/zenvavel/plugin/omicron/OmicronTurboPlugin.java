package zenvavel.plugin.omicron;

import java.nio.file.Files;
import java.nio.file.Paths;

import javax.swing.JPanel;

import zenvavel.Zenvavel;
import zenvavel.generator.PulseEncoder;
import zenvavel.playlist.AbstractPlayListItem;
import zenvavel.plugin.AbstractPlugin;
import zenvavel.plugin.BinaryConvertor;
import zenvavel.plugin.ChoicePluginPanel;
import zenvavel.plugin.InOutProvider;

/**
 * Omicron Turbo: the binary loader, then one block a segment (blockloading) or the file in blocks
 * of 1 kB or 2 kB, each a 16-bit count of its valid bytes and 1022 or 2046 bytes of the file.
 */
public class OmicronTurboPlugin extends AbstractPlugin {

    private static final String[] LOADERS = {"omicron_block", "omicron_1k", "omicron_2k"};

    private final ChoicePluginPanel panel;
    private InOutProvider ioProvider;

    /**
     * Creates the plugin.
     */
    public OmicronTurboPlugin() {
        super("Omicron Turbo", "PL", 10);
        panel = new ChoicePluginPanel(this, "Conversion:", new String[]{"Blockloading", "Kilobyte Blocks", "Twokilobyte Blocks"});
        binaryConvertors = new BinaryConvertor[]{
            new OmicronBlockloadingBinaryConvertor(0x700, 0x8FF, this),
            new OmicronKilobyteBlocksBinaryConvertor(0x700, 0x8FF, 0x900, 0xCFF, this, OmicronTurboPlaylistItem.CV_BINARY_KILOBYTE_BLOCKS),
            new OmicronKilobyteBlocksBinaryConvertor(0x700, 0x8FF, 0x900, 0x10FF, this, OmicronTurboPlaylistItem.CV_BINARY_TWOKILOBYTE_BLOCKS)
        };
    }

    @Override
    public JPanel getItemPanel() {
        return panel;
    }

    @Override
    public void setIOProvider(InOutProvider provider) {
        ioProvider = provider;
        panel.setIOProvider(provider);
    }

    @Override
    public void fillPanel(AbstractPlayListItem item) {
        OmicronTurboPlaylistItem oi = (OmicronTurboPlaylistItem) item;
        panel.fill(oi.fname, oi.conversionType, oi.silenceList);
    }

    @Override
    public void resetPanel() {
        panel.clear();
    }

    @Override
    public String validateItemOnPanel() {
        return null;
    }

    @Override
    public AbstractPlayListItem getItemFromPanel() {
        OmicronTurboPlaylistItem item = new OmicronTurboPlaylistItem(ioProvider.getInFile(), ioProvider.getOutFile(), ioProvider.getPulses(),
                panel.getFileName(), panel.getChoice(), panel.getSilenceList());
        item.pluginClass = Zenvavel.pluginManager.getPluginClassName(this);
        return item;
    }

    @Override
    public int[] convertItem(AbstractPlayListItem api, int sampleRate) throws Exception {
        OmicronTurboPlaylistItem item = (OmicronTurboPlaylistItem) api;
        PulseEncoder enc = new PulseEncoder(item.pulses, sampleRate);
        enc.addBlock(getLoader(LOADERS[item.conversionType]));
        if (item.conversionType == OmicronTurboPlaylistItem.CV_BINARY_BLOCKLOADING) {
            addSegments(enc, analyze(item.inFile), item.silenceList, null, 0);
        } else {
            analyze(item.inFile);
            byte[] file = Files.readAllBytes(Paths.get(item.inFile));
            int userDataLength = item.conversionType == OmicronTurboPlaylistItem.CV_BINARY_KILOBYTE_BLOCKS ? 1022 : 2046;
            for (int pos = 0; pos < file.length; pos += userDataLength) {
                int n = Math.min(userDataLength, file.length - pos);
                byte[] block = new byte[userDataLength + 2];
                block[0] = (byte) n;
                block[1] = (byte) (n >> 8);
                System.arraycopy(file, pos, block, 2, n);
                enc.addBlock(block);
            }
        }
        return enc.getInstructions();
    }
}
