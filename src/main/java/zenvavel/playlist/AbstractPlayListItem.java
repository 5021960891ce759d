package zenvavel.playlist;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import zenvavel.SilenceList;
import zenvavel.generator.FullPulseCrate;

/**
 * One item of the playlist: what to convert, where to write it, with which plugin and speed.
 */
public abstract class AbstractPlayListItem {

    /**
     * Input file.
     */
    public String inFile;
    /**
     * Output file.
     */
    public String outFile;
    /**
     * Speed.
     */
    public FullPulseCrate pulses;
    /**
     * Silences after INIT segments.
     */
    public SilenceList silenceList;
    /**
     * Class name of the plugin that converts the item.
     */
    public String pluginClass;
    /**
     * Version of the item's stream format.
     */
    public int version = 0;

    /**
     * Checks the item and fills defaults for missing optional fields.
     *
     * @return true when the item can be converted
     */
    public abstract boolean validate();

    /**
     * Returns an independent copy.
     *
     * @return copy
     */
    public abstract AbstractPlayListItem getClonedCopy();

    /**
     * Writes the item.
     *
     * @param dos stream
     * @throws Exception on a write error
     */
    public abstract void saveToStream(DataOutputStream dos) throws Exception;

    /**
     * Reads the item.
     *
     * @param dis stream
     * @param version version of the stream format the item was written with
     * @throws Exception on a read error
     */
    public abstract void loadFromStream(DataInputStream dis, int version) throws Exception;

    /**
     * Writes the fields common to all items; a null silence list is written as an empty one.
     *
     * @param dos stream
     * @throws IOException on a write error
     */
    protected void saveBasics(DataOutputStream dos) throws IOException {
        // The order here is the stream format, matched by loadBasics; version is not written here.
        // writeUTF throws on a null file name or plugin class.
        dos.writeUTF(inFile);
        dos.writeUTF(outFile);
        dos.writeUTF(pluginClass);
        pulses.saveToStream(dos);
        dos.writeUTF(silenceList == null ? "" : silenceList.toString());
    }

    /**
     * Reads the fields written by {@link #saveBasics}.
     *
     * @param dis stream
     * @throws IOException on a read error
     */
    protected void loadBasics(DataInputStream dis) throws IOException {
        // Reads in saveBasics order; a change to one must be made in both.
        inFile = dis.readUTF();
        outFile = dis.readUTF();
        pluginClass = dis.readUTF();
        pulses = FullPulseCrate.loadFromStream(dis);
        silenceList = SilenceList.createFromString(dis.readUTF());
    }

    /**
     * Copies the plugin and the version to another item.
     *
     * @param item the copy
     */
    protected void copyBasics(AbstractPlayListItem item) {
        // Only these two fields are copied here; files, pulses and silence list are not touched.
        item.pluginClass = pluginClass;
        item.version = version;
    }
}
