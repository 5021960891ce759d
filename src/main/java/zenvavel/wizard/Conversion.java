package zenvavel.wizard;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;

import zenvavel.SilenceList;
import zenvavel.Zenvavel;
import zenvavel.dtb.DOS2Binary;
import zenvavel.dtb.DOS2BinaryException;
import zenvavel.dtb.DOS2BinaryProcessingException;
import zenvavel.generator.FullPulseCrate;
import zenvavel.playlist.AbstractPlayListItem;
import zenvavel.plugin.BinaryConvertor;
import zenvavel.plugin.Plugin;
import zenvavel.plugin.TapeImageConvertor;
import zenvavel.tapeimage.TapeImage;

/**
 * A way to convert one file offered by the Wizard and used by Batch: a binary convertor with the
 * analysed binary, or a tape image convertor with the read image.
 */
public class Conversion {

    /**
     * Exactly one pair is set: binaryConvertor with binary, or imageConvertor with image. Every
     * method picks its branch by testing binaryConvertor for null.
     */
    private final BinaryConvertor binaryConvertor;
    private final DOS2Binary binary;
    private final TapeImageConvertor imageConvertor;
    private final TapeImage image;
    private final int modification;

    private Conversion(BinaryConvertor bc, DOS2Binary bin, TapeImageConvertor tc, TapeImage img, int modification) {
        this.binaryConvertor = bc;
        this.binary = bin;
        this.imageConvertor = tc;
        this.image = img;
        this.modification = modification;
    }

    /**
     * Finds the conversions of every plugin that accept the file and, for binaries, the recorder
     * modification; those that exhaust the modification come first.
     *
     * @param file a DOS 2 binary or a CAS tape image
     * @param modification recorder modification
     * @return the conversions
     * @throws IOException when the file cannot be read or is neither a binary nor a tape image
     */
    public static ArrayList<Conversion> find(String file, int modification) throws IOException {
        ArrayList<Conversion> found = new ArrayList<>();
        DOS2Binary bin = new DOS2Binary(file);
        try {
            // Only a DOS2BinaryException falls back to reading a tape image; any other failure
            // leaves this method without trying the image.
            bin.analyzeFromFile();
        } catch (DOS2BinaryException e) {
            TapeImage img;
            try {
                img = new TapeImage(file);
            } catch (IOException ie) {
                // Both reasons go into one message so the user can see why each reading failed.
                throw new IOException("The file is neither a binary file (" + e.getMessage() + ") nor a tape image (" + ie.getMessage() + ")");
            }
            for (Plugin p : Zenvavel.pluginManager.getPlugins()) {
                for (TapeImageConvertor tc : p.getTapeImageConvertors()) {
                    if (tc.acceptsTapeImage(img)) {
                        // Image conversions do not check the modification, and they are returned
                        // unsorted; none of them exhausts a modification anyway.
                        found.add(new Conversion(null, null, tc, img, modification));
                    }
                }
            }
            // The list may be empty when no plugin accepts the file.
            return found;
        }
        for (Plugin p : Zenvavel.pluginManager.getPlugins()) {
            for (BinaryConvertor bc : p.getBinaryConvertors()) {
                if (bc.acceptsRecorderModification(modification) && bc.acceptsBinary(bin)) {
                    found.add(new Conversion(bc, bin, null, null, modification));
                }
            }
        }
        // false sorts before true, so negating puts the exhausting conversions first. List.sort is
        // stable, so plugin order is kept within each group.
        found.sort(Comparator.comparing(c -> !c.exhaustsModification()));
        return found;
    }

    /**
     * Tells whether the conversion is the fastest the recorder modification allows.
     *
     * @return true when it exhausts the modification
     */
    public boolean exhaustsModification() {
        return binaryConvertor != null && binaryConvertor.exhaustsRecorderModification(modification);
    }

    /**
     * Returns the name of the conversion.
     *
     * @return description
     */
    public String getDescription() {
        return binaryConvertor != null ? binaryConvertor.getDescription() : imageConvertor.getDescription();
    }

    /**
     * Returns the number of blocks the conversion records.
     *
     * @return block count
     */
    public int getBlockCount() {
        // Binaries count pilot tones, while images count the image's length.
        return binaryConvertor != null ? binaryConvertor.getPilotToneCount(binary) : imageConvertor.getLength(image);
    }

    /**
     * Tells whether a binary loader is recorded first.
     *
     * @return true with a loader
     */
    public boolean hasLoader() {
        return binaryConvertor != null && binaryConvertor.hasLoader();
    }

    /**
     * Returns the speeds to choose from, none when the conversion needs no pulses.
     *
     * @return speeds
     */
    public FullPulseCrate[] getSpeeds() {
        if (binaryConvertor == null || !binaryConvertor.requiresPulses()) {
            // Returns an empty array rather than null, so the pulses combo box gets an empty
            // model.
            return new FullPulseCrate[0];
        }
        return binaryConvertor.getSpeeds(modification);
    }

    /**
     * Makes the validated playlist item.
     *
     * @param inFile input file
     * @param outFile output file
     * @param speed pulses, null when the conversion needs none
     * @return the item
     * @throws DOS2BinaryProcessingException when the binary cannot be converted this way
     */
    public AbstractPlayListItem getPlaylistItem(String inFile, String outFile, FullPulseCrate speed) throws DOS2BinaryProcessingException {
        AbstractPlayListItem item = binaryConvertor != null
                ? binaryConvertor.getPlaylistItem(binary, inFile, outFile, speed == null ? FullPulseCrate.getEmpty() : speed, new SilenceList())
                : imageConvertor.getPlayListItem(image, inFile, outFile);
        // A validation failure uses the same exception type as a failed conversion, so callers
        // need only one handler.
        if (!item.validate()) {
            throw new DOS2BinaryProcessingException("The playlist item is invalid.");
        }
        return item;
    }
}
