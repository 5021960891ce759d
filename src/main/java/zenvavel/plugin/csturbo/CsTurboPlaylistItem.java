/*
 * Playlist item for Turbo conversions. It holds one CV_* conversion type, header fields kept as
 * strings, and a specialFlags bitmask on top of the base item's files, pulses and silence list.
 * saveToStream writes the base fields, then conversionType, fname, type, load, length, run and
 * specialFlags. loadFromStream reads them back in the same order and skips specialFlags when the
 * stream version is 0. The no-argument constructor marks new items as version 1.
 */
package zenvavel.plugin.csturbo;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import zenvavel.SilenceList;
import zenvavel.generator.FullPulseCrate;
import zenvavel.playlist.AbstractPlayListItem;

public class CsTurboPlaylistItem extends AbstractPlayListItem
{

    /**
     * These values are written to saved streams as ints and read back into conversionType, so
     * renumbering them changes how saved items are interpreted.
     */
    public static final int CV_MONOLITHIC = 0;
    public static final int CV_SEGMENTED_CHAIN = 1;
    public static final int CV_SEGMENTED_BLOCK = 2;
    public static final int CV_BASIC = 3;
    public static final int CV_DATA = 4;
    public static final int CV_BINTURBO = 5;
    /**
     * A bit within specialFlags. None of the convertors shown here set it; each passes 0.
     */
    public static final int SF_NO_BINARY_LOADER = 0x01;

    /**
     * Package-private strings. The monolithic convertor fills type, load, run and length with "3"
     * and decimal numbers, while the segmented convertors leave them empty.
     */
    String fname;
    String type;
    String load;
    String length;
    String run;
    public int conversionType;
    public int specialFlags;

    public CsTurboPlaylistItem()
    {
        version = 1;
    }

    public CsTurboPlaylistItem(String inF, String outF, FullPulseCrate speed, String type, String fname, String load, String run, String length, int conversionType, SilenceList silenceList, int specialFlags)
    {
        // Calls the no-argument constructor first so that version is set to 1 before the fields
        // are filled.
        this();

        this.inFile = inF;
        this.outFile = outF;
        this.pulses = speed;

        this.fname = fname;
        this.load = load;
        this.run = run;
        this.length = length;
        this.type = type;

        this.conversionType = conversionType;
        this.silenceList = silenceList;

        this.specialFlags = specialFlags;
    }

    @Override
    public String toString()
    {
        // Only data items show load, run and length. Any conversionType outside the constants
        // yields an empty string.
        switch (conversionType) {
            case CV_BASIC:
                return "BASIC: " + fname;
            case CV_MONOLITHIC:
                return "Monolithic: " + fname;
            case CV_SEGMENTED_CHAIN:
                return "ChainLoading: " + fname;
            case CV_SEGMENTED_BLOCK:
                return "BlockLoading: " + fname;
            case CV_BINTURBO:
                return "Binary turbo: " + fname;
            case CV_DATA:
                return "Data: " + fname + "," + this.load + "," + this.run + "," + this.length;
        }

        return "";
    }

    public void appendParameter(String param)
    {
    }

    @Override
    public boolean validate()
    {
        // Input file and pulses are required; the other fields get defaults, as in the other
        // items.
        if (inFile == null || pulses == null) {
            return false;
        }
        // type, load, run and length get no defaults here. If any is null, saveToStream's writeUTF
        // throws NullPointerException.
        if (outFile == null) {
            outFile = "";
        }
        if (fname == null) {
            fname = "NONAME";
        }
        if (silenceList == null) {
            silenceList = new SilenceList();
        }
        return true;
    }

    @Override
    public AbstractPlayListItem getClonedCopy()
    {
        // The silence list and pulses are deep-copied so that editing the clone cannot change this
        // item. The strings are immutable and are shared. Both fields must be non-null here.
        SilenceList silenceListCopy = this.silenceList.getDeepCopy();
        FullPulseCrate pulsesCopy = this.pulses.getCopy();

        CsTurboPlaylistItem item = new CsTurboPlaylistItem(inFile, outFile, pulsesCopy, type, fname, load, run, length, conversionType, silenceListCopy, specialFlags);

        // copyBasics is called on the new item after construction.
        copyBasics(item);

        return item;
    }

    @Override
    public void saveToStream(DataOutputStream dos) throws Exception
    {
        // The write order must match loadFromStream field for field; note that length comes before
        // run.
        saveBasics(dos);
        dos.writeInt(conversionType);
        dos.writeUTF(fname);
        dos.writeUTF(type);
        dos.writeUTF(load);
        dos.writeUTF(length);
        dos.writeUTF(run);
        dos.writeInt(specialFlags);
    }

    @Override
    public void loadFromStream(DataInputStream dis, int version) throws Exception
    {
        // version is the parameter, not the field. For streams with version 0, specialFlags keeps
        // its default of 0.
        loadBasics(dis);
        conversionType = dis.readInt();
        fname = dis.readUTF();
        type = dis.readUTF();
        load = dis.readUTF();
        length = dis.readUTF();
        run = dis.readUTF();
        if (version > 0) {
            specialFlags = dis.readInt();
        }
    }
}
