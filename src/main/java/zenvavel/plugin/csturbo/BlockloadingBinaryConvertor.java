/*
 * Converts a DOS2Binary for Turbo 2000 or, when superTurbo is set, Super Turbo in the
 * block-loading way, producing a CsTurboPlaylistItem of type CV_SEGMENTED_BLOCK. A binary is
 * accepted only if it does not cover the loader range ldrStart to ldrEnd and has at most 62
 * segments. The Plugin given to the constructor must be a SuperTurboPlugin when superTurbo is true
 * and a Turbo2000Plugin otherwise, or getPlaylistItem throws ClassCastException. Recorder
 * modification 0 is accepted only for Turbo 2000 but counted as exhausted for both. Modification 1
 * is accepted for both and exhausted only for Super Turbo.
 */
package zenvavel.plugin.csturbo;

import java.io.File;

import zenvavel.SilenceList;
import zenvavel.Zenvavel;
import zenvavel.dtb.DOS2Binary;
import zenvavel.generator.FullPulseCrate;
import zenvavel.playlist.AbstractPlayListItem;
import zenvavel.plugin.BinaryConvertor;
import zenvavel.plugin.Plugin;

public class BlockloadingBinaryConvertor implements BinaryConvertor
{

    private final boolean superTurbo;
    private final int ldrEnd;
    private final int ldrStart;
    private final Plugin plugin;

    public BlockloadingBinaryConvertor(boolean superTurbo, int ldrStart, int ldrEnd, Plugin p)
    {
        this.superTurbo = superTurbo;
        this.ldrStart = ldrStart;
        this.ldrEnd = ldrEnd;
        this.plugin = p;
    }

    @Override
    public boolean acceptsBinary(DOS2Binary bf)
    {
        // A binary that writes into the loader's own memory range is refused.
        if (bf.coversMemory(ldrStart, ldrEnd)) {
            return false;
        }

        // Segments with and without a vector are counted together. For example, 60 + 3 = 63 is
        // refused, while 60 + 2 = 62 is accepted.
        if (bf.getSegmentWithoutVectorCount() + bf.getSegmentWithVectorCount() > 62) {
            return false;
        }

        return true;
    }

    @Override
    public int getPilotToneCount(DOS2Binary bf)
    {
        // The pilot-tone count is one per segment plus two. For example, 5 segments give 7; a
        // negative sum is clamped to 0 first and gives 2.
        int cnt = (bf.getSegmentWithoutVectorCount() + bf.getSegmentWithVectorCount());

        if (cnt < 0) {
            cnt = 0;
        }

        cnt += 2;

        return cnt;
    }

    @Override
    public String getDescription()
    {
        StringBuilder desc = new StringBuilder();

        if (!superTurbo) {
            desc.append("Turbo 2000 - Blockloading");
        } else {
            desc.append("Super Turbo - Blockloading");
        }

        return desc.toString();
    }

    @Override
    public boolean hasLoader()
    {
        return true;
    }

    @Override
    public AbstractPlayListItem getPlaylistItem(DOS2Binary bf, String inFile, String outFile, FullPulseCrate speed, SilenceList silenceList)
    {
        // The header name comes from the file name without directories, passed through the parent
        // plugin's createFileName.
        File f = new File(inFile);
        String sName = f.getName();

        if (superTurbo) {
            SuperTurboPlugin stp = (SuperTurboPlugin) plugin;
            sName = stp.createFileName(sName);
        } else {
            Turbo2000Plugin t2kp = (Turbo2000Plugin) plugin;
            sName = t2kp.createFileName(sName);
        }

        int specialFlags = 0;

        // type, load, run and length are left empty for block loading. specialFlags is 0, so
        // SF_NO_BINARY_LOADER is not set.
        CsTurboPlaylistItem ri = new CsTurboPlaylistItem(inFile, outFile, speed, "", sName, "", "", "", CsTurboPlaylistItem.CV_SEGMENTED_BLOCK, silenceList, specialFlags);
        ri.pluginClass = Zenvavel.pluginManager.getPluginClassName(plugin);

        return ri;
    }

    /**
     * Pulses are looked up by a fixed class-name string chosen by superTurbo, not by the plugin
     * instance; recorderModification is not used.
     */
    @Override
    public FullPulseCrate[] getSpeeds(int recorderModification)
    {
        if (!superTurbo) {
            return Zenvavel.pulseCache.getPulsesForPlugin("zenvavel.plugin.csturbo.Turbo2000Plugin");
        } else {
            return Zenvavel.pulseCache.getPulsesForPlugin("zenvavel.plugin.csturbo.SuperTurboPlugin");
        }
    }

    @Override
    public boolean acceptsRecorderModification(int recorderModification)
    {
        if (recorderModification == 1) {
            return true;
        }

        if (recorderModification == 0 && !superTurbo) {
            return true;
        }

        return false;
    }

    @Override
    public boolean exhaustsRecorderModification(int recorderModification)
    {
        if (recorderModification == 0) {
            return true;
        }

        if (recorderModification == 1 && superTurbo) {
            return true;
        }

        return false;
    }

    @Override
    public boolean requiresPulses()
    {
        return true;
    }

    @Override
    public Plugin getParentPlugin()
    {
        return plugin;
    }
}
