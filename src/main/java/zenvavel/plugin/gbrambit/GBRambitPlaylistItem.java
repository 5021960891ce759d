package zenvavel.plugin.gbrambit;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import zenvavel.SilenceList;
import zenvavel.generator.FullPulseCrate;
import zenvavel.playlist.AbstractPlayListItem;
import zenvavel.plugin.SimplePlaylistItem;

/**
 * Rambit Turbo Tape playlist item: a name, the conversion type, a silence list, the loader, the
 * identification byte that starts each block and special flags.
 */
public class GBRambitPlaylistItem extends SimplePlaylistItem {

    /**
     * Segmented binary conversion.
     */
    public static final int CV_SEGMENTED = 1;

    /**
     * Byte that starts every block.
     */
    public int idByte;
    /**
     * Special flags, none defined.
     */
    public int specialFlags;

    /**
     * Creates an item.
     *
     * @param inF input file
     * @param outF output file
     * @param speed pulses
     * @param fname name
     * @param conversionType conversion type
     * @param sList silence list
     * @param loader loader
     * @param idByte byte that starts every block
     * @param specialFlags special flags
     */
    public GBRambitPlaylistItem(String inF, String outF, FullPulseCrate speed, String fname, int conversionType, SilenceList sList, int loader, int idByte, int specialFlags) {
        // The base constructor takes the silence list before the conversion type, the reverse of
        // this constructor's order.
        super(inF, outF, speed, fname, sList, conversionType, loader);
        this.idByte = idByte;
        this.specialFlags = specialFlags;
    }

    /**
     * Creates an empty item for loadFromStream.
     */
    public GBRambitPlaylistItem() {
    }

    @Override
    public String toString() {
        return "Rambit: " + fname;
    }

    @Override
    public AbstractPlayListItem getClonedCopy() {
        // The clone takes copies of the pulses and the silence list, then copyBasics fills in the
        // fields the constructor does not take.
        GBRambitPlaylistItem item = new GBRambitPlaylistItem(inFile, outFile, pulses.getCopy(), fname, conversionType, silenceList.getDeepCopy(), loader, idByte, specialFlags);
        copyBasics(item);
        return item;
    }

    @Override
    public void saveToStream(DataOutputStream dos) throws Exception {
        // The field order here must match loadFromStream: the base fields, then idByte, then
        // specialFlags, each as a 4-byte int.
        super.saveToStream(dos);
        dos.writeInt(idByte);
        dos.writeInt(specialFlags);
    }

    @Override
    public void loadFromStream(DataInputStream dis, int version) throws Exception {
        // Reads in the order saveToStream writes; a mismatch shifts every later field.
        super.loadFromStream(dis, version);
        idByte = dis.readInt();
        specialFlags = dis.readInt();
    }
}
