/*
 * Checks whether a DOS 2 binary can be split into fixed-size Omicron Turbo blocks and builds the
 * playlist item for it. The conversionType chosen at construction selects 1022 or 2046 user bytes
 * per block, and that choice drives both the pilot tone count and the description. A binary is
 * accepted only if it covers neither the ldrStart..ldrEnd range nor the blkStart..blkEnd range.
 * Speeds come from the pulse cache under the fixed Omicron plugin class name.
 */
package zenvavel.plugin.omicron;

import java.io.File;

import zenvavel.SilenceList;
import zenvavel.Zenvavel;
import zenvavel.dtb.DOS2Binary;
import zenvavel.generator.FullPulseCrate;
import zenvavel.playlist.AbstractPlayListItem;
import zenvavel.plugin.BinaryConvertor;
import zenvavel.plugin.Plugin;

/**
 * Omicron Turbo convertor for Atari binaries which are
 * split into 1 kB or 2 kB blocks.
 */
public class OmicronKilobyteBlocksBinaryConvertor implements BinaryConvertor {

	private final int ldrStart;
	private final int ldrEnd;
	private final int blkStart;
	private final int blkEnd;
	private final OmicronTurboPlugin plugin;
	/**
	 * Any value other than CV_BINARY_KILOBYTE_BLOCKS is handled as the two-kilobyte variant here,
	 * and the value is passed unchanged to the playlist item.
	 */
	private final int conversionType;


	/**
	 * Constructor
	 */
	public OmicronKilobyteBlocksBinaryConvertor(final int ldrStart, final int ldrEnd, final int blkStart, final int blkEnd, final OmicronTurboPlugin plugin, final int conversionType) {
		this.ldrStart = ldrStart;
		this.ldrEnd = ldrEnd;
		this.blkStart = blkStart;
		this.blkEnd = blkEnd;
		this.plugin = plugin;
		this.conversionType = conversionType;
	}

	@Override
	public boolean acceptsBinary(final DOS2Binary bf) {
		if (bf.coversMemory(ldrStart, ldrEnd)) {
			return false;
		}
		// Both ranges are checked, so covering either one is enough to reject the binary.
		if (bf.coversMemory(blkStart, blkEnd)) {
			return false;
		}
		return true;
	}


	@Override
	public int getPilotToneCount(final DOS2Binary bf) {
		// Every conversion type other than kilobyte blocks gets 2046 user bytes per block.
		final int userDataLength = (conversionType == OmicronTurboPlaylistItem.CV_BINARY_KILOBYTE_BLOCKS) ? 1022 : 2046;

		final int len = bf.getFileLength();
		// This is the rounded-up block count plus one: a 3000-byte file with 1022-byte blocks
		// gives 2 full blocks, the 956-byte remainder adds a third, and the extra tone makes 4,
		// while an empty file gives 1.
		int cnt = bf.getFileLength() / userDataLength;
		if (len % userDataLength != 0) {
			cnt++;
		}
		cnt++;
		return cnt;
	}


	@Override
	public String getDescription() {
		if (conversionType == OmicronTurboPlaylistItem.CV_BINARY_KILOBYTE_BLOCKS) {
			return "Omicron Turbo - Kilobyte Blocks";
		}
		return "Omicron Turbo - Twokilobyte Blocks";
	}


	@Override
	public boolean hasLoader() {
		return true;
	}


	@Override
	public AbstractPlayListItem getPlaylistItem(final DOS2Binary bf, final String inFileName, final String outFileName, final FullPulseCrate speed, final SilenceList silenceList) {
		final File f = new File(inFileName);
		final String sName = plugin.createFileName(f.getName());

		// The item receives the same conversionType, so its label and saved state name the same
		// variant.
		final OmicronTurboPlaylistItem ri = new OmicronTurboPlaylistItem(inFileName, outFileName, speed, sName, conversionType, silenceList);
		ri.pluginClass = Zenvavel.pluginManager.getPluginClassName(plugin);

		return ri;
	}


	@Override
	public FullPulseCrate[] getSpeeds(final int recorderModification) {
		return Zenvavel.pulseCache.getPulsesForPlugin("zenvavel.plugin.omicron.OmicronTurboPlugin");
	}


	@Override
	public boolean acceptsRecorderModification(final int recorderModification) {
		// Accepts modifications 0 through 7 and 9, so 8 and any other value are rejected.
		if (
				(recorderModification == 1) ||
				(recorderModification == 0) ||
				(recorderModification == 6) ||
				(recorderModification == 4) ||
				(recorderModification == 7) ||
				(recorderModification == 9) ||
				(recorderModification == 3) ||
				(recorderModification == 2) ||
				(recorderModification == 5)
		){
			return true;
		}
		return false;
	}


	@Override
	public boolean exhaustsRecorderModification(final int recorderModification) {
		// Every accepted modification is also reported as exhausted.
		return acceptsRecorderModification(recorderModification);
	}


	@Override
	public boolean requiresPulses() {
		return true;
	}


	@Override
	public Plugin getParentPlugin() {
		return plugin;
	}
}
