/*
 * Adapts the Turbo ROM plugin to the BinaryConvertor contract. A DOS2Binary is accepted when it
 * passes the plugin's compatibility check, and only recorder modification 5 is accepted. It then
 * builds a PlTurboROMPlaylistItem marked as a compatible binary, with an upper-cased name. Speeds
 * come from the shared pulse cache for the plugin, whatever modification is asked for.
 */
package zenvavel.plugin.plturbo;

import java.io.File;

import zenvavel.SilenceList;
import zenvavel.Zenvavel;
import zenvavel.dtb.DOS2Binary;
import zenvavel.generator.FullPulseCrate;
import zenvavel.playlist.AbstractPlayListItem;
import zenvavel.plugin.BinaryConvertor;
import zenvavel.plugin.Plugin;

public class PlTurboROMBinaryConvertor implements BinaryConvertor {
	
	private final PlTurboROMPlugin plugin;
	
	private final String description;
	
	public PlTurboROMBinaryConvertor(PlTurboROMPlugin p, String description) {
		this.description = description;
		plugin = p;
	}
	
	@Override
	public boolean acceptsBinary(DOS2Binary bf) {
		return bf.isCompatible(plugin.getTurboROMCompatibilityCheck());
	}

	@Override
	public boolean acceptsRecorderModification(int recorderModification) {
		// Modification 5 is the only value that returns true.
		if (recorderModification == 5) return true;
		return false;
	}

	@Override
	public boolean exhaustsRecorderModification(int recorderModification) {
		// Delegates, so any modification this convertor accepts is also exhausted by it.
		return acceptsRecorderModification(recorderModification);
	}

	@Override
	public int getPilotToneCount(DOS2Binary bf) {
		return 2; // hardcoded
	}

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public boolean hasLoader() {
		return true;
	}

	@Override
	public AbstractPlayListItem getPlaylistItem(DOS2Binary bf,
			String inFile, String outFile, FullPulseCrate speed,
			SilenceList silenceList) {
		// The name is derived from the input file name and upper-cased.
		File f = new File(inFile);
		// For example, if createFileName returns "game", the item's name becomes "GAME".
		String sName = plugin.createFileName(f.getName());
		PlTurboROMPlaylistItem ri = new PlTurboROMPlaylistItem(inFile, outFile, speed,
			sName.toUpperCase(), PlTurboROMPlaylistItem.CV_COMPATIBLE_BINARY, silenceList);
		// Records which plugin class created the item, as reported by the plugin manager.
		ri.pluginClass = Zenvavel.pluginManager.getPluginClassName(plugin);
		return ri;
	}

	@Override
	public FullPulseCrate[] getSpeeds(int recorderModification) {
		// The recorderModification argument is ignored; every modification gets the plugin's
		// cached pulses.
		return Zenvavel.pulseCache.getPulsesForPlugin(plugin);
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
