/*
 * Binary convertor for the HT and HT+ loader variants, selected by binaryLoader. It accepts
 * binaries according to the memory range they cover, accepts only recorder modification 7, takes
 * pulse speeds from the shared cache, and wraps the result in a PlHardTurboPlaylistItem named
 * through the parent plugin.
 */
package zenvavel.plugin.plturbo;

import java.io.File;

import zenvavel.SilenceList;
import zenvavel.Zenvavel;
import zenvavel.dtb.DOS2Binary;
import zenvavel.generator.FullPulseCrate;
import zenvavel.playlist.AbstractPlayListItem;
import zenvavel.plugin.BinaryConvertor;
import zenvavel.plugin.NameCreationProvider;
import zenvavel.plugin.Plugin;

public class PlHardTurboBinaryConvertor implements BinaryConvertor {
    
    private final Plugin plugin;
    private final String description;
    private final int binaryLoader;
    
    public PlHardTurboBinaryConvertor(Plugin parentPlugin, String description, int binaryLoader) {
        this.description = description;
        plugin = parentPlugin;
        this.binaryLoader = binaryLoader;
    }

    @Override
    public boolean acceptsBinary(DOS2Binary bf) {
        // Loader 0 accepts every binary. Any other loader rejects a binary that covers the range
        // 0x7cf to 0x968.
        if(binaryLoader == 0) {
           return true;
        }

        if(bf.coversMemory(0x7cf, 0x968)) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public boolean acceptsRecorderModification(int recorderModification) {
        if(recorderModification == 7)
            return true;
        else
            return false;
    }
    
    /**
     * Delegates to acceptsRecorderModification, so it returns true for exactly the same
     * modification, 7.
     */
    @Override
    public boolean exhaustsRecorderModification(int recorderModification) {
        return acceptsRecorderModification(recorderModification);
    }
    
    @Override
    public int getPilotToneCount(DOS2Binary bf) {
        // Two pilot tones per segment plus two more. A binary with 3 segments gives 2*3+2 = 8.
        return 2*bf.getTotalSegmentCount() + 2;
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
    public AbstractPlayListItem getPlaylistItem(DOS2Binary bf, String inFile, String outFile, FullPulseCrate speed, SilenceList silenceList) {
        File f = new File(inFile);
        // The parent plugin must also implement NameCreationProvider, or this cast throws
        // ClassCastException.
        String sName = ((NameCreationProvider) plugin).createFileName(f.getName());
        PlHardTurboPlaylistItem ri = new PlHardTurboPlaylistItem(inFile, outFile, speed, sName, binaryLoader, silenceList);
        // Records the parent plugin's class name from the plugin manager on the item.
        ri.pluginClass = Zenvavel.pluginManager.getPluginClassName(plugin);
        return ri;
    }

    /**
     * The recorderModification argument is ignored. Every modification gets the same cached pulses
     * for this plugin.
     */
    @Override
    public FullPulseCrate[] getSpeeds(int recorderModification) {
        // get the pulses from cache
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
