/*
 * Playlist item that adds a name and two int settings, both defaulting to -1, to the paths, pulses
 * and silence list kept by AbstractPlayListItem. validate fills in defaults for the optional
 * fields and rejects an item that lacks an input path or pulses. saveToStream writes the base data
 * and then fname, conversionType and loader in that order, and loadFromStream reads them back in
 * the same order, so the two methods must change together.
 */
package zenvavel.plugin;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import zenvavel.SilenceList;
import zenvavel.generator.FullPulseCrate;
import zenvavel.playlist.AbstractPlayListItem;

/**
 * A simple playlist item holding input/output filespec, name, pulses and silence list
 */
public class SimplePlaylistItem extends AbstractPlayListItem {

    /**
     * toString returns this value.
     */
    public String fname = null;
    public int conversionType = -1; // used with plugin
    public int loader = -1; // used with plugin

    public SimplePlaylistItem(String inF, String outF, FullPulseCrate speed, String fname, SilenceList sList) {
        // Passes -1 for both conversionType and loader, the same values as the field defaults.
        this(inF, outF, speed, fname, sList, -1, -1);
    }

    public SimplePlaylistItem(String inF, String outF, FullPulseCrate speed, String fname, SilenceList sList, int cType, int ldr) {
        inFile = inF;
        outFile = outF;
        pulses = speed;
        silenceList = sList;
        this.fname = fname;
        conversionType = cType;
        loader = ldr;
    }

    public SimplePlaylistItem() {
    }

    @Override
    public String toString() {
        return fname;
    }

    @Override
    public boolean validate() {
        // validate changes the item as it checks it: a missing outFile becomes "", fname becomes
        // "NONAME" and silenceList becomes empty, and only a missing inFile or pulses makes it
        // return false.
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
        if (silenceList == null) {
            silenceList = new SilenceList();
        }
        return true;
    }

    @Override
    public AbstractPlayListItem getClonedCopy() {
        SilenceList silenceListCopy = null;
        FullPulseCrate pulsesCopy = null;

        // Null fields stay null in the copy instead of being copied.
        if (silenceList != null) {
            silenceListCopy = silenceList.getDeepCopy();
        }
        if (pulses != null) {
            pulsesCopy = pulses.getCopy();
        }
        SimplePlaylistItem item = new SimplePlaylistItem(inFile,
                outFile, pulsesCopy, fname, silenceListCopy, conversionType, loader);

        copyBasics(item);
        return item;
    }

    @Override
    public void saveToStream(DataOutputStream dos) throws Exception {
        saveBasics(dos);
        // fname must not be null here, because DataOutputStream.writeUTF rejects null; validate
        // supplies "NONAME".
        dos.writeUTF(fname);
        dos.writeInt(conversionType);
        dos.writeInt(loader);
    }

    @Override
    public void loadFromStream(DataInputStream dis, int version) throws Exception {
        // Reads in the same order saveToStream writes, and the version argument is not consulted.
        loadBasics(dis);
        fname = dis.readUTF();
        conversionType = dis.readInt();
        loader = dis.readInt();
    }
}
