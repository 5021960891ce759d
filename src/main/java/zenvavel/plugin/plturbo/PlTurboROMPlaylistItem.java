/*
 * Holds one Turbo ROM conversion: the inherited file, pulse and silence data, plus a header name
 * and a conversion-type code from 0 to 2. The code indexes the display prefix used by toString.
 * saveToStream and loadFromStream add the name and then the code after the base fields, in the
 * same order.
 */
package zenvavel.plugin.plturbo;

import zenvavel.SilenceList;
import zenvavel.generator.FullPulseCrate;
import zenvavel.playlist.AbstractPlayListItem;

public class PlTurboROMPlaylistItem extends AbstractPlayListItem {
	
	public static final int CV_COMPATIBLE_BINARY = 0;
	public static final int CV_BINARY = 1;
	public static final int CV_BASIC = 2;
	
	public String fname = null;
	public int conversionType = CV_COMPATIBLE_BINARY;
	
	/**
	 * Indexed by conversionType, so any value outside 0 to 2 makes toString throw
	 * ArrayIndexOutOfBoundsException.
	 */
	private static final String[] conversionTypeStrings = {
		"[trCB]", "[B]", "[BAS]"
	};
	
	public PlTurboROMPlaylistItem(String inF, String outF, FullPulseCrate speed,
			String fname, int conversionType, SilenceList silenceList) {
		this.inFile = inF;
		this.outFile = outF;
		this.pulses = speed;
		this.fname = fname;
		this.conversionType = conversionType;
		this.silenceList = silenceList;
	}
	
	public PlTurboROMPlaylistItem() {
		
	}
	
	@Override
	public String toString() {
		// For example, conversionType 2 with fname "GAME" gives "[BAS]GAME".
		return conversionTypeStrings[conversionType] + fname;
	}
	
	@Override
	public boolean validate() {
		if (inFile == null)
			return false;
		if (outFile == null)
			outFile = "";
		if (fname == null)
			fname = "NONAME";
		if (pulses == null)
			return false;
		return true;
	}
	
	@Override
	public AbstractPlayListItem getClonedCopy() {
		// Both silenceList and pulses must be non-null here. Copying them keeps later edits to the
		// clone from reaching the original.
		SilenceList silenceListCopy = silenceList.getDeepCopy();
		FullPulseCrate pulsesCopy = pulses.getCopy();
		
		PlTurboROMPlaylistItem item = new PlTurboROMPlaylistItem(inFile, outFile, pulsesCopy,
			fname, conversionType, silenceListCopy);
		
		copyBasics(item);
		return item;
	}
	
	@Override
	public void saveToStream(java.io.DataOutputStream dos)
			throws Exception {
		saveBasics(dos);
		// DataOutputStream.writeUTF throws NullPointerException on null, so fname must be set, as
		// validate ensures. loadFromStream reads these two fields back in the same order.
		dos.writeUTF(fname);
		dos.writeInt(conversionType);
	}
	
	@Override
	public void loadFromStream(java.io.DataInputStream dis, int version)
			throws Exception {
		loadBasics(dis);
		fname = dis.readUTF();
		conversionType = dis.readInt();
	}
	
}
