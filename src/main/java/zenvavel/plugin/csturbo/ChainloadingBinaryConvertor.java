/*
 * Converts a DOS2Binary for Turbo 2000 or Super Turbo in the chain-loading way, producing a
 * CsTurboPlaylistItem of type CV_SEGMENTED_CHAIN. It differs from the block-loading convertor in
 * two ways: it puts no limit on the segment count, and it uses two pilot tones per segment. The
 * loader range ldrStart to ldrEnd must stay free, and the plugin must be a SuperTurboPlugin when
 * superTurbo is set or a Turbo2000Plugin otherwise, or the cast in getPlaylistItem fails. The
 * recorder-modification rules and pulse lookup match the other convertors.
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

public class ChainloadingBinaryConvertor implements BinaryConvertor
{

    private final boolean superTurbo;
    private final int ldrEnd;
    private final int ldrStart;
    private final Plugin plugin;

    public ChainloadingBinaryConvertor(boolean superTurbo, int ldrStart, int ldrEnd, Plugin p)
    {
        this.superTurbo = superTurbo;
        this.ldrStart = ldrStart;
        this.ldrEnd = ldrEnd;
        this.plugin = p;
    }

    @Override
    public boolean acceptsBinary(DOS2Binary bf)
    {
        // Only overlap with the loader range rejects a binary; any number of segments is allowed.
        if (bf.coversMemory(ldrStart, ldrEnd)) {
            return false;
        }

        return true;
    }

    @Override
    public int getPilotToneCount(DOS2Binary bf)
    {
        // The total segment count is doubled, clamped at 0, and then two more are added. For
        // example, 3 segments give 3 × 2 + 2 = 8.
        int cnt = (bf.getTotalSegmentCount());

        cnt *= 2;

        if (cnt < 0) {
            cnt = 0;
        }

        cnt += 2;

        return cnt;
    }

    @Override
    public String getDescription()
    {
        if (!superTurbo) {
            return "Turbo 2000 - Chainloading";
        }

        return "Super Turbo - Chainloading";
    }

    @Override
    public boolean hasLoader()
    {
        return true;
    }

    @Override
    public AbstractPlayListItem getPlaylistItem(DOS2Binary bf, String inFile, String outFile, FullPulseCrate speed, SilenceList silenceList)
    {
        // The name is derived from the bare file name by the parent plugin, as in the
        // block-loading convertor.
        File f = new File(inFile);
        String sName = f.getName();

        if (superTurbo) {
            SuperTurboPlugin stp = (SuperTurboPlugin) plugin;
            sName = stp.createFileName(sName);
        } else {
            Turbo2000Plugin t2kp = (Turbo2000Plugin) plugin;
            sName = t2kp.createFileName(sName);
        }

        // Only the name and conversion type are set; type, load, run and length stay empty, and
        // specialFlags is 0.
        CsTurboPlaylistItem ri = new CsTurboPlaylistItem(inFile, outFile, speed, "", sName, "", "", "", CsTurboPlaylistItem.CV_SEGMENTED_CHAIN, silenceList, 0);

        ri.pluginClass = Zenvavel.pluginManager.getPluginClassName(plugin);

        return ri;
    }

    /**
     * The lookup key is the plugin class name as a string, chosen by superTurbo alone.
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
        // Modification 1 is accepted for both variants; 0 is accepted only when superTurbo is
        // false.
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
        // Modification 0 is always exhausted, and 1 is exhausted only for Super Turbo; any other
        // value is neither accepted nor exhausted.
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
