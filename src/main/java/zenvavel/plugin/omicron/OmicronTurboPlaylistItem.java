/*
 * Playlist entry for an Omicron Turbo conversion. It holds the target name and one of the three
 * conversion variants, alongside the shared fields of AbstractPlayListItem. The item can be
 * validated, cloned, and written to or read from a data stream.
 */
package zenvavel.plugin.omicron;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import zenvavel.SilenceList;
import zenvavel.generator.FullPulseCrate;
import zenvavel.playlist.AbstractPlayListItem;

public class OmicronTurboPlaylistItem extends AbstractPlayListItem {

	public static final int CV_BINARY_BLOCKLOADING = 0;
	public static final int CV_BINARY_KILOBYTE_BLOCKS = 1;
	public static final int CV_BINARY_TWOKILOBYTE_BLOCKS = 2;

	/**
	 * Indexed by conversionType, so these entries must stay in the order of the CV_ constants.
	 */
	private static final String[] CONV_METHOD_STRINGS = {
		"Blockloading",
		"Kilobyte Blocks",
		"Twokilobyte Blocks",
	};

	public String fname = null;
	public int conversionType = 0;


	/**
	 * Creates an item.
	 */
	public OmicronTurboPlaylistItem(final String inF, final String outF, final FullPulseCrate speed, final String fname, final int conversionType, final SilenceList silenceList) {
		inFile = inF;
		outFile = outF;
		pulses = speed;
		this.fname = fname;
		this.conversionType = conversionType;
		this.silenceList = silenceList;
	}


	/**
	 * Creates an empty item for loadFromStream.
	 */
	public OmicronTurboPlaylistItem() {
	}


	@Override
	public String toString() {
		// conversionType must be 0, 1 or 2, otherwise the array lookup throws
		// ArrayIndexOutOfBoundsException.
		return CONV_METHOD_STRINGS[conversionType] + ": " + fname;
	}


	@Override
	public boolean validate() {
		// A missing input file or missing pulses makes the item invalid, while a missing output
		// file or name is replaced with a default.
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
		// This needs a non-null silence list and pulses, and it builds the clone from their copy
		// methods instead of sharing the references.
		final SilenceList silenceListCopy = silenceList.getDeepCopy();
		final FullPulseCrate pulsesCopy = pulses.getCopy();
		final OmicronTurboPlaylistItem item = new OmicronTurboPlaylistItem(inFile, outFile, pulsesCopy, fname, conversionType, silenceListCopy);
		copyBasics(item);
		return item;
	}


	@Override
	public void saveToStream(final DataOutputStream dos) throws Exception {
		// The write order here must match loadFromStream: base fields first, then the name, then
		// the conversion type.
		saveBasics(dos);

		dos.writeUTF(fname);
		dos.writeInt(conversionType);
	}


	@Override
	public void loadFromStream(final DataInputStream dis, final int version) throws Exception {
		loadBasics(dis);

		fname = dis.readUTF();
		conversionType = dis.readInt();
	}

}
