package zenvavel.plugin.plturbo;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.Predicate;

import zenvavel.dtb.DOS2Binary;
import zenvavel.generator.PulseEncoder;
import zenvavel.plugin.AbstractPlugin;
import zenvavel.plugin.BinaryConvertor;
import zenvavel.plugin.ChoicePluginPanel;

/**
 * Turbo ROM: a file is a header block (name, load, length, run) and a data block. A compatible
 * binary is loaded by the ROM itself; other binaries are recorded after a binary loader file as
 * one block a segment; BASIC programs are recorded as they are.
 */
public class PlTurboROMPlugin extends AbstractPlugin<PlTurboROMPlaylistItem> {

    /**
     * Creates the plugin.
     */
    public PlTurboROMPlugin() {
        super("Turbo ROM", "PL", 10);
        panel = new ChoicePluginPanel<>(this, "Conversion:", new String[]{"Compatible binary", "Binary", "BASIC"},
                PlTurboROMPlaylistItem::new, i -> i.fname, i -> i.conversionType);
        binaryConvertors = new BinaryConvertor[]{new PlTurboROMBinaryConvertor(this, "Turbo ROM - Compatible Binary")};
    }

    /**
     * Returns the check of binaries the ROM loads itself: one block of data with a RUN address
     * that leaves the ROM's buffer at $0400-$05FF alone.
     *
     * @return the check
     */
    public Predicate<DOS2Binary> getTurboROMCompatibilityCheck() {
        // A negative run address means none. Any byte in $0400-$05FF rules the binary out.
        return b -> b.isMonolithic() && b.getRunAddress() >= 0 && !b.coversMemory(0x400, 0x5FF);
    }

    private static void addFile(PulseEncoder enc, String name, int load, int run, byte[] data) {
        // The name goes in a 10-character field. The header holds the load address, the data
        // length and the run address.
        enc.addBlock(getHeader(0, name, 10, load, data.length, run));
        // The data block starts with the byte $FF.
        enc.addBlock(prefix(0xFF, data));
    }

    @Override
    protected void convert(PlTurboROMPlaylistItem item, PulseEncoder enc) throws Exception {
        switch (item.conversionType) {
            case PlTurboROMPlaylistItem.CV_COMPATIBLE_BINARY:
                // Only the compatible binary comes out as one file, loaded by the ROM itself.
                DOS2Binary.MonolithicConversionInfoCrate info = analyze(item.inFile).getMonolithicBinaryFileConversionInfo();
                addFile(enc, item.fname, info.loadAddress, info.runAddress, info.data);
                break;
            case PlTurboROMPlaylistItem.CV_BINARY:
                DOS2Binary bin = analyze(item.inFile);
                // The loader file is loaded and run at $0700. The segments follow it as blocks.
                addFile(enc, "LOADER", 0x700, 0x700, getLoader("turborom_binary"));
                addSegments(enc, bin, item.silenceList, null, 0);
                break;
            default:
                // BASIC and any other type: the raw file bytes, with load and run addresses 0.
                addFile(enc, item.fname, 0, 0, Files.readAllBytes(Paths.get(item.inFile)));
        }
    }
}
