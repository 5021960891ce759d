/*
 * Checks whether a DOS 2 binary suits Omicron Turbo block loading and builds the matching playlist
 * item. A binary qualifies when it leaves the ldrStart..ldrEnd range from the constructor
 * uncovered and has at most 62 segments, counting those with and without vectors. The same segment
 * total sets the pilot tone count. Speeds come from the pulse cache under the fixed Omicron plugin
 * class name rather than depending on the recorder modification.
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
 * Omicron Turbo convertor for all block-loaded Atari binaries.
 */
public class OmicronBlockloadingBinaryConvertor implements BinaryConvertor {

	private final int ldrStart;
	private final int ldrEnd;
	private final OmicronTurboPlugin plugin;


	/**
	 * Constructor
	 */
	public OmicronBlockloadingBinaryConvertor(final int ldrStart, final int ldrEnd, final OmicronTurboPlugin plugin) {
		this.ldrStart = ldrStart;
		this.ldrEnd = ldrEnd;
		this.plugin = plugin;
	}

	@Override
	public boolean acceptsBinary(final DOS2Binary bf) {
		if (bf.coversMemory(ldrStart, ldrEnd)) {
			return false;
		}
		// A total above 62 segments is rejected, while exactly 62 is still accepted.
		if (bf.getSegmentWithoutVectorCount() + bf.getSegmentWithVectorCount() > 62) {
			return false;
		}
		return true;
	}


	@Override
	public int getPilotToneCount(final DOS2Binary bf) {
		// The count is segments with and without vectors plus one, with a negative sum clamped to
		// zero first, so five segments give six tones and a negative sum gives one.
		int cnt = bf.getSegmentWithoutVectorCount() + bf.getSegmentWithVectorCount();
		if (cnt < 0) {
			cnt = 0;
		}
		cnt++;
		return cnt;
	}


	@Override
	public String getDescription() {
		return "Omicron Turbo - Blockloading";
	}


	@Override
	public boolean hasLoader() {
		return true;
	}


	@Override
	public AbstractPlayListItem getPlaylistItem(final DOS2Binary bf, final String inFileName, final String outFileName, final FullPulseCrate speed, final SilenceList silenceList) {
		final File f = new File(inFileName);
		final String sName = plugin.createFileName(f.getName());

		final OmicronTurboPlaylistItem ri = new OmicronTurboPlaylistItem(inFileName, outFileName, speed, sName, OmicronTurboPlaylistItem.CV_BINARY_BLOCKLOADING, silenceList);
		// The plugin class name is stored on the item so that it records which plugin created it.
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
