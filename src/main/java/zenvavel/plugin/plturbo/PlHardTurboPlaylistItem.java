/*
 * Playlist entry that stores the header name and the loader variant for a binary conversion on top
 * of the common AbstractPlayListItem fields, and reads and writes them to a data stream in a fixed
 * order.
 */
package zenvavel.plugin.plturbo;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import zenvavel.SilenceList;
import zenvavel.generator.FullPulseCrate;
import zenvavel.playlist.AbstractPlayListItem;

public class PlHardTurboPlaylistItem extends AbstractPlayListItem {

    public static final int CV_BINARY_HT = 0;
    
    /**
     * Indexed by binaryLoader in toString, so only 0 ([HT]) and 1 ([HT+]) can be displayed.
     */
    private static final String[] METHOD_STRINGS = new String[] {"[HT]","[HT+]"};

    public String fname = null;
    public int binaryLoader = 0;

    public PlHardTurboPlaylistItem(String inF, String outF, FullPulseCrate speed, 
            String fname, int binaryLoader, SilenceList silenceList) {
        inFile = inF;
        outFile = outF;
        pulses = speed;
        this.fname = fname;
        this.binaryLoader = binaryLoader;
        this.silenceList = silenceList;
    }

    /**
     * No-argument form whose fields stay at their defaults until loadFromStream fills them.
     */
    public PlHardTurboPlaylistItem() {
    }

    @Override
    public String toString() {
        return METHOD_STRINGS[binaryLoader] + fname;
    }

    /**
     * Fills in defaults where it can: an empty output file and the name "NONAME". It fails only
     * when the input file or the pulses are missing.
     */
    @Override
    public boolean validate() {
        if (inFile == null) {
            return false;
        }
        if (outFile == null) {
            outFile = "";
        }
        if (fname == null) {
            fname = "NONAME";
        }
        if (pulses == null) {
            return false;
        }
        return true;
    }

    @Override
    public AbstractPlayListItem getClonedCopy() {
        // The silence list and pulses are copied so edits to the clone do not reach this item.
        // Both must be non-null here.
        SilenceList silenceListCopy = silenceList.getDeepCopy();
        FullPulseCrate pulsesCopy = pulses.getCopy();
        PlHardTurboPlaylistItem item = new PlHardTurboPlaylistItem(inFile, outFile, pulsesCopy ,fname,
        binaryLoader,silenceListCopy);
        copyBasics(item);
        return item;
    }

    /**
     * Field order must match loadFromStream: basics first, then fname as UTF, then binaryLoader as
     * an int. writeUTF throws on a null fname.
     */
    @Override
    public void saveToStream(DataOutputStream dos) throws Exception {
        saveBasics(dos);
        dos.writeUTF(fname);
        dos.writeInt(binaryLoader);
    }

    /**
     * The version argument is not used for these two fields, so every version reads them the same
     * way.
     */
    @Override
    public void loadFromStream(DataInputStream dis, int version) throws Exception {
        loadBasics(dis);
        fname = dis.readUTF();
        binaryLoader = dis.readInt();
    }

}
