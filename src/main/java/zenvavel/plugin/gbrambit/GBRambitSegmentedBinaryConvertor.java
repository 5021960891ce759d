/*
 * Decides whether a DOS 2 binary can use the GBRambit segmented conversion and, if so, builds its
 * playlist item. Acceptance depends only on a fixed memory range the binary must leave uncovered.
 * The plugin given at construction supplies the file name through NameCreationProvider and the
 * class name that keys the pulse cache and is stored on the item.
 */
package zenvavel.plugin.gbrambit;

import java.io.File;

import zenvavel.SilenceList;
import zenvavel.Zenvavel;
import zenvavel.dtb.DOS2Binary;
import zenvavel.generator.FullPulseCrate;
import zenvavel.playlist.AbstractPlayListItem;
import zenvavel.plugin.BinaryConvertor;
import zenvavel.plugin.NameCreationProvider;
import zenvavel.plugin.Plugin;

/**
 * Convertor for GBRambit segmented binaries (ie. binaries with multiple INITs).
 */
public class GBRambitSegmentedBinaryConvertor implements BinaryConvertor {

	private final Plugin plugin;


	/**
	 * Constructor.
	 */
	public GBRambitSegmentedBinaryConvertor(final Plugin plugin) {
		this.plugin = plugin;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean acceptsBinary(final DOS2Binary bf) {
		// Rejects any binary whose segments cover the range given by 2048 and 2386.
		return !bf.coversMemory(2048, 2386);
	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getPilotToneCount(final DOS2Binary bf) {
		// One pilot tone per INIT location plus one, so a binary with three INITs gives four.
		return (bf.getInitLocations().length + 1);
	}


	@Override
	public String getDescription() {
		return "Rambit Turbo Tape - Segmented Binary";
	}


	@Override
	public boolean hasLoader() {
		return true;
	}


	@Override
	public AbstractPlayListItem getPlaylistItem(final DOS2Binary bf, final String inFile, final String outFile, final FullPulseCrate speed, final SilenceList silenceList) {
		final File f = new File(inFile);
		// The cast requires the plugin to implement NameCreationProvider, and only the bare file
		// name without its directory is passed.
		final String sName = ((NameCreationProvider)plugin).createFileName(f.getName());

		final GBRambitPlaylistItem ri = new GBRambitPlaylistItem(inFile, outFile, speed, sName, GBRambitPlaylistItem.CV_SEGMENTED, silenceList, 0, 176, 0);
		ri.pluginClass = Zenvavel.pluginManager.getPluginClassName(plugin);

		return ri;
	}


	@Override
	public FullPulseCrate[] getSpeeds(final int recorderModification) {
		// The recorder modification is ignored, and speeds are looked up by the plugin's class
		// name.
		return Zenvavel.pulseCache.getPulsesForPlugin(Zenvavel.pluginManager.getPluginClassName(plugin));
	}


	@Override
	public boolean acceptsRecorderModification(final int recorderModification) {
		// Only recorder modification 10 is accepted, and the same test decides exhaustion.
		return (recorderModification == 10);
	}


	@Override
	public boolean exhaustsRecorderModification(final int recorderModification) {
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
