package zenvavel.plugin.csturbo;

import java.nio.file.Files;
import java.nio.file.Paths;

import zenvavel.dtb.DOS2Binary;
import zenvavel.generator.PulseEncoder;
import zenvavel.plugin.AbstractPlugin;
import zenvavel.plugin.BinaryConvertor;

/**
 * What Turbo 2000 and Super Turbo share: both record files as a header block (flag $00, type,
 * 10-character name, load, length and run) followed by a data block (flag $FF and the bytes); they
 * differ in their speeds and loaders.
 */
public abstract class CsTurboPlugin extends AbstractPlugin<CsTurboPlaylistItem> {

    /**
     * Header type of a binary file.
     */
    public static final int TYPE_BINARY = 3;
    /**
     * Header type of a BASIC program.
     */
    public static final int TYPE_BASIC = 0;
    /**
     * Header type of the binary turbo file.
     */
    public static final int TYPE_BINTURBO = 4;

    private final String loaderPrefix;

    /**
     * Creates the plugin.
     *
     * @param name name of the plugin
     * @param superTurbo true for Super Turbo
     * @param loaderPrefix prefix of the plugin's loader resources
     * @param chainLoaderEnd last address of the chainloading loader
     * @param blockLoaderEnd last address of the blockloading loader
     */
    protected CsTurboPlugin(String name, boolean superTurbo, String loaderPrefix, int chainLoaderEnd, int blockLoaderEnd) {
        super(name, "CS", 10);
        this.loaderPrefix = loaderPrefix;
        panel = new CsTurboPluginPanel(this);
        // Chainloading and blockloading loaders both start at 0x700; only their end addresses
        // differ between the two plugins.
        binaryConvertors = new BinaryConvertor[]{
            new MonolithicBinaryConvertor(superTurbo, this),
            new ChainloadingBinaryConvertor(superTurbo, 0x700, chainLoaderEnd, this),
            new BlockloadingBinaryConvertor(superTurbo, 0x700, blockLoaderEnd, this)
        };
    }

    /**
     * Records a file: its header block and its data block.
     */
    private static void addRecord(PulseEncoder enc, int type, String name, int load, int run, byte[] data) {
        // The header goes out with flag $00 and the data with flag $FF; the header's length field
        // is always data.length.
        enc.addBlock(prefix(0x00, getHeader(type, name, 10, load, data.length, run)));
        enc.addBlock(prefix(0xFF, data));
    }

    private static int parse(String s) {
        // A blank field gives 0. Other text must be a decimal integer: "$700" or "0x700" throws
        // NumberFormatException, which convert passes on.
        return s.trim().isEmpty() ? 0 : Integer.parseInt(s.trim());
    }

    @Override
    protected void convert(CsTurboPlaylistItem item, PulseEncoder enc) throws Exception {
        // Only chainloading, blockloading and binary turbo look at this; monolithic, BASIC and
        // data never record a loader.
        boolean loader = (item.specialFlags & CsTurboPlaylistItem.SF_NO_BINARY_LOADER) == 0;
        switch (item.conversionType) {
            case CsTurboPlaylistItem.CV_MONOLITHIC:
                DOS2Binary.MonolithicConversionInfoCrate info = analyze(item.inFile).getMonolithicBinaryFileConversionInfo();
                addRecord(enc, TYPE_BINARY, item.fname, info.loadAddress, info.runAddress, info.data);
                break;
            case CsTurboPlaylistItem.CV_SEGMENTED_CHAIN:
                DOS2Binary chained = analyze(item.inFile);
                if (loader) {
                    // The loader is a binary named "LOADER" that loads and runs at 0x700, recorded
                    // before any segment.
                    addRecord(enc, TYPE_BINARY, "LOADER", 0x700, 0x700, getLoader(loaderPrefix + "_chain"));
                }
                // Counts only the segments that have an INIT address, so the n-th such segment
                // gets the n-th silence of the list.
                int init = 0;
                for (DOS2Binary.Segment s : chained.getSegments()) {
                    // Each segment is its own file with run address 0, recorded under the item's
                    // name.
                    addRecord(enc, TYPE_BINARY, item.fname, s.start, 0, s.data);
                    if (s.initAddress >= 0) {
                        // The silence comes after the record of the segment that has an INIT
                        // address.
                        enc.addSilence(item.silenceList.getSeconds(init++));
                    }
                }
                break;
            case CsTurboPlaylistItem.CV_SEGMENTED_BLOCK:
                DOS2Binary blocks = analyze(item.inFile);
                if (loader) {
                    addRecord(enc, TYPE_BINARY, "LOADER", 0x700, 0x700, getLoader(loaderPrefix + "_block"));
                }
                addSegments(enc, blocks, item.silenceList, null, 0);
                break;
            case CsTurboPlaylistItem.CV_BASIC:
                // A BASIC program is recorded as the raw bytes of the input file, with load and
                // run 0.
                addRecord(enc, TYPE_BASIC, item.fname, 0, 0, Files.readAllBytes(Paths.get(item.inFile)));
                break;
            case CsTurboPlaylistItem.CV_DATA:
                // Type, load and run are read from the item's text fields; the stored length field
                // is not used, because the header takes the file's size.
                addRecord(enc, parse(item.type), item.fname, parse(item.load), parse(item.run), Files.readAllBytes(Paths.get(item.inFile)));
                break;
            case CsTurboPlaylistItem.CV_BINTURBO:
                if (loader) {
                    addRecord(enc, TYPE_BINARY, "LOADER", 0x700, 0x700, getLoader(loaderPrefix + "_binturbo"));
                }
                addRecord(enc, TYPE_BINTURBO, item.fname, 0, 0, Files.readAllBytes(Paths.get(item.inFile)));
                break;
            default:
                // Any index outside the six CV_ constants stops the conversion here.
                throw new IllegalArgumentException("Unknown conversion type " + item.conversionType);
        }
    }
}
