/*
 * Converts a DOS2Binary that isMonolithic reports as a single block into a Turbo 2000 or Super
 * Turbo CsTurboPlaylistItem of type CV_MONOLITHIC. The load address, run address and data length
 * from the binary's monolithic conversion info are stored as decimal strings, with type fixed to
 * "3". The parent plugin must be a SuperTurboPlugin or a Turbo2000Plugin, matching superTurbo, for
 * the name cast to succeed. Pilot-tone count, pulse lookup and recorder-modification rules are
 * fixed per variant.
 */
package zenvavel.plugin.csturbo;

import java.io.File;

import zenvavel.SilenceList;
import zenvavel.Zenvavel;
import zenvavel.dtb.DOS2Binary;
import zenvavel.dtb.DOS2BinaryProcessingException;
import zenvavel.generator.FullPulseCrate;
import zenvavel.playlist.AbstractPlayListItem;
import zenvavel.plugin.BinaryConvertor;
import zenvavel.plugin.Plugin;

public class MonolithicBinaryConvertor implements BinaryConvertor
{

    private final boolean superTurbo;
    private final Plugin plugin;

    public MonolithicBinaryConvertor(boolean superTurbo, Plugin p)
    {
        this.superTurbo = superTurbo;
        this.plugin = p;
    }

    @Override
    public boolean acceptsBinary(DOS2Binary bf)
    {
        // Unlike the segmented convertors, no loader-range or segment-count test is made;
        // acceptance rests only on isMonolithic.
        return bf.isMonolithic();
    }

    @Override
    public int getPilotToneCount(DOS2Binary bf)
    {
        // A monolithic binary is always sent with two pilot tones, whatever its size.
        return 2;
    }

    @Override
    public String getDescription()
    {
        if (!superTurbo) {
            return "Turbo 2000 - Monolithic Binary";
        }

        return "Super Turbo - Monolithic Binary";
    }

    @Override
    public boolean hasLoader()
    {
        return true;
    }

    @Override
    public AbstractPlayListItem getPlaylistItem(DOS2Binary bf, String inFile, String outFile, FullPulseCrate speed, SilenceList silenceList) throws DOS2BinaryProcessingException
    {
        // May throw DOS2BinaryProcessingException, which propagates to the caller, and no item is
        // created.
        DOS2Binary.MonolithicConversionInfoCrate monoInfo = bf.getMonolithicBinaryFileConversionInfo();

        // Addresses are stored in decimal form. For example, a load address of 0x2000 becomes
        // "8192".
        String sLoad = Integer.toString(monoInfo.loadAddress);
        String sRun = Integer.toString(monoInfo.runAddress);
        String sType = "3";
        // The length is the number of bytes in the monolithic data array.
        String sLength = Integer.toString(monoInfo.data.length);

        File f = new File(inFile);
        String sName = f.getName();

        // The bare file name is passed through the matching plugin's createFileName; a mismatched
        // plugin type throws ClassCastException.
        if (superTurbo) {
            SuperTurboPlugin stp = (SuperTurboPlugin) plugin;
            sName = stp.createFileName(sName);
        } else {
            Turbo2000Plugin t2kp = (Turbo2000Plugin) plugin;
            sName = t2kp.createFileName(sName);
        }

        // specialFlags is 0, so SF_NO_BINARY_LOADER is not set for monolithic items.
        CsTurboPlaylistItem ri = new CsTurboPlaylistItem(inFile, outFile, speed, sType, sName, sLoad, sRun, sLength, CsTurboPlaylistItem.CV_MONOLITHIC, silenceList, 0);
        ri.pluginClass = Zenvavel.pluginManager.getPluginClassName(plugin);

        return ri;
    }

    @Override
    public FullPulseCrate[] getSpeeds(int recorderModification)
    {
        // recorderModification is not used; the pulse list depends only on superTurbo.
        if (!superTurbo) {
            return Zenvavel.pulseCache.getPulsesForPlugin("zenvavel.plugin.csturbo.Turbo2000Plugin");
        } else {
            return Zenvavel.pulseCache.getPulsesForPlugin("zenvavel.plugin.csturbo.SuperTurboPlugin");
        }
    }

    @Override
    public boolean acceptsRecorderModification(int recorderModification)
    {
        // Modification 1 is accepted for both variants, and 0 only for Turbo 2000.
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
        // Modification 0 is always exhausted, and 1 only for Super Turbo.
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
